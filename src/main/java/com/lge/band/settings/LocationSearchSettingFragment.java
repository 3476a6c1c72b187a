/*
 * Shows one checkbox preference that mirrors and toggles the enable_location column of a single
 * band row in the Bands content provider. When the fragment attaches, a CursorLoader queries that
 * row by _id and copies the value into the checkbox. A click flips the cached flag, updates the
 * checkbox at once and writes the new 0/1 value back through the ContentResolver. The band id and
 * flag come from the two-argument constructor and are saved to the instance bundle so a recreated
 * fragment restores them.
 */
package com.lge.band.settings;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.widget.CheckProgressPreference;

public class LocationSearchSettingFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String KEY_LOCATION_SEARCH_ON = "locationSearchOn";
    /**
     * The projection has a single column, so onLoadFinished reads enable_location at index 0.
     */
    private static final String[] PROJECTION = { "enable_location" };
    private static final String SELECTION = "_id=?";

    private long mBandId;
    private boolean mIsEnableLocation;

    public LocationSearchSettingFragment() {
    }

    public LocationSearchSettingFragment(long bandId, boolean isEnableLocation) {
        // Only this constructor asks for the instance to be retained; a fragment rebuilt through
        // the no-argument constructor gets its fields from the saved bundle in onCreate instead.
        setRetainInstance(true);
        mBandId = bandId;
        mIsEnableLocation = isEnableLocation;
    }

    private CheckProgressPreference mLocationSearchOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the fragment was recreated, so the values written in
        // onSaveInstanceState replace whatever the constructor set.
        if (savedInstanceState != null) {
            mBandId = savedInstanceState.getLong("bandId");
            mIsEnableLocation = savedInstanceState.getBoolean("isEnableLocation");
        }

        addPreferencesFromResource(R.xml.location_search_setting);

        mLocationSearchOn = (CheckProgressPreference) getPreferenceManager().findPreference(
                KEY_LOCATION_SEARCH_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_location_search_setting, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Loader id 0 is created on attach and destroyed in onDetach, and it queries the row whose
        // _id is mBandId.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("bandId", mBandId);
        outState.putBoolean("isEnableLocation", mIsEnableLocation);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(getActivity().getApplicationContext(),
                BandContract.Bands.CONTENT_URI, PROJECTION, SELECTION, new String[] {
                    Long.toString(mBandId)
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (cursor != null && cursor.moveToFirst()) {

            // Only a stored 1 counts as enabled; any other integer unchecks the box. An empty
            // cursor leaves the checkbox and flag unchanged.
            mIsEnableLocation = cursor.getInt(0) == 1;
            mLocationSearchOn.setChecked(mIsEnableLocation);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // The toggle is handled here, and the click is still passed on to the superclass.
        if (KEY_LOCATION_SEARCH_ON.equals(preference.getKey())) {
            clickLocationSearchOn();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void clickLocationSearchOn() {

        // The new state is the negation of the cached flag, not of the preference's own state.
        // When no activity is attached the checkbox still changes, but nothing is written.
        mIsEnableLocation = !mIsEnableLocation;
        mLocationSearchOn.setChecked(mIsEnableLocation);

        if (getActivity() != null) {
            ContentValues values = new ContentValues();
            values.put("enable_location", mIsEnableLocation ? 1 : 0);

            getActivity().getContentResolver().update(BandContract.Bands.CONTENT_URI, values,
                    SELECTION, new String[]{Long.toString(mBandId)});
        }
    }
}
