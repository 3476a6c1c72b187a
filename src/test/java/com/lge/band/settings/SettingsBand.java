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
import android.widget.Switch;

import com.lge.band.R;
import com.lge.band.main.BandItem;
import com.lge.band.protocol.FakeBand;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.instruction.Instruction;
import com.lge.band.provider.info.BandContract;
import com.lge.band.widget.SwitchSettingsPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A band stored as registration stores it, and its settings screen opened the way the main screen opens it. */
final class SettingsBand {
    final Application app = RuntimeEnvironment.getApplication();
    static final String NUMBER = "+85291234567";

    final FakeBand band;
    final long bandId;
    final int mcc;
    final int mnc;
    BandSettingsActivity screen;

    /** mcc 454 (Hong Kong) offers every setting and the time zone; 450/5 (Korea) has the effect sound screen. */
    SettingsBand(int mcc, int mnc) throws Exception {
        this.mcc = mcc;
        this.mnc = mnc;
        band = new FakeBand(app, NUMBER).store(GuardianType.PRIMARY, mcc, mnc);
        bandId = band.bandId;
        for (String mimeType : new String[] {"time", "o_clock"}) {
            DatabaseHelper.insertOrUpdateDataTable(app, Long.toString(bandId), NUMBER, "vnd.lge.cursor.item/" + mimeType,
                    mcc, mnc);
        }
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

    private ListView list() {
        return (ListView) fragment().getView().findViewById(android.R.id.list);
    }

    private int position(String key) {
        ListAdapter rows = list().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of the preference with this key, as the user does. */
    void tap(String key) {
        int i = position(key);
        list().performItemClick(null, i, list().getAdapter().getItemId(i));
        ShadowLooper.idleMainLooper();
    }

    /** The switch of a row, as the list shows it. */
    Switch switchOf(String key) {
        int i = position(key);
        list().getAdapter().getView(i, null, list());
        return ((SwitchSettingsPreference) row(key)).getSwitch();
    }

    /** The switch of a row as the list on screen shows it, scrolled into view. */
    Switch shownSwitchOf(String key) throws InterruptedException {
        int i = position(key);
        list().setSelection(i);
        settle();
        return (Switch) list().getChildAt(i - list().getFirstVisiblePosition()).findViewById(R.id.switch_widget);
    }

    Preference row(String key) {
        Preference row = fragment().findPreference(key);
        assertNotNull(key, row);
        return row;
    }

    /** Lets the loaders reload on their worker threads and the main looper deliver what they read. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The band answers, by SMS, with this instruction. */
    void answer(Instruction answer) throws InterruptedException {
        band.send(answer.pack(app, NUMBER));
        settle();
    }

    /** The band's answer never comes: the app's wait for it ends. */
    void noAnswer() throws InterruptedException {
        ShadowLooper.idleMainLooper(FeatureConfig.getWaitTime(app, NUMBER, false) + 1000, TimeUnit.MILLISECONDS);
        settle();
    }

    /** A column of the band's row or of one of its data rows ("setting", "o_clock"). */
    String stored(String mimeType, String column) {
        Cursor c = mimeType == null
                ? app.getContentResolver().query(BandContract.Bands.CONTENT_URI, new String[] {column}, "_id=?",
                        new String[] {Long.toString(bandId)}, null)
                : app.getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] {column},
                        "mimetype=? AND band_id=?", new String[] {"vnd.lge.cursor.item/" + mimeType,
                                Long.toString(bandId)}, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** The next screen the app started, built from the intent it was started with. */
    <T extends Activity> T started(Class<T> screen) {
        return started(screen, shadowOf(app).getNextStartedActivity());
    }

    <T extends Activity> T started(Class<T> screen, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
