/*
 * Binds two parallel lists to list rows: row i shows names[i] above addresses[i]. The address list
 * alone sets the row count and the item that getItem returns.
 */
package com.lge.band.settings.place;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.band.R;

import java.util.ArrayList;

/**
 * The rows of the place search dialog: a found place's name over its address.
 */
public class PlaceSearchResultAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<String> mAddresses;
    private final ArrayList<String> mNames;

    public PlaceSearchResultAdapter(Context context, ArrayList<String> addresses, ArrayList<String> names) {
        mContext = context;
        // The lists are held by reference, so changes the caller makes to them reach the rows;
        // names must be at least as long as addresses or getView throws.
        mAddresses = addresses;
        mNames = names;
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both text fields are rewritten below, so no text from
        // its last position survives.
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.list_item_auto_complete, null);
        ((TextView) view.findViewById(R.id.name)).setText(mNames.get(position));
        ((TextView) view.findViewById(R.id.address)).setText(mAddresses.get(position));
        return view;
    }
}
