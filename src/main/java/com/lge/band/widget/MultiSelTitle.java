/*
 * A multi-selection title bar that inflates a select-all checkbox and a selected-count label into
 * itself. Tapping the checkbox section flips the checkbox and then notifies the single registered
 * ClickEventListener, which can read the new state through isChecked. setChecked and
 * setSelectedCount change only what is shown and never call the listener.
 */
package com.lge.band.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.band.R;

public class MultiSelTitle extends LinearLayout {
    private final static String TAG = "MultiSelTitle";
    private Context mContext;
    private View mMultiCheck;
    private CheckBox mCheck;
    private TextView mSelCount;
    /**
     * Holds one listener, replaced by each set call; while it is null, a tap only toggles the
     * checkbox.
     */
    private ClickEventListener mClickEventListener;

    public interface ClickEventListener {
        void onClickEvent();
    }

    public MultiSelTitle(Context context) {
        this(context, null);
    }

    public MultiSelTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is inflated with this view as root, so its children attach directly to the
        // bar.
        inflater.inflate(R.layout.multisel_title, this);

        mMultiCheck = findViewById(R.id.multi_check_section);
        mCheck = (CheckBox) findViewById(R.id.multi_checkbox);
        mSelCount = (TextView) findViewById(R.id.multi_selcount);

        Log.v(TAG, "MultiSelTitle");
        // The label starts as a count of 0, so it is never blank before the first update.
        setSelectedCount(0);

        mMultiCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox flips before the listener runs, so the listener sees the new
                // checked state.
                mCheck.setChecked(!mCheck.isChecked());
                if (mClickEventListener != null) {
                    mClickEventListener.onClickEvent();
                }
            }
        });

    }

    public void setSelectedCount(int count) {
        if(mSelCount != null) {
            // The count is the format argument of the selected string, so setSelectedCount(3)
            // formats it with 3.
            mSelCount.setText(mContext.getString(R.string.selected, count));
        }
    }

    public void setClickEventListener(ClickEventListener listener) {
        this.mClickEventListener = listener;
    }

    public void setChecked(boolean checked) {
        // The lookups can return null if the layout lacks these ids, so both accessors guard
        // against it; isChecked then reports false.
        if(mCheck != null) {
            mCheck.setChecked(checked);
        }
    }

    public boolean isChecked() {
        if (mCheck != null) {
            return mCheck.isChecked();
        } else {
            return false;
        }
    }
    
    public CheckBox getCheckbox() {
        return mCheck;
    }

}
