/*
 * A composite picker widget that lays an editable text box over a scrolling wheel of values so the
 * user can either spin or type. The wheel's adapter holds either a continuous numeric range from
 * mMinValue to mMaxValue or a caller-supplied string list in mDisplayedValues; which one is active
 * decides how mValue, typed text and positions are interpreted. Clicking the centred item or
 * calling showEditText places the text box over the wheel's selector rectangle. An input filter
 * screens or autocompletes keystrokes, and losing focus parses the text back into a value that is
 * selected and reported with fromOutside true. Wheel callbacks are relayed to caller listeners,
 * with value changes marked fromOutside false. Set the range or displayed values before calling
 * setValue.
 */
package com.lge.band.sui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.band.R;

import java.util.ArrayList;

public class SUINumberPicker extends FrameLayout {

    /**
     * Picker types index both SELECTOR_DRAWABLES and EDIT_BACKGROUND_DRAWABLES, so the order of
     * those arrays must follow these values; setType rejects anything outside 0 to 3.
     */
    public static final int PICKER_TYPE_LEFT = 0;
    public static final int PICKER_TYPE_CENTER = 1;
    public static final int PICKER_TYPE_RIGHT = 2;
    public static final int PICKER_TYPE_SINGLE = 3;

    /**
     * Accepted characters for InputTextFilter in numeric mode; the NumberKeyListener base filter
     * strips every other character before the range check runs.
     */
    private static final char[] DIGIT_CHARACTERS = new char[] {
        // Latin digits are the common case
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * Wheel focus drawable for each picker type, indexed by mPickerType.
     */
    private static final int[] SELECTOR_DRAWABLES = new int[] {
        R.drawable.sui_picker_drum_focus_left,
        R.drawable.sui_picker_drum_focus_center,
        R.drawable.sui_picker_drum_focus_right,
        R.drawable.sui_picker_drum_focus_single
    };

    /**
     * Text box background for each picker type, indexed by mPickerType, so the overlay's shape
     * matches the wheel's selector.
     */
    private static final int[] EDIT_BACKGROUND_DRAWABLES = new int[] {
        R.drawable.sui_picker_input_left,
        R.drawable.sui_picker_input_center,
        R.drawable.sui_picker_input_right,
        R.drawable.sui_picker_input_single
    };

    private final Context mContext;
    private SUIWheelSpinner mWheelSpinner;
    private SUIEditText mInputText;
    private KeyInputValue mOnKeyInputValue = null;
    private OnValueChangeListener mOnValueChangeListener;
    private OnSelectedItemClickListener mOnSelectedItemClickListener;
    private OnFlingFinishedListener mOnFlingFinishedListener;
    private OnScrollFinishedListener mOnScrollFinishedListener;
    private OnInputTextFocusChangeListener mOnInputTextFocusChangeListener;
    private OnKeyPreImeListener mOnKeyPreImeListener;
    private OnEditorActionListener mOnEditorActionListener;
    /**
     * Last type accepted by setType, used only to pick drawables.
     */
    private int mPickerType;
    private boolean mEditable = true;
    /**
     * True between showInputText(true, ...) and showInputText(false, ...), that is, while the text
     * box is shown.
     */
    private boolean mEditing = false;

    /**
     * One adapter shared by both modes, created lazily by whichever of changeValues or
     * setDisplayedValues runs first; the one that runs last fills it and attaches it to the wheel.
     */
    private SUISpinnerAdapter mTempAdapter = null;
    private int mMinValue = 0;
    private int mMaxValue = 0;
    /**
     * In numeric mode this holds the number itself, clamped to the range; in displayed-values mode
     * it holds an index into mDisplayedValues.
     */
    private int mValue = 0;

    /**
     * A non-null array switches the filter, getSelectedPos, setValueInternal and
     * updateInputTextView into string mode; changeValues sets it back to null.
     */
    private String[] mDisplayedValues = null;
    /**
     * Read by changeValues when it fills the adapter and by updateInputTextView, so it must be set
     * before changeValues for the wheel labels to use it.
     */
    private SUIUtil.Formatter mFormatter = null;

    public SUINumberPicker(Context context) {
        this(context, null);
    }

    public SUINumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SUINumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // Inflation and wiring happen before setType, so setType finds both child views and can
        // give them their drawables and an IME action; the default centre type gives
        // IME_ACTION_NEXT.
        initPickers(context);

        setType(PICKER_TYPE_CENTER);
    }

