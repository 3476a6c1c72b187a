/*
 * A frame that inflates a close button and a progress bar and shows exactly one of them, as chosen
 * by setViewVisible. Click listeners, tags and the enabled flag are forwarded to the inner image,
 * so callers treat the frame as the button itself.
 */
package com.lge.band.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lge.band.R;

/*
 * Close button that can be replaced with a progress indicator.
 */

public class ImageProgressView extends FrameLayout {
    private ImageView mRemove;
    private ProgressBar mProgress;
    
    public ImageProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ImageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        // The layout is inflated without a parent and then added, so the lookups below find its
        // children through this frame.
        View view = View.inflate(context, R.layout.emergency_contacts_close_button, null);
        this.addView(view);
        mRemove = (ImageView) findViewById(R.id.close_button);
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }
    
    @RemotableViewMethod
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The image gets the same enabled flag so its drawable state follows the frame's.
        mRemove.setEnabled(enabled);
    }
    
    public void setViewVisible(boolean isNormal) {
        if (isNormal) {
            mRemove.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        } else {
            mRemove.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void setOnClickListener(android.view.View.OnClickListener l) {
        // The listener goes on the image only; the frame itself never receives it, and the clicked
        // view passed to it is the image.
        mRemove.setOnClickListener(l);
    }
    
    @Override
    public void setTag(Object tag) {
        // The tag is stored on the image, not on this frame, so read it from the clicked view
        // rather than from the frame.
        mRemove.setTag(tag);
    }

}
