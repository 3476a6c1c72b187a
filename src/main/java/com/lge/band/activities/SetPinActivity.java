/*
 * Collects a numeric PIN of at least four digits twice and sets RESULT_OK only when the second
 * entry equals the first. mActivityState moves from PASSWORD_NEW to PASSWORD_CONFIRM once a long
 * enough first entry is accepted. The save button and the keyboard Done or Enter action both go
 * through checkPasswordStatus. A text watcher keeps the prompt and the save button in step with
 * the entry length. The checkbox switches between hidden and plain digits, and a delayed task
 * raises the soft keyboard after resume. Only a result code goes back to the caller, with no data
 * attached.
 */
package com.lge.band.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.utils.CLog;

public class SetPinActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    private final Handler mHandler = new Handler();

    private TextView mTextMessage;
    private EditText mPasswdInput;
    private CheckBox mBtnVisible;
    private Button mBtnPositive;
    private Button mBtnNegative;
    /**
     * Holds the first entry while the user types it again; it is only read in the confirm state.
     */
    private String mPassWord;
    private int mActivityState;

    /**
     * change the state for password or save
     */
    private static final int PASSWORD_NEW = 0;
    private static final int PASSWORD_CONFIRM = 1;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_set_pin);

        mTextMessage = (TextView) findViewById(R.id.password_input_msg);
        mTextMessage.setText(R.string.new_pin);

        mPasswdInput = (EditText) findViewById(R.id.password_entry);

        mBtnPositive = (Button) findViewById(R.id.save_button);
        // The save button stays disabled until updateUI sees at least four characters.
        mBtnPositive.setEnabled(false);
        mBtnPositive.setOnClickListener(this);

        mBtnNegative = (Button) findViewById(R.id.cancel_button);
        mBtnNegative.setOnClickListener(this);

        mBtnVisible = (CheckBox) findViewById(R.id.visible_check);
        mBtnVisible.setOnCheckedChangeListener(mCheckBoxClickListener);

        mPasswdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as left by the setText("") calls in checkPasswordStatus, skips the
                // prompt changes but still runs updateUI, which disables the button again.
                if (!TextUtils.isEmpty(s)) {
                    if (mActivityState == PASSWORD_NEW) {
                        if (mPasswdInput.getText().toString().length() < 4)
                            mTextMessage.setText(R.string.pin_length_noti);
                    } else if (mActivityState == PASSWORD_CONFIRM) {
                        // Typing in the confirm state replaces a not_match_pin message with the
                        // confirm prompt.
                        mTextMessage.setText(R.string.confirm_pin);
                    }
                }
                // updateUI runs after the prompt is set, so in the new state with four or more
                // digits its pin_save_noti replaces any message set above.
                updateUI();
            }
        });

        mPasswdInput.setOnEditorActionListener(this);
        mActivityState = PASSWORD_NEW;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPasswdInput.requestFocus();
        // The keyboard is shown 200 ms after resume. onPause removes the pending task so it does
        // not fire while the screen is paused.
        mHandler.postDelayed(mShowInputMethodTask, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mShowInputMethodTask);
        hideKeyboard(mPasswdInput);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPositive) {
            checkPasswordStatus();
        } else if (v == mBtnNegative) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bReturn = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            bReturn = true;
            break;
        default:
            bReturn = super.onOptionsItemSelected(item);
            break;

        }
        return bReturn;
    }

    /**
     * Trace: typing "1234" and pressing save stores it, clears the field and switches to confirm.
     * Typing "1235" then shows not_match_pin and clears the field but stays in confirm with "1234"
     * kept, so only the confirm entry has to be repeated. Typing "1234" sets RESULT_OK and
     * finishes.
     */
    private void checkPasswordStatus() {
        switch (mActivityState) {
        case PASSWORD_NEW:
            mPassWord = mPasswdInput.getText().toString();
            // A shorter entry is ignored without any message. The keyboard Done action can reach
            // this even while the button is disabled.
            if (mPassWord.length() >= 4) {
                mPasswdInput.setText("");
                mTextMessage.setText(R.string.confirm_pin);
                mActivityState = PASSWORD_CONFIRM;
            }
            break;
        case PASSWORD_CONFIRM:
            if (mPassWord.equals(mPasswdInput.getText().toString())) {
                mPasswdInput.setText("");
                setResult(RESULT_OK);
                finish();
            } else {
                mTextMessage.setText(R.string.not_match_pin);
                mPasswdInput.setText("");
            }
            break;
        default:
            break;
        }
        return;
    }

    private void updateUI() {
        // Four or more characters enable save in both states; only the new state also switches the
        // prompt to the save hint.
        if (mPasswdInput.getText().toString().length() >= 4) {
            if (mActivityState == PASSWORD_NEW)
                mTextMessage.setText(R.string.pin_save_noti);
            mBtnPositive.setEnabled(true);
        } else
            mBtnPositive.setEnabled(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter key sends both key down and key up; only key down is acted on.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                checkPasswordStatus();
            }
            // Done and Enter are reported as handled even for the ignored key-up, so the default
            // editor action does not run.
            handled = true;
        }
        return handled;
    }

    private final Runnable mShowInputMethodTask = new Runnable() {
        @Override
        public void run() {
            // In landscape the keyboard is not raised automatically.
            if (getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                showKeyboard(mPasswdInput);
            }
        }
    };

    private void showKeyboard(View v) {
        // The keyboard is requested only if the field still has focus when the delayed task runs.
        if (v.hasFocus()) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            if (mgr != null) {
                mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void hideKeyboard(View v) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Switches the field between plain digits and the numeric password variation. The selection is
     * read before setInputType and restored after it, so the cursor position survives the change.
     */
    public final CompoundButton.OnCheckedChangeListener mCheckBoxClickListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            mBtnVisible.playSoundEffect(SoundEffectConstants.CLICK);
            int start = mPasswdInput.getSelectionStart();
            int end = mPasswdInput.getSelectionEnd();
            if (mBtnVisible.isChecked()) {
                mPasswdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                mPasswdInput
                        .setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
            mPasswdInput.setSelection(start, end);
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CLog.d("changed focus for window to " + hasFocus);
        // Regaining window focus, for example after a dialog closes, raises the keyboard again if
        // the PIN field still holds focus.
        if (hasFocus && mPasswdInput != null && mPasswdInput.isFocused()) {
            showKeyboard(mPasswdInput);
        }

        super.onWindowFocusChanged(hasFocus);
    }
}