    /**
     * The text box counts as active only when editing is allowed and the box is visible. Hiding
     * sets it INVISIBLE, so focus and editor events arriving after a hide are ignored.
     */
    private boolean isEditMode() {
        return mEditable && mInputText != null && mInputText.getVisibility() == VISIBLE;
    }

    private void initPickers(Context context) {
        // The layout must supply both ids checked below; a missing view fails at once with a
        // NullPointerException that names it.
        LayoutInflater.from(context).inflate(R.layout.sui_number_picker, this, true);

        mWheelSpinner = (SUIWheelSpinner) findViewById(R.id.suid_number_wheel);
        mInputText = (SUIEditText) findViewById(R.id.suid_number_input);

        if (mWheelSpinner == null) {
            throw new NullPointerException("SUIWheelSpinner not found!!");
        } else if (mInputText == null) {
            throw new NullPointerException("SUIEditText not found!!");
        }

        mWheelSpinner.setOnValueChangedListener(mOnDefaultValueChangeListener);
        mWheelSpinner.setOnSelectedItemClickListener(mOnDefaultSelectedItemClickListener);
        mWheelSpinner.setOnFlingFinishedListener(mOnDefaultFlingFinishedListener);
        mWheelSpinner.setOnFirstScrollListener(mOnDefaultFirstScrollListener);
        mWheelSpinner.setLongClickable(false);

        mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        mInputText.setOnEditorActionListener(mInputTextEditorActionListener);
        mInputText.setOnKeyPreImeListener(mOnDefaultKeyPreImeListener);
        mInputText.setOnFocusChangeListener(mOnFocusChangeListener);
        // Installs InputTextFilter as the only filter, replacing any filters the text box already
        // had.
        mInputText.setFilters(new InputFilter[] {new InputTextFilter()});
        mInputText.setTextColor(Color.WHITE);
        // Called last so the picker starts in wheel mode, with the wheel focusable and the text
        // box hidden.
        hideEditText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-aligns the overlay with the wheel's selector whenever this view is resized.
        setInputTextBounds();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Repositions only on a changed layout when the text box's left edge differs from l, which
        // skips setX and setY on passes where nothing moved.
        if (changed && mInputText != null && mInputText.getLeft() != l) {
            setInputTextBounds();
        }
    }

    /**
     * Places the text box exactly over the wheel's selector rectangle; for example, bounds (10,
     * 40, 110, 90) give x 10, y 40, width 100 and height 50.
     */
    private void setInputTextBounds() {
        Rect bound = mWheelSpinner.getSelectorDrawableBounds();
        mInputText.setX(bound.left);
        mInputText.setY(bound.top);
        mInputText.setWidth(bound.right - bound.left);
        mInputText.setHeight(bound.bottom - bound.top);
    }

    /**
     * Returns false for a zero-area selector rectangle such as (0, 0, 0, 0), letting callers check
     * that the overlay would have a real size before they show it.
     */
    public boolean isValidEditTextBounds() {
        Rect bound = mWheelSpinner.getSelectorDrawableBounds();
        return (bound.right - bound.left) > 0 && (bound.bottom - bound.top) > 0 ? true : false;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Changes only the flag and the text box's focusability; a text box that is already shown
     * stays visible.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        mInputText.setFocusable(editable);
        mInputText.setFocusableInTouchMode(editable);
    }

