/*
 * Builds the process-wide data the rest of the app reads. It creates a StringBundle over a fixed
 * set of string resource ids, copies the protocol update number from the manifest meta-data into
 * the static sProtocolInfo, and parses a list of Carrier entries from carriers.xml. All three are
 * filled in onCreate, so getStringBundle, getCarrierInfo and sProtocolInfo give real values only
 * after the application object has been created. The two-argument getCarrierInfo searches the
 * parsed list by country and network code.
 */
package com.lge.band;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lge.band.protocol.localize.Carrier;
import com.lge.band.string.StringBundle;
import com.lge.band.utils.RegisterStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BandApplication extends Application {
    public static final String TAG = "BandApplication";
    /**
     * Holds the result of Carrier.parseXML and stays null until initializeCarrierInfo runs in
     * onCreate; the lookup method iterates it directly.
     */
    private ArrayList<Carrier> mCarrierInfo = null;
    /**
     * Static, so code without a reference to the application can read it; -1 means the meta-data
     * has not been read, and it keeps that value when the package lookup throws.
     */
    public static int sProtocolInfo = -1;

    /**
     * Created once in onCreate by createStringBundle and returned as-is by getStringBundle.
     */
    private StringBundle mStringBundle;

    /**
     * Reads the integer meta-data entry com.lge.band.protocol.LAST_UPDATE of this package;
     * GET_META_DATA is needed or metaData is not filled. Bundle.getInt returns 0 for an absent
     * key, so a manifest without the entry yields 0, not -1.
     */
    private void initializeProtocolInfo() {
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null) {
                sProtocolInfo = app.metaData
                        .getInt("com.lge.band.protocol.LAST_UPDATE");
                Log.i(TAG, "Protocol last update : " + sProtocolInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed, and sProtocolInfo keeps its earlier value.
            e.printStackTrace();
        }
    }

    private boolean createStringBundle() {
        boolean ret = false;

        // Ids are grouped as headers, group titles, request and response strings and indications;
        // their order has no effect because they become a set below.
        Integer[] stringResIds = {
                // group header title
                R.string.tag_group,
                R.string.tag_epmty,

                // group title
                R.string.group_register,
                R.string.group_location,
                R.string.group_setting,
                R.string.group_notice,
                R.string.group_empty,

                // request/response protocol
                R.string.req_check_version,
                R.string.res_check_version,

                R.string.req_register_primary_delete,
                R.string.req_register_primary_initial,
                R.string.req_register_primary_initial2,
                R.string.req_register_primary_replace,
                R.string.req_register_primary_replace2,
                R.string.res_register_primary,
                R.string.res_register_secondary,
                R.string.res_register_full,
                R.string.res_register_incorrect_code,
                R.string.res_register_incorrect_num,
                R.string.res_register_code_changed,
                R.string.res_register_delete_complete,

                R.string.req_register_guest_delete,
                R.string.req_register_guest_add,
                R.string.req_register_guest_add2,
                R.string.res_register_guest,
                R.string.res_register_guest_incomplete,
                R.string.res_register_guest_duplicate_primary,
                R.string.res_register_guest_duplicate_secondary,

                R.string.req_report_location,
                R.string.res_report_location,

                R.string.req_set_oclock,
                R.string.req_set_oclock_ver3,
                R.string.res_set_oclock,
                R.string.res_set_oclock_incomplete,

                R.string.req_set_ringtone_on,
                R.string.req_set_ringtone_off,
                R.string.res_set_ringtone,
                R.string.res_set_ringtone_incomplete,

                R.string.req_set_dial_on,
                R.string.req_set_dial_off,
                R.string.res_set_dial,
                R.string.res_set_dial_incomplete,

                R.string.ind_report_battery,

                R.string.req_set_password,
                R.string.req_set_password_simple,
                R.string.res_set_password,
                R.string.res_set_password_incomplete,
                R.string.res_set_password_changed,

                R.string.req_ask_feature,
                R.string.res_ask_feature,

                // indication
                R.string.ind_query_register,
                R.string.ind_query_guest,
                R.string.ind_query_oclock,
                R.string.ind_query_oclock_ver3,
                R.string.ind_query_answer,
                R.string.ind_query_incomplete,

                R.string.ind_trigger_modification_relegation,
                R.string.ind_trigger_modification_boot,
                R.string.ind_trigger_modification_reset,
                R.string.ind_trigger_modification_off,
                R.string.ind_trigger_modification_overheat,
                R.string.ind_trigger_modification_secondary,
                R.string.ind_trigger_modification_promotion,
                R.string.ind_trigger_modification_battery,
                R.string.ind_trigger_modification_answer,
                R.string.ind_trigger_modification_device_reset,

                R.string.req_set_soundeffect_on,
                R.string.req_set_soundeffect_off,
                R.string.res_set_soundeffect,
                R.string.res_set_soundeffect_incomplete,

                R.string.req_set_volume_indoor,
                R.string.req_set_volume_outdoor,
                R.string.res_set_volume,
                R.string.res_set_volume_incomplete,

                R.string.req_report_battery,
                R.string.res_report_battery_full,
                R.string.res_report_battery_proper,
                R.string.res_report_battery_low,
                R.string.res_report_battery_incomplete,

                R.string.req_power_off,
                R.string.res_power_off,
                R.string.res_power_off_incomplete,

                R.string.req_set_answer_on,
                R.string.req_set_answer_off,
                R.string.res_set_answer,
                R.string.res_set_answer_incomplete,

                R.string.req_set_sound_locale,
                R.string.res_set_sound_locale,
                R.string.res_set_sound_locale_incomplete,

                R.string.req_reset_device,
                R.string.res_reset_device,
                R.string.res_reset_device_incomplete,
                R.string.res_reset_device_code_fail,
                R.string.res_reset_device_code_changed,

                R.string.req_set_time_zone,
                R.string.res_set_time_zone,
                R.string.res_set_time_zone_incomplete,
        };

        // The set drops any id listed twice and discards order, so a new entry can go anywhere in
        // the array.
        Set<Integer> resIds = new HashSet<Integer>(Arrays.asList(stringResIds));
        // The application itself is the context, so the bundle lives as long as the process rather
        // than any activity.
        mStringBundle = new StringBundle(this, resIds);

        return ret;
    }

    /**
     * Access point for get StringBundle instance.
     */
    public final StringBundle getStringBundle() {
        return mStringBundle;
    }

    private void initializeCarrierInfo() {
        // Each call replaces the list with a fresh parse; onCreate calls it once.
        mCarrierInfo = Carrier.parseXML(this, "carriers.xml");
    }

    public final ArrayList<Carrier> getCarrierInfo() {
        return mCarrierInfo;
    }

    /**
     * Linear scan that returns the first carrier whose MCC and MNC both equal the arguments, or
     * null when none match. With entries A(1, 2) then B(1, 2), getCarrierInfo(1, 2) returns A and
     * getCarrierInfo(1, 3) returns null.
     */
    public final Carrier getCarrierInfo(Integer mcc, Integer mnc) {
        Carrier ret = null;

        for (Carrier carrier : mCarrierInfo) {
            if (carrier.getMCC().equals(mcc) && carrier.getMNC().equals(mnc)) {
                ret = carrier;
                break;
            }
        }

        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The strings are bundled first, then RegisterStatus.getInstance() is called, then the
        // meta-data and carriers are loaded. All of this runs on the main thread before any
        // activity is created.
        createStringBundle();
        RegisterStatus.getInstance();
        initializeProtocolInfo();
        initializeCarrierInfo();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
