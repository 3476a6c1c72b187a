/*
 * Runs in-place text editing across a group of number pickers. Pickers are registered with
 * addPicker or setPickers, and registration hooks each picker's click, editor-action, focus and
 * back-key callbacks to this editor. A selected-item click starts edit mode: every editable picker
 * shows its edit text, but only the clicked one gets the keyboard. Done and back end edit mode,
 * and Next only advances the index. The shared state is the picker list and mEditingPickerIndex,
 * which getEditingPicker uses. Every event is reported to an EditorChangedAdapter, which forwards
 * it to an optional client listener.
 */
package com.lge.band.sui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;

public class SUINumberPickerEditor {
	private Context mContext = null;
	
	private ArrayList<SUINumberPicker> mPickers = new ArrayList<SUINumberPicker>();
	private boolean mEditing = false;
	private boolean mNeedRestartEditMode = false;
	/**
	 * Position in mPickers of the picker that has the keyboard. It is updated on focus gain, on
	 * Next and by startEditMode.
	 */
	private int mEditingPickerIndex;
	
	private EditorChangedAdapter mOnEditorChangedAdapter;
	
	private View mParent;
	
	private SUINumberPicker.OnSelectedItemClickListener mOnSelectedItemClickListener = new SUINumberPicker.OnSelectedItemClickListener(){

		@Override
		public void onSelectedItemClick( SUINumberPicker picker, View v, int index, long id, boolean selected ) 
		{
			// A click that deselects an item ends any edit in progress. A selecting click starts
			// editing only on an editable picker.
			if (selected == false) {
				if (isEditing()) {
					stopEdit();
				}
			
				return;
			}

			if (!picker.isEditable() || disableEdit())
				return;
			
			startEditMode( picker );
		}
	};
	
	private SUINumberPicker.OnEditorActionListener mOnEditorActionListener = new SUINumberPicker.OnEditorActionListener(){

		@Override
		public void onEditorAction( SUINumberPicker picker, TextView v, int actionId, KeyEvent event )
		{
			if( actionId == EditorInfo.IME_ACTION_DONE ){
				stopEdit();

				if (mOnEditorChangedAdapter != null)
					mOnEditorChangedAdapter.onEditorActionDone( mParent );
			}else if( actionId == EditorInfo.IME_ACTION_NEXT ){
				// Next only moves the index forward and stops at the last picker. With three
				// pickers, Next from picker 1 gives 2, and from picker 2 the index stays 2. Moving
				// the keyboard is left to the client's onEditorActionNext.
				int pickerNumber = getPickerNumber( picker );
				
				if( pickerNumber < mPickers.size() - 1 ){
					mEditingPickerIndex++;
				}
				
				if (mOnEditorChangedAdapter != null)
					mOnEditorChangedAdapter.onEditorActionNext( mParent );				
			}
		}
		
	};
	
	private SUINumberPicker.OnInputTextFocusChangeListener mOnInputTextFocusChangeListener = new SUINumberPicker.OnInputTextFocusChangeListener(){

		@Override
		public void onInputTextFocusChange( SUINumberPicker picker, View v,	boolean hasFocus ) 
		{
			// Only a focus gain moves the editing index; the adapter is told of both gain and
			// loss.
			if( hasFocus ){
				mEditingPickerIndex = getPickerNumber( picker );
			}
			
			if (mOnEditorChangedAdapter != null)
				mOnEditorChangedAdapter.onInputTextFocusChange( mParent, picker, v, hasFocus );
		}
	};
	
	private SUINumberPicker.OnKeyPreImeListener mOnKeyPreImeListener = new SUINumberPicker.OnKeyPreImeListener(){

		@Override
		public void onBackKeyPreIme() {
			stopEdit();
			
			if (mOnEditorChangedAdapter != null)
				mOnEditorChangedAdapter.onEditorActionBack( mParent );
		}
	};

	public SUINumberPickerEditor (Context context, View parent) {
		mContext = context;
		mParent = parent;
		mOnEditorChangedAdapter = new EditorChangedAdapter();
	}
	
	public boolean isEditing() {
		return mEditing;
	}

