package com.lge.band;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * A SimpleCursorAdapter that binds the raw text of the from columns to the to views; subclasses
 * format those views after super.bindView.
 */
public class BaseCursorAdapter extends SimpleCursorAdapter {

    public BaseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
            int flags) {
        super(context, layout, c, from, to, flags);
    }
}
