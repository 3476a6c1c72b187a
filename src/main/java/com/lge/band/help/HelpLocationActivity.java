/*
 * Shows the location help screen: three description strings joined into one text, and an image
 * chosen by ResourceConfig.
 */
package com.lge.band.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.ResourceConfig;

public class HelpLocationActivity extends BandActivity {

    private TextView mDescView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        setContentView(R.layout.activity_help_location);

        // desc text view
        mDescView = (TextView) findViewById(R.id.description);

        // Newlines go between the three parts but not after the last, so each part sits on its own
        // line.
        String desc = getString(R.string.help_location_desc_one) + "\n" +
                getString(R.string.help_location_desc_two) + "\n" +
                getString(R.string.help_location_desc_three);
        mDescView.setText(desc);

        // image view.
        ImageView iv = (ImageView)findViewById(R.id.help_location_image);
        iv.setImageResource(ResourceConfig.getLocationHelpInfoImage());
    }
}
