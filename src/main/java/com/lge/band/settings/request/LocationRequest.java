/*
 * Schedules and fires timed location requests that are stored as request_time rows in the band
 * data provider. setNextLocationRequest first rewrites each enabled row's data4 with its next
 * trigger time from calculateNextTimeFor. It then arms one RTC alarm for the smallest data4, or
 * cancels the alarm when no enabled row yields a time. sendLocationRequest takes the rows whose
 * data4 equals a fired time, asks each distinct band to report its location, marks that band as
 * waiting, and switches off rows that have no repeat days. DaysOfWeek holds a row's
 * seven-character day mask, used both to find the next matching day and to build a display label.
 */
package com.lge.band.settings.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.SourceType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.CLog;
import com.lge.band.utils.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LocationRequest {

    public static final String TAG = "LocationRequest";
    public static final String REQUEST_TIME_SELECTION = "mimetype='vnd.lge.cursor.item/request_time'";
    /**
     * Enabled rows are those with data5 set to '1'. Both scheduling queries use this selection, so
     * a row switched off by disableRequestTime drops out of them.
     */
    public static final String REQUEST_TIME_ENABLE_SELECTION = "mimetype='vnd.lge.cursor.item/request_time' AND data5='1'";
    public static final int STR_BUF_DEF_SIZE = 16;

    /**
     * time must equal a stored data4 value exactly, such as the requestTime extra that
     * setNextLocationRequest attaches to the alarm intent. Only rows that are enabled and also
     * have enable_location set are included.
     */
    public static void sendLocationRequest(Context context, long time) {
        CLog.d("send LocationRequest start");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<Long> bandIds = new ArrayList<Long>();
        ArrayList<String> bandNumbers = new ArrayList<String>();
        String selection = REQUEST_TIME_SELECTION
                + " AND data4='" + time + "'"
                + " AND data5='1' AND enable_location='1'";
        cursor = cr.query(BandContract.Data.CONTENT_URI, DatabaseUtils.REQUEST_TIME_PROJECTION, selection, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(DatabaseUtils.REQUEST_TIME_ID_INDEX);
                String number = cursor.getString(DatabaseUtils.REQUEST_TIME_BAND_NUMBER_INDEX);
                long bandId = cursor.getLong(DatabaseUtils.REQUEST_TIME_BAND_ID_INDEX);
                String daysOfWeek = cursor.getString(DatabaseUtils.REQUEST_TIME_DOW_INDEX);
                // Several rows of one band may be due at the same time. The contains checks keep
                // one entry per number and per band id, so each band is asked only once.
                if (!bandNumbers.contains(number)) {
                    bandNumbers.add(number);
                }
                if (!bandIds.contains(bandId)) {
                    bandIds.add(bandId);
                }
                // Rows with no repeat days are one-shot, and they are switched off here while the
                // cursor is still being read.
                disableRequestTime(cr, id, daysOfWeek);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The two lists are paired by position below, so the number at index i must belong to the
        // band id at index i. This relies on each band id having exactly one number and the
        // reverse; differing counts throw before any request is sent.
        if (bandIds.size() != bandNumbers.size()) {
            throw new IllegalStateException("KizON id and number is not matched.");
        }
        for (int i = 0; i < bandNumbers.size(); i++) {
            Command.requestReportLocation(context, bandNumbers.get(i), SourceType.UNKNOWN, true);
            // Status is kept per band id in the StatusMachine instance, so each distinct band is
            // marked WAIT once.
            BandStatus status = StatusMachine.getInstance(context).getBandStatus(bandIds.get(i));
            status.setRequestLocation(BandStatus.STATUS.WAIT);
            CLog.d("send LocationRequest - number : " + bandNumbers.get(i));
        }
    }

    /**
     * Sets data5 to "0" only for an all-zero mask. A non-repeating request therefore fires once
     * and then leaves the enabled selection, while repeating rows stay enabled and get a new data4
     * at the next rescheduling.
     */
    private static void disableRequestTime(ContentResolver cr, long id, String daysOfWeek) {
        if (daysOfWeek.equals("0000000")) {
            ContentValues values = new ContentValues();
            values.put("data5", "0");
            cr.update(BandContract.Data.CONTENT_URI,
                    values, "_id"
                            + "=?", new String[] {
                        Long.toString(id)
                    });
        }

    }

    // Each character of mDays stands for one day, Monday first; '1' means the day is selected.
    public static class DaysOfWeek {
        String mDays;

        public DaysOfWeek(String days) {
            mDays = days;
        }

        DaysOfWeek() {
            this("0000000");
        }

        /**
         * These choose which name table getDayOfWeekStringInAlarm reads: full day names or short
         * ones.
         */
        private final int LENGTH_LONG = 0;
        private final int LENGTH_MEDIUM = 1;

        /**
         * Maps a mask position (Monday = 0) to its Calendar day constant, which
         * getDayOfWeekStringInAlarm turns back into a table index.
         */
        private final int[] mDdayMap = {
                Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
                Calendar.SUNDAY
        };

        /**
         * Builds the label in one of three ways. The never, every day and weekends masks get fixed
         * strings, and the five listed runs get a from - to range. Any other mask becomes a
         * comma-separated list, using the long name for a single day and short names otherwise;
         * for example "1010000" counts two days and gives the short Monday and Wednesday names
         * joined by one comma.
         */
        public String toString(Context context) {
            StringBuilder ret = new StringBuilder(STR_BUF_DEF_SIZE);

            if (mDays.equals("0000000"))
                ret = new StringBuilder(context.getText(R.string.never).toString());
            else if (mDays.equals("1111111"))
                ret = new StringBuilder(context.getText(R.string.every_day).toString());
            else if (mDays.equals("0000011"))
                ret = new StringBuilder(context.getText(R.string.weekends).toString());
            else if (mDays.equals("1111110"))
                ret = new StringBuilder(getStringPeriod(context, MONDAY, SATURDAY));
            else if (mDays.equals("1111100"))
                ret = new StringBuilder(getStringPeriod(context, MONDAY, FRIDAY));
            else if (mDays.equals("0111110"))
                ret = new StringBuilder(getStringPeriod(context, TUESDAY, SATURDAY));
            else if (mDays.equals("0111111"))
                ret = new StringBuilder(getStringPeriod(context, TUESDAY, SUNDAY));
            else if (mDays.equals("0011111"))
                ret = new StringBuilder(getStringPeriod(context, WEDNESDAY, SUNDAY));
            else {
                int count = 0, length;
                char[] days = mDays.toCharArray();

                for (int i = 0; i < 7; i++) {
                    if (days[i] == '1')
                        count++;
                }

                length = (count <= 1) ? LENGTH_LONG : LENGTH_MEDIUM;
                for (int i = 0; i < 7; i++) {
                    if (days[i] == '1') {
                        ret.append(getDayOfWeekStringInAlarm(context, mDdayMap[i], length));
                        // count drops with each appended day, so no comma follows the last
                        // selected day.
                        if (--count > 0)
                            ret.append(",");
                    }
                }

            }

            return ret.toString();
        }

        /**
         * from and to are mask positions, not Calendar constants; mDdayMap converts them before
         * the lookup.
         */
        private String getStringPeriod(Context context, int from, int to) {
            StringBuilder ret = new StringBuilder(STR_BUF_DEF_SIZE);
            ret.append(getDayOfWeekStringInAlarm(context, mDdayMap[from], LENGTH_MEDIUM)).append(
                    " - ");
            ret.append(getDayOfWeekStringInAlarm(context, mDdayMap[to], LENGTH_MEDIUM));
            return ret.toString();
        }

        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }

        public boolean equalDaysofWeek(DaysOfWeek dow) {
            return (mDays.equals(dow.mDays));
        }

        /**
         * Returns how many days after c's weekday the next selected day falls: 0 if c's own day is
         * selected, or -1 for a missing, short or all-zero mask. Only the first seven characters
         * are read. Example: c on Thursday gives today = (5 + 5) % 7 = 3, and with "1000100"
         * position 3 is '0' and position 4 is '1', so the result is 1. If none of the seven is
         * '1', the loop runs out and 7 is returned.
         */
        public int getNextAlarm(Calendar c) {
            if (TextUtils.isEmpty(mDays) || mDays.length() < 7
                    || mDays.equals("0000000"))
                return -1;

            // index of today in mDays (Monday = 0)
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            char[] dow = mDays.toCharArray();
            int daysFromNow;
            for (daysFromNow = 0; daysFromNow < 7; daysFromNow++) {
                if (dow[(today + daysFromNow) % 7] == '1')
                    return daysFromNow;
            }
            return daysFromNow;
        }

        private static final int MONDAY = 0;

        private static final int TUESDAY = 1;

        private static final int WEDNESDAY = 2;

        private static final int FRIDAY = 4;

        private static final int SATURDAY = 5;

        private static final int SUNDAY = 6;

        /**
         * Both tables are ordered Sunday first, matching Calendar.SUNDAY = 1 through
         * Calendar.SATURDAY = 7 once one is subtracted.
         */
        static final int[] sDaysLong = {
                R.string.sunday, R.string.monday, R.string.tuesday,
                R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday
        };
        static final int[] sDaysMedium = {
                R.string.sun, R.string.mon, R.string.tue,
                R.string.wed, R.string.thu, R.string.fri, R.string.sat
        };

        /**
         * day is a Calendar constant, and day - 1 indexes the Sunday-first tables; for example
         * Calendar.MONDAY (2) reads index 1. Any type other than LENGTH_LONG gives the short name.
         */
        private String getDayOfWeekStringInAlarm(Context cxt, int day, int type) {
            final int[] list;
            switch (type) {
                case LENGTH_LONG:
                    list = sDaysLong;
                    break;

                case LENGTH_MEDIUM:
                    list = sDaysMedium;
                    break;

                default:
                    list = sDaysMedium;
                    break;
            }
            return cxt.getText(list[day - 1]).toString();
        }
    }

    /**
     * Every enabled row's time is recomputed before the minimum is read, so a data4 already in the
     * past is not what gets scheduled. A null context is logged and nothing else happens.
     */
    public static void setNextLocationRequest(Context context) {
        CLog.d("setNextLocationRequest start");
        if (context == null) {
            Log.e(TAG, "Context is NULL !!!!!!");
            return;
        }
        updateTimeForLocationRequests(context);
        long time = findEarliestRequestTime(context);
        Intent locationRequestServiceIntent = new Intent(
                "com.lge.band.action.LOCATION_REQUEST_SERVICE").setPackage(context.getPackageName());
        locationRequestServiceIntent.putExtra("requestTime", time);

        // time is 0 when findEarliestRequestTime found no enabled row, and then the pending alarm
        // is cancelled instead of set.
        if (locationRequestServiceIntent != null && time != 0) {
            setAlarmManager(context, locationRequestServiceIntent, time);
        } else {
            PendingIntent pendingIntent = PendingIntent.getService(context,
                    0,
                    locationRequestServiceIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            mAlarmManager.cancel(pendingIntent);
            CLog.d("AlarmManager cancel!!!");
        }
    }

    /**
     * Sorting by data4 puts the smallest trigger time first, so the first row is the earliest. The
     * method returns 0 when there is no cursor or no row.
     */
    private static long findEarliestRequestTime(Context context) {
        ContentResolver cr = context.getContentResolver();
        String requestTimeEnableSelection = REQUEST_TIME_ENABLE_SELECTION;
        long earliestTime = 0;
        Cursor cursor = cr.query(BandContract.Data.CONTENT_URI, DatabaseUtils.REQUEST_TIME_PROJECTION,
                requestTimeEnableSelection,
                null,
                "data4");
        if (cursor != null && cursor.moveToFirst()) {
            earliestTime = cursor.getLong(DatabaseUtils.REQUEST_TIME_TIME_INDEX);
        }
        if (cursor != null) {
            cursor.close();
        }
        CLog.d(" minTime  = " + earliestTime);
        return earliestTime;
    }

    /**
     * Writes each enabled row's next trigger time into data4, keyed by the row's _id. The
     * computation reads the current clock, so times that have passed move forward.
     */
    private static void updateTimeForLocationRequests(Context context) {
        ContentResolver cr = context.getContentResolver();
        String requestTimeEnableSelection = REQUEST_TIME_ENABLE_SELECTION;

        Cursor cursor = cr.query(BandContract.Data.CONTENT_URI, DatabaseUtils.REQUEST_TIME_PROJECTION,
                requestTimeEnableSelection,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long time = 0;
                ContentValues values = new ContentValues(1);
                int hour = cursor.getInt(DatabaseUtils.REQUEST_TIME_HOUR_INDEX);
                int minute = cursor.getInt(DatabaseUtils.REQUEST_TIME_MINUTES_INDEX);
                String daysOfWeekStr = cursor.getString(DatabaseUtils.REQUEST_TIME_DOW_INDEX);
                DaysOfWeek daysOfWeek = new DaysOfWeek(daysOfWeekStr);
                time = calculateNextTimeFor(hour, minute, daysOfWeek);
                values.put("data4", time);
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String strNow= sdfNow.format(new Date(time));
                CLog.d("alarmsCalculating( ) time  = " + time + " Date : " + strNow);
                cr.update(BandContract.Data.CONTENT_URI, values, "_id" + "=" + cursor.getInt(DatabaseUtils.REQUEST_TIME_ID_INDEX), null);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the epoch milliseconds of the next hour:minute that falls on a selected day, with
     * seconds zeroed; a time equal to the current minute counts as passed. Example: it is now
     * Wednesday 10:00 and the request is 09:30 with "1000100". 09:30 has passed, so c becomes
     * Thursday 09:30, getNextAlarm returns 1, and the result is Friday 09:30. An all-zero mask
     * gives -1, so no days are added and the result is the next 09:30.
     */
    public static long calculateNextTimeFor(int hour, int minute, DaysOfWeek daysOfWeek) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // if current time is at or after the alarm time, set alarm time as the next day
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        if ((hour < nowHour) || (hour == nowHour && minute <= nowMinute)) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextAlarm(c);
        Log.v(TAG, "daysOfWeek : " + daysOfWeek);

        Log.v(TAG,
                "** TIMES * " + c.getTimeInMillis() + " hour " + hour + " minute " + minute
                        + " dow "
                        + c.get(Calendar.DAY_OF_WEEK) + " from now " + addDays);
        if (addDays > 0) c.add(Calendar.DAY_OF_WEEK, addDays);
        return c.getTimeInMillis();
    }

    /**
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same intent, so each call
     * replaces the previous schedule. RTC does not wake the device, so a request due during sleep
     * is delivered at the next wake.
     */
    public static void setAlarmManager(final Context context, final Intent intent, long time) {
        PendingIntent pendingIntent = PendingIntent.getService(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        mAlarmManager.set(AlarmManager.RTC, time, pendingIntent);
        CLog.d("RTC is set!!!");

    }
}
