/*
 * Shows a one-screen introduction with images chosen by ResourceConfig, and a next button that
 * opens AddBandGuideActivity, passing on whether this is the first-run guide.
 */
package com.lge.band.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.utils.SystemConfig;

public class IntroductionActivity extends BandActivity {
    private boolean mIsInitialGuide = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // EulaActivity sets isInitialGuide to true on first run; it defaults to false and is
        // passed on unchanged to the guide.
        mIsInitialGuide = intent.getBooleanExtra("isInitialGuide", false);

        setContentView(R.layout.activity_introduction);

        setupImageView();

        Button btn = (Button) findViewById(R.id.next_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddBandActivity();
            }
        });
    }

    private void setupImageView() {
        ImageView callToBand = (ImageView) findViewById(R.id.call_to_band);
        ImageView findLocation = (ImageView) findViewById(R.id.find_location);
        ImageView setEffect = (ImageView) findViewById(R.id.set_efffect);
        TextView effectText = (TextView) findViewById(R.id.effect_introduction);

        callToBand.setImageResource(ResourceConfig.getIntroCallToBandImage());
        findLocation.setImageResource(ResourceConfig.getIntroFindLocationImage());
        setEffect.setImageResource(ResourceConfig.getIntroSetEffectImage());

        // Without a Korea SIM the effect image and its text are hidden, leaving the call and
        // location items.
        if (!SystemConfig.isKoreaSim(this)) {
            setEffect.setVisibility(View.GONE);
            effectText.setVisibility(View.GONE);
        }
    }

    private void startAddBandActivity() {
        Intent intent = new Intent(this, AddBandGuideActivity.class);
        // CLEAR_TOP removes activities above an existing AddBandGuideActivity in the task,
        // fromIntro tells the guide where it came from, and finishing here keeps back from
        // returning to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isInitialGuide", mIsInitialGuide);
        intent.putExtra("fromIntro", true);
        startActivity(intent);
        finish();
    }
}
