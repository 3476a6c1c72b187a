/*
 * Collects the register code and starts a primary registration. The description area shows a
 * changed-code message with no image when the code-changed flag is set; otherwise it shows an
 * image and a text chosen by whether the SIM is Korean. startRegister and startReRegister read the
 * code from the field, record it and the registering flag in RegisterStatus, then send the request
 * with INITIAL or REPLACE as the type. A caller-supplied TextWatcher is attached to the field when
 * the view is created.
 */
package com.lge.band.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.RegisterType;
import com.lge.band.utils.RegisterStatus;
import com.lge.band.utils.SystemConfig;

public class GuideRegisterCodeInputFragment extends Fragment {

    private String mRegisterCode;
    private EditText mRegisterCodeInput;
    private boolean mIsRegisterCodeChanged;
    private TextWatcher mTextWatcher;
    private ImageView mGuideDescImageView;
    private TextView mGuideDescView;

    public GuideRegisterCodeInputFragment() {
    }

    public GuideRegisterCodeInputFragment(TextWatcher textWatcher, boolean isRegisterCodeChanged) {
        super();
        mTextWatcher = textWatcher;
        mIsRegisterCodeChanged = isRegisterCodeChanged;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.guide_input_register_code, container, false);

        mGuideDescImageView = (ImageView)view.findViewById(R.id.guide_register_code_image);
        mGuideDescView = (TextView)view.findViewById(R.id.guide_register_code_msg);
        mRegisterCodeInput = (EditText)view.findViewById(R.id.register_code_input_entry);

        // A code set through setRegisterCode before the view exists is shown in the new field.
        if (!TextUtils.isEmpty(mRegisterCode)) {
            mRegisterCodeInput.setText(mRegisterCode);
        }

        // The watcher is attached only here, so setTextWatcher affects only views created
        // afterward.
        if (mTextWatcher != null) {
            mRegisterCodeInput.addTextChangedListener(mTextWatcher);
        }

        refreshDescriptionView();

        return view;
    }

    public void refreshDescriptionView() {

        // Does nothing before onCreateView; setIsRegisterCodeChanged does not refresh by itself,
        // so callers call this method after changing the flag.
        if (mGuideDescImageView != null && mGuideDescView != null) {
            if (mIsRegisterCodeChanged) {
                mGuideDescImageView.setVisibility(View.GONE);
                mGuideDescView.setText(R.string.register_input_register_code_changed_desc);
            } else {
                mGuideDescImageView.setVisibility(View.VISIBLE);
                mGuideDescImageView.setImageResource(getGuideDrawableImage());
                mGuideDescView.setText(getGuideDescriptionString());
            }
        }
    }

    public void setIsRegisterCodeChanged(boolean isRegisterCodeChanged) {

        mIsRegisterCodeChanged = isRegisterCodeChanged;
    }

    public String getRegisterCode() {
        // Returns an empty string before the view exists, so callers never get null.
        return mRegisterCodeInput != null ? mRegisterCodeInput.getText().toString() : "";
    }

    public void setRegisterCode(String registerCode) {
        mRegisterCode = registerCode;
    }

    public void setClearInputText() {
        if (mRegisterCodeInput != null) {
            mRegisterCodeInput.setText("");
        }
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public void startRegister(Context context, String bandNumber, String bandName, String relationCode) {
        // The code is also kept in mRegisterCode, so a recreated view shows it again.
        mRegisterCode = getRegisterCode();
        setRegisterStatus(mRegisterCode);
        Command.requestRegisterPrimary(context, bandNumber, bandName, mRegisterCode, RegisterType.INITIAL, null, relationCode);
    }

    public void startReRegister(Context context, String bandNumber, String bandName, String replaceNumber, String relationCode) {
        mRegisterCode = getRegisterCode();
        setRegisterStatus(mRegisterCode);
        // The replacement number goes to the band as digits only, without the formatter's spaces
        // and dashes. The initial request in startRegister passes null here instead.
        Command.requestRegisterPrimary(context, bandNumber, bandName, mRegisterCode, RegisterType.REPLACE, PhoneNumberUtils.normalizeNumber(replaceNumber), relationCode);
    }

    /**
     * Stored in the shared RegisterStatus singleton, the same object GuideCompleteFragment reads
     * its second counter from.
     */
    private void setRegisterStatus(String registerCode) {
        RegisterStatus.getInstance().setRegisterCode(registerCode);
        RegisterStatus.getInstance().setIsRegistering(true);
    }

    private int getGuideDescriptionString() {
        // With no activity, the Korea variant is used; a non-Korean SIM selects the EU text.
        return getActivity() == null
                || SystemConfig.isKoreaSim(getActivity()) ? R.string.register_input_register_code_desc
                : R.string.register_input_register_code_desc_eu;
    }

    private int getGuideDrawableImage() {
        // Follows the same rule as the description text, so the image and the text always match.
        return getActivity() == null
                || SystemConfig.isKoreaSim(getActivity()) ? R.drawable.img_barcode
                : R.drawable.img_barcode_only_europe;
    }
}
