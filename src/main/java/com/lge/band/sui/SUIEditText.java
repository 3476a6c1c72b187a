/*
 * An EditText that sends a back-key press to a listener before the input method sees it. All other
 * keys, and the release of the back key, go through the normal pre-IME handling.
 */
package com.lge.band.sui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class SUIEditText extends EditText {

	private OnKeyPreImeListener mOnKeyPreImeListener;
	
	public SUIEditText(Context context) {
		super(context);
		
	}
	
	public SUIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SUIEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnKeyPreImeListener(OnKeyPreImeListener onKeyPreImeListener) 
	{
		mOnKeyPreImeListener = onKeyPreImeListener;
	}

	public interface OnKeyPreImeListener 
	{
		void onBackKeyPreIme();
	}

	/**
	 * Only the key-down of the back key is consumed and reported. Returning true keeps the input
	 * method from also handling that press.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
				keyCode == KeyEvent.KEYCODE_BACK)
		{
			mOnKeyPreImeListener.onBackKeyPreIme();
			return true;
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
}
