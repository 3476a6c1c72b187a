/*
 * A plain preference whose widget area holds only a progress bar. The bar is shown while the bound
 * row is disabled and hidden while it is enabled, so disabling the preference signals that work is
 * in progress.
 */
package com.lge.band.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.lge.band.R;

/**
 * Preference Widget
 * 
 * When the widget is inactive, it is replaced with ProgressBar.
 *
 */
public class ProgressPreference extends Preference{
    
    public ProgressPreference(Context context) {
        this(context, null);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.band_custom_preference);
        setWidgetLayoutResource(R.layout.pref_progress_widget);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The visibility is decided only at bind time from the view's enabled flag; GONE lets the
        // hidden bar take no space.
        if (view.isEnabled()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }


}
