/*
 * A search EditText that always shows a search icon on the left and a clear icon on the right
 * while it holds text. Losing focus hides the clear icon. It installs itself as its own touch and
 * focus listener, and the public setters only store outside listeners: a touch in the clear icon's
 * area empties the field on release, while other touches and every focus change are passed on. A
 * text watcher keeps the clear icon in step with edits.
 */
package com.lge.band.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lge.band.R;

public class SearchEditView extends EditText implements View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * This drawable is used only for its width in the touch hit test; the icon actually drawn is
     * loaded by resource id in setClearIconVisible.
     */
    private Drawable mClearDrawable;
    private OnTouchListener mTouchListener;
    private OnFocusChangeListener mFocusChangeListener;

    public SearchEditView(Context context) {
        super(context);
        init();
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.ic_clear_search_api_holo_light);
        }
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);

        // super is called because this class's overrides only store a listener; installing the
        // view itself here is what makes onTouch and onFocusChange run.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(getSearchTextWatcher());
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        mFocusChangeListener = f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        // Index 2 is the right-hand drawable, which is non-null only while the clear icon is
        // shown.
        if (getCompoundDrawables()[2] != null) {
            // The hit area is everything right of width minus right padding minus icon width. For
            // example, with width 600, padding 20 and icon 48, any X above 532 counts.
            boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - mClearDrawable
                    .getIntrinsicWidth());

            if (tappedX) {
                // Every event in the clear area is consumed, but the text is cleared only on
                // ACTION_UP; clearing then makes the watcher hide the icon.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
            } else {
                if (mTouchListener != null) {
                    result = mTouchListener.onTouch(v, event);
                } else {
                    // Without an outside listener, false lets EditText's own touch handling, such
                    // as cursor placement, proceed.
                    result = false;
                }
            }
        } else {
            if (mTouchListener != null) {
                result = mTouchListener.onTouch(v, event);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus shows the clear icon only if text is present.
            setClearIconVisible(!isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }

        if (mFocusChangeListener != null) {
            mFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        int resIconId = R.drawable.ic_search_api_holo_light;
        // A resource id of 0 leaves that side without a drawable.
        int buttonId = 0;

        if (visible) {
            buttonId = R.drawable.ic_clear_search_api_holo_light;
        }
        setCompoundDrawablesWithIntrinsicBounds(resIconId, 0, buttonId, 0);
    }

    private boolean isEmpty(Editable text) {
        return TextUtils.isEmpty(text);
    }

    public TextWatcher getSearchTextWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getText().toString().length() > 0) {
                    setClearIconVisible(true);
                } else {
                    setClearIconVisible(false);
                }
            }
        };
    }
}
