/*
 * Lets the user set a new six-digit register code for a band, typing it twice before it is sent.
 * The OK button is enabled only while the field holds exactly six characters. The first press
 * stores the entry and switches to a confirmation state; the second compares the two and, on a
 * match, sends the change request with the current code from the intent while a spinner shows. A
 * permission-protected broadcast receiver reports the outcome: success writes
 * register_code_changed=1 to the band's row matched by number and closes the task, while failure,
 * code error and obsolete error each show a dialog. A checkbox toggles whether the digits are
 * masked.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;

/**
 * Implements both listeners so that the OK button and the keyboard's done or Enter key reach the
 * same checkRegisterCodeStatus path.
 */
public class ChangeRegisterCodeActivity extends BandActivity implements View.OnClickListener, EditText.OnEditorActionListener {
    private Button mBtnPositive, mBtnNegative;

    private TextView mTextMessage;

    private EditText mRegisterCodeInput;

    private CheckBox mBtnVisible;

    private View mCheckSection;

    /**
     * mRegisterCode holds the first entry for comparison and sending; mCurrentCode and mBandNumber
     * come from the launching intent's registerCode and bandNumber extras.
     */
    private String mRegisterCode, mCurrentCode, mBandNumber;
    
    /**
     * The two input states: typing the new code, then typing it again to confirm it.
     */
    private static final int REGISTER_CODE_NEW = 0;
    private static final int REGISTER_CODE_CONFIRM = 1;

    /**
     * Starts at REGISTER_CODE_NEW and only ever moves to REGISTER_CODE_CONFIRM; a mismatch keeps
     * the confirmation state.
     */
    private int mActivityState;
    
