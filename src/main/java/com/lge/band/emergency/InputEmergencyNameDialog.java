/*
 * Shows a rename dialog for one emergency contact of a band and writes the entered name to the
 * band content provider. An emergencyId of -1 makes Save insert a new contact row for the band at
 * the given order. Any other id makes Save update only the name column of that existing row. The
 * four fields come from the constructor or, after re-creation, from the bundle written in
 * onSaveInstanceState. setupEditLayout then uses them to fill the inherited input view before the
 * builder attaches it.
 */
package com.lge.band.emergency;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.NameDialog;
import com.lge.band.utils.StringUtils;

public class InputEmergencyNameDialog extends NameDialog {
    private static final String TAG = "InputNameDialog";
    private String mEmergencyContactsName;
    private int mOrder;
    private long mBandId;
    /**
     * -1 selects add mode in the Save handler; any other value is the row id appended to the data
     * URI for an update.
     */
    private long mEmergencyId;

    /**
     * Empty constructor used by the framework when it re-creates the fragment; the fields are then
     * filled from the saved bundle in onCreateDialog.
     */
    public InputEmergencyNameDialog() {
    }

    public InputEmergencyNameDialog(long bandId, String EmergencyContactsName, long emergencyId,
            int order) {
        mBandId = bandId;
        mEmergencyContactsName = EmergencyContactsName;
        mEmergencyId = emergencyId;
        mOrder = order;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null name together with a saved bundle is taken as re-creation, so the saved values
        // are restored before the layout setup reads them.
        if (mEmergencyContactsName == null && savedInstanceState != null) {
            mBandId = savedInstanceState.getLong("bandId");
            mEmergencyContactsName = savedInstanceState.getString("emergencyContactsName");
            mEmergencyId = savedInstanceState.getLong("emergencyId");
            mOrder = savedInstanceState.getInt("order");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.rename);

        // Must run before setView: this override calls the superclass setup, then sets the hint
        // and the current name on mInput.
        setupEditLayout();
        builder.setView(mEditLayout);

        builder.setPositiveButton(R.string.save, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The click can arrive after the fragment is detached; with no activity there is
                // no resolver or toast context, so nothing is saved.
                if (getActivity() != null) {
                    String inputName = mInput.getText().toString();
                    // An empty name only shows a warning; no row is written.
                    if (StringUtils.isEmptyString(inputName)) {
                        BandUtils.showToast(getActivity(), R.string.warning_empty_name,
                                Toast.LENGTH_SHORT);
                    } else {
                        Uri uri = null;
                        ContentValues values = new ContentValues();
                        int resultCount = 0;

                        // Add mode: the new row gets the band id, the contact mimetype, the name
                        // in data4, the order in data3 and a fixed 3 in data2.
                        if (mEmergencyId == -1) {// mode is add
                            values.put("band_id", Long.valueOf(mBandId));
                            values.put("mimetype", "vnd.lge.cursor.item/contact");
                            values.put("data4", mInput.getText().toString());
                            values.put("data3", Integer.valueOf(mOrder));
                            values.put("data2", Integer.valueOf(3));
                            uri = getActivity().getContentResolver().insert(
                                    BandContract.Data.CONTENT_URI, values);

                        } else {// mode is rename
                            // Rename mode touches only data4 of the row whose id is appended to
                            // the data URI, so id 12 updates CONTENT_URI/12.
                            values.put("data4", mInput.getText().toString());
                            Uri dataUri = Uri.withAppendedPath(
                                    BandContract.Data.CONTENT_URI,
                                    Long.toString(mEmergencyId));
                            resultCount = getActivity().getContentResolver().update(
                                    dataUri, values, null, null);

                        }
                        // Success is a non-null insert URI in add mode or exactly one updated row
                        // in rename mode; the other variable keeps its initial null or 0, so one
                        // check covers both modes.
                        if (resultCount == 1 || uri != null) {
                            BandUtils.showToast(getActivity(), R.string.warning_renamed,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void setupEditLayout() {
        super.setupEditLayout();
        // The hint gets the order plus one, so order 0 formats the guest_phone string with 1.
        mInput.setHint(getActivity().getString(R.string.guest_phone, (mOrder + 1)));
        if (!TextUtils.isEmpty(mEmergencyContactsName)) {
            mInput.setText(mEmergencyContactsName);
        }
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putLong("bandId", mBandId);
        outState.putString("emergencyContactsName", mEmergencyContactsName);
        outState.putLong("emergencyId", mEmergencyId);
        outState.putInt("order", mOrder);
    }

}