    public void setType(int pickerType) {
        // The range check must come before the arrays are indexed with the type.
        if (pickerType < 0 || pickerType > 3) {
            throw new IllegalArgumentException("invalide picker type(0~3) : " + pickerType);
        }

        SUIWheelSpinner drum = mWheelSpinner;
        EditText input = mInputText;
        mPickerType = pickerType;

        if (drum != null) {
            drum.setSelectorDrawable(mContext.getResources()
                    .getDrawable(SELECTOR_DRAWABLES[mPickerType]));
            // Padding is zeroed after the drawable is set, because setBackground takes padding
            // from the drawable, and the overlay's size must equal the selector bounds.
            drum.setPaddingRelative(0, 0, 0, 0);
        }

        if (input != null) {
            input.setBackground(mContext.getResources()
                    .getDrawable(EDIT_BACKGROUND_DRAWABLES[mPickerType]));
            input.setPaddingRelative(0, 0, 0, 0);
        }

        // SINGLE and RIGHT get IME_ACTION_DONE while LEFT and CENTER get IME_ACTION_NEXT, so in a
        // row of pickers the keyboard moves focus rightward and the last one closes input. This is
        // applied only while editable; a later setEditable(true) does not reapply it.
        if (mEditable) {
            if (pickerType == PICKER_TYPE_SINGLE)
                setImeOptions(EditorInfo.IME_ACTION_DONE);
            else
                setImeOptions(pickerType == PICKER_TYPE_RIGHT ? EditorInfo.IME_ACTION_DONE
                        : EditorInfo.IME_ACTION_NEXT);
        }
    }

    public void showEditText(boolean needFocus) {
        showEditText(needFocus, null);
    }

    /**
     * A null initialText means the wheel's current item text. The text is set before the box is
     * shown, so the selection posted for needFocus covers the new text.
     */
    public void showEditText(boolean needFocus, String initialText) {
        String text = (initialText == null) ? getSelectedData() : initialText;
        mInputText.setText(text);
        showInputText(true, needFocus);
    }

    public void hideEditText() {
        showInputText(false, false);
    }

    /**
     * Both views come from the inflated layout, so a null here means the layout lacks them.
     */
    private void showInputText(boolean show, boolean needFocus) {
        if (mWheelSpinner == null || mInputText == null) {
            throw new IllegalStateException(
                    "NullPointerException: check your xml layout files!!");
        }

        if (show) {
            // Any fling is stopped first so that the value under the overlay cannot change while
            // the user types.
            if (!mWheelSpinner.isFlingFinished()) {
                mWheelSpinner.stopFling();
            }

            mEditing = true;
            // The wheel gives up focusability so that focus requests land on the text box.
            mWheelSpinner.setFocusable(false);
            mWheelSpinner.setFocusableInTouchMode(false);

            setInputTextBounds();
            mInputText.setVisibility(View.VISIBLE);

            if (needFocus) {
                mInputText.requestFocus();
                // Select-all is posted rather than applied at once, so it runs after the focus
                // change and the text update have finished.
                postSetSelectionCommand(0, mInputText.length());
            }

        } else {
            mWheelSpinner.setFocusable(true);
            mWheelSpinner.setFocusableInTouchMode(true);

            mEditing = false;
            // Focus is cleared while the box is still visible, so the focus listener still sees
            // edit mode and commits the typed text through validateInputTextView before the box
            // goes INVISIBLE.
            mInputText.clearFocus();
            mInputText.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        mOnValueChangeListener = onValueChangeListener;
    }

    public void setOnSelectedItemClickListener(
            OnSelectedItemClickListener onSelectedItemClickListener) {
        mOnSelectedItemClickListener = onSelectedItemClickListener;
    }

    public void setOnFlingFinishedListener(OnFlingFinishedListener flingFinishedListener) {
        mOnFlingFinishedListener = flingFinishedListener;
    }

    public void setOnScrollFinishedListener(OnScrollFinishedListener scrollFinishedListener) {
        mOnScrollFinishedListener = scrollFinishedListener;
    }

    public void setOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        mOnEditorActionListener = onEditorActionListener;
    }

    public void setOnInputTextFocusChangeListener(
            OnInputTextFocusChangeListener onInputTextFocusChangeListener) {
        mOnInputTextFocusChangeListener = onInputTextFocusChangeListener;
    }

    public void setOnKeyPreImeListener(OnKeyPreImeListener onKeyPreImeListener) {
        mOnKeyPreImeListener = onKeyPreImeListener;
    }

    public void setEnableLoop(boolean enableLoop) {
        if (mWheelSpinner != null) {
            mWheelSpinner.setEnableLoop(enableLoop);
        }
    }

    public void stopFling() {
        if (mWheelSpinner != null) {
            if (!mWheelSpinner.isFlingFinished()) {
                mWheelSpinner.stopFling();
            }
        }
    }

