/*
 * Exercises the band content provider through DatabaseHelper calls and raw ContentResolver queries
 * on BandContract URIs. storeBand inserts a band with fixed values and returns its id as a string,
 * which later queries pass as band_id. The cases cover lookup by differently formatted numbers,
 * the band's call_from_band column following its setting data row, and the deletion of every row a
 * band owns.
 */
package com.lge.band.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.info.BandContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer as the app reaches it: the provider on its authority, through DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class BandProviderTest {
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    private String storeBand(String number) {
        // Every value but the number is fixed; the id is read back by the same number, so lookup
        // must accept the form it was stored in.
        DatabaseHelper.insertOrUpdateBand(app, number, "Kid", "PRIMARY", true, true, 450, 5, 2, "0", false, "1234", "0");
        return DatabaseHelper.getBandId(app, number);
    }

    private Uri insertData(String bandId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put("band_id", bandId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        return cr.insert(BandContract.Data.CONTENT_URI, values);
    }

    private int count(Uri uri, String bandId) {
        // Counts one table's rows for the band; the cursor is closed even if getCount throws.
        Cursor c = cr.query(uri, null, "band_id=?", new String[] { bandId }, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void bandIsFoundByAnyFormOfItsNumber() {
        String id = storeBand("010-2345-6789");
        // Stored as 010-2345-6789, the band is found as +82 10 2345 6789 and named by 01023456789,
        // so lookup compares numbers regardless of dashes, spaces or the +82 prefix.
        assertEquals(id, DatabaseHelper.getBandId(app, "+82 10 2345 6789"));
        assertEquals("Kid", DatabaseHelper.getBandName(app, "01023456789"));
        assertNull(DatabaseHelper.getBandId(app, "010-9999-0000"));
        // an unknown number changes nothing and doesn't throw
        assertEquals(0, DatabaseHelper.updateRegisterCodeChanged(app, "010-9999-0000", true));
    }

    @Test
    public void registeringAgainAllowsCallsFromTheBandAgain() {
        String number = "010-5678-9012";
        String id = storeBand(number);
        String setting = "vnd.lge.cursor.item/setting";
        // The first call creates the setting row, updateDial turns calls off, and the second call
        // resets the row, which must set call_from_band back to 1.
        DatabaseHelper.insertOrUpdateDataTable(app, id, number, setting, 450, 5);
        DatabaseHelper.updateDial(app, number, id, false);
        DatabaseHelper.insertOrUpdateDataTable(app, id, number, setting, 450, 5); // back to the defaults
        Cursor c = cr.query(BandContract.Bands.CONTENT_URI, new String[] { "call_from_band" }, "_id=?",
                new String[] { id }, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void turningCallsOffOnTheSettingRowByItsIdTurnsThemOffForItsBand() {
        String number = "010-6789-0123";
        String id = storeBand(number);
        String setting = "vnd.lge.cursor.item/setting";
        insertData(id, "vnd.lge.cursor.item/zone", "Home"); // the setting row's id is then not the band's
        DatabaseHelper.insertOrUpdateDataTable(app, id, number, setting, 450, 5);
        Cursor row = cr.query(BandContract.Data.CONTENT_URI, new String[] { "_id" }, "mimetype=? AND band_id=?",
                new String[] { setting, id }, null);
        row.moveToFirst();
        ContentValues off = new ContentValues();
        off.put("data4", "0");
        // The update addresses the setting row by its own id plus a mimetype subquery; the
        // provider must carry data4 = "0" over to the owning band's call_from_band.
        cr.update(Uri.withAppendedPath(BandContract.Data.CONTENT_URI, row.getString(0)), off,
                "mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)", new String[] { setting });
        row.close();
        Cursor c = cr.query(BandContract.Bands.CONTENT_URI, new String[] { "call_from_band" }, "_id=?",
                new String[] { id }, null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void deletingABandDeletesWhatItOwns() {
        String number = "010-4567-8901";
        String id = storeBand(number);
        String now = String.valueOf(System.currentTimeMillis());
        // One location, one request log and one zone row, so each owned table starts with exactly
        // one row for the band.
        DatabaseHelper.insertLocation(app, number, "37.5", "127.0", now, "Seoul", "", "1", "1", 100);
        DatabaseHelper.insertLocationRequestLog(app, number, "1", true, now, 0, "1", "Seoul");
        insertData(id, "vnd.lge.cursor.item/zone", "Home");
        Uri[] owned = { BandContract.Locations.CONTENT_URI, BandContract.LocationRequestLog.CONTENT_URI,
                BandContract.Data.CONTENT_URI };
        for (Uri uri : owned) {
            assertEquals(1, count(uri, id));
        }

        // Deleting through the band's item URI reports one row, whatever the cascade removes.
        assertEquals(1, cr.delete(Uri.withAppendedPath(BandContract.Bands.CONTENT_URI, id), null, null));

        assertNull(DatabaseHelper.getBandId(app, number));
        for (Uri uri : owned) {
            // Every owned table must be empty for the band afterwards.
            assertEquals(0, count(uri, id));
        }
    }
}
