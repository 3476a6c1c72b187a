/*
 * A preference whose widget area holds a switch and a progress bar. The checked value lives in
 * this object, and each bind copies it onto the switch found in the new row and re-attaches the
 * stored listener, so the switch is rebuilt from preference state. setSwitchChecked triggers a
 * rebind through notifyChanged, and getSwitch returns null until the first bind and then the
 * switch from the latest bind.
 */
package com.lge.band.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.lge.band.R;

/**
 * Preference Widget
 * 
 * When the widget is inactive, it is replaced with ProgressBar.
 *
 */
public class SwitchSettingsPreference extends Preference {
    /**
     * Only setSwitchChecked writes this value; a user toggle reaches just the listener, which must
     * call setSwitchChecked or a later rebind restores the old state.
     */
    private boolean mSwitchChecked;
    private Switch mSwitch;
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListner;
    
    public SwitchSettingsPreference(Context context) {
        this(context, null);
    }

    public SwitchSettingsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public SwitchSettingsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.band_custom_preference);
        setWidgetLayoutResource(R.layout.pref_switch_progress_widget);
    }
    
    public Switch getSwitch() {
        return this.mSwitch;
    }
    
    public void setSwitchChecked(boolean isChecked) {
        this.mSwitchChecked = isChecked;
        notifyChanged();
    }
    
    public boolean getSwitchChecked() {
        return this.mSwitchChecked;
    }

    public void setCheckedChangeListner(CompoundButton.OnCheckedChangeListener listener) {
        this.mCheckedChangeListner = listener;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mSwitch = (Switch) view.findViewById(R.id.switch_widget);
        // The listener is detached while the stored value is applied, so a bind never fires it as
        // if the user had flipped the switch.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(mSwitchChecked);
        mSwitch.setOnCheckedChangeListener(mCheckedChangeListner);
        // Consumes clicks on the switch so they are not passed on to the preference row
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The switch's own enabled flag decides the state: a disabled switch is hidden and the
        // progress bar is shown in its place.
        if (mSwitch.isEnabled()) {
            mSwitch.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            mSwitch.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }


}
