/*
 * Collects stateless static helpers used across the app. It covers date formatting for lists,
 * built on the start-of-day times from getDayValue, plus file, toast and dialog helpers and a
 * roaming check. It also covers great-circle distance and a radius-to-zoom mapping for maps,
 * place-name lookup through the content resolver, and geocoder address formatting with a separate
 * Korean field order. Band carrier checks by MCC and MNC and the reset notification, built from
 * the keys in BandIntentUtils, complete it.
 */
package com.lge.band.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lge.band.R;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.provider.info.BandContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class BandUtils {

    public static final int KOREA_MCC = 450;
    public static final int SKT_MNC = 5;
    public static final int LGU_MNC = 6;
    public static final int TAIWAN_MCC = 466;
    public static final int INPUT_DIALOG_MARGIN = 16;
    public static final int FIFTEEN_MINUTES = 15;
    public static final int THIRTY_MINUTES = 30;
    public static final int SIXTY_MINUTES = 60;

    /**
     * Prefix that addresses a file inside the app's assets folder when put before its relative
     * name.
     */
    public static final String ASSET_FILE_PATH = "file:///android_asset/";

    /**
     * Selects a day relative to today for getDayValue: TODAY is 0, YESTERDAY -1, TWO_DAYS -2,
     * THREE_DAYS -3 and FURTURE_ONE_DAY +1.
     */
    public enum AGO {
        TODAY, YESTERDAY, TWO_DAYS, THREE_DAYS, FURTURE_ONE_DAY
    };

    public static CharSequence getMainViewDateFormat(Context context, long date) {
        int flags = 0;
        flags |= DateUtils.FORMAT_SHOW_TIME;
        // Follows the user's 12- or 24-hour setting; the output has time only, never a date.
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        } else {
            flags |= DateUtils.FORMAT_12HOUR;
        }

        return DateUtils.formatDateTime(context, date, flags);
    }

    public static String getViewDateFormat(Context context, long date) {

        // Get today time
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int presentDay = cal.get(Calendar.DAY_OF_MONTH);
        int presentMonth = cal.get(Calendar.MONTH); // range 0-11
        int presentYear = cal.get(Calendar.YEAR);

        // Get time
        cal.setTimeInMillis(date);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH); // range 0-11
        int year = cal.get(Calendar.YEAR);

        int todayFormatFlag = 0;
        todayFormatFlag |= DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(context)) {
            todayFormatFlag |= DateUtils.FORMAT_24HOUR;
        } else {
            todayFormatFlag |= DateUtils.FORMAT_12HOUR;
        }

        int flags = todayFormatFlag;
        flags |= DateUtils.FORMAT_SHOW_DATE;

        // Compares calendar fields, not elapsed time. Today's day, month and year show only the
        // time. A day of month one less in the same month and year gets the yesterday label plus
        // time. Anything else, earlier or later, gets date and time. With today the 10th, the 9th
        // at 08:00 gives the yesterday label and 08:00.
        if (presentYear == year && presentMonth == month && presentDay == day) {
            // Today
            return DateUtils.formatDateTime(context, date, todayFormatFlag);
        } else if (presentYear == year && presentMonth == month
                && presentDay == day + 1) {
            // Yesterday
            return new StringBuilder(context.getString(R.string.tracking_yesterday)).append(" ")
                    .append(DateUtils.formatDateTime(context, date, todayFormatFlag)).toString();
        } else {
            return DateUtils.formatDateTime(context, date, flags);
        }
    }

    public static CharSequence getTrackingViewDateFormat(Context context, long date) {
        int flags = 0;

        // Anything at or after the start of today, future times included, shows time only; earlier
        // times add the date.
        if (date >= getDayValue(AGO.TODAY)) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }

        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        } else {
            flags |= DateUtils.FORMAT_12HOUR;
        }

        return DateUtils.formatDateTime(context, date, flags);
    }

    public static CharSequence getWeekDay(Context context, long date) {
        int flags = 0;
        // Produces only the weekday name for the date, in the device locale.
        flags |= DateUtils.FORMAT_SHOW_WEEKDAY;

        return DateUtils.formatDateTime(context, date, flags);
    }

    /**
     * Reads the current date, then sets hour 0 and minute 0 on a day offset chosen by ago. The
     * lenient Calendar rolls offsets over months and years, so on the 1st, YESTERDAY becomes the
     * last day of the previous month. A null ago matches no branch and returns the current time.
     */
    public static long getDayValue(AGO ago) {

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int yr = cal.get(Calendar.YEAR);

        if (ago == AGO.TODAY) {
            cal.set(yr, month, day, 0, 0);
        } else if (ago == AGO.YESTERDAY) {
            cal.set(yr, month, day - 1, 0, 0);
        } else if (ago == AGO.TWO_DAYS) {
            cal.set(yr, month, day - 2, 0, 0);
        } else if (ago == AGO.THREE_DAYS) {
            cal.set(yr, month, day - 3, 0, 0);
        } else if (ago == AGO.FURTURE_ONE_DAY) {
            cal.set(yr, month, day + 1, 0, 0);
        }

        return cal.getTimeInMillis();
    }

    public static boolean deleteFile(String filepath) {
        boolean isSuccess = false;
        // A null or empty path returns false without touching the file system; otherwise the
        // result is File.delete's own.
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            isSuccess = file.delete();
        }

        return isSuccess;
    }

    public static boolean makeImageDirectory(String filepath) {
        boolean isSuccess = true;
        File file = new File(filepath);

        // mkdir creates only the last path element, so the parent directory must already exist;
        // the method returns true whatever mkdir does.
        if (!file.exists()) {
            file.mkdir();
        }

        return isSuccess;
    }
    
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getResources().getString(resId), duration);
    }
    
    public static void showToast(Context context, String toastMessage, int duration) {
        View mainLayout = LayoutInflater.from(context).inflate(
                R.layout.toast_layout, null);
        TextView textView = (TextView) mainLayout.findViewById(R.id.text);
        textView.setText(toastMessage);

        Toast toast = new Toast(context);
        // Placed at the bottom, raised by 32 dip converted through PixelUtil.dipToPixel so the
        // offset stays alike across screen densities.
        toast.setGravity(Gravity.BOTTOM, 0,
                PixelUtil.dipToPixel(context, 32.0f));
        toast.setDuration(duration);
        toast.setView(mainLayout);
        toast.show();
    }

    public static void showNumberInputErrorDialog(Context context) {
        // The OK button has no listener, so tapping it just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.input_error)
                .setMessage(R.string.registration_incomplete_num_error)
                .setNegativeButton(R.string.ok, null).create().show();
    }

    public static boolean isRoaming(Context context) {
        boolean roaming = false;
        boolean rst = false;
        // Without SystemConfig.isKoreaSim the result is false and the network is never consulted;
        // with it, missing mobile network info also gives false.
        if (SystemConfig.isKoreaSim(context)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                rst = networkInfo.isRoaming();
            }
            roaming = rst;
        }
        return roaming;
    }

    /**
     * Mean earth radius in meters, used to turn the central angle into a distance.
     */
    public static final double RADIUS_OF_EARTH_METERS = 6371009;

    // Haversine great-circle distance in meters
    public static double getDistance(LatLng StartP, LatLng EndP) {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians((lat2 - lat1));
        double dLon = Math.toRadians((lon2 - lon1));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2));
        // c is the central angle in radians. Points one degree of latitude apart give c of about
        // 0.017453 and a distance of about 111,195 meters.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return RADIUS_OF_EARTH_METERS * c;
    }

    /*
     * 0 ~ 200: scale 15
     * 200 ~ 1500: scale 13
     * 1500 ~ 2000: scale 12
     * otherwise: scale 17
     */
    public static final double MIN_RADIUS = 0;
    public static final double MEDIUM_RADIUS1 = 200;
    public static final double MEDIUM_RADIUS2 = 1500;
    public static final double MAX_RADIUS = 2000;
    public static final float DEFAULT_ZOOM = 12f;

    public static float getDefaultZoomLevel(int radius) {
        // Ranges share their end points and are tested in order, so the first match wins: 200
        // gives 15 and 1500 gives 13. Negative radii and radii above 2000 fall through to 17, not
        // DEFAULT_ZOOM.
        if (MIN_RADIUS <= radius && radius <= MEDIUM_RADIUS1) {
            return 15f;
        } else if (MEDIUM_RADIUS1 <= radius && radius <= MEDIUM_RADIUS2) {
            return 13f;
        } else if (MEDIUM_RADIUS2 <= radius && radius <= MAX_RADIUS) {
            return 12f;
        } else {
            return 17f;
        }
    }

    public static String getPlaceName(Context context, long locationId) {
        Cursor cursor = null;
        String location = "";
        // Looks up one row of BandContract.Data by its _id and reads data1, the second projected
        // column; with no match or a null cursor the result is the empty string.
        cursor = context.getContentResolver().query(
                BandContract.Data.CONTENT_URI,
                new String[] {
                        "_id",
                        "data1"
                },
                "_id=?", new String[] {
                    Long.toString(locationId)
                },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                location = cursor.getString(1);
            }
            cursor.close();
        }
        return location;
    }

    public static String getAddressFromGeocoder(Locale locale, Address address) {
        StringBuilder addressBuilder = new StringBuilder();

        // Any language other than Korean joins the geocoder's address lines; Korean instead builds
        // the address from the separate area fields and ignores the lines.
        if (!locale.getLanguage().equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
            // The index runs to getMaxAddressLineIndex inclusive, which is -1 when there are no
            // lines, so the loop is skipped. Empty lines are dropped, and each kept line gets a
            // trailing comma and space, trimmed below.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressBuilder.append(TextUtils.isEmpty(address.getAddressLine(i)) ? ""
                        : address.getAddressLine(i) + ", ");
            }

            if (addressBuilder.toString().endsWith(", ")) {
                addressBuilder.delete(addressBuilder.length() - 2, addressBuilder.length());
            }

            boolean isCountryChanged = false;
            HashMap<String, ArrayList<String>> mapCountry = new HashMap<String, ArrayList<String>>();
            mapCountry.put("GB", new ArrayList<String>(Arrays.asList("UK", "United Kingdom")));
            mapCountry.put("US", new ArrayList<String>(Arrays.asList("USA", "United States")));

            String country = address.getCountryName();
            // Requires the comma before the country, so an address that is only the country name
            // keeps it.
            if (!TextUtils.isEmpty(country) && addressBuilder.toString().endsWith(", " + country)) {
                addressBuilder.delete(addressBuilder.length() - country.length() - 2,
                        addressBuilder.length());
                isCountryChanged = true;
            }

            String countryCode = address.getCountryCode();
            if (!isCountryChanged && !TextUtils.isEmpty(countryCode)) {
                ArrayList<String> arrayCountry = mapCountry.get(countryCode);
                if (arrayCountry != null) {
                    for (String country2 : arrayCountry) {
                        if (!TextUtils.isEmpty(country2)
                                && addressBuilder.toString().endsWith(", " + country2)) {
                            addressBuilder.delete(addressBuilder.length() - country2.length() - 2,
                                    addressBuilder.length());
                            break;
                        }
                    }
                }
            }
        } else {
            getKoreanStyleAddress(address, addressBuilder);
        }

        return addressBuilder.toString();
    }

    private static void getKoreanStyleAddress(Address address, StringBuilder addressBuilder) {
        // Appends area fields from broadest to narrowest, each non-empty one followed by a space;
        // the result ends with a space whenever any field was present.
        addressBuilder.append(TextUtils.isEmpty(address.getAdminArea()) ? ""
                : address.getAdminArea() + " ");
        addressBuilder
                .append(TextUtils.isEmpty(address.getSubAdminArea()) ? ""
                        : address.getSubAdminArea() + " ");
        addressBuilder.append(TextUtils.isEmpty(address.getLocality()) ? ""
                : address.getLocality() + " ");
        addressBuilder
                .append(TextUtils.isEmpty(address.getSubLocality()) ? "" : address.getSubLocality()
                        + " ");
        addressBuilder.append(TextUtils.isEmpty(address.getThoroughfare()) ? ""
                : address.getThoroughfare() + " ");
        addressBuilder.append(TextUtils.isEmpty(address.getSubThoroughfare()) ? ""
                : address.getSubThoroughfare() + " ");

    }

    public static boolean isLGUBand(int bandMcc, int bandMnc) {
        if (bandMcc == KOREA_MCC && bandMnc == LGU_MNC)
            return true;
        else
            return false;
    }

    public static boolean isKoreaBand(int bandMcc, int bandMnc) {
        // Accepts every MNC under KOREA_MCC except 0 and 1, so SKT_MNC and LGU_MNC both pass.
        if (bandMcc == KOREA_MCC && bandMnc != 0 && bandMnc != 1)
            return true;
        else
            return false;
    }

    public static void showResetNotification(Context context, String bandId, String bandName,
            long time, boolean isInd) {
        Notification.Builder nb = new Notification.Builder(context);
        if (nb != null) {
            String notiText = context.getString(R.string.reset_noti_text, bandName);

            Intent intent = new Intent();
            intent.setAction(BandIntentUtils.ACTION_VIEW_BAND);
            PendingIntent pending = null;
            // Without a band id nothing is posted. The id must be a decimal string, since it is
            // parsed as a long for the extra and as an int for the request code and notification
            // id.
            if (bandId != null) {
                intent.putExtra(BandIntentUtils.BAND_ID, Long.parseLong(bandId));
                intent.putExtra(BandIntentUtils.EXTRA_BAND_NAME, bandName);
                intent.putExtra(BandIntentUtils.FROM_RESET, true);
                intent.putExtra(BandIntentUtils.IS_RESET_IND, isInd);
                // Using the band id as request code gives each band its own pending intent, and
                // FLAG_UPDATE_CURRENT replaces that intent's extras when the same band is reset
                // again.
                pending = PendingIntent.getActivity(context, Integer.parseInt(bandId), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                return;
            }
            nb.setSmallIcon(R.drawable.indicator_notify_kids_safety_care);
            nb.setContentTitle(context.getString(R.string.app_name));
            nb.setContentText(notiText);
            nb.setWhen(time);
            nb.setContentIntent(pending);
            // Sound, vibration and light defaults apply only when FeatureConfig.isSupportMsgFilter
            // is true; otherwise none are used.
            nb.setDefaults(FeatureConfig.isSupportMsgFilter(context) ? Notification.DEFAULT_ALL : 0);

            Notification noti = nb.build();

            if (noti != null) {
                // FLAG_NO_CLEAR keeps it through a clear-all, while FLAG_AUTO_CANCEL removes it
                // when the user taps it.
                noti.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Tag Reset plus the band id makes a later reset for the same band replace the
                // earlier notification instead of adding another.
                if (nm != null)
                    nm.notify("Reset", Integer.parseInt(bandId), noti);
            }
        }
    }
}