	public int getEditingPickerIndex() {
		return mEditingPickerIndex;
	}
	
	/**
	 * ArrayList.get throws if the index is outside the current list, for example after clear().
	 */
	public SUINumberPicker getEditingPicker() {
		return mPickers.get(mEditingPickerIndex);
	}

	public String getInputText() {
		SUINumberPicker editingPicker = getEditingPicker();
		
		return editingPicker != null ? editingPicker.getInputText() : "";
	}

	/**
	 * Sets the text only if the picker is registered; the match is by identity.
	 */
	public void setInputText(SUINumberPicker picker, String text) {
		int pickerCount = mPickers.size();	
		for( int i = 0; i < pickerCount; i++ ){
			if (picker == mPickers.get(i))
				picker.setInputText(text);
		}
	}
	
	public void setEditingPickerIndex(int index) {
		// An index outside the list falls back to 0. With three pickers, index 5 becomes 0.
		if (index >= 0 && index < mPickers.size())
			mEditingPickerIndex = index;
		else
			mEditingPickerIndex = 0;	// reset.
	}
	
	/**
	 * Each registered picker reports its events to this editor's shared listeners.
	 */
	public void addPicker( SUINumberPicker picker ){
		mPickers.add( picker );
		picker.setOnSelectedItemClickListener( mOnSelectedItemClickListener );
		picker.setOnEditorActionListener( mOnEditorActionListener );
		picker.setOnInputTextFocusChangeListener( mOnInputTextFocusChangeListener );
		picker.setOnKeyPreImeListener( mOnKeyPreImeListener );
	}
	
	public void clear () {
		// Removes the pickers but leaves this editor's listeners set on them and does not reset
		// mEditingPickerIndex.
		mPickers.clear();
	}
	
	
	/**
	 * Null entries are skipped, so list positions follow only the non-null pickers.
	 */
	public void setPickers( SUINumberPicker[] pickers ){
		if( pickers == null || pickers.length == 0 )
			throw new IllegalArgumentException( "picker array is null or empty!!" );
		
		clear();
		
		for( SUINumberPicker picker:pickers ){
			if( picker == null )
				continue;
			
			addPicker( picker );
		}
		
	}
	
	// Editing is never disabled.
	private boolean disableEdit() {
		return false;
	}
	
	/**
	 * True when the selected picker reported invalid edit-text bounds at the last startEditMode.
	 */
	public boolean needRestart() {
		return mNeedRestartEditMode;
	}
	
	public void restart(boolean restart) {
		mNeedRestartEditMode = restart;
	}
	
	/**
	 * Replaces the adapter itself. Passing null silences every callback, and a client listener set
	 * earlier on the old adapter no longer receives events.
	 */
	public void setOnEditorChangedListener(EditorChangedAdapter listener) {
		mOnEditorChangedAdapter = listener;
	}
	
	/**
	 * Attaches the client listener to the current adapter, so call it after any
	 * setOnEditorChangedListener.
	 */
	public void setOnCllientEditorChangedListener(OnEditorChangedListener listener) {
		if (mOnEditorChangedAdapter != null)
			mOnEditorChangedAdapter.setOnClientEditorChangedListener(listener);
	}

	/**
	 * With a delay, the picker is looked up when the runnable runs rather than when it is posted,
	 * so index changes in between take effect.
	 */
	public void startEdit(int delayTime, final String initialText) {
		if( delayTime > 0 ){
			mParent.postDelayed( new Runnable(){

				@Override
				public void run() {
					startEditMode( getEditingPicker(), initialText );
				}
				
			}, delayTime );
		}else{
		
			startEditMode( getEditingPicker(), initialText );
		}
	}
	
	public void startEditMode( SUINumberPicker selectedPicker ) {
		startEditMode(selectedPicker, null);
	}
	
