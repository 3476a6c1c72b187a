/*
 * Represents the band's location-report response instruction. Its packed 64-bit word holds a 1-bit
 * previous flag at bit 10, a 3-bit source code at bits 11-13, and a 6-bit error value at bits
 * 14-19 counted in 10 m units. The first constructor builds an outgoing instruction, and the
 * second parses an incoming command's header. After a successful exchange, onUpdate hands the
 * content to LocationInfo.create together with a Handler from getHandler. That handler later
 * stores the location, may post a notification through noticeLocationAlert, broadcasts failures
 * and writes a request log. onUpdate also refreshes the stored zone of the band's last location
 * and resets the band's request status in StatusMachine.
 */
package com.lge.band.protocol.instruction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.location.LocationInfo;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.CLog;

import java.util.Locale;

public class ResReportLocation extends Instruction {

    private static final String TAG = "ResReportLocation";

    private static final long OPCODE = OpCode.RES_REPORT_LOCATION;

    /**
     * Bit masks for the three fields in mInstruction; each mask covers exactly DIGITS_* bits
     * starting at the matching SHIFT_*, e.g. MASK_SOURCE 0x3800 is bits 11 through 13.
     */
    protected static final long MASK_OLD = 0x0000000000000400L;
    protected static final long MASK_SOURCE = 0x0000000000003800L;
    protected static final long MASK_ERROR = 0x00000000000FC000L;
    protected static final int SHIFT_OLD = 10;
    protected static final int SHIFT_SOURCE = 11;
    protected static final int SHIFT_ERROR = 14;
    protected static final int DIGITS_OLD = 1;
    protected static final int DIGITS_SOURCE = 3;
    protected static final int DIGITS_ERROR = 6;
    /**
     * Metres per error step: a stored error of 12 reads back as 120 m, and the 6-bit field caps
     * the range at 63 * 10 = 630 m.
     */
    protected static final int UNIT_ERROR = 10;

    /**
     * Wire codes for the source field; code 0 and the unassigned codes 4 to 7 all decode as
     * SourceType.UNKNOWN in getSourceType.
     */
    interface Source {
        int UNKNOWN = 0;
        int GPS = 1;
        int BASESTATION = 2;
        int GEOLOCATION = 3;
    }

    /**
     * Builds an outgoing response with a 0 m error range and fail 0; setSourceType throws for
     * SourceType.UNKNOWN, so a known source is required here.
     */
    public ResReportLocation(int version, int index, SourceType type,
            boolean previous,
            GuardianType guardianType,
            Locale localeType) {
        setVersion(version);
        setIdx(index);
        setOpCode(OPCODE);

        setErrorRange(0L);
        setSourceType(type);
        setPrevious(previous);
        setFail(0L);

        setAuthorityType(guardianType);
        setLocaleType(localeType);
    }

    /**
     * Decodes a received command; only its header is checked, see parse.
     */
    public ResReportLocation(Context context, String content) {
        parse(context, content);
    }

    /**
     * Scales the stored step count back to metres, so the reported range always has 10 m
     * precision.
     */
    public long getErrorRange() {
        return getError() * UNIT_ERROR;
    }

    private long getError() {
        return (mInstruction & MASK_ERROR) >> SHIFT_ERROR;
    }

    public SourceType getSourceType() {
        switch ((int) getSource()) {
            case Source.GPS:
                return SourceType.GPS;
            case Source.BASESTATION:
                return SourceType.BASESTATION;
            case Source.GEOLOCATION:
                return SourceType.GEOLOCATION;
            default:
                return SourceType.UNKNOWN;
        }
    }

    private long getSource() {
        return (mInstruction & MASK_SOURCE) >> SHIFT_SOURCE;
    }

    /**
     * True only when the single old bit is set.
     */
    public boolean isPrevious() {
        return getOld() == 1;
    }

    private long getOld() {
        return (mInstruction & MASK_OLD) >> SHIFT_OLD;
    }

    /**
     * Divides by UNIT_ERROR with integer truncation, so 125 m is stored as 12 and reads back as
     * 120 m, while 640 m or more gives 64 steps and setError throws.
     */
    public void setErrorRange(long range) {
        setError(range / UNIT_ERROR);
    }