    public boolean isFlingFinished() {
        // With no wheel there is nothing moving, so this reports true.
        return mWheelSpinner != null ? mWheelSpinner.isFlingFinished() : true;
    }

    public void setSpacing(int spacing) {
        if (mWheelSpinner != null) {
            mWheelSpinner.setSpacing(spacing);
        }
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * The new minimum is stored before changeValues, which leaves the adapter untouched and
     * returns early if the minimum exceeds mMaxValue.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        changeValues(mMinValue, mMaxValue);
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        // Ignored unless strictly greater than the minimum. For example, with min 5,
        // setMaxValue(5) does nothing; a one-item range needs changeValues(5, 5).
        if (maxValue > mMinValue) {
            mMaxValue = maxValue;
            changeValues(mMinValue, mMaxValue);
        }
    }

    /**
     * An inverted range returns silently and an equal range gives one item. mDisplayedValues is
     * cleared, so the picker switches to numeric mode. mValue is not re-clamped, so call setValue
     * afterwards to bring it into the new range.
     */
    public void changeValues(int minValue, int maxValue) {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }

        if (minValue > maxValue) {
            return;
        }

        SUIWheelSpinner picker = mWheelSpinner;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mDisplayedValues = null;

        if (!picker.isFlingFinished()) {
            picker.stopFling();
        }

        if (mTempAdapter == null) {
            mTempAdapter = new SUISpinnerAdapter(mContext, R.layout.sui_simple_spinner_item,
                    new ArrayList<String>());
        }

        // Items are built from mFormatter as it stands now; a formatter set later does not relabel
        // the wheel until changeValues runs again.
        mTempAdapter.addContinuousNumericValues(minValue, maxValue, mFormatter);
        picker.setAdapter(mTempAdapter);
        mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    /**
     * A null array leaves the adapter and mDisplayedValues as they are and only switches the
     * keyboard to numeric; to go back to a numeric range, call changeValues. mValue is not reset.
     */
    public void setDisplayedValues(String[] displayedValues) {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }

        if (displayedValues != null) {
            SUIWheelSpinner picker = mWheelSpinner;

            if (mTempAdapter == null) {
                mTempAdapter = new SUISpinnerAdapter(mContext,
                        R.layout.sui_simple_spinner_item, new ArrayList<String>());
            }

            mTempAdapter.addStringArray(displayedValues);
            mDisplayedValues = displayedValues;
            picker.setAdapter(mTempAdapter);

            // The keyboard type follows the first character of the first entry: "1st" gets a
            // number pad, while "Jan" gets a text keyboard without suggestions.
            if (Character.isDigit(displayedValues[0].charAt(0))) {
                mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else {
                mInputText.setRawInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }
        else {
            mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void setValue(int value) {
        setValueInternal(value, false);
    }

    /**
     * In numeric mode the value is clamped to the range and index = value - min; for example, min
     * 1, max 12 and a value of 15 give 12 and index 11. In displayed mode it is clamped to 0
     * through count - 1 and used as the index itself.
     */
    private void setValueInternal(int current, boolean notifyChange) {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }

        if (!mWheelSpinner.isFlingFinished()) {
            mWheelSpinner.stopFling();
        }

        int index = -1;

        if (mDisplayedValues == null) {
            if (current < mMinValue) {
                current = mMinValue;
            }

            if (current > mMaxValue) {
                current = mMaxValue;
            }

            index = current - mMinValue;
        }
        else {
            if (current < 0) {
                current = 0;
            }

            if (current >= mWheelSpinner.getCount()) {
                current = mWheelSpinner.getCount() - 1;
            }

            index = current;
        }

        if (index != -1) {
            mWheelSpinner.setSelection(index);
            // The text box is refreshed only while it is shown, so the overlay shows the newly
            // selected item.
            if (isEditMode()) {
                mInputText.setText(mWheelSpinner.getData(index));
            }
        }

        int previous = mValue;
        mValue = current;
        // Only typed input, through changeCurrent, asks for notification; the public setValue
        // changes the value silently.
        if (notifyChange) {
            notifyChange(previous, current);
        }
    }

    public int getValue() {
        return mValue;
    }

    public void setUserChangable(boolean userChangable) {
        if (mWheelSpinner != null) {
            mWheelSpinner.setUserChangable(userChangable);
        }
    }

    public void setFormatter(SUIUtil.Formatter formatter) {
        mFormatter = formatter;
    }

    public String getData(int position) {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }

        return mWheelSpinner.getData(position);
    }

    /**
     * Return the real value which is displayed on this number picker.
     *
     * @return The selected value
     */
    public String getSelectedData() {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }
        // Reads the item at the wheel's current position, which is the text showEditText uses when
        // given no initial text.
        return getData(mWheelSpinner.getSelectedItemPosition());
    }

