/*
 * A checkbox preference with its own row and widget layouts that, while its bound row is disabled,
 * hides the checkbox and shows a progress bar in its place. Changing the enabled flag triggers a
 * rebind, so the swap follows the new state.
 */
package com.lge.band.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.lge.band.R;

/**
 * Preference Widget
 * 
 * When the widget is inactive, it is replaced with ProgressBar.
 *
 */
public class CheckProgressPreference extends CheckBoxPreference{
    
    public CheckProgressPreference(Context context) {
        this(context, null);
    }

    public CheckProgressPreference(Context context, AttributeSet attrs) {
        // The framework's preferenceStyle is the default style attribute, so rows built from XML
        // are styled like plain preferences.
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public CheckProgressPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.band_custom_preference);
        setWidgetLayoutResource(R.layout.pref_checkbox_progress_widget);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // notifyChanged asks the hosting list to rebind the row, so onBindView runs again and
        // picks the checkbox or the progress bar for the new enabled state.
        notifyChanged();
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        // The checked value is copied on every bind so a reused row shows this preference's value;
        // the view's enabled flag then decides which widget is visible.
        checkBox.setChecked(this.isChecked());
        if (view.isEnabled()) {
            checkBox.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }


}
