/*
 * Backs an auto-complete list of phone numbers from the device contacts. Filtering runs runQuery
 * against the contacts phone filter URI with the typed text converted by PhoneNumberUtil, and
 * stores that converted text in mFilterNumber. bindView then highlights the filter's characters in
 * each displayed number, and convertToString returns the raw stored number for a chosen row. Each
 * notifyDataSetChanged is passed on to the ChangeListener.
 */
package com.lge.band.emergency;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.utils.MidTextHighlighter;
import com.lge.band.utils.PhoneNumberUtil;

public class FindPhoneNumberAdapter extends CursorAdapter {

    /**
     * Told after every data-set change so the owner can react to a new result list.
     */
    public interface ChangeListener {
        public void onChange();
    }

    private MidTextHighlighter mTextHighlighter;

    private Context mContext;

    /**
     * Written by runQuery on the filter thread and read by bindView on the UI thread; starts empty
     * so the first bind highlights nothing.
     */
    private String mFilterNumber = "";

    private ChangeListener mListener;

    public FindPhoneNumberAdapter(Context context, Cursor c, boolean autoRequery,
            ChangeListener listener) {
        super(context, c, autoRequery);

        mContext = context;
        mListener = listener;

        mTextHighlighter = new MidTextHighlighter(context.getResources().getColor(
                R.color.search_highlight_color));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor != null) {
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView address = (TextView) view.findViewById(R.id.address);
            // Both columns are in runQuery's projection; getColumnIndex would return -1 for a
            // missing one.
            final int name_index = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            final int address_index = cursor.getColumnIndex(Phone.NUMBER);

            name.setText(cursor.getString(name_index));

            CharSequence formattedNumber = PhoneNumberUtil.convertNumberForTTS(cursor
                    .getString(address_index));
            // Highlights the characters of the current filter text inside the formatted number.
            formattedNumber = mTextHighlighter.apply(formattedNumber, mFilterNumber.toCharArray());
            address.setText(formattedNumber);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.list_item_auto_complete, null);
    }

    @Override
    public FilterQueryProvider getFilterQueryProvider() {
        return new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null constraint is treated as an empty filter string.
                if (constraint == null) {
                    mFilterNumber = "";
                } else {
                    mFilterNumber = PhoneNumberUtil.convertNumberForTTS(constraint).toString();
                }
                // The filter text is URI-encoded and appended as the last path segment of the
                // phone filter URI.
                Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
                        Uri.encode(mFilterNumber));

                return mContext.getContentResolver().query(uri,
                        new String[] {
                                Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER
                        }, null, null, null);
            }
        };
    }

    @Override
    public String convertToString(Cursor cursor) {
        // Throws if the cursor lacks the number column, unlike bindView's lookups.
        final int columnIndex = cursor.getColumnIndexOrThrow(Phone.NUMBER);
        return cursor.getString(columnIndex);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A new provider is built on each call; the query runs on the filter's background thread.
        final FilterQueryProvider filter = getFilterQueryProvider();
        return filter.runQuery(constraint);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener from the constructor must be non-null, or every data change throws here.
        mListener.onChange();
    }
}
