/*
 * Shows the scheduled location request times for one band and lets the user add, open or delete
 * them. onCreate reads the band identity from the launching intent, restores any saved item list,
 * binds it to the adapter and starts loader 0. onCreateLoader queries this band's request-time
 * rows from the band content provider. onLoadFinished refills the one shared mItemList, switches
 * the empty-state footer on or off and refreshes the options menu. Adding, deleting and tapping a
 * row each start another activity that carries the band id.
 */
package com.lge.band.settings.request;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;

import java.util.ArrayList;

public class LocationRequestListActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemClickListener {

  private ArrayList<LocationRequestListItem> mItemList;
  private long mBandId;
  private String mBandNumber;
  private int mBandMcc;
  private int mBandMnc;
  private ListView mListView;
  private LocationRequestListAdapter mAdapter;
  private View mEmptyView;
  /**
   * Starts at 10 and is reset in onCreate to 20 for bands that BandUtils.isLGUBand reports, else
   * 10; onPrepareOptionsMenu disables "add" once the list reaches this count.
   */
  private int mMaxRequestTimeCount = 10;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setContentView(R.layout.activity_location_request_list);

    mListView = (ListView) findViewById(android.R.id.list);
    // The header is added before setAdapter and is not selectable. It shifts every row's click
    // position by one, which onItemClick subtracts.
    mListView.addHeaderView(View.inflate(this, R.layout.location_request_time_header, null),
        null,
        false);

    Intent intent = getIntent();
    // Becomes -1 when the extra is absent; the same value is the band_id argument of the loader
    // query and is passed on to every child activity.
    mBandId = intent.getLongExtra("bandId", -1);
    mBandNumber = intent.getStringExtra("bandNumber");
    mBandMcc = intent.getIntExtra("bandMcc", 0);
    mBandMnc = intent.getIntExtra("bandMnc", 0);

    mMaxRequestTimeCount = BandUtils.isLGUBand(mBandMcc, mBandMnc) ? 20 : 10;