    /**
     * Return position which has been selected. The position of first item is 0.
     * You can get the underlying data by passing this position to getData().
     *
     * @return current selected position
     */
    public int getSelectedPosition() {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }
        return mWheelSpinner.getSelectedItemPosition();
    }

    /**
     * Changes the current selection. The position of first item is 0.
     */
    public void setSelection(int position) {
        if (mWheelSpinner == null) {
            throw new IllegalStateException(
                    "NullPointerException: wheel spinner not defined!!");
        }

        // Unlike setValue, this does not clamp the position or stop a fling. mValue is derived
        // from the position: in numeric mode min 10 and position 3 give 13, while in displayed
        // mode the position is stored as is.
        mWheelSpinner.setSelection(position);

        if (mDisplayedValues == null) {
            mValue = mMinValue + position;
        }
        else {
            mValue = position;
        }
    }

    public void setImeOptions(int imeOptions) {
        if (mInputText != null) {
            mInputText.setImeOptions(imeOptions);
        }
    }

    /**
     * If the value is changed, this listener will be called. You can use this listener by setting
     * your own listener using setOnValueChangedListener().
     */
    public interface OnValueChangeListener {
        /**
         * This method is called when the number picker changed
         *
         * @param picker current number picker object
         * @param position previous position of selected item
         * @param newPosition current position of selected item
         * @param fromOutside true if the value was changed through the input text
         */
        public void onValueChange(SUINumberPicker picker, int position, int newPosition,
                boolean fromOutside);
    }

    /**
     * If the first scroll of the wheel is finished, this listener will be called. You can use
     * this listener by setting your own listener using setOnScrollFinishedListener().
     */
    public interface OnScrollFinishedListener {
        /**
         * This method is called when the scrolling is finished
         *
         * @param picker
         */
        public void onScrollFinished(SUINumberPicker picker);
    }

    /**
     * If an item which is located on center position is clicked, this listener will be called. You
     * can use this listener by setting your own listener using setOnSelectedItemClickListener().
     */
    public interface OnSelectedItemClickListener {
        /**
         * This method is called when an item is clicked
         *
         * @param picker
         * @param v
         * @param position
         * @param id
         * @param selected
         */
        public void onSelectedItemClick(SUINumberPicker picker, View v, int position, long id,
                boolean selected);
    }

    /**
     * If the fling is finished, this listener will be called. You can use this listener by setting
     * your own listener using setOnFlingFinishedListener().
     */
    public interface OnFlingFinishedListener {
        /**
         * This method is called when the fling is finished
         */
        public void onFlingFinish();
    }

    /**
     * If an editor action occurs on the input text, this listener will be called. You can use
     * this listener by setting your own listener using setOnEditorActionListener().
     */
    public interface OnEditorActionListener {
        /**
         * This method is called when the action key is clicked on the software keyboard
         *
         * @param picker current number picker object
         */
        public void onEditorAction(SUINumberPicker picker, TextView v, int actionId, KeyEvent event);
    }

    public interface OnInputTextFocusChangeListener {
        /**
         * This method is called when the text editor is get/lost the focus
         *
         * @param picker current number picker object
         */
        public void onInputTextFocusChange(SUINumberPicker picker, View v, boolean hasFocus);
    }

    public interface OnKeyPreImeListener {
        /**
         * This method is called when the back key is preprocessed by the text editor
         */
        public void onBackKeyPreIme();
    }

    /**
     * A single reused Runnable whose two fields are filled by postSetSelectionCommand. If the
     * range does not fit the text when it runs, setSelection throws and the whole text is selected
     * instead.
     */
    class SetSelectionCommand implements Runnable {
        private int mSelectionStart;
        private int mSelectionEnd;

        @Override
        public void run() {
            try {
                mInputText.setSelection(mSelectionStart, mSelectionEnd);
            } catch (RuntimeException e) {
                mInputText.selectAll();
            }
        }
    }

    /**
     * Works as an InputFilter on the text box. The NumberKeyListener base supplies digit-only
     * filtering through getAcceptedChars, which applies in numeric mode.
     */
    class InputTextFilter extends NumberKeyListener {

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {
            return DIGIT_CHARACTERS;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence filtered = null;
            String result = null;
            String[] values = mDisplayedValues;
            int max = mMaxValue;
            // When several characters are inserted at a position past the start, only the last one
            // is kept; for example, source "123" with dend 2 becomes "3".
            if (end > 1 && dend != 0) {
                source = source.subSequence(end - 1, end);
                start = 0;
                end = 1;
            }

            if (values == null) {
                // A null result from the base filter means the source was accepted unchanged, so
                // the raw slice is used.
                filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered == null) {
                    filtered = source.subSequence(start, end);
                }

                String maxVal = String.valueOf(max);
                result = dest.subSequence(0, dstart) + filtered.toString()
                        + dest.subSequence(dend, dest.length());

                // Deleting all text yields "", which getSelectedPos turns into the minimum; that
                // is never above max, so the deletion is allowed.
                int val = getSelectedPos(result);

                /*
                 * Ensure the user can't type in a value greater than the max
                 * allowed. We have to allow less than min as the user might
                 * want to delete some numbers and then type a new number.
                 */
                if (val > max || result.length() > maxVal.length()) {
                    // Rejects the keystroke when the resulting number exceeds max or has more
                    // digits than max. With max 59, "6" followed by "6" gives 66 and is refused,
                    // and "05" followed by "9" gives "059", three digits against two, and is
                    // refused.
                    filtered = "";
                }
            }
            else {
                filtered = String.valueOf(source.subSequence(start, end));
                // An empty replacement is a deletion, which goes through unchanged.
                if (TextUtils.isEmpty(filtered)) {
                    return "";
                }
                // When text follows the insertion point, the first entry that matches the
                // candidate text case-insensitively is returned from dstart up to, but not
                // including, its last character, and the selection runs to that same point.
                if (dest.subSequence(dend, dest.length()).length() != 0) {
                    result = dest.subSequence(0, dstart) + filtered.toString()
                            + dest.subSequence(dend, dest.length());
                    String str = String.valueOf(result).toLowerCase();
                    for (String val : values) {
                        String v = val.toLowerCase();
                        if (v.startsWith(str)) {
                            postSetSelectionCommand(result.length(), val.length() - 1);
                            return val.subSequence(dstart, val.length() - 1);
                        }
                    }
                }
                else {
                    // Autocomplete at the end of the text: the first entry that starts with the
                    // candidate, ignoring case, wins. Its remainder from dstart is inserted, and
                    // the part the user did not type is selected so the next key replaces it. With
                    // {"Jan", "Feb", "Mar"} and empty text, typing "m" gives "Mar" with selection
                    // 1 to 3.
                    result = dest.subSequence(0, dstart) + filtered.toString()
                            + dest.subSequence(dend, dest.length());
                    String str = String.valueOf(result).toLowerCase();
                    for (String val : values) {
                        String v = val.toLowerCase();
                        if (v.startsWith(str)) {
                            postSetSelectionCommand(result.length(), val.length());
                            return val.subSequence(dstart, val.length());
                        }
                    }
                }
                // Reached when no entry matches, which rejects the keystroke.
                return "";
            }
            return filtered;
        }
    }

    /**
     * Interface of key input handler
     */
    public interface KeyInputValue {
        public void receivedValue(String value);
    }

    /**
     * Sets the callback that receives key input values
     *
     * @param value
     */
    public void setKeyListener(KeyInputValue value) {
        // Stores the callback that sendValue forwards to; null disables forwarding.
        mOnKeyInputValue = value;
    }

    /**
     * Listener will be called when the wheel's value is changed
     */
    private SUIWheelSpinner.OnValueChangeListener mOnDefaultValueChangeListener = new SUIWheelSpinner.OnValueChangeListener() {
        // Relays wheel movement to the caller with fromOutside false, as the positions come from
        // the wheel rather than from typed input.
        @Override
        public void onValueChange(SUIWheelSpinner picker, int position, int newPosition) {
            if (mOnValueChangeListener != null) {
                mOnValueChangeListener.onValueChange(SUINumberPicker.this, position, newPosition, false);
            }
        }
    };

    /**
     * Listener will be called when the wheel's selected item is clicked
     */
    private SUIWheelSpinner.OnSelectedItemClickListener mOnDefaultSelectedItemClickListener = new SUIWheelSpinner.OnSelectedItemClickListener() {
        @Override
        public void onSelectedItemClick(SUIWheelSpinner spinner, View v, int position, long id,
                boolean selected) {
            // A caller listener takes over entirely. Only without one does a click on the selected
            // centre item open the text box, filled with the current item and focused.
            if (mOnSelectedItemClickListener != null) {
                mOnSelectedItemClickListener.onSelectedItemClick(SUINumberPicker.this, v, position, id, selected);
            }
            else if (selected && mEditable) {
                mInputText.setText(getSelectedData());
                showInputText(true, true);
            }
        }
    };

    private SUIWheelSpinner.OnFlingFinishedListener mOnDefaultFlingFinishedListener = new SUIWheelSpinner.OnFlingFinishedListener() {
        @Override
        public void onFlingFinish() {
            if (mOnFlingFinishedListener != null) {
                // Plain relay; the picker itself does nothing when a fling ends.
                mOnFlingFinishedListener.onFlingFinish();
            }
        }
    };

    private SUIWheelSpinner.OnScrollFinishedListener mOnDefaultFirstScrollListener = new SUIWheelSpinner.OnScrollFinishedListener() {
        @Override
        public void onScrollFinished(SUIWheelSpinner spinner) {
            if (mOnScrollFinishedListener != null) {
                // Plain relay of the wheel's first-scroll event, with this picker passed in place
                // of the wheel.
                mOnScrollFinishedListener.onScrollFinished(SUINumberPicker.this);
            }
        }
    };

    /**
     * Asks the input method to show the keyboard for the text box; the focus listener calls it
     * when the box gains focus.
     */
    public void showInputControls() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(mInputText, 0);
    }

    public void hideInputControls() {
        if (mContext != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the text box's window token, so it only works while the box is attached
            // to a window.
            if (imm != null) imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
        }
    }

    /**
     * Listens for keys from the edit box.
     */
    private TextView.OnEditorActionListener mInputTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A caller listener replaces the default handling. By default, DONE in edit mode
            // clears focus, which commits the text through the focus listener, and then hides the
            // box.
            if (mOnEditorActionListener != null) {
                mOnEditorActionListener.onEditorAction(SUINumberPicker.this, v, actionId,
                        event);
            }
            else if (actionId == EditorInfo.IME_ACTION_DONE && isEditMode()) {
                mInputText.clearFocus();
                showInputText(false, false);
            }
            // Returning false lets TextView carry on with its own handling of the action, such as
            // moving focus on NEXT.
            return false;
        }
    };

    /**
     * Forwards the back key received by the edit box before the IME
     */
    SUIEditText.OnKeyPreImeListener mOnDefaultKeyPreImeListener = new SUIEditText.OnKeyPreImeListener() {

        @Override
        public void onBackKeyPreIme() {
            // Only forwarded; the picker itself does nothing for the back key.
            if (mOnKeyPreImeListener != null) {
                mOnKeyPreImeListener.onBackKeyPreIme();
            }
        }
    };

    /**
     * Handler for edittext focus changed.
     */
    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus changes are ignored unless the text box is active, so clearing focus on an
            // already hidden box commits nothing.
            if (isEditMode()) {
                if (mWheelSpinner != null && !mWheelSpinner.isFlingFinished()) {
                    mWheelSpinner.stopFling();
                }

                if (hasFocus) {
                    showInputControls();
                }
                else {
                    // Collapses any autocomplete highlight before the text is read and committed.
                    mInputText.setSelection(0, 0);
                    validateInputTextView(v);
                }

                if (mOnInputTextFocusChangeListener != null) {
                    mOnInputTextFocusChangeListener.onInputTextFocusChange(SUINumberPicker.this,
                            v, hasFocus);
                }
            }
        }
    };

    /**
     * Empty text puts back the current value's text and leaves mValue alone. Any other text is
     * parsed by getSelectedPos and applied through setValueInternal with notification on, which
     * clamps out-of-range numbers; for example, "99" with max 59 selects 59.
     */
    private void validateInputTextView(View v) {
        String str = String.valueOf(((TextView) v).getText());
        if (TextUtils.isEmpty(str)) {
            // Restore to the old value as we don't allow empty values
            updateInputTextView();
        }
        else {
            // Check the new value and ensure it's in range
            int current = getSelectedPos(str.toString());
            changeCurrent(current);
        }
    }

    private void changeCurrent(int current) {
        setValueInternal(current, true);
    }

    /**
     * Converts values to positions by subtracting the minimum and reports fromOutside true; for
     * example, min 1 and a change from 3 to 7 is reported as 2 to 6.
     */
    private void notifyChange(int previous, int current) {
        if (mOnValueChangeListener != null) {
            int oldPos = previous - mMinValue;
            int newPos = current - mMinValue;
            mOnValueChangeListener.onValueChange(this, oldPos, newPos, true);
        }
    }

    /**
     * In numeric mode the text is parsed, falling back to the minimum, so "" gives min. In
     * displayed mode the index of the first entry starting with the text, ignoring case, is
     * returned: "fe" gives 1 among Jan, Feb and Mar. With no match the text is parsed as an index,
     * again falling back to the minimum.
     */
    private int getSelectedPos(String value) {
        String[] values = mDisplayedValues;
        int minValue = mMinValue;
        if (values == null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return minValue;
            }
        }
        for (int i = 0, count = values.length; i < count; i++) {
            value = value.toLowerCase();
            if (values[i].toLowerCase().startsWith(value)) {
                return i;
            }
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return minValue;
        }
    }

    private void updateInputTextView() {
        // The text comes from the formatter in numeric mode and from the entry at index mValue in
        // displayed mode.
        String text = (mDisplayedValues == null) ? SUIUtil.formatNumber(mValue, mFormatter)
                : mDisplayedValues[mValue];
        if (!TextUtils.isEmpty(text)) {
            String beforeText = mInputText.getText().toString();
            // setText is called only when the text actually differs, avoiding a redundant reset of
            // the text box.
            if (!text.equals(beforeText)) {
                mInputText.setText(text);
            }
        }
    }

    /**
     * Package-private hook that hands a value to the callback set by setKeyListener, if there is
     * one.
     */
    void sendValue(String value) {
        if (mOnKeyInputValue != null) {
            mOnKeyInputValue.receivedValue(value);
        }
    }

    /**
     * Created on first use and then reused for every posted selection.
     */
    private SetSelectionCommand mSetSelectionCommand;

    private void postSetSelectionCommand(int selectionStart, int selectionEnd) {
        if (mSetSelectionCommand == null) {
            mSetSelectionCommand = new SetSelectionCommand();
        } else {
            // Cancels a still-pending selection so that only the most recent request takes effect.
            removeCallbacks(mSetSelectionCommand);
        }

        mSetSelectionCommand.mSelectionStart = selectionStart;
        mSetSelectionCommand.mSelectionEnd = selectionEnd;
        // Posted to this view's message queue so the selection is applied after the current text
        // change completes.
        post(mSetSelectionCommand);
    }

    public String getInputText() {
        // Returns "" rather than null when there is no text box.
        return (mInputText != null) ? mInputText.getText().toString() : "";
    }

    public void setInputText(String text) {
        if (mInputText != null) {
            mInputText.setText(text);
            // The whole new text is selected after posting, so the next keystroke replaces it.
            postSetSelectionCommand(0, mInputText.length());
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        if (mWheelSpinner != null) {
            mWheelSpinner.setContentDescription(contentDescription);
        }
    }
}
