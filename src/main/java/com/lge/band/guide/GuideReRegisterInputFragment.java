/*
 * Collects the replacement phone number during re-registration. A number given through
 * setReplaceNumber or restored from saved state is copied into the edit field when the view is
 * created, and all reads go through getReplaceNumber, which converts the field's current text. The
 * soft keyboard is shown when the field gains focus while the fragment is visible to the user, and
 * hidden on pause or when the fragment becomes hidden. inputReplaceNumberComplete validates the
 * number, warns with a toast or a dialog, and returns focus to the field on failure.
 */
package com.lge.band.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.PhoneNumberFormatter;
import com.lge.band.utils.PhoneNumberUtil;
import com.lge.band.utils.StringUtils;

public class GuideReRegisterInputFragment extends Fragment {

    private String mReplaceNumber;
    private EditText mNumberEdit;
    private Context mContext;

    private static final String NUMBER_KEY = "replaceNumber";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored in onCreate so the value is ready before onCreateView fills the field.
        if (savedInstanceState != null) {
            mReplaceNumber = savedInstanceState.getString(NUMBER_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.guide_replace_number, container, false);

        mNumberEdit = (EditText)rootView.findViewById(R.id.guide_replace_number);

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(
                getActivity().getApplicationContext(), mNumberEdit);

        // showKeyboard and hideKeyboard both read mContext, so they need onCreateView to have run
        // first.
        mContext = getActivity();

        if (!TextUtils.isEmpty(mReplaceNumber)) {
            mNumberEdit.setText(mReplaceNumber);
            // Puts the cursor after the restored number so typing continues at the end.
            mNumberEdit.setSelection(mReplaceNumber.length());
        }

        mNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The visibility check stops a focused field on a page that isn't shown from
                // raising the keyboard.
                if (hasFocus && getUserVisibleHint()) {
                    showKeyboard(v);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the field's current converted text rather than mReplaceNumber, so edits made since
        // creation survive.
        outState.putString(NUMBER_KEY, getReplaceNumber());
    }

    private void showKeyboard(View v) {
        InputMethodManager inputMethodMng = (InputMethodManager)mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodMng != null) {
            inputMethodMng.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodMng = (InputMethodManager)mContext.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodMng != null) {
            inputMethodMng.hideSoftInputFromWindow(mNumberEdit.getWindowToken(), 0);
        }
    }

    public String getReplaceNumber() {
        return PhoneNumberUtil.convertNumberForTTS(mNumberEdit.getText()).toString();
    }

    public void setReplaceNumber(String replaceNumber) {
        mReplaceNumber = replaceNumber;
    }

    public void setFocusAtReplaceNumber() {
        mNumberEdit.requestFocus();
        if (StringUtils.isEmptyString(mNumberEdit.getText().toString())) {
            mNumberEdit.setText("");
        }

        showKeyboard(mNumberEdit);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            setFocusAtReplaceNumber();
        } else {
            mNumberEdit.clearFocus();
            hideKeyboard();
        }
    }

    public boolean inputReplaceNumberComplete() {

        boolean isComplete = false;

        // An empty number is checked before format, so the user gets the simpler prompt first; the
        // format check runs on trimmed text.
        if (TextUtils.isEmpty(getReplaceNumber())) {
            BandUtils.showToast(mContext, R.string.warning_enter_phone_number,
                    Toast.LENGTH_SHORT);
            setFocusAtReplaceNumber();
        } else if (!PhoneNumberUtil.isWellFormedNumber(getReplaceNumber().trim())) {
            BandUtils.showNumberInputErrorDialog(mContext);
            setFocusAtReplaceNumber();
        } else {
            isComplete = true;
        }

        return isComplete;
    }
}
