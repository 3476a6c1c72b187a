/*
 * Builds a drum-style time picker from two or three number spinners inflated from a layout: hour,
 * minute, and a third spinner that shows AM/PM in the 12-hour format, seconds in the HH:MM:SS
 * format, and is hidden in the HH:MM format. Spinner value callbacks update the shared fields
 * mCurrentHour, mCurrentMinute, mCurrentSecond and mIsAm, and the setters push those fields back
 * into the spinners. A SUINumberPickerEditor handles typed input across the spinners. Changing the
 * format removes and re-inflates every spinner. RestoredData keeps a snapshot of time, format and
 * edit state so that saved-state restore, window attach and re-inflation can put the values and an
 * open edit back.
 */
package com.lge.band.sui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.lge.band.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds one time of day as hour 0-23, minute, second and an AM flag, and reports changes to an
 * OnTimeChangedListener.
 */
public class SUIDrumTimePicker extends FrameLayout {
    /**
     * The format constants are what the first styled attribute holds and what setTimeFormat takes.
     */
    public static final int TIMEFORMAT_12_AMPM = 0;
    public static final int TIMEFORMAT_24_HHMM = 1;
    public static final int TIMEFORMAT_24_HHMMSS = 2;

    /**
     * These are the AM/PM spinner positions, and they are compared against its reported value plus
     * its minimum.
     */
    public static final int TIME_AM = 0;
    public static final int TIME_PM = 1;

    private static final boolean DEFAULT_ENABLED_STATE = true;
    private static final int HOURS_IN_HALF_DAY = 12;
    private static final String[] DEFAULT_AM_PM_STRINGS = new String[] {
            "AM", "PM"
    };

    /**
     * Static, so every instance shares these; each call to initPickers recomputes them as 4dp in
     * pixels.
     */
    private static int NUMBER_SPACING = 0;
    private static int AMPM_SPACING = 0;

    public static interface OnTimeChangedListener {
        void onTimeChanged(SUIDrumTimePicker view, int hourOfDay, int minute);
    }

