/*
 * Collects a band's name and phone number and, when the BaseCA from CAadapter reports relationship
 * support, a relationship from a spinner. Name and number survive re-creation through the bundle;
 * the relationship code is set by the spinner's selection callback. Callers read the values
 * through the getters and call requestAuthority to validate them. requestAuthority checks the
 * name, number presence, number format, duplicates against the provider's bands query and the
 * relationship choice, in that order, and reports only the first failure. Showing and hiding the
 * keyboard follows the fragment's user-visible hint and focus changes.
 */
package com.lge.band.guide;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.provider.info.BandContract;
import com.lge.band.relation.RelationShip;
import com.lge.band.relation.RelationShipAdapter;
import com.lge.band.relation.RelationShipUtils;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.PhoneNumberFormatter;
import com.lge.band.utils.PhoneNumberUtil;
import com.lge.band.utils.RegisterStatus;
import com.lge.band.utils.StringUtils;

public class GuideBandInformationFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String NAME_KEY = "bandName";
    private static final String NUMBER_KEY = "bandNumber";
    private static final String RELATION_KEY = "bandRelation";

    private String mBandName;
    private String mBandNumber;

    private EditText mNameEdit;
    private EditText mNumberEdit;
    private Spinner mRelationSpinner;
    /**
     * Built once per fragment instance; the adapter is created with this array and onItemSelected
     * reads items from it by spinner position.
     */
    private RelationShip[] mItems = RelationShipUtils.getRelationShipItemList();

    private RelationShipAdapter mRelationAdapter;
    private Context mContext;
    private String mRelationCode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only name and number come back from the bundle; onCreateView puts them into the edit
        // fields.
        if (savedInstanceState != null) {
            mBandName = savedInstanceState.getString(NAME_KEY);
            mBandNumber = savedInstanceState.getString(NUMBER_KEY);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_input_number_name, container, false);

        mNameEdit = (EditText)view.findViewById(R.id.guide_input_name);
        mNumberEdit = (EditText)view.findViewById(R.id.guide_input_number);
        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(getActivity().getApplicationContext(), mNumberEdit);
        // mContext must be set here, before the CA lookup below and before hideKeyboard,
        // showKeyboard or requestAuthority, which all use it.
        mContext = getActivity();
        // Text restored from the bundle, or set through setBandName or setBandNumber before the
        // view is built, is shown with the cursor at its end.
        if (!TextUtils.isEmpty(mBandNumber)) {
            mNumberEdit.setText(mBandNumber);
            mNumberEdit.setSelection(mBandNumber.length());
        }

        if (!TextUtils.isEmpty(mBandName)) {
            mNameEdit.setText(mBandName);
            mNameEdit.setSelection(mBandName.length());
        }

        mNumberEdit.setOnFocusChangeListener(mEditFocusChangeListener);
        mNameEdit.setOnFocusChangeListener(mEditFocusChangeListener);

        mRelationSpinner = (Spinner)view.findViewById(R.id.select_relationship);

        BaseCA baseCA = CAadapter.get(mContext);
        boolean isSupportRelationship = baseCA.isSupportRelationshipWithPhone();
        if (isSupportRelationship) {
            mRelationAdapter = new RelationShipAdapter(mContext, R.layout.spinner_drop_item,
                    mItems, 0);
            mRelationSpinner.setAdapter(mRelationAdapter);
            mRelationSpinner.setOnItemSelectedListener(this);
        } else {
            // Without relationship support the label and the spinner are both hidden and
            // mRelationCode stays null; requestAuthority skips the relationship check in that
            // case.
            View desc =  view.findViewById(R.id.select_relationship_desc);
            desc.setVisibility(View.GONE);
            mRelationSpinner.setVisibility(View.GONE);
        }
        return view;
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The getters read the live fields, so the saved number is the converted form and not the
        // displayed text.
        outState.putString(NAME_KEY, getBandName());
        outState.putString(NUMBER_KEY, getBandNumber());
        outState.putString(RELATION_KEY, getRelationCode());
    }

    public void hideKeyboard() {
        final InputMethodManager inputMethodMng = (InputMethodManager)mContext
                .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodMng != null) {

            // The name field's window token is used for both fields; the number field is in the
            // same fragment view, so a keyboard opened for it is closed as well.
            inputMethodMng.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
        }
    }

    public String getBandName() {
        return mNameEdit.getText().toString();
    }

    public String getBandNumber() {
        // This conversion is shared with the validation in requestAuthority, so the checks see the
        // same string that callers get.
        return PhoneNumberUtil.convertNumberForTTS(mNumberEdit.getText()).toString();
    }

    public String getRelationCode() {
        return mRelationCode;
    }

    /**
     * Only has a visible effect if called before onCreateView, which copies the value into the
     * edit field.
     */
    public void setBandName(String bandName) {
        mBandName = bandName;
    }

    public void setBandNumber(String bandNumber) {
        mBandNumber = bandNumber;
    }

    public void setFocusAtNameEdit() {
        mNameEdit.requestFocus();
        if (StringUtils.isEmptyString(mNameEdit.getText().toString())) {
            mNameEdit.setText("");
        }
        showKeyboard(mNameEdit);
    }

    public void setFocusAtNumberEdit() {
        mNumberEdit.requestFocus();
        if (StringUtils.isEmptyString(mNumberEdit.getText().toString())) {
            mNumberEdit.setText("");
        }
        showKeyboard(mNumberEdit);
    }

    private void showKeyboard(View view) {
        final InputMethodManager inputMethodMng = (InputMethodManager)mContext
                .getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodMng != null) {
            inputMethodMng.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible focuses the name field and shows the keyboard. Becoming hidden clears
        // both focuses and hides it. The null check covers calls made before onCreateView has
        // built the fields.
        if (isVisibleToUser) {
            setFocusAtNameEdit();
        } else {
            if (mNumberEdit != null && mNameEdit != null) {
                mNumberEdit.clearFocus();
                mNameEdit.clearFocus();
                hideKeyboard();
            }
        }
    }

    private View.OnFocusChangeListener mEditFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Focus raises the keyboard only while the page is visible to the user, so focus
                // moves on a hidden page do not show it.
                if (getUserVisibleHint()) {
                    showKeyboard(view);
                }
            }
        }
    };

    /**
     * Returns true only when every check passes. Each failing branch shows its own message and
     * returns false, and all but the relationship branch move focus to the field at fault. For
     * example, a filled name with an empty number fails the second check and focuses the number
     * field.
     */
    public boolean requestAuthority() {
        BaseCA baseCA = CAadapter.get(mContext);
        boolean isSupportRelationship = baseCA.isSupportRelationshipWithPhone();
        if (getBandNumber() != null && StringUtils.isEmptyString(getBandName())) {
            BandUtils.showToast(mContext, R.string.warning_enter_name, Toast.LENGTH_SHORT);
            setFocusAtNameEdit();
        } else if (StringUtils.isEmptyString(getBandNumber())) {
            BandUtils.showToast(mContext, R.string.warning_enter_phone_number, Toast.LENGTH_SHORT);
            setFocusAtNumberEdit();
        } else if (PhoneNumberUtil.isWellFormedNumber(getBandNumber()) == false) {
            BandUtils.showNumberInputErrorDialog(mContext);
            setFocusAtNumberEdit();
        } else if (checkDuplicateNumber(getBandNumber())) {
            BandUtils.showToast(mContext, R.string.warning_already_registered_number,
                    Toast.LENGTH_SHORT);
            setFocusAtNumberEdit();
        } else if (isSupportRelationship && mRelationCode.equals("0")) {
            BandUtils.showToast(mContext, R.string.select_relationship_noti, Toast.LENGTH_SHORT);
        } else {
            // Resets the register count on the shared RegisterStatus instance before reporting
            // success.
            RegisterStatus.getInstance().setRegisterSec(0);
            return true;
        }
        return false;
    }
    
    /**
     * Queries AUTHORITY_URI/bands?bandNumber=N for _ID only. Any returned row means the number is
     * already registered, while a null cursor or zero rows mean it is free. The finally block
     * closes the cursor on every path.
     */
    private boolean checkDuplicateNumber(String bandNumber) {
        Cursor cursor = null;
        try {

            Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, "bands").buildUpon();

            builder.appendQueryParameter("bandNumber", bandNumber);
            Uri validBandUri = builder.build();
            cursor = mContext.getContentResolver().query(validBandUri, new String[] { BaseColumns._ID },
                    null, null, null);

            if (cursor == null) {
                return false;
            }

            if (cursor.getCount() <= 0) {
                return false;
            } else {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records the chosen position in the adapter and keeps its relation code for
        // requestAuthority and the saved state.
        RelationShip relationShip = mRelationAdapter.getItem(position);
        mRelationAdapter.setSelectedPositionId(position);
        mRelationCode = relationShip.getRelationCode();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
