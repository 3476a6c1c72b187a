package com.lge.band.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lge.band.main.BandItem;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.info.BandContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A band stored as registration stores it, and its settings screen opened the way the main screen opens it. */
final class SettingsBand {
    static final Application APP = RuntimeEnvironment.getApplication();
    static final String NUMBER = "+85291234567";

    final long bandId;
    final int mcc;
    final int mnc;
    BandSettingsActivity screen;

    /** mcc 454 (Hong Kong) offers every setting and the time zone; 450/5 (Korea) has the effect sound screen. */
    SettingsBand(int mcc, int mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
        DatabaseHelper.insertOrUpdateBand(APP, NUMBER, "Kid", GuardianType.PRIMARY.name(), true, true, mcc, mnc, 2,
                "0", false, "123456", "0");
        String id = DatabaseHelper.getBandId(APP, NUMBER);
        for (String mimeType : new String[] {"setting", "time", "o_clock"}) {
            DatabaseHelper.insertOrUpdateDataTable(APP, id, NUMBER, "vnd.lge.cursor.item/" + mimeType, mcc, mnc);
        }
        bandId = Long.parseLong(id);
    }

    BandSettingsActivity open() {
        BandItem item = new BandItem(bandId, "Kid", NUMBER, 0, 0, 0, null, null, null, null,
                GuardianType.PRIMARY.name(), 1, null, 1, mcc, mnc, 1);
        screen = Robolectric.buildActivity(BandSettingsActivity.class, new Intent().putExtra("bandItem", item))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    PreferenceFragment fragment() {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference with this key, as the user does. */
    void tap(String key) {
        ListView list = (ListView) fragment().getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    Preference row(String key) {
        Preference row = fragment().findPreference(key);
        assertNotNull(key, row);
        return row;
    }

    /** A column of the band's row or of one of its data rows ("setting", "o_clock"). */
    String stored(String mimeType, String column) {
        Cursor c = mimeType == null
                ? APP.getContentResolver().query(BandContract.Bands.CONTENT_URI, new String[] {column}, "_id=?",
                        new String[] {Long.toString(bandId)}, null)
                : APP.getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] {column},
                        "mimetype=? AND band_id=?", new String[] {"vnd.lge.cursor.item/" + mimeType,
                                Long.toString(bandId)}, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** The screen the app started last, built from the intent it was started with. */
    static <T extends Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(APP).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
