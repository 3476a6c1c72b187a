/*
 * Dialog that renames a band: the text field from NameDialog is prefilled with the current name,
 * and Save writes the new name into the band's row under BandContract.Bands. When exactly one row
 * is updated, it shows a toast and starts ContactSaveService to create or update the contact for
 * the band number with the new name. The name, number and id come in through the constructor and
 * are stored in the instance state, because the framework recreates the fragment with the
 * no-argument constructor.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lge.band.ContactSaveService;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.NameDialog;
import com.lge.band.utils.StringUtils;

public class InputNameDialog extends NameDialog {
    private final static String TAG = "InputNameDialog";
    private String mBandName;
    private String mBandNumber;
    private long mBandId;

    /**
     * Used when the framework recreates the fragment; onCreateDialog then fills the fields from
     * the saved state.
     */
    public InputNameDialog() {
    }

    public InputNameDialog(final String bandName, final String bandNumber, final long bandId) {
        mBandName = bandName;
        mBandNumber = bandNumber;
        mBandId = bandId;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A null name together with a saved bundle marks a recreated dialog, so the three values
        // are read back from the keys written in onSaveInstanceState.
        if (mBandName == null && savedInstanceState != null) {
            mBandName = savedInstanceState.getString("bandName");
            mBandNumber = savedInstanceState.getString("bandNumber");
            mBandId = savedInstanceState.getLong("bandId");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.name);

        setupEditLayout();
        builder.setView(mEditLayout);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The host activity may be gone by the time the button fires; in that case nothing
                // happens.
                if (getActivity() != null) {
                    // An empty name only shows a warning; the dialog still closes, because
                    // AlertDialog buttons dismiss it.
                    if (StringUtils.isEmptyString(mInput.getText().toString())) {
                        BandUtils.showToast(getActivity(),
                                R.string.warning_empty_name, Toast.LENGTH_SHORT);
                    } else {
                        // Update
                        final ContentValues value = new ContentValues();
                        value.put("name", mInput.getText().toString());

                        final Uri uri = Uri.withAppendedPath(BandContract.Bands.CONTENT_URI,
                                Long.toString(mBandId));

                        final int refreshedRows = getActivity().getContentResolver().update(uri,
                                value, null, null);
                        // Any other row count, such as 0 for an unknown id, skips both the toast
                        // and the contact update.
                        if (1 == refreshedRows) {
                            BandUtils.showToast(getActivity(),
                                    R.string.warning_renamed, Toast.LENGTH_SHORT);

                            final Intent i = ContactSaveService.createNewOrUpdateBandContactIntent(
                                            getActivity(), mInput.getText().toString(),
                                            mBandNumber);
                            getActivity().startService(i);
                        }
                    }
                }
            }
        });

        // A null listener only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void setupEditLayout() {
        super.setupEditLayout();
        mInput.setHint(getActivity().getString(R.string.enter_kids_band_name));
        // An empty or null name leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(mBandName)) {
            mInput.setText(mBandName);
        }
    }

    public void show(final FragmentManager fm) {
        // TAG serves as the fragment tag.
        show(fm, TAG);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bandName", mBandName);
        outState.putString("bandNumber", mBandNumber);
        outState.putLong("bandId", mBandId);
    }
}
