/*
 * Adapts a list of request-time items in one of two modes fixed at construction. In NORMAL_MODE
 * each row shows a switch that writes the row's enable flag to the band provider, reschedules the
 * next request and shows a toast. In DELETE_MODE each row shows a checkbox that reflects a set of
 * checked row ids held by the adapter. Callers change that set through setChecked, selectAll and
 * releaseAll and read it through getChecked and getCheckedCount.
 */
package com.lge.band.settings.request;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class LocationRequestListAdapter extends ArrayAdapter<LocationRequestListItem> {

  private static final String TAG = "LocationRequestListAdapter";
  /**
   * Holds row _id values in the order they were checked; because ids, not positions, are stored, a
   * selection survives setItemList.
   */
  private LinkedHashSet<Long> mItemCheckedSet;
  private Context mContext;
  private ArrayList<LocationRequestListItem> mItemList;
  private int mResource;
  private int mMode;

  public static final int NORMAL_MODE = 1;
  public static final int DELETE_MODE = 2;

  public LocationRequestListAdapter(Context context, int resource,
      ArrayList<LocationRequestListItem> items) {
    this(context, resource, items, NORMAL_MODE);
  }

  public LocationRequestListAdapter(Context context, int resource,
      ArrayList<LocationRequestListItem> items, int mode) {
    super(context, resource, items);
    this.mContext = context;
    this.mResource = resource;
    // The list is stored by reference, not copied.
    this.mItemList = items;
    this.mMode = mode;
    mItemCheckedSet = new LinkedHashSet<>();
  }

  /**
   * These overrides read mItemList rather than the list given to super, so a list swapped in by
   * setItemList is the one counted and shown.
   */
  @Override
  public int getCount() {
    return mItemList.size();
  }

  @Override
  public LocationRequestListItem getItem(int position) {
    return mItemList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }

  public void setItemList(ArrayList<LocationRequestListItem> itemList) {
    mItemList = itemList;
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v;
    // A recycled view already has its mode visibility, which is set only when a view is inflated.
    if (convertView != null) {
      v = convertView;
    } else {
      v = View.inflate(mContext, mResource, null);
      setVisibleForMode(v);
    }
    final LocationRequestListItem locationRequestItem = mItemList.get(position);
    TextView locationRequestTime = (TextView) v.findViewById(R.id.location_request_time);
    TextView locationRequestPeriod = (TextView) v.findViewById(R.id.location_request_period);
    if (mMode == LocationRequestListAdapter.NORMAL_MODE) {
      Switch switcher = (Switch) v.findViewById(R.id.request_switch);
      setupSwitch(position, switcher, locationRequestItem);
    } else {
      CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
      // The checkbox takes its state from the id set, not from the view, so a recycled row shows
      // its own item's state.
      checkBox.setChecked(isChecked(locationRequestItem.getId()));
    }

    LocationRequest.DaysOfWeek daysOfWeek =
        new LocationRequest.DaysOfWeek(locationRequestItem.getDaysOfWeek());
    String daysOfWeekStr = daysOfWeek.toString(mContext);
    String timeStr = StringUtils.getTimeString(mContext,
        locationRequestItem.getHour(),
        locationRequestItem.getMinutes());
    locationRequestTime.setText(timeStr);
    locationRequestPeriod.setText(daysOfWeekStr);
    return v;
  }

  private void setVisibleForMode(View v) {
    v.findViewById(R.id.check_box).setVisibility(
        (mMode == NORMAL_MODE) ? View.GONE : View.VISIBLE);
    v.findViewById(R.id.request_switch)
        .setVisibility(
            (mMode == NORMAL_MODE) ? View.VISIBLE : View.GONE);
  }

  private void setupSwitch(int position, Switch switcher,
      final LocationRequestListItem locationRequestItem) {
    // The old listener is removed first, so setting the state of a recycled switch does not fire
    // the previous row's listener and write to the provider.
    switcher.setOnCheckedChangeListener(null);
    // Only an enable value of 1 turns the switch on; any other value turns it off.
    if (mItemList.get(position).getEnable() == 1) {
      switcher.setChecked(true);
    } else {
      switcher.setChecked(false);
    }
    // The tag carries this row's id, which the listener reads back as the _id selection argument.
    switcher.setTag(locationRequestItem.getId());
    switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ContentValues contentValues = new ContentValues();
        if (!isChecked) {
          // data5 holds the flag as the text "0" or "1"; the _id selection limits the update to
          // one row.
          contentValues.put("data5", "0");
        } else {
          contentValues.put("data5", "1");
        }
        mContext.getContentResolver().update(BandContract.Data.CONTENT_URI, contentValues, "_id=?",
            new String[]{Long.toString((Long) buttonView.getTag())});
        Log.d(TAG, "getItemId : " + (Long) buttonView.getTag());
        // Runs after the update so the next scheduled request reflects the new enable state.
        LocationRequest.setNextLocationRequest(mContext);
        int stringId = isChecked ? R.string.notice_on_request_time : R.string.notice_off_request_time;
        BandUtils.showToast(mContext, mContext.getString(stringId, StringUtils
                .getTimeString(mContext, locationRequestItem.getHour(),
                    locationRequestItem.getMinutes())),
            Toast.LENGTH_SHORT);
      }
    });
    switcher.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // do nothing
      }
    });
  }

  public int getCheckedCount() {
    return mItemCheckedSet.size();
  }

  /**
   * Returns the live set, not a copy, so changes made by the caller change the adapter's
   * selection.
   */
  public LinkedHashSet<Long> getChecked() {
    return mItemCheckedSet;
  }

  public boolean isChecked(long id) {
    return mItemCheckedSet.contains(id);
  }

  public void setChecked(long id, boolean checked) {
    if (checked) {
      mItemCheckedSet.add(id);
    } else {
      mItemCheckedSet.remove(id);
    }
  }

  public void selectAll() {
    // Only ids in the current list are added; notifyDataSetChanged then rebinds every checkbox
    // from the set.
    for (LocationRequestListItem item : mItemList) {
      mItemCheckedSet.add(item.getId());
    }
    notifyDataSetChanged();
  }

  public void releaseAll() {
    mItemCheckedSet.clear();
    notifyDataSetChanged();
  }
}
