/*
 * Collects the band's current six-digit register code and hands it to ChangeRegisterCodeActivity,
 * which performs the change. The next button, held in mBtnCancel, is enabled by updateUI only when
 * the input is exactly six characters. Both that button and the keyboard done or enter action go
 * through startChangeRegisterCodeActivity, which checks the same state. After that activity
 * returns RESULT_OK, mIsRegisterCodeChanged switches the screen into its second mode: the first
 * description is hidden, the back button reads Cancel, the input is cleared and the keyboard is
 * shown. The flag is kept in the saved instance state, so this mode survives recreation.
 */
package com.lge.band.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.utils.SystemConfig;

public class EnterRegisterCodeActivity extends BandActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Request code that onActivityResult checks before switching modes.
     */
    private static final int REQUEST_CHANGE_REGISTER_CODE = 1000;

    private EditText mCurrentRegisterCodeInput;
    private View mFirstDescSection;
    private View mCheckSection;
    private CheckBox mBtnVisible;
	private TextView mTextMessage;

    private Button mBtnPrevious;
    private Button mBtnCancel;
    private ImageView mBarcodeImage;

    private String mCurrentRegisterCode;
    private String mBandNumber;
    /**
     * True once a code change has succeeded, taken from the launching intent, the saved state or
     * onActivityResult; it drives the layout, the button label and the soft input mode.
     */
    private boolean mIsRegisterCodeChanged;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_register_key);

        Intent intent = getIntent();
        mBandNumber = intent.getStringExtra("bandNumber");
        mIsRegisterCodeChanged = intent.getBooleanExtra("registerCodeChanged", false);

        if (null != getActionBar()) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        // Saved state overrides the intent extra, because a change that succeeded during this
        // visit is recorded only there.
        if (savedInstanceState != null) {
            mIsRegisterCodeChanged = savedInstanceState.getBoolean("isRegisterCodeChanged");
        }

        setupView();
        setWindowMode();
    }

    private void setWindowMode() {
        // After a change the window resizes for the keyboard; before one, the keyboard stays
        // hidden on entry.
        if (mIsRegisterCodeChanged) {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }    
    
    private void setupView() {
        mFirstDescSection = findViewById(R.id.first_desc_section);
        mFirstDescSection.setVisibility(mIsRegisterCodeChanged ? View.GONE : View.VISIBLE);
        mCurrentRegisterCodeInput = (EditText) findViewById(R.id.register_code_input_entry);
		mTextMessage = (TextView) findViewById(R.id.password_input_msg);
		// A Korean SIM selects the domestic description and barcode image; any other SIM gets the
		// EU variants.
		mTextMessage.setText(SystemConfig.isKoreaSim(this) ?
				R.string.change_register_code_desc : R.string.change_register_code_desc_eu);
        mBarcodeImage = (ImageView) findViewById(R.id.image_barcode);
        mBarcodeImage.setImageResource(SystemConfig.isKoreaSim(this) ?
                R.drawable.img_barcode : R.drawable.img_barcode_only_europe);

        mBtnPrevious = (Button) findViewById(R.id.previous_button);
        mBtnPrevious.setOnClickListener(this);
        mBtnPrevious.setText(mIsRegisterCodeChanged ? R.string.cancel : R.string.previous);

        // Despite the field name, this is the next button; it starts disabled until six characters
        // are typed.
        mBtnCancel = (Button) findViewById(R.id.next_button);
        mBtnCancel.setEnabled(false);
        mBtnCancel.setOnClickListener(this);

        mCheckSection = findViewById(R.id.check_section);
        mBtnVisible = (CheckBox) findViewById(R.id.visible_check);
        // Tapping anywhere on the row toggles the checkbox, and the input is then masked or
        // unmasked to match.
        mCheckSection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnVisible.setChecked(!mBtnVisible.isChecked());
                showAndHideRegisterCode();
            }
        });

        mCurrentRegisterCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the six-character rule after every edit.
                updateUI();
            }
        });
        mCurrentRegisterCodeInput.setOnEditorActionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCurrentRegisterCodeInput.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen pauses, so it does not stay open after leaving.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRegisterCodeChanged", mIsRegisterCodeChanged);
    }

    @Override
    public void onClick(View v) {
        // Previous, or Cancel after a change, closes without setting a result.
        if (v == mBtnPrevious) {
            finish();
        } else if (v == mBtnCancel) {
            startChangeRegisterCodeActivity();
            hideKeyboard();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void startChangeRegisterCodeActivity() {
        // The enabled check repeats the six-character rule, so the editor action cannot start the
        // change early.
        if (mBtnCancel.isEnabled()) {
            mCurrentRegisterCode = mCurrentRegisterCodeInput.getText().toString();
            Intent intent = new Intent(this, ChangeRegisterCodeActivity.class);
            intent.putExtra("registerCode", mCurrentRegisterCode);
            intent.putExtra("bandNumber", mBandNumber);
            this.startActivityForResult(intent, REQUEST_CHANGE_REGISTER_CODE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code switches modes; a cancelled or any other
        // result leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANGE_REGISTER_CODE) {
            mIsRegisterCodeChanged = true;

            // setupView reads the new flag to hide the description and relabel the back button.
            setupView();
            setWindowMode();

            mCurrentRegisterCode = "";
            mCurrentRegisterCodeInput.setText("");
            mCurrentRegisterCodeInput.requestFocus();

            InputMethodManager inputMethodMng = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodMng) {
                // SHOW_IMPLICIT opens the keyboard for the now empty field, matching the resize
                // mode just set.
                inputMethodMng.showSoftInput(mCurrentRegisterCodeInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void updateUI() {
        // Example: 12345 keeps the button disabled, 123456 enables it, and any other length
        // disables it again.
        if (mCurrentRegisterCodeInput.getText().toString().length() == 6) {
            mBtnCancel.setEnabled(true);            
        } else {
            mBtnCancel.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Accepts either the IME done action or a hardware enter key.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Enter delivers both a down and an up event; acting only on down starts the activity
            // once, while returning true consumes both.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                startChangeRegisterCodeActivity();
            }
            result = true;
        }
        return result;
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodMng = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodMng) {
            inputMethodMng.hideSoftInputFromWindow(mCurrentRegisterCodeInput.getWindowToken(), 0);
        }
    }

    private void showAndHideRegisterCode() {
        // Changing the input type can move the cursor, so the selection is saved first and put
        // back afterwards.
        int nStart = mCurrentRegisterCodeInput.getSelectionStart();
        int nEnd = mCurrentRegisterCodeInput.getSelectionEnd();

        // When checked the digits show in plain form; when unchecked the password variation masks
        // them.
        if (mBtnVisible.isChecked()) {
            mCurrentRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            mCurrentRegisterCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        mCurrentRegisterCodeInput.setSelection(nStart, nEnd);
    }
}
