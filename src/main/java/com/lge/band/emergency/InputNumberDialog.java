/*
 * Shows a dialog for entering an emergency contact's phone number, with suggestions from
 * FindPhoneNumberAdapter in an auto-complete field. The item, band number and order come from the
 * constructor or, after re-creation, from the bundle saved in onSaveInstanceState. The item
 * supplies the title and any current number. Each edit enables or disables Save through
 * updateButton. Save passes the text through convertNumberForTTS, checks it with
 * isWellFormedNumber, and on success hands the result and the order to the OnSaveClickListener.
 * The dialog is dismissed whenever the fragment pauses.
 */
package com.lge.band.emergency;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.PhoneNumberFormatter;
import com.lge.band.utils.PhoneNumberUtil;
import com.lge.band.utils.PixelUtil;

public class InputNumberDialog extends DialogFragment {
    private static final String TAG = "InputNumberDialog";

    private EmergencyContactListItem mItem;
    private String mBandNumber;
    private int mOrder;
    /**
     * Callback that receives the accepted number and order from the Save button.
     */
    private OnSaveClickListener mOnSaveClickListener;
    private AutoCompleteTextView mInput;
    private FindPhoneNumberAdapter mPhoneNumberAdpater;
    private View mEditLayout;

    public InputNumberDialog() {
    }

    public InputNumberDialog(EmergencyContactListItem item, String bandNumber, int order,
            OnSaveClickListener onSaveClickListener) {

        mItem = item;
        mBandNumber = bandNumber;
        mOrder = order;
        mOnSaveClickListener = onSaveClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null item together with a saved bundle is taken as re-creation, so item, band number
        // and order are restored from the keys written in onSaveInstanceState.
        if (mItem == null && savedInstanceState != null) {
            mItem = savedInstanceState.getParcelable("emergencyContactItem");
            mBandNumber = savedInstanceState.getString("bandNumber");
            mOrder = savedInstanceState.getInt("order");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title comes from the item, so mItem must be non-null here, either from the
        // constructor or from the bundle.
        builder.setTitle(mItem.getEmergencyContactsName(getActivity()));

        mEditLayout = View.inflate(getActivity(), R.layout.input_auto_complete_dialog, null);

        // Each change in the adapter's results resizes the drop-down: exactly one suggestion gets
        // 70 dp, any other count gets the density-based height from getDropDownHeight. The
        // listener reads mInput only when it fires, after mInput is assigned below.
        mPhoneNumberAdpater =
                new FindPhoneNumberAdapter(getActivity(), null, true,
                        new FindPhoneNumberAdapter.ChangeListener() {
                            @Override
                            public void onChange() {
                                if (mPhoneNumberAdpater.getCount() == 1) {
                                    mInput.setDropDownHeight(PixelUtil.dipToPixel(getActivity(),
                                            70));
                                } else {
                                    mInput.setDropDownHeight(PixelUtil.dipToPixel(getActivity(),
                                            getDropDownHeight(getActivity())));
                                }
                            }

                        });


        mInput = (AutoCompleteTextView)mEditLayout.findViewById(R.id.input);
        mInput.requestFocus();
        mInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mInput.setHint(getActivity().getString(R.string.enter_phone_number));
        mInput.setAdapter(mPhoneNumberAdpater);
        mInput.setDropDownBackgroundResource(R.drawable.ab_dropdown_panel_holo_light);
       
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves every editor action to the default handling.
                return false;
            }
        });

        mInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Do Nothing
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Do Nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the setText from the item below, so Save
                // follows whether the field is empty.
                updateButton();
            }
        });


        if (!TextUtils.isEmpty(mItem.getPhoneNumber())) {
            mInput.setText(mItem.getPhoneNumber());
        }

        // The keyboard is requested 100 ms later from a handler. The task re-checks for an
        // activity because the fragment may be detached by then. selectAll makes typing replace
        // the prefilled number.
        if (mInput.hasFocus()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            final InputMethodManager imm = (InputMethodManager)getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
                            mInput.selectAll();
                        }
                    }
                }, 100);
        }

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(getActivity(), mInput);

        builder.setView(mEditLayout);

        builder.setPositiveButton(R.string.save, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputPhoneNumber = mInput.getText().toString();
                // Validation runs on the converted number, and that converted form, not the
                // displayed text, is what the listener receives.
                String inputNumber = geInputNumber(inputPhoneNumber);
                // A malformed number only shows a toast; the early return skips hiding the
                // keyboard and the callback.
                if (PhoneNumberUtil.isWellFormedNumber(inputNumber) == false) {
                    BandUtils
                            .showToast(getActivity(), R.string.registration_incomplete_num_error,
                                    Toast.LENGTH_SHORT);
                    return;
                }
                hideKeyboard(mInput);
                // This dialog always reports isNew as false.
                mOnSaveClickListener.onSaveClick(inputNumber, mOrder, false);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    private void updateButton() {
        AlertDialog dialog = (AlertDialog)getDialog();
        // getDialog is null while onCreateDialog is still building, so the text set from the item
        // at that point changes no button.
        if (dialog != null) {
            // Empty text disables Save; any character enables it.
            if (TextUtils.isEmpty(mInput.getText())) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Dismissing on pause means the dialog does not stay open once the fragment stops
            // being in the foreground.
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("emergencyContactItem", mItem);
        outState.putString("bandNumber", mBandNumber);
        outState.putInt("order", mOrder);
    }
    
    /**
     * Implemented by the caller to store the number; order is the value given to the constructor
     * or restored from the bundle.
     */
    public interface OnSaveClickListener {
        public void onSaveClick(final String number, final int order, final boolean isNew);
    }

    private void hideKeyboard(View view) {
        final InputMethodManager inputMethodMng = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodMng != null) {
            inputMethodMng.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Public helper that wraps PhoneNumberUtil.convertNumberForTTS and returns its string form.
     */
    public String geInputNumber(String inputNumber) {
        return PhoneNumberUtil.convertNumberForTTS(inputNumber).toString();
    }
    
    /**
     * Picks a drop-down height in dp from screen density: below 1.0 gives 70, exactly 1.0 gives
     * 100, and anything above gives 134. For example, density 2.0 yields 134, which onChange
     * converts to pixels with dipToPixel.
     */
    public static int getDropDownHeight(Context context) {
        float dpi = context.getResources().getDisplayMetrics().density;
        int dropDownHeight;
        if (dpi < 1.0f) {
            dropDownHeight = 70;
        } else if (dpi == 1.0f) {
            dropDownHeight = 100;
        } else {
            dropDownHeight = 134;
        }
        return dropDownHeight;
    }    

}
