/*
 * Shows the places stored for one band as a list, loaded from the content provider by a
 * CursorLoader keyed to the band id. onCreate sets up the list, its header, the adapter and the
 * empty view, then starts the loader. Each finished load swaps the cursor into PlaceListAdapter,
 * shows or hides the empty view and rebuilds the menu, which limits add and delete by row count.
 * Tapping a row or a menu item opens the detail, add or delete screen and passes along the same
 * band id.
 */
package com.lge.band.settings.place;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.DatabaseUtils;

public class PlaceListActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
	
	private ListView mListView;
	private View mEmptyView;
	private PlaceListAdapter mAdapter;
	private long mBandId;
	
	/**
	 * Upper limit on places per band; the add action is disabled once the list holds exactly this
	 * many rows.
	 */
	private static final int MAX_COUNT = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.activity_place_list);
		
		mListView = (ListView) findViewById(android.R.id.list);
		// The header is added before setAdapter and is not selectable, so list positions are
		// shifted by one relative to adapter positions (see onItemClick).
		mListView.addHeaderView(View.inflate(this, R.layout.place_list_header, null), null, false);
		// Falls back to -1 when the intent has no band id, and that value is still used in the
		// loader query and in the extras passed on.
		mBandId = getIntent().getLongExtra("bandId", -1L);

		// Starts with no cursor; rows arrive when the loader finishes.
		mAdapter = new PlaceListAdapter(this, null, true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		setupEmptyView();
		// Loader id 0 is the same id that onDestroy tears down.
		getLoaderManager().initLoader(0, null, this);	
	}
	
	/**
	 * Builds the view shown as a list footer when there are no places; tapping its image opens the
	 * add screen, the same as the add menu item.
	 */
	private void setupEmptyView() {
		mEmptyView = View.inflate(this, R.layout.place_list_empty_view, null);
		ImageView image = (ImageView) mEmptyView.findViewById(R.id.empty_image);
		image.setImageResource(R.drawable.ic_location_empty);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addPlace();
			}
		});
		image.setContentDescription(getString(R.string.place_add));
		
		TextView text = (TextView) mEmptyView.findViewById(R.id.empty_text);
		String txt = getString(R.string.place_list_empty_desc);
		// Gets the position of the first '+' in the description, or -1 if there is none.
		int plusCharPos = txt.toString().indexOf('+');
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(txt);
		
        // Replace the '+' in the description with the add icon
        if (plusCharPos >= 0) {
            Drawable d = getResources().getDrawable(R.drawable.ic_add);

            // Sizes the icon to 1.25 times the text size, so a 16 px text size gives a 20 by 20 px
            // icon.
            int w = (int)(text.getTextSize() * 1.25);
            d.setBounds(0, 0, w, w);
            ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
            // The span covers exactly the one '+' character, so the text is unchanged and only its
            // drawing is replaced.
            sb.setSpan(span, plusCharPos, plusCharPos + 1, 
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        text.setText(sb);
        mEmptyView.setEnabled(false);
        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(0);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.place_list_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A count of 0 disables delete and a count of MAX_COUNT disables add; because of the
		// else-if, only one item is changed in each pass.
		if (mAdapter.getCount() == 0) {
			MenuItem item = menu.findItem(R.id.delete_place);
			item.setEnabled(false);
		} else if (mAdapter.getCount() == MAX_COUNT) {
			MenuItem item = menu.findItem(R.id.add_place);
			item.setEnabled(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		intent.putExtra("bandId", mBandId);
		switch(item.getItemId()) {
		case R.id.delete_place:
			deletePlace();
			break;
		case R.id.add_place:
			addPlace();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void addPlace() {
		Intent intent = new Intent(this, PlaceAddActivity.class);
		intent.putExtra("bandId", mBandId);
		startActivity(intent);
	}
	
	private void deletePlace() {
		Intent intent = new Intent(this, PlaceDeleteActivity.class);
		intent.putExtra("bandId", mBandId);
		startActivity(intent);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this,
				BandContract.Data.CONTENT_URI, DatabaseUtils.ZONE_PROJECTION, "mimetype=? AND band_id=?",
				new String[] { "vnd.lge.cursor.item/zone", Long.toString(mBandId) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor leaves the old cursor open, so the loader can manage closing it.
		mAdapter.swapCursor(cursor);
		showListOrEmptyView();
		// Asks the system to run onPrepareOptionsMenu again, so the add and delete items follow
		// the new row count.
		invalidateOptionsMenu();
	}
	
	private void showListOrEmptyView() {
		if (mAdapter.getCount() == 0) {
			// Removes an existing footer before adding it again, so repeated empty loads do not
			// stack up copies of the empty view.
			if (mListView.getFooterViewsCount() != 0) {
				mListView.removeFooterView(mEmptyView);
			}
			// Added as not selectable, so a tap on the empty text does not reach onItemClick; only
			// its image reacts.
			mListView.addFooterView(mEmptyView, null, false);
		} else {
			mListView.removeFooterView(mEmptyView);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns the list position into an adapter position by removing the header rows; with one
		// header, the first place is list position 1 and adapter position 0.
		position = position - mListView.getHeaderViewsCount();
		long zoneId = mAdapter.getItemId(position);
		Intent intent = new Intent(this, PlaceDetailActivity.class);
		intent.putExtra("bandId", mBandId);
		intent.putExtra("zoneId", zoneId);
		startActivity(intent);
	}


}