    private void setError(long error) {

        // Six bits hold 0 to 63, so 64 and above are rejected before they could spill into the
        // bits above the field.
        if (error >= (1L << DIGITS_ERROR))
            throw new IllegalArgumentException("ERROR = " + error);

        // The field is cleared first so a second call replaces the previous value instead of
        // OR-ing into it.
        mInstruction = (mInstruction & ~MASK_ERROR) | (error << SHIFT_ERROR);
    }

    public void setSourceType(SourceType type) {

        int source = Source.UNKNOWN;

        switch (type) {
            case GPS:
                source = Source.GPS;
                break;
            case BASESTATION:
                source = Source.BASESTATION;
                break;
            case GEOLOCATION:
                source = Source.GEOLOCATION;
                break;
        }

        // Any type other than the three mapped ones, including UNKNOWN, is refused, so this setter
        // never writes source code 0.
        if (source == Source.UNKNOWN)
            throw new IllegalArgumentException("SourceType = " + type.name());

        setSource(source);
    }

    private void setSource(long source) {

        // Relies on setSourceType passing only codes 1 to 3, which fit the 3-bit field.
        mInstruction = (mInstruction & ~MASK_SOURCE) | (source << SHIFT_SOURCE);
    }

    public void setPrevious(boolean previous) {

        setOld(previous ? (long) 1 : (long) 0);
    }

    private void setOld(long old) {

        if (old >= (1L << DIGITS_OLD))
            throw new IllegalArgumentException("OLD = " + old);

        mInstruction = (mInstruction & ~MASK_OLD) | (old << SHIFT_OLD);
    }

    @Override
    public String toString() {
        // Each field is shown as zero-padded binary followed by its decoded value in parentheses,
        // e.g. error 12 prints as 001100 (120m).
        String errorStr = String.format("%" + DIGITS_ERROR + "s", Long.toBinaryString(getError()))
                .replace(' ', '0');
        String errorRangeStr = " (" + getErrorRange() + "m)";
        String sourceStr = String.format("%" + DIGITS_SOURCE + "s", Long.toBinaryString(getSource()))
                .replace(' ', '0');
        String sourceTypeStr = " (" + getSourceType() + ")";
        String oldStr = String.format("%" + DIGITS_OLD + "s", Long.toBinaryString(getOld()))
                .replace(' ', '0');
        String previousStr = " (" + isPrevious() + ")";

        return toStringInfo(TAG, "ERROR RANGE = " + errorStr + errorRangeStr + "\n"
                + "SOURCE TYPE = " + sourceStr + sourceTypeStr + "\n"
                + "PREVIOUS = " + oldStr + previousStr, null);
    }

    /**
     * Succeeds whenever parseHeader returns a header for OPCODE; no other part of the command is
     * decoded here.
     */
    public boolean parse(Context context, String command) {
        Header header = parseHeader(context, command, OPCODE);
        if (header == null)
            return false;

        return true;
    }

    /**
     * The outgoing text uses the empty tag and group resources, the res_report_location
     * description and a fixed maps query string as content.
     */
    public String pack(Context context, String number) {
        String content = "https://maps.google.com/maps?f=q&geocode=&q=37.123456,127.123456";
        return packContents(context, number,
                R.string.tag_epmty,
                R.string.group_empty,
                R.string.res_report_location,
                content);
    }

    /**
     * Returns the zone recomputed for the band's most recent location row, writing it back into
     * that row. It returns "" when the band is unknown, there is no row, or the row's success flag
     * is not 1.
     */
    private String getPreviousZoneID(Context context, String number) {
        String zoneID = "";

        String id = DatabaseHelper.getBandId(context, number);
        if (id == null)
            return "";

        // Rows are filtered by band_id, and moveToLast then picks the last row in the provider's
        // default order.
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, "locations");

        final String where = "band_id" + " = ?";
        final String[] selectionArgs = new String[] {
                id
        };
        Cursor cursor = context.getContentResolver().query(uri, null,
                where,
                selectionArgs,
                null);