    /**
     * Used by the constructor so the first updateTime has a listener to call before a caller sets
     * a real one.
     */
    private static final OnTimeChangedListener NO_OP_CHANGE_LISTENER = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(SUIDrumTimePicker view, int hourOfDay, int minute) {
        }
    };

    private Context mContext = null;
    private int mTimeFormat = TIMEFORMAT_12_AMPM;
    private boolean mIs24HourView = false;

    private SUINumberPicker mHourSpinner;
    private SUINumberPicker mMinuteSpinner;
    private SUINumberPicker mAmPmSpinner;
    private SUINumberPickerEditor mPickerEditor;

    private int mCurrentHour = 0;
    private int mCurrentMinute = 0;
    private int mCurrentSecond = 0;
    /**
     * True for hours 0-11; read by the hour and AM/PM callbacks to turn a 1-12 display value into
     * an hour of day.
     */
    private boolean mIsAm;

    private boolean mAutoAmPmEnabled = false;
    private String[] mAmPmStrings = null;

    private Locale mCurrentLocale;
    private boolean mIsEnabled = DEFAULT_ENABLED_STATE;

    private OnTimeChangedListener mOnTimeChangedListener;

    /**
     * The runnable polls while any spinner is still flinging: it reposts itself after 100 ms, and
     * once all spinners have settled it re-pushes the values and notifies the listener.
     */
    private Handler mUpdateHandler = new Handler();
    private static final int DELAYED_UPDATE_DURATION = 100; // ms
    private Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            if (isFling()) {
                delayedUpdateSpinners();
            } else {
                updateSpinners();
                notifyTimeChanged();
            }
        }
    };

    private RestoredData mRestoreData = new RestoredData();

    /**
     * Snapshot of the values written by updateTime, onRestoreInstanceState, onAttachedToWindow and
     * the editor callback, and read when the views are rebuilt or reattached.
     */
    private class RestoredData {
        int mHour;
        int mMinute;
        int mSecond;
        int mTimeFormat;
        int mEditPickerIndex;
        String mEditText;
        boolean mIsEditing;
    }

    /**
     * True between onRestoreInstanceState and the next onAttachedToWindow, so that updateSpinners
     * uses the saved values instead of the live ones.
     */
    private boolean mUseRestoreData = false;

    private static final int DELAYED_START_EDIT_TIME = 0; // ms

    private int mStartEditDuration = DELAYED_START_EDIT_TIME;

    /**
     * Locale-specific calendar used only to format the accessibility utterance; setCurrentLocale
     * replaces it when the locale changes.
     */
    private Calendar mTempCalendar;

    public SUIDrumTimePicker(Context context) {
        this(context, null);
    }

    public SUIDrumTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SUIDrumTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        // This must run before anything formats a time, because it creates mTempCalendar.
        setCurrentLocale(Locale.getDefault());

        // attribute 0: time format, attribute 1: automatic AM/PM switching
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.SUITimePicker);
        if (typedArray != null) {
            // Missing attributes fall back to the 12-hour format with automatic AM/PM switching
            // on.
            mTimeFormat = typedArray.getInt(0, TIMEFORMAT_12_AMPM);
            mAutoAmPmEnabled = typedArray.getBoolean(1, true);
            typedArray.recycle();
        } else {
            mTimeFormat = TIMEFORMAT_12_AMPM;
            mAutoAmPmEnabled = true;
        }

        mIs24HourView = (mTimeFormat != TIMEFORMAT_12_AMPM);

        // Takes the AM/PM labels from the default locale's symbols, and falls back to "AM"/"PM"
        // only if none are returned.
        DateFormatSymbols dfs = new DateFormatSymbols();
        if (dfs != null) {
            mAmPmStrings = dfs.getAmPmStrings();
        }

        if (mAmPmStrings == null) {
            mAmPmStrings = DEFAULT_AM_PM_STRINGS;
        }

        initPickers(context);

        final Calendar calendar = Calendar.getInstance();
        // Starts at the device's current time with the no-op listener, so a listener is always
        // there to call.
        init(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND), NO_OP_CHANGE_LISTENER);

        if (!isEnabled()) {
            setEnabled(false);
        }

        // Removes the spinners that initPickers just inflated, inflates them again and pushes the
        // current values into the new spinners.
        reorder(true);
    }

    /**
     * Reuses the editor and clears its picker list before the new spinners register themselves, so
     * repeated rebuilds don't leave stale pickers inside it. The spinners are registered hour,
     * minute, then the third spinner when it is shown, and that order is what the editor's picker
     * index refers to.
     */
    private void initPickers(Context context) {
        final int timeFormat = mTimeFormat;
        if (mPickerEditor == null) {
            mPickerEditor = new SUINumberPickerEditor(context, this);
            mPickerEditor.setOnEditorChangedListener(new TimePickerEditorCallback());
        } else {
            mPickerEditor.clear();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.sui_time_picker, this, true);

        NUMBER_SPACING = SUIUtil.dip2pixel(4.0f, context);
        AMPM_SPACING = SUIUtil.dip2pixel(4.0f, context);

        mHourSpinner = (SUINumberPicker) findViewById(R.id.suid_time_hour);
        initHourPicker(mHourSpinner);

        mMinuteSpinner = (SUINumberPicker) findViewById(R.id.suid_time_minute);
        initMinutePicker(mMinuteSpinner);

        mAmPmSpinner = (SUINumberPicker) findViewById(R.id.suid_time_ampm);
        // The third spinner is set up for the 12-hour and HH:MM:SS formats, and hidden for HH:MM.
        if (timeFormat == TIMEFORMAT_24_HHMMSS || timeFormat == TIMEFORMAT_12_AMPM) {
            initAmPmPicker(mAmPmSpinner);
        } else {
            mAmPmSpinner.setVisibility(View.GONE);
        }

        setContentDescriptions();
    }

    private void initHourPicker(final SUINumberPicker hourSpinner) {
        // getSpinnerType compares against mHourSpinner, so this field has to be assigned before
        // this call.
        hourSpinner.setType(getSpinnerType(hourSpinner));
        hourSpinner.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        hourSpinner.setSpacing(NUMBER_SPACING);

        // In 24-hour mode the values are 00-23. In 12-hour mode they are 1-12, so a spinner index
        // is the hour minus one.
        if (is24HourView()) {
            hourSpinner.setFormatter(SUIUtil.TWO_DIGIT_FORMATTER);
            hourSpinner.changeValues(0, 23);
        } else {
            hourSpinner.setFormatter(SUIUtil.ONE_DIGIT_FORMATTER);
            hourSpinner.changeValues(1, 12);
        }

        hourSpinner.setOnValueChangedListener(new SUINumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(SUINumberPicker picker, int oldVal, int newVal,
                    boolean notify) {
                // The spinner reports indices, so the minimum is added back to get the shown hour.
                // Example: index 10 plus min 1 gives 11.
                if (!is24HourView()) {
                    final int min = hourSpinner.getMinValue();
                    oldVal += min;
                    newVal += min;

                    // Rolling between 11 and 12 in either direction flips AM/PM, the way a clock
                    // wheel does when it passes noon or midnight.
                    if (mAutoAmPmEnabled && ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11))) {
                        mIsAm = !mIsAm;
                        updateAmPmControl();
                    }

                    // Converts the 1-12 display value to an hour of day. Example: 12 AM gives
                    // 12%12 = 0, 12 PM gives 0+12 = 12, and 3 PM gives 3+12 = 15.
                    if (mIsAm) {
                        mCurrentHour = newVal % HOURS_IN_HALF_DAY;
                    } else {
                        mCurrentHour = (newVal % HOURS_IN_HALF_DAY)
                                + HOURS_IN_HALF_DAY;
                    }
                } else {
                    mCurrentHour = newVal;
                }
                if (notify) {
                    notifyTimeChanged();
                }
            }
        });

        // Sends one listener update when a fling settles, on top of any per-step notifications.
        hourSpinner.setOnFlingFinishedListener(new SUINumberPicker.OnFlingFinishedListener() {
            @Override
            public void onFlingFinish() {
                notifyTimeChanged();
            }
        });

        // Scrolling a spinner ends any keyboard edit that is open, so the typed text doesn't
        // disagree with the scrolled value.
        hourSpinner.setOnScrollFinishedListener(new SUINumberPicker.OnScrollFinishedListener() {
            @Override
            public void onScrollFinished(SUINumberPicker spinner) {
                if (mPickerEditor.isEditing()) {
                    mPickerEditor.stopEdit();
                }
            }
        });

        if (mPickerEditor != null) {
            mPickerEditor.addPicker(hourSpinner);
        }
    }

    private void initMinutePicker(final SUINumberPicker minSpinner) {
        minSpinner.setType(getSpinnerType(minSpinner));
        // In HH:MM:SS the seconds spinner follows the minutes, so the keyboard action moves to the
        // next field; otherwise it finishes the input.
        minSpinner.setImeOptions((mTimeFormat == TIMEFORMAT_24_HHMMSS) ? EditorInfo.IME_ACTION_NEXT
                : EditorInfo.IME_ACTION_DONE);
        minSpinner.setSpacing(NUMBER_SPACING);
        minSpinner.setFormatter(SUIUtil.TWO_DIGIT_FORMATTER);
        minSpinner.changeValues(0, 59);
        minSpinner.setOnValueChangedListener(new SUINumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(SUINumberPicker spinner, int oldVal, int newVal,
                    boolean notify) {
                newVal += minSpinner.getMinValue();
                mCurrentMinute = newVal;
                if (notify) {
                    notifyTimeChanged();
                }
            }
        });

        minSpinner.setOnFlingFinishedListener(new SUINumberPicker.OnFlingFinishedListener() {
            @Override
            public void onFlingFinish() {
                notifyTimeChanged();
            }
        });

        minSpinner.setOnScrollFinishedListener(new SUINumberPicker.OnScrollFinishedListener() {
            @Override
            public void onScrollFinished(SUINumberPicker spinner) {
                if (mPickerEditor.isEditing()) {
                    mPickerEditor.stopEdit();
                }
            }
        });

        if (mPickerEditor != null) {
            mPickerEditor.addPicker(minSpinner);
        }
    }

    private void initAmPmPicker(final SUINumberPicker ampmSpinner) {
        ampmSpinner.setType(getSpinnerType(ampmSpinner));
        // In 12-hour mode this is a fixed, non-looping, non-editable two-entry AM/PM list. In
        // HH:MM:SS it is a looping, editable 00-59 seconds spinner.
        if (mTimeFormat == TIMEFORMAT_12_AMPM) {
            ampmSpinner.setFormatter(null);
            ampmSpinner.setDisplayedValues(mAmPmStrings);
            ampmSpinner.setEnableLoop(false);
            ampmSpinner.setEditable(false);
            ampmSpinner.setSpacing(AMPM_SPACING);
        } else {
            ampmSpinner.setFormatter(SUIUtil.TWO_DIGIT_FORMATTER);
            ampmSpinner.changeValues(0, 59);
            ampmSpinner.setImeOptions(EditorInfo.IME_ACTION_DONE);
            ampmSpinner.setEnableLoop(true);
            ampmSpinner.setEditable(true);
            ampmSpinner.setSpacing(NUMBER_SPACING);
        }

        ampmSpinner.setOnValueChangedListener(new SUINumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(SUINumberPicker picker, int oldVal, int newVal,
                    boolean notify) {
                newVal += ampmSpinner.getMinValue();
                if (!is24HourView()) {
                    // Moving to PM adds 12 and moving to AM subtracts 12, so the hour of day
                    // follows the switch. Example: 9 becomes 21 on PM, and 21 goes back to 9 on
                    // AM.
                    if (mIsAm && newVal == TIME_PM) {
                        if (mCurrentHour <= HOURS_IN_HALF_DAY) {
                            mCurrentHour += HOURS_IN_HALF_DAY;
                        }
                        mIsAm = false;
                    } else if (!mIsAm && newVal == TIME_AM) {
                        if (mCurrentHour >= HOURS_IN_HALF_DAY) {
                            mCurrentHour -= HOURS_IN_HALF_DAY;
                        }
                        mIsAm = true;
                    }
                } else {
                    // In HH:MM:SS this spinner holds seconds.
                    mCurrentSecond = newVal;
                }
                if (notify) {
                    notifyTimeChanged();
                }
            }
        });

        ampmSpinner.setOnFlingFinishedListener(new SUINumberPicker.OnFlingFinishedListener() {
            @Override
            public void onFlingFinish() {
                notifyTimeChanged();
            }
        });

        ampmSpinner.setOnScrollFinishedListener(new SUINumberPicker.OnScrollFinishedListener() {
            @Override
            public void onScrollFinished(SUINumberPicker picker) {
                // Only the seconds spinner is editable, so in 12-hour mode there is no edit for
                // scrolling to end.
                if (is24HourView() && mPickerEditor.isEditing()) {
                    mPickerEditor.stopEdit();
                }
            }
        });

        if (mPickerEditor != null) {
            mPickerEditor.addPicker(ampmSpinner);
        }
    }

    /**
     * Returns a type code by the spinner's position in the row. With isR2L false, the hour gets 0,
     * the minute gets 2 in HH:MM (where it is last) and 1 otherwise, and the third spinner gets 2
     * unless the format is HH:MM.
     */
    private int getSpinnerType(SUINumberPicker spinner) {
        int spinnerType = 1;
        boolean isR2L = false;
        if (spinner == mHourSpinner) {
            if (isR2L) {
                spinnerType = 2;
            } else {
                spinnerType = 0;
            }
        } else if (spinner == mMinuteSpinner) {
            if (mTimeFormat == TIMEFORMAT_24_HHMM) {
                if (isR2L) {
                    spinnerType = 0;
                } else {
                    spinnerType = 2;
                }
            }
        } else if (spinner == mAmPmSpinner) {
            if (mTimeFormat != TIMEFORMAT_24_HHMM) {
                if (isR2L) {
                    spinnerType = 0;
                } else {
                    spinnerType = 2;
                }
            }
        }
        return spinnerType;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After the spinners are re-inflated the editor may need to reopen its edit. This reopens
        // it with the edit text kept in mRestoreData, after a delay of mStartEditDuration, which
        // is 0 ms.
        if (mPickerEditor.isEditing()) {
            if (mPickerEditor.needRestart()) {
                mPickerEditor.startEdit(mStartEditDuration, mRestoreData.mEditText);
            }
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returns true without passing the event to the child spinners, so accessibility services
        // get a single time summary from onPopulateAccessibilityEvent.
        onPopulateAccessibilityEvent(event);
        return true;
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        // Example: 21:05 formats as a 24-hour time when mIs24HourView is true, and as a 12-hour
        // time such as 9:05 PM otherwise, in the locale of mTempCalendar.
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (mIs24HourView) {
            flags |= DateUtils.FORMAT_24HOUR;
        } else {
            flags |= DateUtils.FORMAT_12HOUR;
        }
        mTempCalendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
        mTempCalendar.set(Calendar.MINUTE, getCurrentMinute());
        String selectedDateUtterance = DateUtils.formatDateTime(mContext,
                mTempCalendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }

    @Override
    public int getBaseline() {
        return mHourSpinner.getBaseline();
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // mIsEnabled, not the View flag, is the source of truth, and the early return skips
        // setting the same state again.
        if (mIsEnabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        mMinuteSpinner.setEnabled(enabled);
        mHourSpinner.setEnabled(enabled);
        if (mAmPmSpinner != null) {
            mAmPmSpinner.setEnabled(enabled);
        }
        mIsEnabled = enabled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the formatting calendar follows the new locale; the AM/PM labels chosen in the
        // constructor stay as they are.
        setCurrentLocale(newConfig.locale);
    }

    /**
     * Sets the listener first, so the notification fired at the end of updateTime reaches it.
     */
    public void init(int hour, int minute, int second, OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
        updateTime(hour, minute, second);
    }

    /**
     * Takes an hour of day 0-23. Example: 13 sets mIsAm false, the hour spinner shows 1 and the
     * AM/PM spinner shows PM. Seconds are applied and recorded only in HH:MM:SS. Every call
     * notifies the listener.
     */
    public void updateTime(int hour, int minute, int second) {
        mIsAm = hour < HOURS_IN_HALF_DAY;
        mIs24HourView = (mTimeFormat != TIMEFORMAT_12_AMPM);

        setCurrentHour(hour);
        setCurrentMinute(minute);

        // Records the values so that a later rebuild or attach with mUseRestoreData set puts them
        // back.
        if (mRestoreData != null) {
            mRestoreData.mHour = hour;
            mRestoreData.mMinute = minute;
        }

        if (mTimeFormat == TIMEFORMAT_24_HHMMSS) {
            setCurrentSecond(second);
            if (mRestoreData != null) {
                mRestoreData.mSecond = second;
            }
        }

        notifyTimeChanged();
    }

    public int getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        if (mTimeFormat != timeFormat) {
            // The edit is closed first because refresh removes and re-inflates every spinner.
            if (mPickerEditor.isEditing()) {
                mPickerEditor.stopEdit();
            }

            mTimeFormat = timeFormat;
            mIs24HourView = (mTimeFormat != TIMEFORMAT_12_AMPM);

            refresh(true);
        }
        // Recorded even when the format is unchanged, because onAttachedToWindow reapplies
        // mRestoreData.mTimeFormat.
        mRestoreData.mTimeFormat = timeFormat;
    }

    public void refresh() {
        refresh(true);
    }

    /**
     * The typed text is captured before the spinners are replaced, and the editor is restarted
     * afterwards if the snapshot says an edit was open.
     */
    public void refresh(boolean useFling) {
        if (mPickerEditor.isEditing()) {
            mRestoreData.mEditText = mPickerEditor.getInputText();
        }
        reorder(useFling);
        if (mRestoreData.mIsEditing) {
            mPickerEditor.restart(true);
        }
    }

    private void reorder(boolean useFling) {
        // Without useFling it only re-pushes the values into the existing spinners; with it, it
        // rebuilds them.
        if (!useFling) {
            updateSpinners();
        } else {
            mIs24HourView = (mTimeFormat != TIMEFORMAT_12_AMPM);
            removeAllViews();
            initPickers(mContext);
            // Freshly inflated spinners don't carry the enabled state, so it is applied again
            // here.
            mHourSpinner.setEnabled(mIsEnabled);
            mMinuteSpinner.setEnabled(mIsEnabled);
            mAmPmSpinner.setEnabled(mIsEnabled);
            updateSpinners();
        }
    }

    /**
     * Re-runs init with either the live values or the restored snapshot, which also notifies the
     * listener.
     */
    private void updateSpinners() {
        if (!mUseRestoreData) {
            init(getCurrentHour(), getCurrentMinute(), getCurrentSecond(), mOnTimeChangedListener);
        } else {
            init(mRestoreData.mHour, mRestoreData.mMinute,
                    mRestoreData.mSecond, mOnTimeChangedListener);
        }
    }

    /**
     * Removing the pending runnable first keeps at most one update queued.
     */
    private void delayedUpdateSpinners() {
        if (mUpdateHandler != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
            mUpdateHandler.postDelayed(mUpdateRunnable, DELAYED_UPDATE_DURATION);
        }
    }

    private boolean isFling(SUINumberPicker picker) {
        return picker != null && !picker.isFlingFinished();
    }

    private boolean isFling() {
        return (isFling(mHourSpinner) || isFling(mMinuteSpinner) || isFling(mAmPmSpinner));
    }

    public void stopFling() {
        mHourSpinner.stopFling();
        mMinuteSpinner.stopFling();
        mAmPmSpinner.stopFling();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }

    /**
     * While the hour is being typed, the typed text wins over the stored hour. In 12-hour mode it
     * is converted to an hour of day: 12 AM gives 0, 5 PM gives 17, and 12 PM stays 12. Empty text
     * falls back to the spinner value.
     */
    public int getCurrentHour() {
        int currentHour = 0;
        if (mHourSpinner.isEditing()) {
            String currentHourText = mHourSpinner.getInputText();
            if (TextUtils.isEmpty(currentHourText)) {
                currentHour = mHourSpinner.getValue();
            } else {
                currentHour = Integer.parseInt(currentHourText);
            }
            if (!is24HourView()) {
                if (mIsAm) {
                    if (currentHour == HOURS_IN_HALF_DAY) {
                        currentHour = 0;
                    }
                } else {
                    if (currentHour != HOURS_IN_HALF_DAY) {
                        currentHour += HOURS_IN_HALF_DAY;
                    }
                }
            }
        } else {
            currentHour = mCurrentHour;
        }
        return currentHour;
    }

    public void setCurrentHour(int currentHour) {
        mCurrentHour = currentHour;
        if (!is24HourView()) {
            // In 24-hour mode mIsAm is left as updateTime set it.
            mIsAm = currentHour < HOURS_IN_HALF_DAY;
        }
        updateHourControl();
    }

    public void setIs24HourView(Boolean is24HourView) {
        mIs24HourView = is24HourView;
        if (mIs24HourView) {
            setTimeFormat(TIMEFORMAT_24_HHMM);
        } else {
            setTimeFormat(TIMEFORMAT_12_AMPM);
        }
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    /**
     * While the minute is being typed, the typed text wins, and empty text falls back to the
     * spinner value.
     */
    public int getCurrentMinute() {
        int currentMinute = 0;
        if (mMinuteSpinner.isEditing()) {
            String currentMinuteText = mMinuteSpinner.getInputText();
            if (TextUtils.isEmpty(currentMinuteText)) {
                currentMinute = mMinuteSpinner.getValue();
            } else {
                currentMinute = Integer.parseInt(currentMinuteText);
            }
        } else {
            currentMinute = mCurrentMinute;
        }
        return currentMinute;
    }

    public void setCurrentMinute(int currentMinute) {
        mCurrentMinute = currentMinute;
        updateMinuteControl();
    }

    public int getCurrentSecond() {
        return mCurrentSecond;
    }

    /**
     * In HH:MM:SS the third spinner shows seconds, so updating it pushes the new second.
     */
    public void setCurrentSecond(int currentSecond) {
        mCurrentSecond = currentSecond;
        updateAmPmControl();
    }

    /**
     * Builds the result from today's date with the stored fields, not any typed text, and keeps
     * the current second when mCurrentSecond is negative.
     */
    public Date getTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, mCurrentHour);
        cal.set(Calendar.MINUTE, mCurrentMinute);
        if (mCurrentSecond >= 0) {
            cal.set(Calendar.SECOND, mCurrentSecond);
        }
        return cal.getTime();
    }

    /**
     * Applies only in 12-hour mode, where the third spinner shows the labels.
     */
    public void setAmPmString(String am, String pm) {
        if (mAmPmSpinner != null && !is24HourView()) {
            String[] strings = {
                    am, pm
            };
            mAmPmStrings = strings;
            mAmPmSpinner.setDisplayedValues(mAmPmStrings);
            updateAmPmControl();
        }
    }

    public boolean isEditing() {
        return mPickerEditor.isEditing();
    }

    public void stopEdit() {
        mPickerEditor.stopEdit();
    }

    public void setOnClientEditorChangedListener(
            SUINumberPickerEditor.OnEditorChangedListener listener) {
        mPickerEditor.setOnCllientEditorChangedListener(listener);
    }

    /**
     * A running fling is stopped first so it can't carry the spinner past the new selection. In
     * 12-hour mode the hour of day maps to an index: 15 maps to 3 and index 2, and 0 maps to 12
     * and index 11.
     */
    private void updateHourControl() {
        int currentHour = mCurrentHour;
        if (mHourSpinner != null) {
            if (!mHourSpinner.isFlingFinished()) {
                mHourSpinner.stopFling();
            }

            if (!is24HourView()) {
                if (currentHour > HOURS_IN_HALF_DAY) {
                    currentHour -= HOURS_IN_HALF_DAY;
                } else if (currentHour == 0) {
                    currentHour = HOURS_IN_HALF_DAY;
                }
                mHourSpinner.setSelection(currentHour - 1);
                updateAmPmControl();
            } else if (mHourSpinner != null) {
                mHourSpinner.setSelection(currentHour);
            }
        }
    }

    private void updateMinuteControl() {
        if (mMinuteSpinner != null) {
            if (!mMinuteSpinner.isFlingFinished()) {
                mMinuteSpinner.stopFling();
            }
            mMinuteSpinner.setSelection(mCurrentMinute);
        }
    }

    /**
     * Selects AM/PM by mIsAm in 12-hour mode, and the stored second in HH:MM:SS.
     */
    private void updateAmPmControl() {
        if (mAmPmSpinner != null) {
            if (!mAmPmSpinner.isFlingFinished()) {
                mAmPmSpinner.stopFling();
            }

            if (!is24HourView()) {
                mAmPmSpinner.setSelection(mIsAm ? TIME_AM : TIME_PM);
            } else {
                mAmPmSpinner.setSelection(mCurrentSecond);
            }

            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        }
    }

    /**
     * Reports getCurrentHour and getCurrentMinute, so the listener sees typed-but-uncommitted text
     * during an edit.
     */
    private void notifyTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (mOnTimeChangedListener != null) {
            mOnTimeChangedListener.onTimeChanged(this, getCurrentHour(), getCurrentMinute());
        }
    }

    private void setCurrentLocale(Locale locale) {
        // The calendar is rebuilt only when the locale really differs.
        if (!locale.equals(mCurrentLocale)) {
            mCurrentLocale = locale;
            mTempCalendar = Calendar.getInstance(locale);
        }
    }

    private void setContentDescriptions() {
        // An undecided importance is raised to yes, so the time-selected events this view sends
        // get reported.
        if (getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final int hour = getCurrentHour();
        final int minute = getCurrentMinute();
        final int second = getCurrentSecond();
        final int timeFormat = getTimeFormat();
        // The edit state is stored as an int, 1 or 0, because it goes into the parcel with
        // writeInt.
        final int isEdit = mPickerEditor.isEditing() ? 1 : 0;
        final int editPickerIndex = mPickerEditor.getEditingPickerIndex();
        final String editText = mPickerEditor.getInputText();

        // Clears any restore still pending, so the live values saved here are what this view uses
        // until the next restore.
        mUseRestoreData = false;
        return new SavedState(superState, hour, minute, second, timeFormat, isEdit,
                editPickerIndex, editText);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Foreign state goes to the superclass as it is; our state is unwrapped, and its super
        // state is passed on.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState ss = (SavedState) state;
        if (mRestoreData != null) {
            mRestoreData.mHour = ss.getHour();
            mRestoreData.mMinute = ss.getMinute();
            mRestoreData.mSecond = ss.getSecond();
            mRestoreData.mTimeFormat = ss.getTimeFormat();
            mRestoreData.mIsEditing = ss.isEditing();
            mRestoreData.mEditPickerIndex = ss.getEditPickerIndex();
            mRestoreData.mEditText = ss.getEditText();
            // The values are only stashed here; onAttachedToWindow applies them once the view is
            // attached.
            mUseRestoreData = true;
        }
        super.onRestoreInstanceState(ss.getSuperState());
    }

    @Override
    protected void onAttachedToWindow() {
        // With no restore pending, the live state is snapshotted so the same code path below puts
        // it back.
        if (!mUseRestoreData) {
            mRestoreData.mHour = getCurrentHour();
            mRestoreData.mMinute = getCurrentMinute();
            mRestoreData.mSecond = getCurrentSecond();
            mRestoreData.mTimeFormat = getTimeFormat();
            mRestoreData.mIsEditing = isEditing();
            mRestoreData.mEditPickerIndex = mPickerEditor.getEditingPickerIndex();
            mRestoreData.mEditText = mPickerEditor.getInputText();
        }
        // The format is set before the time, because a format change rebuilds the spinners that
        // updateTime then fills.
        setTimeFormat(mRestoreData.mTimeFormat);
        updateTime(mRestoreData.mHour, mRestoreData.mMinute, mRestoreData.mSecond);
        mUseRestoreData = false;
        // Points the editor at the saved picker index and reopens the edit at once with the saved
        // text.
        if (mRestoreData.mIsEditing) {
            mPickerEditor.setEditingPickerIndex(mRestoreData.mEditPickerIndex);
            mPickerEditor.restart(false);
            mPickerEditor.startEdit(0, mRestoreData.mEditText);
        }
        super.onAttachedToWindow();
    }

    /**
     * Parcels the time, format and edit state. The constructor that reads from a Parcel must read
     * the fields in exactly the order writeToParcel writes them: hour, minute, second, format,
     * edit flag, picker index, text.
     */
    public static class SavedState extends BaseSavedState {
        private final int mHour;
        private final int mMinute;
        private final int mSecond;
        private final int mTimeFormat;
        private final int mIsEdit;
        private final int mEditPickerIndex;
        private final String mEditText;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcelable superState, int hour, int minute, int second,
                int timeFormat, int isEdit, int editPickerIndex, String editText) {
            super(superState);
            mHour = hour;
            mMinute = minute;
            mSecond = second;
            mTimeFormat = timeFormat;
            mIsEdit = isEdit;
            mEditPickerIndex = editPickerIndex;
            mEditText = editText;
        }

        private SavedState(Parcel in) {
            super(in);
            mHour = in.readInt();
            mMinute = in.readInt();
            mSecond = in.readInt();
            mTimeFormat = in.readInt();
            mIsEdit = in.readInt();
            mEditPickerIndex = in.readInt();
            mEditText = in.readString();
        }

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }

        public int getSecond() {
            return mSecond;
        }

        public int getTimeFormat() {
            return mTimeFormat;
        }

        public boolean isEditing() {
            return mIsEdit == 1;
        }

        public int getEditPickerIndex() {
            return mEditPickerIndex;
        }

        public String getEditText() {
            return mEditText;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mHour);
            dest.writeInt(mMinute);
            dest.writeInt(mSecond);
            dest.writeInt(mTimeFormat);
            dest.writeInt(mIsEdit);
            dest.writeInt(mEditPickerIndex);
            dest.writeString(mEditText);
        }
    }

    /**
     * Mirrors the editor's start and stop into mRestoreData.mIsEditing, which refresh and
     * onAttachedToWindow read to decide whether to reopen an edit.
     */
    private class TimePickerEditorCallback extends SUINumberPickerEditor.EditorChangedAdapter {

        @Override
        public void onStartEdit(View v) {
            if (mRestoreData != null) {
                mRestoreData.mIsEditing = true;
            }
            super.onStartEdit(v);
        }

        @Override
        public void onStopEdit(View v) {
            if (mRestoreData != null) {
                mRestoreData.mIsEditing = false;
            }
            super.onStopEdit(v);
        }
    }
}