    // A restored list is shown at once; when the loader delivers, onLoadFinished clears and
    // refills this same list object.
    if (savedInstanceState != null) {
      mItemList =
          savedInstanceState
              .getParcelableArrayList("locationRequestItemList");
    } else {
      mItemList = new ArrayList<>();
    }
    // The adapter keeps this same ArrayList reference, so the clear and add calls in
    // onLoadFinished change what it displays.
    mAdapter = new LocationRequestListAdapter(this, R.layout.location_request_time_list_item,
        mItemList);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);

    setupEmptyView();
    getLoaderManager().initLoader(0, null, this);
  }

  private void setupEmptyView() {
    mEmptyView = View.inflate(this, R.layout.location_request_time_empty_view, null);
    ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
    imageView.setImageResource(R.drawable.ic_clock_empty);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addLocationRequest();
      }
    });
    imageView.setContentDescription(getString(R.string.add));

    TextView textView = (TextView) mEmptyView.findViewById(R.id.empty_text);
    String text = getString(R.string.location_reminders_empty_desc);
    // indexOf returns -1 when the text has no '+', and the text is then shown without an icon.
    int iconPos = text.toString().indexOf('+');

    // Replace the '+' placeholder in the description with the add icon
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    ssb.append(text);
    if (iconPos >= 0) {
      Drawable drawable = getResources().getDrawable(R.drawable.ic_add);
      // The icon is a square 1.25 times the text size, truncated to an int; for example, 16 px
      // text gives a 20 px icon.
      int space = (int) (textView.getTextSize() * 1.25);
      drawable.setBounds(0, 0, space, space);
      // The span covers only the '+' character (iconPos to iconPos + 1), so the icon is drawn in
      // its place.
      ssb.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), iconPos,
          iconPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    textView.setText(ssb);
    // The view is attached as a non-selectable footer in showListOrEmptyView, so taps reach only
    // the image's own click listener.
    mEmptyView.setEnabled(false);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("locationRequestItemList",
        mItemList);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getLoaderManager().destroyLoader(0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.location_request, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Items stay as inflated unless disabled here. With a limit of 10, ten rows disable "add";
    // zero rows disable "delete". invalidateOptionsMenu after each load runs this check again.
    if (mItemList.size() == 0) {
      menu.findItem(R.id.delete_location_request).setEnabled(false);
    }
    if (mItemList.size() >= mMaxRequestTimeCount) {
      menu.findItem(R.id.add_location_request).setEnabled(false);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    Intent intent = new Intent();
    intent.putExtra("bandNumber", mBandNumber);
    intent.putExtra("bandId", mBandId);
    switch (item.getItemId()) {
      case R.id.delete_location_request:
        deleteLocationRequest();
        break;
      case R.id.add_location_request:
        addLocationRequest();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void addLocationRequest() {
    Intent intent = new Intent();
    intent.putExtra("bandNumber", mBandNumber);
    intent.putExtra("bandId", mBandId);
    intent.setClass(LocationRequestListActivity.this, LocationRequestTimeActivity.class);
    startActivity(intent);
  }

  private void deleteLocationRequest() {
    Intent intent = new Intent();
    intent.putExtra("bandNumber", mBandNumber);
    intent.putExtra("bandId", mBandId);
    intent.setClass(LocationRequestListActivity.this, LocationRequestDeleteActivity.class);
    startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Selects rows with the request-time mimetype for this band. Sorting by length and then by
    // value orders numeric text as numbers: "9" sorts before "10" because it is shorter.
    return new CursorLoader(this, BandContract.Data.CONTENT_URI,
        DatabaseUtils.REQUEST_TIME_PROJECTION,
        "mimetype=? AND band_id=?",
        new String[] {"vnd.lge.cursor.item/request_time", Long.toString(mBandId)},
        "length(data1) ASC, data1 ASC, length(data2) ASC, data2 ASC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // This clears the list the adapter is displaying, so every load rebuilds it from the cursor
    // alone.
    mItemList.clear();
    LocationRequestListItem locationRequestItem;
    if (data != null) {
      while (data.moveToNext()) {
        // The column index constants must match the column order of
        // DatabaseUtils.REQUEST_TIME_PROJECTION used in the query.
        long id = data.getLong(DatabaseUtils.REQUEST_TIME_ID_INDEX);
        int hour = data.getInt(DatabaseUtils.REQUEST_TIME_HOUR_INDEX);
        int minutes = data.getInt(DatabaseUtils.REQUEST_TIME_MINUTES_INDEX);
        String daysOfWeek = data.getString(DatabaseUtils.REQUEST_TIME_DOW_INDEX);
        int enable = data.getInt(DatabaseUtils.REQUEST_TIME_ENABLE_INDEX);
        long time = data.getLong(DatabaseUtils.REQUEST_TIME_TIME_INDEX);
        locationRequestItem = new LocationRequestListItem(id, hour, minutes, daysOfWeek, enable, time);
        mItemList.add(locationRequestItem);
      }
    }
    // The footer is set from the new count first; invalidateOptionsMenu then runs
    // onPrepareOptionsMenu again with that count.
    showListOrEmptyView();
    mAdapter.setItemList(mItemList);
    invalidateOptionsMenu();
  }

  private void showListOrEmptyView() {
    if (mItemList.size() == 0) {
      // Any existing footer is removed before adding, so repeated empty loads do not stack copies;
      // mEmptyView is the only footer this class adds.
      if (mListView.getFooterViewsCount() != 0) {
        mListView.removeFooterView(mEmptyView);
      }
      mListView.addFooterView(mEmptyView, null, false);
    } else {
      // removeFooterView returns false and changes nothing when the footer is not attached, so a
      // non-empty load with no footer is harmless.
      mListView.removeFooterView(mEmptyView);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    int headerViewsCount = mListView.getHeaderViewsCount();
    // The header is subtracted from the position; for example, with one header, position 1 maps to
    // adapter item 0.
    int realPosition = position - headerViewsCount;
    long requestTimeId = mAdapter.getItemId(realPosition);
    Intent intent = new Intent(this, LocationRequestTimeActivity.class);
    intent.putExtra("bandId", mBandId);
    // requestTimeId picks the row to open; the add path sends no requestTimeId.
    intent.putExtra("requestTimeId", requestTimeId);
    startActivity(intent);
  }
}
