package com.lge.band.utils;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lge.band.R;

/**
 * Base of the dialogs that ask for a name: setupEditLayout() builds the edit layout (mEditLayout)
 * with its one text field (mInput), which a subclass puts into its AlertDialog.
 */
public class NameDialog extends DialogFragment {
    protected View mEditLayout;
    protected EditText mInput;

    public void setupEditLayout() {
        mEditLayout = View.inflate(getActivity(), R.layout.input_dialog, null);
        mInput = (EditText) mEditLayout.findViewById(R.id.input);
    }
}