        if (cursor.moveToLast()) {
            int locationId = cursor.getInt(cursor.getColumnIndex("_id"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            cursor.getString(cursor.getColumnIndex("zone"));
            int success = cursor.getInt(cursor.getColumnIndex("success"));
            String range = cursor.getString(cursor.getColumnIndex("range"));

            // The stored range is parsed as a long, so a non-numeric range value throws
            // NumberFormatException.
            String zone = LocationInfo.getNearestZone(context, number, latitude, longitude, Long
                    .parseLong(range));
            // Only rows marked successful get their zone column rewritten and their zone returned.
            if (success == 1) {
                ContentValues values = new ContentValues();
                values.put("zone", zone);

                int updateCount = context.getContentResolver().update(uri, values,
                        "_id" + " = ?",
                        new String[] {
                                String.valueOf(locationId)
                        });

                CLog.d("BandContract.Bands.NUMBER=" + number + " BandContract.LocationsColumns.ZONE=" + zone
                        + " updated item count=" + updateCount);
                zoneID = zone;
            }
        }
        cursor.close();
        return zoneID;
    }

    /**
     * Posts one auto-cancelling notification for a stored location and returns true only when it
     * was handed to the NotificationManager.
     */
    boolean noticeLocationAlert(Context context, String number, LocationInfo locationInfo) {
        /* send notification */
        boolean result = false;
        Notification.Builder builder = new Notification.Builder(context);
        // mMeasureTime must be a numeric string; it becomes the notification timestamp.
        long receivedTime = Long.parseLong(locationInfo.mMeasureTime);
        if (builder != null) {
            String id = DatabaseHelper.getBandId(context, number);
            String name = DatabaseHelper.getBandName(context, number);
            String zoneName = DatabaseHelper.getZoneName(context, number, locationInfo.mZone);
            String message;

            // Text priority: a named zone wins, then the no-address text when the address is
            // empty, otherwise the address with its range.
            if (!TextUtils.isEmpty(zoneName))
                message = context.getString(R.string.notice_location_text, name, zoneName);
            else if (TextUtils.isEmpty(locationInfo.mAddress))
                message = context.getString(R.string.notice_location_no_address_text, name);
            else
                message = context.getString(
                        R.string.notice_location_text_detail, name,
                        locationInfo.mAddress,
                        locationInfo.mRange);

            Intent intent = new Intent();
            intent.setAction("com.lge.band.action.VIEW_BAND");
            if (id != null)
                intent.putExtra("bandId", Long.parseLong(id));
            // The band id is the request code, so each band gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the bandId extra of an existing one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    Integer.parseInt(id),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.indicator_notify_kids_safety_care);
            builder.setTicker(context.getString(R.string.notice_location_ticker));
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            builder.setWhen(receivedTime);
            builder.setContentIntent(pendingIntent);
            // Default sound, vibration and lights are used only when the message-filter feature is
            // supported; otherwise no defaults apply.
            builder.setDefaults(FeatureConfig.isSupportMsgFilter(context) ? Notification.DEFAULT_ALL : 0);

            Notification notification = builder.build();
            if (notification != null) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    // The fixed tag and id 0 mean each new alert replaces the previous one,
                    // whichever band it belongs to.
                    notificationManager.notify(TAG, 0, notification);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The Handler comes from the no-argument constructor, so it runs on the looper of the thread
     * calling getHandler, which must have one. It expects msg.what to be a LocationInfo.Result
     * code and the data bundle to carry locationInfo, number, date and index.
     */
    private Handler getHandler(final Context context, final String contents, final Boolean notice) {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                if (b == null) {
                    Log.e(TAG, "locationInfo bundle is null!!");
                    return;
                }
                LocationInfo locationInfo = (LocationInfo) b.getSerializable("locationInfo");
                String number = b.getString("number");
                long sent = b.getLong("date");
                long idx = b.getLong("index");
                String id = DatabaseHelper.getBandId(context, number);
                CLog.d("msg.what=" + msg.what + " contents=" + contents +
                        " locationInfo=" + locationInfo);

                // Messages for a number with no band id are dropped before anything is stored or
                // logged.
                if (id == null)
                    return;

                // The notification is posted only after the location row was inserted and only
                // when the caller asked for a notice.
                if (locationInfo != null
                        && DatabaseHelper.insertLocation(context,
                                locationInfo.mNumber,
                                locationInfo.mLatitude,
                                locationInfo.mLongitude,
                                locationInfo.mMeasureTime,
                                locationInfo.mAddress,
                                locationInfo.mZone,
                                locationInfo.mCurrent,
                                locationInfo.mType,
                                locationInfo.mRange)
                        && notice)
                    noticeLocationAlert(context, locationInfo.mNumber, locationInfo);

                // requesting stays false in every request log row written below.
                boolean requesting = false;
                String time = String.valueOf(sent);
                String idx_msg = String.valueOf(idx);
                String address = "";
                String request;
                int error_code;
                // Mapping: SUCCESS gives request "1", code 0, with the address. CONNECT_FAIL is a
                // network failure (code 2). QUERY_FAIL and INVALID_PREVIOUS are code 1 with
                // different broadcasts. Anything else broadcasts a query failure and logs code 3.
                switch (msg.what) {
                    case LocationInfo.Result.SUCCESS:
                        request = "1";
                        error_code = 0;
                        if (locationInfo != null)
                            address = locationInfo.mAddress;
                        else
                            address = "";
                        break;
                    case LocationInfo.Result.CONNECT_FAIL:
                        {
                            Intent intent = new Intent("com.lge.band.action.REQUEST_LOCATION_NETWORK_FAIL");
                            intent.putExtra("bandId", Long.parseLong(id));
                            context.sendBroadcast(intent);
                        }
                        request = "0";
                        error_code = 2;
                        break;
                    case LocationInfo.Result.QUERY_FAIL:
                        {
                            Intent intent = new Intent("com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL");
                            intent.putExtra("bandId", Long.parseLong(id));
                            context.sendBroadcast(intent);
                        }
                        request = "0";
                        error_code = 1;
                        break;
                    case LocationInfo.Result.INVALID_PREVIOUS:
                        {
                            Intent intent = new Intent("com.lge.band.action.REQUEST_LOCATION_FAIL");
                            intent.putExtra("bandId", Long.parseLong(id));
                            context.sendBroadcast(intent);
                        }
                        request = "0";
                        error_code = 1;
                        break;
                    default:
                        {
                            Intent intent = new Intent("com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL");
                            intent.putExtra("bandId", Long.parseLong(id));
                            context.sendBroadcast(intent);
                        }
                        request = "0";
                        error_code = 3;
                        break;
                }
                // Every result for a known band ends in one log row holding the sent time, the
                // instruction index, and the address only on success.
                DatabaseHelper.insertLocationRequestLog(context, number, request, requesting, time,
                        error_code, idx_msg, address);
            }
        };
    }

    public void onReceived(Context context, String number, long sent, String command) {
    }

    public void onSend(Context context, String number, boolean success) {
    }

    public void onWaiting(Context context, String number, boolean sendFail, long wait) {
    }

    /**
     * content is the received text and object a Boolean deciding whether to notify. When success
     * is true, LocationInfo.create receives "0" for a previous fix or "1" for a current one, plus
     * the decoded source, error range and index.
     */
    public void onUpdate(Context context, String number, boolean success, long sent, String content, Object object) {

        String id = DatabaseHelper.getBandId(context, number);
        if (id != null) {
            // Called for its side effect of refreshing the zone of the last stored location; the
            // returned zone is only logged.
            String previousId = getPreviousZoneID(context, number);

            CLog.d("NUMBER=" + number + " Previous ZONE ID=" + previousId);
        }
        // object tells whether to show the location notification
        if (success)
            LocationInfo.create(context, getHandler(context, content, (Boolean) object), number,
                    isPrevious() ? "0" : "1", getSourceType(), getErrorRange(), content, sent, getIdx());

        // The status reset runs whether or not the exchange succeeded: request state back to
        // NORMAL, request seconds to 0 and the updated flag set.
        if (id != null) {
            StatusMachine.getInstance(context).getBandStatus(Long.parseLong(id))
                    .setRequestLocation(BandStatus.STATUS.NORMAL);
            StatusMachine.getInstance(context).getBandStatus(Long.parseLong(id))
                    .setLocationRequestSec(0);
            StatusMachine.getInstance(context).getBandStatus(Long.parseLong(id))
                    .setIsLocationUpdated(true);
        }
    }
}