	public void startEditMode( SUINumberPicker selectedPicker, String initialText ){
		if (disableEdit()) {
			if (isEditing())
				stopEdit();
			return;
		}
		
		// selectedPicker must be non-null, because it is dereferenced here before the loop.
		mNeedRestartEditMode = !selectedPicker.isValidEditTextBounds();
		
		// Counts every list slot, including skipped ones, so pickerNumber matches positions in
		// mPickers.
		int pickerNumber = 0;
		for( SUINumberPicker p : mPickers ){
			if( p != null && p.isEditable() ){
				boolean showKeyboard = false;
				if( p == selectedPicker ){
					mEditingPickerIndex = pickerNumber;
					showKeyboard = true;
				}
				
				// Non-selected editable pickers also show their edit text, without keyboard or
				// initial text.
				p.showEditText( showKeyboard, showKeyboard ? initialText : null );
				
				// Editing becomes true if any picker is editable, even when selectedPicker is not
				// editable or not in the list. In that case the index is left unchanged.
				mEditing |= true;
			}
			
			pickerNumber++;
		}
		
		// onStartEdit is sent whenever editing is on, including when it was already on before this
		// call.
		if (mEditing && mOnEditorChangedAdapter != null)
			mOnEditorChangedAdapter.onStartEdit(mParent);
	}
	
	public void stopEdit() {
		// Hides the keyboard first, then the edit texts.
		hideInputControls( false );
		
		endEditMode();
		
	}

	public void endEditMode(){
		for( SUINumberPicker p : mPickers ){
			if( p == null || !p.isEditable() )
				continue;
			
			p.hideEditText();
		}

		// onStopEdit is sent before mEditing is cleared, so isEditing() still returns true inside
		// the callback.
		if (mOnEditorChangedAdapter != null)
			mOnEditorChangedAdapter.onStopEdit(mParent);

		mEditing = false;
	}
	
	/**
	 * true toggles the keyboard, and false hides it through the parent's window token. Without a
	 * context, a parent or the input method service, nothing happens.
	 */
	private void hideInputControls( boolean showIme ) {
		if (mContext == null || mParent == null)
			return;
        
        final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        
        if (imm == null)
        	return;
        
        if( showIme == true )
        	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        else
        	imm.hideSoftInputFromWindow(mParent.getWindowToken(), 0);
    }
	
	public int getPickerNumber( SUINumberPicker picker ){
		int pickerCount = mPickers.size();
		
		for( int i = 0; i < pickerCount; i++ ){
			if( picker == mPickers.get(i) ){
				return i;
			}
		}
		
		// An unregistered picker yields 0, the same as the first picker.
		return 0;
	}
	
	public static interface OnEditorChangedListener {
		public void onStartEdit(View parent);
		public void onStopEdit(View parent);
		public void onEditorActionDone(View parent);
		public void onEditorActionNext(View parent);
		public void onEditorActionBack(View parent);
		public void onInputTextFocusChange( View parent, SUINumberPicker picker, View v, boolean hasFocus);
	}
	
	/**
	 * Forwards each editor event unchanged to the client listener, if one is set. Subclasses can
	 * override single callbacks.
	 */
	public static class EditorChangedAdapter implements OnEditorChangedListener {
		
		private OnEditorChangedListener mOnClientEditorChangedListener;

		public EditorChangedAdapter () {
			this(null);
		}
		
		public EditorChangedAdapter (OnEditorChangedListener onEditorChangedListener) {
			mOnClientEditorChangedListener = onEditorChangedListener;
		}
		
		public void setOnClientEditorChangedListener(OnEditorChangedListener onEditorChangedListener) {
			mOnClientEditorChangedListener = onEditorChangedListener;
		}

		@Override
		public void onStartEdit(View parent) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onStartEdit(parent);
		}

		@Override
		public void onStopEdit(View parent) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onStopEdit(parent);
		}

		@Override
		public void onEditorActionDone(View parent) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onEditorActionDone(parent);
		}

		@Override
		public void onEditorActionNext(View parent) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onEditorActionNext(parent);
		}

		@Override
		public void onEditorActionBack(View parent) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onEditorActionBack(parent);
		}

		@Override
		public void onInputTextFocusChange(View parent,
				SUINumberPicker picker, View v, boolean hasFocus) {
			if (mOnClientEditorChangedListener != null)
				mOnClientEditorChangedListener.onInputTextFocusChange(parent, picker, v, hasFocus);
		}
		
	}
}
