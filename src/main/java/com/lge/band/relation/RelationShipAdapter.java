/*
 * Renders relationship entries for a spinner-style list, inflating a row for each position and
 * showing the check mark only in drop-down rows. A drop-down row is checked when its id matches
 * the id of the entry at the selected position. The closed view never shows the mark.
 */
package com.lge.band.relation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.band.R;

public class RelationShipAdapter extends ArrayAdapter<RelationShip> {
    int mLayoutId;
    Context mContext;
    /**
     * Used as an index into the items, not as an id. The lists from RelationShipUtils keep id
     * equal to index, so both meanings agree for them.
     */
    int mSelectedPosition;

    public RelationShipAdapter(Context context, int resource,
            RelationShip[] items,int selectedId) {
        super(context, resource, items);
        mLayoutId = resource;
        mContext = context;
        mSelectedPosition = selectedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent,false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent,true);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent,boolean isDropDown) {

        View relView = convertView;
        if (position >= 0 && position < getCount()) {
            RelationShip relation = getItem(position);

            // A new row is inflated on every call; convertView is returned unchanged only when the
            // position is out of range.
            relView = View.inflate(mContext, mLayoutId, null);
            
            ImageView checked = (ImageView) relView.findViewById(R.id.checked);

            TextView tv = (TextView) relView.findViewById(R.id.text);
            String text = mContext.getString(relation.getStrId());
            tv.setText(text);
            
            RelationShip sel = getItem(mSelectedPosition); 
            
            // Ids are compared, so with id equal to index, position 3 (Grandma) is checked only
            // when the selected position is also 3.
            if (isDropDown && (relation.getId() == sel.getId())) {
                checked.setVisibility(View.VISIBLE);
            } else {
                checked.setVisibility(View.INVISIBLE);
            }
            
        }
        return relView;
    }

    /**
     * Takes the new selected position; rows drawn afterwards pick it up.
     */
    public void setSelectedPositionId(int position) {
        mSelectedPosition = position;
    }
}