    private ProgressDialog mRegisterProgress;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_change_register_code);

        Intent intent = getIntent();
        mCurrentCode = intent.getStringExtra("registerCode");
        mBandNumber = intent.getStringExtra("bandNumber");

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        
        setupView();
        mActivityState = REGISTER_CODE_NEW;
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.band.action.REQUEST_CHANGE_CODE_SUCCESS");
        intentFilter.addAction("com.lge.band.action.REQUEST_CHANGE_CODE_FAIL");
        intentFilter.addAction("com.lge.band.action.CODE_ERROR");
        intentFilter.addAction("com.lge.band.action.OBSOLETE_ERROR");
        // Only broadcasts from senders holding the REGISTER permission reach the receiver; it
        // stays registered until onDestroy.
        registerReceiver(mRegisterReceiver, intentFilter, "com.lge.band.permission.REGISTER", null);
        
        // Created up front; dismissProgress nulls it, so the confirm and retry paths rebuild it
        // when needed.
        setupRegisterProgress();
    }

    private void setupView() {
        mTextMessage = (TextView) findViewById(R.id.register_code_input_msg);
        mTextMessage.setText(R.string.new_register_code);
        
        mRegisterCodeInput = (EditText) findViewById(R.id.register_code_entry);
        
        mBtnPositive = (Button) findViewById(R.id.ok_button);
        // Stays disabled until updateUI sees six characters.
        mBtnPositive.setEnabled(false);
        mBtnPositive.setOnClickListener(this);
        mBtnNegative = (Button) findViewById(R.id.cancel_button);
        mBtnNegative.setOnClickListener(this);

        mCheckSection = findViewById(R.id.check_section);
        mBtnVisible = (CheckBox) findViewById(R.id.visible_check);

        // Tapping anywhere in the row toggles the checkbox and reapplies masking.
        mCheckSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBtnVisible.setChecked(!mBtnVisible.isChecked());
                showAndHideRegisterCode();
            }
        });

        mRegisterCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as after the field is cleared between steps, leaves the message
                // alone so that a confirm or not-match message stays visible; updateUI still runs
                // and disables OK.
                if (!TextUtils.isEmpty(s)) {
                    if (mActivityState == REGISTER_CODE_CONFIRM) {
                        mTextMessage.setText(R.string.confirm_new_register_code);
                    } else {
                        // In the new-code state, any typed text shows the length hint.
                        if (mRegisterCodeInput.getText().length() > 0) {
                            mTextMessage.setText(R.string.register_code_length_noti);
                        }
                    }
                }
                updateUI();
            }
        });

        mRegisterCodeInput.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRegisterCodeInput.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is left.
        hideKeyboard(mRegisterCodeInput);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRegisterReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPositive) {
            checkRegisterCodeStatus();
        } else if (v == mBtnNegative) {
            // Cancel closes this activity together with the activities below it in the task that
            // share its affinity.
            finishAffinity();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishAffinity();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private void checkRegisterCodeStatus() {
        // Does nothing unless OK is enabled, i.e. the field holds exactly six characters; this
        // guard also covers the keyboard path, which does not go through the button.
        if (mBtnPositive.isEnabled()) {
            switch (mActivityState) {
                case REGISTER_CODE_NEW:
                    mRegisterCode = mRegisterCodeInput.getText().toString();
    
                    if (mRegisterCode.length() == 6) {
                        // Clearing the field triggers the text watcher, which disables OK until
                        // six new characters are typed.
                        mRegisterCodeInput.setText("");
                        mTextMessage.setText(R.string.confirm_new_register_code);
                        mActivityState = REGISTER_CODE_CONFIRM;
                        mBtnPositive.setText(R.string.ok);
                    }
                    break;
                case REGISTER_CODE_CONFIRM:
                    // On a match, shows the spinner and sends the new and current codes for the
                    // band number, with the reply arriving as a broadcast; on a mismatch, clears
                    // the field for another try against the same first entry, e.g. 123456 then
                    // 123465 leads to the not-match message and a new attempt compared with
                    // 123456.
                    if (mRegisterCode.equals(mRegisterCodeInput.getText().toString())) {
                        if (mRegisterProgress == null) {
                            setupRegisterProgress();
                        }
                        mRegisterProgress.show();
                        Command.requestSetPassword(this, mBandNumber, mRegisterCode, mCurrentCode);
                        hideKeyboard(mRegisterCodeInput);
                    } else {
                        mTextMessage.setText(R.string.not_match_register_code);
                        mRegisterCodeInput.setText("");
                    }
                    break;
            }
        }
    }

    private void updateUI() {
        // Enables OK at exactly six characters; five or seven leave it disabled.
        if (mRegisterCodeInput.getText().toString().length() == 6) {
            mBtnPositive.setEnabled(true);
        } else {
            mBtnPositive.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts the IME done action or an Enter key; for key events only ACTION_DOWN runs the
        // check, but the matching up event is still reported as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                checkRegisterCodeStatus();
            }
            handled = true;
        }
        return handled;
    }

    private void hideKeyboard(View view) {
        InputMethodManager inputMethodMng = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodMng != null) {
            inputMethodMng.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    private void setupRegisterProgress() {
        mRegisterProgress = new ProgressDialog(this);
        mRegisterProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mRegisterProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium_holo));
        mRegisterProgress.setMessage(getString(R.string.registering));
        mRegisterProgress.setCancelable(false);
    }
    
    private void dismissProgress() {
        // The field is nulled only after dismissing a showing dialog, so callers rebuild it before
        // the next show.
        if (mRegisterProgress != null && mRegisterProgress.isShowing()) {
            mRegisterProgress.dismiss();
            mRegisterProgress = null;
        }
    }

    private void showAndHideRegisterCode() {
        // The selection is saved because changing the input type can move the cursor, and it is
        // restored afterwards.
        int start = mRegisterCodeInput.getSelectionStart();
        int end = mRegisterCodeInput.getSelectionEnd();

        // When checked, plain digits are shown; when unchecked, they are masked as a numeric
        // password.
        if (mBtnVisible.isChecked()) {
            mRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        mRegisterCodeInput.setSelection(start, end);
    }
    
    private void showRegisterCodeErrorDialog() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.registration_incomplete)
        .setMessage(R.string.registration_incomplete_code_error)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        })
        .show();
    }

    private void showRequestFailDialog() {
        new AlertDialog.Builder(this)
        .setTitle(R.string.registration_incomplete)
        .setMessage(R.string.registration_incomplete_network_fail)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Retry resends the same codes, rebuilding the spinner first because the
                // receiver's dismissal nulled it.
                if (mRegisterProgress == null) {
                    setupRegisterProgress();
                }
                mRegisterProgress.show();
                Command.requestSetPassword(ChangeRegisterCodeActivity.this, mBandNumber, mRegisterCode, mCurrentCode);
            }
        })
        .show();
    }

    private void showRegisterCodeChangedDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_code_changed).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The obsolete-error path returns RESULT_OK to the caller before closing.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }
    
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every result first hides the spinner.
            dismissProgress();
            
            if ("com.lge.band.action.REQUEST_CHANGE_CODE_SUCCESS".equals(intent.getAction())) {
                ContentValues values = new ContentValues();
                values.put("register_code_changed", 1);
                final String where = "number=?";
                // Marks the band's row, matched by phone number, as having a changed register
                // code; BandSettingsActivity reads this flag before starting a reset or a code
                // change.
                getContentResolver().update(BandContract.Bands.CONTENT_URI, values, where, new String[]{mBandNumber});
                
                BandUtils.showToast(ChangeRegisterCodeActivity.this, R.string.changed, Toast.LENGTH_SHORT);
                // After the toast, closes this activity and the ones below it in the task that
                // share its affinity.
                finishAffinity();
            } else if ("com.lge.band.action.REQUEST_CHANGE_CODE_FAIL".equals(intent.getAction())) {
                showRequestFailDialog();
            } else if ("com.lge.band.action.CODE_ERROR".equals(intent.getAction())) {
                showRegisterCodeErrorDialog();
            } else if ("com.lge.band.action.OBSOLETE_ERROR".equals(intent.getAction())) {
                showRegisterCodeChangedDialog();
            }
        }
        
    };
}
