/*
 * Screen where the user types a six-digit register code to reset a band, confirms it in a dialog
 * and waits behind a progress dialog. onCreate reads the band id and number from the intent,
 * builds the views and registers a receiver for four reset-result broadcasts. The Next button and
 * the keyboard Done action both open showResetDialog, and its OK calls requestReset. requestReset
 * sends the code through Command and marks the band status WAIT. The receiver then dismisses the
 * progress and, for this band, either finishes with RESULT_OK or shows a failure, code-error or
 * code-changed dialog.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.SystemConfig;

public class BandResetActivity extends BandActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {
    private EditText mRegisterCodeInput;
    private TextView mTextMessage;
    private CheckBox mBtnVisible;
    private View mCheckSection;
    private ImageView mBarcodeImage;
    private Button mPrevious;
    private Button mNext;
    /**
     * Snapshot of the input, taken when a reset is sent.
     */
    private String mCurrentRegisterCode;
    /**
     * Band this screen resets; -1 means the intent carried none.
     */
    private long mBandId;
    private String mBandNumber;
    /**
     * Selects the code-changed message in setupView. It is saved and restored, so a value set by
     * the code-changed dialog survives recreation.
     */
    private boolean mIsRegisterCodeChanged;
    /**
     * Built lazily in requestReset and set to null when dismissed, so a later request builds a new
     * dialog.
     */
    private ProgressDialog mResetProgress;
    private BandStatus mBandStatus;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The progress is dismissed for every broadcast received, even one for another band,
            // before the band id is checked.
            dismissResetProgress();
            // A broadcast without a bandId reads as -1 and so never matches a valid band.
            if (mBandId == intent.getLongExtra("bandId", -1)) {
                if ("com.lge.band.action.REQUEST_RESET_SUCCESS".equals(intent.getAction())) {
                    // Success reports RESULT_OK to the caller and closes the screen.
                    BandResetActivity.this.setResult(RESULT_OK);
                    finish();
                } else if ("com.lge.band.action.REQUEST_RESET_FAIL".equals(intent.getAction())) {
                    showRequestFailDialog();
                } else if ("com.lge.band.action.REQUEST_RESET_CODE_ERROR".equals(intent.getAction())) {
                    showRegisterCodeErrorDialog();
                } else if ("com.lge.band.action.REQUEST_RESET_OBSOLETE_ERROR".equals(intent.getAction())) {
                    // An obsolete-code result tells the user the code changed; confirming switches
                    // the screen to the changed-code message.
                    showRegisterCodeChangedDialog();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_register_key);
        Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        // Without a band id there is nothing to reset, so the screen closes.
        if (mBandId == -1) {
            finish();
        }
        mBandNumber = intent.getStringExtra("bandNumber");
        mIsRegisterCodeChanged = intent.getBooleanExtra("registerCodeChanged", false);
        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        // A saved flag overrides the intent extra, keeping a change made by the code-changed
        // dialog across recreation.
        if (null != savedInstanceState) {
            mIsRegisterCodeChanged = savedInstanceState.getBoolean("isRegisterCodeChanged");
        }
        // Status object for this band; requestReset sets it to WAIT and onDestroy sets it back to
        // NORMAL.
        mBandStatus = StatusMachine.getInstance(this).getBandStatus(mBandId);
        setupView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.band.action.REQUEST_RESET_SUCCESS");
        filter.addAction("com.lge.band.action.REQUEST_RESET_FAIL");
        filter.addAction("com.lge.band.action.REQUEST_RESET_CODE_ERROR");
        filter.addAction("com.lge.band.action.REQUEST_RESET_OBSOLETE_ERROR");
        // Registered here and unregistered in onDestroy, so results still arrive while the
        // activity is paused.
        registerReceiver(mReceiver, filter);
    }

    private void setupView() {
        mRegisterCodeInput = (EditText) findViewById(R.id.register_code_input_entry);
        mTextMessage = (TextView) findViewById(R.id.password_input_msg);
        mBarcodeImage = (ImageView) findViewById(R.id.image_barcode);
        
        // The defaults are the Europe text and image. A changed code swaps only the text, so the
        // Europe barcode stays even on a Korea SIM. Otherwise a Korea SIM gets the Korean text and
        // barcode image.
        int textResId = R.string.reset_input_register_code_desc_eu;
        int imageResId = R.drawable.img_barcode_only_europe;
        if (mIsRegisterCodeChanged) {
            textResId = R.string.reset_input_register_code_changed;
        } else if(SystemConfig.isKoreaSim(this)){
        	textResId = R.string.reset_input_register_code_desc;
        	imageResId = R.drawable.img_barcode;
        }
        mTextMessage.setText(textResId);
        mBarcodeImage.setImageResource(imageResId);
        
        mPrevious = (Button) findViewById(R.id.previous_button);
        mPrevious.setOnClickListener(this);
        mPrevious.setText(R.string.previous);
        mNext = (Button) findViewById(R.id.next_button);
        // Next starts disabled; updateUI enables it once the input holds six characters.
        mNext.setEnabled(false);
        mNext.setOnClickListener(this);
        mCheckSection = findViewById(R.id.check_section);
        mBtnVisible = (CheckBox) findViewById(R.id.visible_check);
        // Tapping anywhere in the section flips the checkbox and reapplies the input type to show
        // or mask the code.
        mCheckSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
                // Runs after every edit, so Next follows the current length.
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
        // Hides the soft keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Returns the status to NORMAL even if no result arrived before the screen closed.
        mBandStatus.setBandReset(BandStatus.STATUS.NORMAL);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRegisterCodeChanged", mIsRegisterCodeChanged);
    }

    @Override
    public void onClick(View v) {
        // Previous closes without resetting. Next only asks for confirmation; the reset itself
        // starts from the dialog's OK.
        if (v == mPrevious) {
            finish();
        } else if (v == mNext) {
            showResetDialog();
            hideKeyboard();
        }
    }

    private void showResetDialog() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.reset_band).setMessage(R.string.reset_dlg_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestReset();
                    }
                }).create().show();
    }

    private void requestReset() {
        // Reuses the dialog if one exists. After dismissResetProgress it is null and gets rebuilt
        // here.
        if (null == mResetProgress) {
            setupResetProgress();
        }
        mResetProgress.show();
        // The code is read at send time, so Retry in the failure dialog resends whatever the field
        // holds at that moment.
        mCurrentRegisterCode = mRegisterCodeInput.getText().toString();
        Command.requestResetDevice(this, mBandNumber, mCurrentRegisterCode);
        // Marked WAIT after the command is sent; onDestroy later resets it to NORMAL.
        mBandStatus.setBandReset(BandStatus.STATUS.WAIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void updateUI() {
        // Exactly six characters enable Next; five or seven disable it.
        if (mRegisterCodeInput.getText().toString().length() == 6) {
            mNext.setEnabled(true);
        } else {
            mNext.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the Done action and the hardware Enter key. Enter arrives as a down and an up
        // event. Only the down event, or Done with no event, opens the dialog, so one press shows
        // it once. The event is consumed even when Next is disabled.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            if (mNext.isEnabled() && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                showResetDialog();
            }
            hideKeyboard();
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodMng = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodMng) {
            inputMethodMng.hideSoftInputFromWindow(mRegisterCodeInput.getWindowToken(), 0);
        }
    }

    private void showAndHideRegisterCode() {
        // The selection is read before the input type change and restored after it, so toggling
        // visibility keeps the caret where the user left it.
        int selectionStart = mRegisterCodeInput.getSelectionStart();
        int selectionEnd = mRegisterCodeInput.getSelectionEnd();
        if (mBtnVisible.isChecked()) {
            // Checked shows plain digits; unchecked adds the password variation to mask them.
            mRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        mRegisterCodeInput.setSelection(selectionStart, selectionEnd);
    }

    private void setupResetProgress() {
        mResetProgress = new ProgressDialog(this);
        mResetProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mResetProgress.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.progress_medium_holo));
        mResetProgress.setMessage(getString(R.string.resetting));
        // Not cancelable, so the user cannot back out while waiting; a result broadcast dismisses
        // it.
        mResetProgress.setCancelable(false);
    }

    private void dismissResetProgress() {
        // When no progress is showing, a broadcast leaves the field untouched.
        if (null != mResetProgress && mResetProgress.isShowing()) {
            mResetProgress.dismiss();
            mResetProgress = null;
        }
    }

    /**
     * Shown for a code-error result. OK only closes it, so the user can edit the code and try
     * again.
     */
    private void showRegisterCodeErrorDialog() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.reset_incomplete)
                .setMessage(R.string.registration_incomplete_code_error).setCancelable(false)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Retry calls requestReset again with the current input; Cancel leaves the screen as it is.
     */
    private void showRequestFailDialog() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.reset_incomplete).setMessage(R.string.reset_incomplete_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestReset();
                    }
                }).show();
    }

    private void showRegisterCodeChangedDialog() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_code_changed).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the flag, then rebuilds the views so setupView picks the
                        // changed-code message. setupView also disables Next again until the input
                        // is next edited.
                        mIsRegisterCodeChanged = true;
                        setupView();
                    }
                }).show();
    }
}
