package com.lge.band.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.widget.SimpleAdapter;

import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.CLog;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The time zones a band can be set to (res/xml/timezones.xml: id and display name), their GMT
 * offsets, the two list orders of TimeZonePickerActivity, and the dialog that sends the user to
 * that picker when a setting needs a time zone first.
 */
public class TimeZoneUtil {

    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAYNAME = "name";
    private static final String KEY_GMT = "gmt";

    private static TimeZoneUtil sInstance;

    private final Map<String, String> mZones = new LinkedHashMap<String, String>();
    private SimpleAdapter mTimezoneSortedAdapter;
    private SimpleAdapter mAlphabeticalAdapter;

    public static synchronized TimeZoneUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TimeZoneUtil();
        }
        return sInstance;
    }

    /** The zone id stored for the band (data12 of its setting row), or null. */
    public String getTimeZoneId(Context context, long bandId) {
        String id = null;
        Cursor cursor = context.getContentResolver().query(BandContract.Data.CONTENT_URI, new String[] {"data12"},
                "mimetype=? AND band_id=?", new String[] {"vnd.lge.cursor.item/setting", Long.toString(bandId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getString(0);
            }
            cursor.close();
        }
        return id;
    }

    /** The zone's standard offset from GMT in milliseconds; summer time is sent as its own flag. */
    public int getOffset(String id) {
        return TimeZone.getTimeZone(id).getRawOffset();
    }

    /** For example "GMT+09:00" or "GMT-03:30". */
    public String getGmtNameString(String id) {
        int minutes = getOffset(id) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", minutes < 0 ? '-' : '+',
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** The name that timezones.xml gives the zone, or the id itself; getZones must run first. */
    public String getDisPlayName(String id) {
        String name = mZones.get(id);
        return name != null ? name : id;
    }

    /** Reads res/xml/timezones.xml once. */
    public synchronized void getZones(Context context) {
        if (!mZones.isEmpty()) {
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(R.xml.timezones);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "timezone".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, KEY_ID);
                    mZones.put(id, parser.nextText());
                }
            }
        } catch (Exception e) {
            CLog.e("timezones.xml: " + e);
        } finally {
            parser.close();
        }
    }

    /** Builds the two adapters of the picker: rows hold "id", "name" and "gmt". */
    public void consistListAdapter(Context context) {
        getZones(context);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (Map.Entry<String, String> zone : mZones.entrySet()) {
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put(KEY_ID, zone.getKey());
            row.put(KEY_DISPLAYNAME, zone.getValue());
            row.put(KEY_GMT, getGmtNameString(zone.getKey()));
            rows.add(row);
        }
        final Comparator<HashMap<String, Object>> byName = new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                return ((String) a.get(KEY_DISPLAYNAME)).compareToIgnoreCase((String) b.get(KEY_DISPLAYNAME));
            }
        };
        Collections.sort(rows, byName);
        mAlphabeticalAdapter = newAdapter(context, rows);

        rows = new ArrayList<HashMap<String, Object>>(rows);
        Collections.sort(rows, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
                int diff = getOffset((String) a.get(KEY_ID)) - getOffset((String) b.get(KEY_ID));
                return diff != 0 ? diff : byName.compare(a, b);
            }
        });
        mTimezoneSortedAdapter = newAdapter(context, rows);
    }

    private SimpleAdapter newAdapter(Context context, ArrayList<HashMap<String, Object>> rows) {
        return new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[] {KEY_DISPLAYNAME, KEY_GMT}, new int[] {android.R.id.text1, android.R.id.text2});
    }

    public SimpleAdapter getTimezoneSortedAdapter() {
        return mTimezoneSortedAdapter;
    }

    public SimpleAdapter getAlphabeticalAdapter() {
        return mAlphabeticalAdapter;
    }

    public void showSelectTimeZoneDialog(Context context, String bandNumber, long bandId, int bandMcc, int bandMnc) {
        showSelectTimeZoneDialog(context, bandNumber, bandId, bandMcc, bandMnc, null);
    }

    /**
     * Asks to set the band's time zone first. OK opens TimeZonePickerActivity for the band and
     * closes the given activity, whose setting waits for the time zone; cancel sends nothing.
     * However the dialog closes, the settings screens are refreshed, so the control that asked
     * shows the stored state again.
     */
    public void showSelectTimeZoneDialog(final Context context, final String bandNumber, final long bandId,
            final int bandMcc, final int bandMnc, final Activity activity) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_time_zone)
                .setMessage(R.string.time_zone_move_dialog_msg)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        context.sendBroadcast(new Intent("com.lge.band.action.SETTING_REFRESH"));
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, TimeZonePickerActivity.class);
                        intent.putExtra("bandNumber", bandNumber);
                        intent.putExtra("bandId", bandId);
                        intent.putExtra("bandMcc", bandMcc);
                        intent.putExtra("bandMnc", bandMnc);
                        context.startActivity(intent);
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).show();
    }
}
