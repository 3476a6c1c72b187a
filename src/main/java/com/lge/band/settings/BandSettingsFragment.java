/*
 * Shows and edits the settings of one band device: a header with its photo, name, number and
 * priority, then a list of setting rows. A CursorLoader reads the band's "setting" and "o_clock"
 * rows, and onLoadFinished copies them into fields. setSummary, setPreferenceChecked and
 * setBandData then push those fields into the views. A click sends a Command request, marks that
 * setting WAIT in the shared StatusMachine and disables its row. Broadcasts registered in onAttach
 * later call setPreferenceChecked, which enables the row again once the status is NORMAL. The band
 * rank and the carrier picked from MCC/MNC decide which rows are removed.
 */
package com.lge.band.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.band.BandApplication;
import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.emergency.EmergencyContactsActivity;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.localize.Carrier;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus.STATUS;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.settings.place.PlaceListActivity;
import com.lge.band.settings.request.LocationRequest;
import com.lge.band.settings.request.LocationRequestListActivity;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.StringUtils;
import com.lge.band.widget.CheckProgressPreference;
import com.lge.band.widget.ProgressPreference;
import com.lge.band.widget.SwitchSettingsPreference;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Works as its own change listener and loader callback. onPreferenceChange always returns false,
 * so clicks reach the band only through onPreferenceTreeClick and the switch listeners.
 */
public class BandSettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Identifies the band in the provider query, in StatusMachine lookups and in every launched
     * activity. -1 makes onCreate close the host.
     */
    private long mBandId;
    /**
     * Compared with GuardianType.PRIMARY.name(). Any other value hides the sound, clock, time zone
     * and power rows and shows the second-priority text.
     */
    private String mBandRank;
    /**
     * MCC and MNC are passed to CAadapter.get and getCarrierInfo to choose which carrier-specific
     * rows and behaviours apply.
     */
    private int mBandMcc;
    private int mBandMnc;
    
    private static final String TAG = "BandSettingsFragment";

    private static final String KEY_POWER_OFF_SETTINGS = "powerOffSettings";
    private static final String KEY_BATTERY_SETTINGS = "batterySettings";
    private static final String KEY_RINGTONE_OF_BAND = "ringtoneOfBand";
    private static final String KEY_CALL_FROM_BAND = "callFromBand";
    private static final String KEY_EMERGENCY_CONTACTS = "emergencyContacts";
    private static final String KEY_PLACE_SETTINGS = "placeSettings";
    private static final String KEY_LOCATION_NOTICE_SETTINGS = "locationRemindersSettings";
    private static final String KEY_VOLUME_SETTING = "volumeSetting";
    private static final String KEY_O_CLOCK_SETTING = "oClockSetting";
    private static final String KEY_EFFECT_SOUND = "effectSound";
    private static final String KEY_EFFECT_SOUND_GLOBAL = "effectSoundGlobal";
    private static final String KEY_AUTO_CONNECT_CALL = "autoConnectCall";
    private static final String KEY_SOUND_LOCALE = "soundLocale";
    private static final String KEY_TIME_ZONE = "timeZone";
                
    /**
     * Request code for OClockSettingActivity. onActivityResult matches it to put the o'clock
     * status into WAIT.
     */
    private static final int O_CLOCK_SETTING_REQUEST = 12000;
    private static final int EFFECT_SOUND_REQUEST = 13000;            
    
    private PreferenceScreen mPowerOffSetting;
    private ProgressPreference mBatterySetting;
    private CheckProgressPreference mRingtoneOfBand;
    private CheckProgressPreference mCallFromBand;
    private CheckProgressPreference mAutoConnectCall;
    private SwitchSettingsPreference mOClockSetting;
    private SwitchSettingsPreference mEffectSound;
    private CheckProgressPreference mEffectSoundGlobal;
    private ProgressPreference mVolumeSetting;
    private ProgressPreference mSoundLocaleSetting;
    private PreferenceScreen mLocationReminders;
    private ProgressPreference mTimeZoneSetting;
    
    private ListView mListView;
    
    private Context mContext;
    
    /**
     * Cached on/off values from the last loader result. They only change in onLoadFinished; click
     * handlers send their negation or value, but the flags stay as they are until the provider
     * reloads.
     */
    private boolean mIsRingtoneOfBandChecked = true;
    private boolean mIsCallFromBandChecked = true;
    private boolean mIsAutoConnectCallChecked = true;
    private boolean mIsOClockSettingChecked = true;
    private boolean mIsEffectSoundChecked = true;
    /**
     * String resource id produced by the carrier from the stored effect sound type.
     * sendSetEffectSound turns it back into an EffectSoundType.
     */
    private int mEffectSoundSummary;
    
    /**
     * Set from the volume column, where 1 gives true. Row 0 of the volume dialog stands for true
     * and row 1 for false.
     */
    private boolean mIsVolumeUp = true; //true :up, false : down
    private int mVolumeSettingSummary;
    /**
     * Stored locale text such as "en_US". clickSoundLocale reads characters 0-1 as language and
     * 3-4 as country.
     */
    private String mSoundLocaleSummary;
    
    private ProgressDialog mPowerOffProgress;
    
    private String mBandName;
    private String mBandNumber;
    private String mBandPhotoUri;
    
    private String mOClockSummary;
    
    /**
     * Schedule from the last "o_clock" row, filled by getOClockSummary and resent unchanged
     * whenever the o'clock switch is toggled.
     */
    private int mStartHour, mStartMin;
    private int mEndHour, mEndMin;
    private String mDaysOfWeek;
    
    private AlertDialog mSoundLocaleDialog;
    private AlertDialog mVolumeDialog;
    
    private static final int PHOTO_SELECTION_REQUEST = 11000;
            
    private ImageView mBandPhotoView;
    private TextView mBandNameView;
    private TextView mBandNumberView;
    private TextView mBandPriorityView;
    
    /**
     * Shared per-band status holder. Every request sets a status to WAIT here, and
     * setPreferenceChecked enables a row only while its status is NORMAL.
     */
    private StatusMachine mStatusMachine;
    
    private String mTimeZoneSummary;

    /**
     * No-argument constructor used when the framework re-creates the fragment. The band fields
     * then come only from the saved state in onCreate.
     */
    public BandSettingsFragment() {

    }

    public BandSettingsFragment(long bandId, String bandRank, int bandMcc, int bandMnc) {

        // Keeps this instance across configuration changes, so the band fields set here survive
        // without the saved-state bundle.
        setRetainInstance(true);
             
        mBandId = bandId;
        mBandRank = bandRank;
        mBandMcc = bandMcc;
        mBandMnc = bandMnc;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // Saved values win over constructor values. A missing id reads as -1 so the guard below
        // closes the host.
        if(savedInstanceState != null){
            mBandId = savedInstanceState.getLong("bandId", -1);
            mBandRank = savedInstanceState.getString("bandRank");
            mBandMcc = savedInstanceState.getInt("bandMcc", 0);
            mBandMnc = savedInstanceState.getInt("bandMnc", 0);
        }
        
        // A missing band id or rank closes the host activity. onCreate returns right after
        // finish() is requested.
        if(mBandId == -1 || TextUtils.isEmpty(mBandRank)) {
            getActivity().finish();
            Log.d(TAG, "mBandId : " + mBandId + " / " + "mBandRank : " 
                    + (TextUtils.isEmpty(mBandRank) ? "EMPTY" : mBandRank));
            return;
        }
                
        // The XML must be inflated before initPreference, since findPreference looks up rows by
        // the KEY_ constants.
        addPreferencesFromResource(R.xml.band_settings);
        
        initPreference();
        setSwitchPreferenceCheckedChangeListener();
                
        // mContext is already set because onAttach runs before onCreate.
        mStatusMachine = StatusMachine.getInstance(mContext);
    }

    @SuppressWarnings("deprecation")
    private void initPreference() {
        
        mPowerOffSetting = (PreferenceScreen)findPreference(KEY_POWER_OFF_SETTINGS);
        mBatterySetting = (ProgressPreference)findPreference(KEY_BATTERY_SETTINGS);
        mRingtoneOfBand = (CheckProgressPreference)findPreference(KEY_RINGTONE_OF_BAND);
        mCallFromBand = (CheckProgressPreference)findPreference(KEY_CALL_FROM_BAND);        
        mAutoConnectCall = (CheckProgressPreference)findPreference(KEY_AUTO_CONNECT_CALL);
        mOClockSetting = (SwitchSettingsPreference)findPreference(KEY_O_CLOCK_SETTING);
        mEffectSound = (SwitchSettingsPreference)findPreference(KEY_EFFECT_SOUND);
        mEffectSoundGlobal = (CheckProgressPreference)findPreference(KEY_EFFECT_SOUND_GLOBAL);
        mVolumeSetting = (ProgressPreference)findPreference(KEY_VOLUME_SETTING);
        mSoundLocaleSetting = (ProgressPreference)findPreference(KEY_SOUND_LOCALE);
        mLocationReminders = (PreferenceScreen)findPreference(KEY_LOCATION_NOTICE_SETTINGS);
        mTimeZoneSetting = (ProgressPreference)findPreference(KEY_TIME_ZONE);   
        
        // Only a primary guardian may change the band's power, sounds, clock and time zone. Here
        // seven rows are dropped for every other rank.
        if(!mBandRank.equals(GuardianType.PRIMARY.name())){
            getPreferenceScreen().removePreference(mPowerOffSetting);
            getPreferenceScreen().removePreference(mOClockSetting);
            getPreferenceScreen().removePreference(mEffectSound);
            getPreferenceScreen().removePreference(mEffectSoundGlobal);
            getPreferenceScreen().removePreference(mVolumeSetting);
            getPreferenceScreen().removePreference(mSoundLocaleSetting);
            getPreferenceScreen().removePreference(mTimeZoneSetting);
        }
        
        // Each capability check below removes one row. A row already removed by rank can be named
        // again.
        BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
        
        if(!carrier.isSupportAutoConnectCall()) {
            getPreferenceScreen().removePreference(mAutoConnectCall);
        }
       
        if(!carrier.isSupportSoundLocaleSetting()) {
            getPreferenceScreen().removePreference(mSoundLocaleSetting);
        }
        
        if(!carrier.isSupportEffectSoundsGlobal()) {
            getPreferenceScreen().removePreference(mEffectSoundGlobal);
        }
        
        if(!carrier.isSupportEffectSounds()) {
            getPreferenceScreen().removePreference(mEffectSound);
        }
        
        if(!carrier.isSupportOclock()) {
            getPreferenceScreen().removePreference(mOClockSetting);
        }
        
        if(!carrier.isSupprotTimeZone()) {
            getPreferenceScreen().removePreference(mTimeZoneSetting);
        }
 
    }
         
    /**
     * Attaches listeners to the switch part of the o'clock and effect sound rows. A switch change
     * takes this path instead of onPreferenceTreeClick.
     */
    private void setSwitchPreferenceCheckedChangeListener(){
        mOClockSetting.setCheckedChangeListner(new CompoundButton.OnCheckedChangeListener() {
             
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
                
                TimeZoneUtil timeZoneUtil = TimeZoneUtil.getInstance();
                String timeZoneId = timeZoneUtil.getTimeZoneId(mContext, mBandId);

                // Turning the switch on for a carrier that needs a time zone, when none is stored,
                // opens the time zone dialog first and sends nothing. Every other case, including
                // turning it off, sends the command at once.
                if (carrier.isSupprotTimeZone() && (timeZoneId == null || timeZoneId.length() <= 0) && isChecked) {    
                    timeZoneUtil.showSelectTimeZoneDialog(mContext, mBandNumber, mBandId, mBandMcc, mBandMnc);
                } else {
                    sendSetOclock();
                }
                
            }
        });
        mEffectSound.setCheckedChangeListner(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
                
                TimeZoneUtil timeZoneUtil = TimeZoneUtil.getInstance();
                String timeZoneId = timeZoneUtil.getTimeZoneId(mContext, mBandId);

                // Same time zone gate as the o'clock switch, applied before the effect sound
                // command.
                if (carrier.isSupprotTimeZone() && (timeZoneId == null || timeZoneId.length() <= 0) && isChecked) {
                    timeZoneUtil.showSelectTimeZoneDialog(mContext, mBandNumber, mBandId, mBandMcc, mBandMnc);
                } else {
                    sendSetEffectSound();
                }            
            }
        });
    }
           
    /**
     * Sends the opposite of the cached o'clock flag together with the last loaded schedule, saves
     * the same values locally, then disables the row until the band's answer arrives.
     */
    private void sendSetOclock() {
        
        Command.requestSetOClock(mContext, mBandNumber, SettingUtils.getDayType(mDaysOfWeek), mStartHour, mStartMin, mEndHour, mEndMin, !mIsOClockSettingChecked, true);
        SettingUtils.writeOClockSettingData(mContext, mDaysOfWeek, mStartHour, mStartMin, mEndHour, mEndMin, !mIsOClockSettingChecked);               
        // WAIT must be set before setPreferenceChecked, or the row would stay enabled while the
        // request is pending.
        mStatusMachine.getBandStatus(mBandId).setOClockSetting(STATUS.WAIT);
        setPreferenceChecked();
    }

    /**
     * Converts the cached summary id back into an EffectSoundType through the carrier. It then
     * sends and stores the negated on/off flag with that type.
     */
    private void sendSetEffectSound() {
        
        BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
        
        EffectSoundType effectSoundType = carrier.getEffectSoundType(mEffectSoundSummary);
        Command.requestSetEffectSound(mContext, mBandNumber, !mIsEffectSoundChecked, effectSoundType, true);
        SettingUtils.writeEffectSoundSettingData(mContext, effectSoundType.name(), !mIsEffectSoundChecked);
        mStatusMachine.getBandStatus(mBandId).setEffectSound(STATUS.WAIT);
        setPreferenceChecked();
    }
    
    @SuppressWarnings("deprecation")
    private void setPreferenceChecked() {
        
        clearAccessibilityFocusFromListView();
        
        if(mStatusMachine.getBandStatus(mBandId) != null) {
            STATUS ringtone = mStatusMachine.getBandStatus(mBandId).getRingtone();
            STATUS allowCall = mStatusMachine.getBandStatus(mBandId).getAllowCall();
            STATUS oClockSetting = mStatusMachine.getBandStatus(mBandId).getOClockSetting();
            STATUS effectSound = mStatusMachine.getBandStatus(mBandId).getEffectSound();
            STATUS volumeSetting = mStatusMachine.getBandStatus(mBandId).getVolume();
            STATUS batterySetting = mStatusMachine.getBandStatus(mBandId).getBatteryLevel();
            STATUS autoCallStatus = mStatusMachine.getBandStatus(mBandId).getAutoCallAccept();
            STATUS soundLocaleStatus = mStatusMachine.getBandStatus(mBandId).getSoundLocale();
            STATUS timeZoneStauts = mStatusMachine.getBandStatus(mBandId).getTimeZone();
                        
            mRingtoneOfBand.setChecked(mIsRingtoneOfBandChecked);
            mRingtoneOfBand.setEnabled(isNormalStatus(ringtone));
            
            mCallFromBand.setChecked(mIsCallFromBandChecked);
            mCallFromBand.setEnabled(isNormalStatus(allowCall));
            
            mAutoConnectCall.setChecked(mIsAutoConnectCallChecked);
            mAutoConnectCall.setEnabled(isNormalStatus(autoCallStatus));
            
            mOClockSetting.setSwitchChecked(mIsOClockSettingChecked);
            mOClockSetting.setEnabled(isNormalStatus(oClockSetting));
            
            mEffectSound.setSwitchChecked(mIsEffectSoundChecked);
            mEffectSound.setEnabled(isNormalStatus(effectSound));
            
            // The global effect sound checkbox shares the effect sound flag and status with the
            // switch row.
            mEffectSoundGlobal.setChecked(mIsEffectSoundChecked);
            mEffectSoundGlobal.setEnabled(isNormalStatus(effectSound));
            
            mVolumeSetting.setEnabled(isNormalStatus(volumeSetting));
            mBatterySetting.setEnabled(isNormalStatus(batterySetting));
            mSoundLocaleSetting.setEnabled(isNormalStatus(soundLocaleStatus));
            mTimeZoneSetting.setEnabled(isNormalStatus(timeZoneStauts));     
        }
    }

    /**
     * Returns true only for NORMAL. WAIT and every other status disable the row.
     */
    private boolean isNormalStatus(STATUS status) {
        
        if(status == STATUS.NORMAL) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return setupBandInfoView(inflater, container);
    }

    /**
     * Inflates the header and list layout. The photo opens PhotoSelectionActivity and the name
     * opens InputNameDialog, both using the band values from the last load.
     */
    private View setupBandInfoView(LayoutInflater inflater, ViewGroup container) {
        
        View view = inflater.inflate(R.layout.activity_band_settings, container, false);
        
        mListView = (ListView) view.findViewById(android.R.id.list);
        
        mBandPhotoView = (ImageView) view.findViewById(R.id.band_photo);
        mBandPhotoView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent changePhoto = new Intent(getActivity(), PhotoSelectionActivity.class);
                changePhoto.putExtra("bandId", mBandId);
                changePhoto.putExtra("bandPhotoUri", mBandPhotoUri);
                startActivityForResult(changePhoto, PHOTO_SELECTION_REQUEST);
            }
        });
        
        mBandNameView = (TextView) view.findViewById(R.id.band_name);
        mBandNameView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                 // Passes the cached name, number and id. Before the first load finishes these are
                 // still null.
                 new InputNameDialog(mBandName, mBandNumber, mBandId).show(getFragmentManager());
                 
            }
        });
        
        mBandNumberView = (TextView) view.findViewById(R.id.band_number);
        mBandPriorityView = (TextView) view.findViewById(R.id.band_priority);
                
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        mContext = getActivity();
        super.onAttach(activity);
        // Loader id 0 is destroyed again in onDetach. Starting it here makes onLoadFinished fill
        // the views once the provider answers.
        getLoaderManager().initLoader(0, null, this);        
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.band.action.SETTING_REFRESH");
        filter.addAction("com.lge.band.action.SETTING_FAIL");
        filter.addAction("com.lge.band.action.SETTING_SUCCESS");
        filter.addAction("com.lge.band.action.RETRY_POWER_OFF");                
        // The receiver stays registered from attach to detach, so refreshes also arrive while the
        // fragment is paused.
        mContext.registerReceiver(mRefreshReceiver, filter);                
    }

    @Override
    public void onResume() {        
        super.onResume();
        setPreferenceChecked();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getLoaderManager().destroyLoader(0);
        mContext.unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (KEY_PLACE_SETTINGS.equals(preference.getKey())) {
            // show Place names list
            Intent goPlaceList = new Intent(getActivity(), PlaceListActivity.class);
            goPlaceList.putExtra("bandId", mBandId);
            startActivity(goPlaceList);
        } else if (KEY_RINGTONE_OF_BAND.equals(preference.getKey())) {
            clickRingtoneOfBand();
        } else if (KEY_CALL_FROM_BAND.equals(preference.getKey())) {
            clickCallFromBand();
        } else if (KEY_EMERGENCY_CONTACTS.equals(preference.getKey())) {
            clickEmergencyContacts();
        } else if (KEY_LOCATION_NOTICE_SETTINGS.equals(preference.getKey())) {
            clickLocationRequestSetting();
        } else if (KEY_VOLUME_SETTING.equals(preference.getKey())) {
            clickVolumeSetting();
        } else if (KEY_O_CLOCK_SETTING.equals(preference.getKey())) {
            clickOClockSetting();
        } else if (KEY_EFFECT_SOUND.equals(preference.getKey()) || KEY_EFFECT_SOUND_GLOBAL.equals(preference.getKey())) {
            clickEffectSoundSetting();
        } else if (KEY_POWER_OFF_SETTINGS.equals(preference.getKey())) {
            clickPowerOff();
        } else if (KEY_BATTERY_SETTINGS.equals(preference.getKey())) {
            clickBattery();   
        } else if (KEY_AUTO_CONNECT_CALL.equals(preference.getKey())) {
            clickAutoConnectCall();
        } else if (KEY_SOUND_LOCALE.equals(preference.getKey())) {
            clickSoundLocale();
        } else if (KEY_TIME_ZONE.equals(preference.getKey())) { 
            clickTimeZone();
        }
        
        // Clears accessibility focus after every click, whatever row was hit.
        clearAccessibilityFocusFromListView();
        
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Builds a single-choice dialog of the carrier's sound locales with the stored one ticked.
     * Picking a different locale sends it to the band and stores it locally. If no carrier info is
     * found, it only logs.
     */
    private void clickSoundLocale() {
        
        Carrier carrier = ((BandApplication)mContext.getApplicationContext()).getCarrierInfo(mBandMcc, mBandMnc);
        
        if(carrier != null) {
            final ArrayList<Locale> soundLocales = carrier.getSoundLocales();
            int selection = 0;
            Locale currentLocale = null;
            
            // For "en_US" this gives new Locale("en", "US"). Shorter or null text leaves
            // currentLocale null, so no list entry equals it.
            if(mSoundLocaleSummary != null && mSoundLocaleSummary.length() >= 5) {
                currentLocale = new Locale(mSoundLocaleSummary.substring(0, 2), mSoundLocaleSummary.substring(3, 5));
            }
            // Counts entries until one matches. With no match, selection ends at
            // soundLocales.size(), one past the last entry.
            for(Locale locale : soundLocales)
            {
                if(locale.equals(currentLocale)) {
                    break;
                }
                selection ++;
            }
            
            // Copied to a final local because the click listener compares the tapped row with it.
            final int currentPosition = selection;
            
            View view = View.inflate(mContext, R.layout.volume_dialog, null);
            TextView message = (TextView)view.findViewById(R.id.message);
            ListView listView = (ListView)view.findViewById(R.id.list);            
            
            message.setText(R.string.sound_language_desc);
                        
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(new LocaleAdapter(mContext, soundLocales));
            listView.setItemChecked(selection, true);
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the locale already in use only closes the dialog, so no command and
                    // no WAIT state.
                    if(currentPosition == position) {
                        dismissSoundLocaleDialog();
                        return;
                    }
                    
                    Command.requestSetSoundLocale(mContext, mBandNumber, soundLocales.get(position));
                    mStatusMachine.getBandStatus(mBandId).setSoundLocale(STATUS.WAIT);
                    
                    SharedPreferences preference = BandSharedPreference.get(mContext);
                    // Stored as language, underscore, country; Locale("fr", "FR") is saved as
                    // "fr_FR". That is the same shape clickSoundLocale parses when the dialog is
                    // opened again.
                    String soundLocale = new StringBuilder(soundLocales.get(position).getLanguage())
                    .append("_")
                    .append(soundLocales.get(position).getCountry())
                    .toString();
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString(KEY_SOUND_LOCALE, soundLocale);
                    editor.apply();
                    
                    setPreferenceChecked();
                    dismissSoundLocaleDialog();
                }
            });
            
            mSoundLocaleDialog = new AlertDialog.Builder(mContext)
            .setTitle(R.string.sound_locale)
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .create();
            
            mSoundLocaleDialog.show();
        }else{
            Log.e(TAG, "Carrier is null!!! - can't get language");
        }                
    }

    private void dismissSoundLocaleDialog() {
        
        if(mSoundLocaleDialog != null && mSoundLocaleDialog.isShowing()) {
            mSoundLocaleDialog.dismiss();
            mSoundLocaleDialog = null;
        }        
    }           
    
    private void clearAccessibilityFocusFromListView() {
        if(mListView != null) {
            mListView.clearAccessibilityFocus();
        }
    }

    /**
     * When the flag is on, the request goes out at once. When it is off, the user must confirm in
     * a dialog first.
     */
    private void clickAutoConnectCall() {
        
        if(mIsAutoConnectCallChecked) {
            sendSetAnswerCommand();
        } else {
            showAutoConnectCallDialog();
        }
        // Puts the checkbox back to the cached value, undoing the toggle the click made. The row
        // then reflects the band's state only after the next load.
        mAutoConnectCall.setChecked(mIsAutoConnectCallChecked);        
    }

    private void showAutoConnectCallDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
        .setTitle(R.string.auto_connect_call)
        .setMessage(R.string.auto_connect_call_dialog_msg)   
        .setNegativeButton(R.string.cancel, null)  
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSetAnswerCommand();                
            }
        }).create();
         
        dialog.show();
    }
    
    /**
     * Sends the negated cached flag, then disables the row via WAIT until a refresh broadcast.
     */
    private void sendSetAnswerCommand() {
        Command.requestSetAnswer(mContext, mBandNumber, !mIsAutoConnectCallChecked);
        mStatusMachine.getBandStatus(mBandId).setAutoCallAccept(STATUS.WAIT);
        setPreferenceChecked();
    }

    /**
     * Asks the band to report its battery and disables the row until the reply updates the status.
     */
    private void clickBattery() {
        
        Command.requestReportBattery(mContext, mBandNumber);
        mStatusMachine.getBandStatus(mBandId).setBatteryLevel(STATUS.WAIT);
        setPreferenceChecked();
    }

    /**
     * Asks for confirmation, then shows a non-cancelable progress dialog and sends power off. The
     * receiver dismisses the progress when a result with settingType POWER_OFF arrives.
     */
    private void clickPowerOff() {
        
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.power_off)
                .setMessage(getString(R.string.power_off_dlg_msg, mBandName))   
                .setNegativeButton(R.string.no, null)  
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // The progress dialog is built on first use and after each dismissal, so
                        // its message uses the band name current at that moment.
                        if(mPowerOffProgress == null) {
                            setupPowerOffProgress();
                        }            
                        mPowerOffProgress.show();
                                                                  
                        Command.requestPowerOff(mContext, mBandNumber);
                        mStatusMachine.getBandStatus(mBandId).setPowerOff(STATUS.WAIT);
                    }
                })
                .create();
        
        dialog.show();
    }

    /**
     * Some carriers open EffectSoundSettingActivity with the band identifiers. Others toggle the
     * sound directly as the switch does.
     */
    private void clickEffectSoundSetting() {

        BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
        
        boolean isMoveToEffectSoundSettingActivity = carrier.isMoveToEffectSoundSettingActivity();
        
        if(isMoveToEffectSoundSettingActivity) {
            Intent effectSoundIntent = new Intent(getActivity(), EffectSoundSettingActivity.class);
            effectSoundIntent.putExtra("bandNumber", mBandNumber);
            effectSoundIntent.putExtra("bandId", mBandId);
            effectSoundIntent.putExtra("bandMcc", mBandMcc);
            effectSoundIntent.putExtra("bandMnc", mBandMnc);
            startActivity(effectSoundIntent);        
        }else {
            sendSetEffectSound();
        }                
    }

    private void clickLocationRequestSetting() {
        
        Intent locationRequestIntent = new Intent(getActivity(),LocationRequestListActivity.class);
        locationRequestIntent.putExtra("bandNumber", mBandNumber);
        locationRequestIntent.putExtra("bandId", mBandId);
        locationRequestIntent.putExtra("bandMcc", mBandMcc);
        locationRequestIntent.putExtra("bandMnc", mBandMnc);
        startActivity(locationRequestIntent);        
    }

    /**
     * Started for a result so that RESULT_OK can put the o'clock row into WAIT here.
     */
    private void clickOClockSetting() {
        
        Intent oClockSettngIntent = new Intent(getActivity(), OClockSettingActivity.class);
        oClockSettngIntent.putExtra("bandNumber", mBandNumber);
        oClockSettngIntent.putExtra("bandId", mBandId);
        oClockSettngIntent.putExtra("bandMcc", mBandMcc);
        oClockSettngIntent.putExtra("bandMnc", mBandMnc); 
        startActivityForResult(oClockSettngIntent, O_CLOCK_SETTING_REQUEST);        
    }

    private void clickEmergencyContacts() {
        
        Intent emergencyContactsIntent = new Intent(getActivity(), EmergencyContactsActivity.class);
        emergencyContactsIntent.putExtra("bandNumber", mBandNumber);
        emergencyContactsIntent.putExtra("bandId", mBandId);
        emergencyContactsIntent.putExtra("bandName", mBandName);                
        startActivity(emergencyContactsIntent);
        
    }

    /**
     * When the flag is true the request goes out at once. When it is false, a confirmation dialog
     * comes first. The checkbox is then reset to the cached value.
     */
    private void clickCallFromBand() {

        if(mIsCallFromBandChecked) {
            //Call from Band is ON
            sendSetDialCommand();
        }else {
            //Call from Band is OFF
            showCallFromBandDialog();
        }
        mCallFromBand.setChecked(mIsCallFromBandChecked);        
    }

    private void sendSetDialCommand() {
        
        // Sends the cached flag as it is, not its negation. onLoadFinished stores this flag as the
        // reverse of the database column.
        Command.requestSetDial(mContext, mBandNumber, mIsCallFromBandChecked);
        mStatusMachine.getBandStatus(mBandId).setAllowCall(STATUS.WAIT);
        setPreferenceChecked();
    }

    private void showCallFromBandDialog() {
        
        AlertDialog dialog = new AlertDialog.Builder(mContext)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.decline_calls)
        .setMessage(R.string.decline_calls_dialog_msg)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendSetDialCommand();
            }
        })
        .create();

        dialog.show();
    }

    /**
     * Sends the negated ringtone flag and disables the row until the band answers.
     */
    private void clickRingtoneOfBand() {

        Command.requestSetRingtone(mContext, mBandNumber, !mIsRingtoneOfBandChecked);
        mStatusMachine.getBandStatus(mBandId).setRingtone(STATUS.WAIT);
        setPreferenceChecked();
    }
    
    private void clickVolumeSetting() {
        
        showVolumeSettingDialog();
    }   
    
    /**
     * Two-row single-choice dialog. Row 0 is "up" and maps to VolumeType.OUTDOOR, row 1 is "down"
     * and maps to INDOOR.
     */
    private void showVolumeSettingDialog() {
        
        View view = View.inflate(mContext, R.layout.volume_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        ListView listView = (ListView) view.findViewById(R.id.list);

        message.setText(R.string.volume_setting_dlg_desc);

        String[] titles = new String[] {
                mContext.getText(R.string.volume_setting_up).toString(),
                mContext.getText(R.string.volume_setting_down).toString(), };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.list_item_single_choice, titles);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setItemChecked(mIsVolumeUp ? 0 : 1, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Tapping the row that is already active closes the dialog without sending
                // anything.
                int currentPosition = mIsVolumeUp ? 0 : 1;
                
                if(currentPosition == position) {
                    dismissVolumeDialog();
                    return;
                }
                
                VolumeType volumeType = VolumeType.OUTDOOR;

                if (position == 1) {
                    volumeType = VolumeType.INDOOR;
                }

                Command.requestSetVolume(mContext, mBandNumber, volumeType);
                mStatusMachine.getBandStatus(mBandId).setVolume(STATUS.WAIT);
                setPreferenceChecked();
                dismissVolumeDialog();
            }
        });
        
        mVolumeDialog = new AlertDialog.Builder(mContext)
        .setTitle(R.string.volume_setting)
        .setView(view)
        .setNegativeButton(R.string.cancel, null)
        .create();
        
        mVolumeDialog.show();
    }
    
    /**
     * Dismisses only a showing dialog and clears the field, so a second call does nothing.
     */
    private void dismissVolumeDialog() {
        
        if(mVolumeDialog != null && mVolumeDialog.isShowing()) {
            mVolumeDialog.dismiss();
            mVolumeDialog = null;
        }        
    }

    /**
     * Plain start without a result. The time zone row's status and summary change only through
     * broadcasts and reloads.
     */
    private void clickTimeZone() {

        Intent timeZonePickerIntent = new Intent(getActivity(), TimeZonePickerActivity.class);
        timeZonePickerIntent.putExtra("bandNumber", mBandNumber);
        timeZonePickerIntent.putExtra("bandId", mBandId);
        timeZonePickerIntent.putExtra("bandMcc", mBandMcc);
        timeZonePickerIntent.putExtra("bandMnc", mBandMnc);
         
        startActivity(timeZonePickerIntent);
    }

    /**
     * Returning false rejects every value change coming through the preference framework.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      
        return false;        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putLong("bandId", mBandId);
        outState.putString("bandRank", mBandRank);
        outState.putInt("bandMcc", mBandMcc);
        outState.putInt("bandMnc", mBandMnc);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects both the "setting" row and the "o_clock" rows belonging to this band, using the
        // column order of DatabaseUtils.SETTINGS_PROJECTION.
        return new CursorLoader(mContext,
                BandContract.Data.CONTENT_URI,
                DatabaseUtils.SETTINGS_PROJECTION,
                "(mimetype=? OR mimetype=?) AND band_id=?",
                new String[] {
                    "vnd.lge.cursor.item/setting",
                    "vnd.lge.cursor.item/o_clock",
                    Long.toString(mBandId)
                    },
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String mimeType = cursor.getString(DatabaseUtils.SETTINGS_MIMETYPE_INDEX);

                // The numeric columns are read as strings and parsed, so a null or non-numeric
                // value throws NumberFormatException. The auto-call column is the exception, since
                // it goes through getAutoCallValue.
                if (mimeType.equals("vnd.lge.cursor.item/setting")) {
                    mIsRingtoneOfBandChecked = Integer.parseInt(cursor
                            .getString(DatabaseUtils.SETTINGS_RINGTON_OF_BAND_INDEX)) == 1;
                    // This column is stored reversed: "1" gives false and "0" gives true.
                    mIsCallFromBandChecked = Integer.parseInt(cursor
                            .getString(DatabaseUtils.SETTINGS_CALL_FROM_BAND_INDEX)) != 1;
                    mIsOClockSettingChecked = Integer.parseInt(cursor
                            .getString(DatabaseUtils.SETTINGS_O_CLOCK_SETTING_INDEX)) == 1;
                    mIsEffectSoundChecked = Integer.parseInt(cursor
                            .getString(DatabaseUtils.SETTINGS_EFFECT_SOUND_INDEX)) == 1;
                    
                    BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
                    mEffectSoundSummary = carrier.getEffectSoundSummary(cursor
                            .getString(DatabaseUtils.SETTINGS_EFFECT_SOUND_TYPE_INDEX));
                    mIsVolumeUp = Integer.parseInt(cursor
                            .getString(DatabaseUtils.SETTINGS_VOLUME_INDEX)) == 1 ? true : false;
                    mIsAutoConnectCallChecked = getAutoCallValue(cursor
                            .getString(DatabaseUtils.SETTINGS_AUTO_CALL_INDEX));
                    mVolumeSettingSummary = SettingUtils.getVolumeSettingSummary(mIsVolumeUp);
                    mSoundLocaleSummary = cursor.getString(DatabaseUtils.SETTINGS_SOUND_LOCALE_INDEX);
                    String timeZoneId = cursor.getString(DatabaseUtils.SETTINGS_TIME_ZONE_INDEX);
                    
                    // A stored id shows a GMT name plus the zone's display name, joined by one
                    // space. An empty or null id shows the prompt to set a time zone.
                    if (timeZoneId != null && timeZoneId.length() > 0) {
                        StringBuffer buf = new StringBuffer();

                        TimeZoneUtil timeZoneUtil = TimeZoneUtil.getInstance();
                        timeZoneUtil.getZones(mContext);
                        String gmtName = timeZoneUtil.getGmtNameString(timeZoneId);
                        String zoneDisPlayName = timeZoneUtil.getDisPlayName(timeZoneId);
                        buf.append(gmtName);
                        buf.append(" ");
                        buf.append(zoneDisPlayName);
                        mTimeZoneSummary = buf.toString();
                    }else {
                        mTimeZoneSummary = mContext.getResources().getString(R.string.need_to_set_time_zone);
                    }

                    // Name, number and photo come from this row. Every command and header field
                    // depends on them, so nothing can be sent before the first load.
                    mBandName = cursor.getString(DatabaseUtils.SETTINGS_BAND_NAME_INDEX);
                    mBandNumber = cursor.getString(DatabaseUtils.SETTINGS_BAND_NUMBER_INDEX);
                    mBandPhotoUri = cursor.getString(DatabaseUtils.SETTINGS_BAND_PICTURE_ID_INDEX);
                    // The location reminders row is enabled only when its column equals 1.
                    boolean isLocationRequestEnable = Integer.parseInt(cursor.getString(DatabaseUtils.SETTINGS_BAND_ENABLE_LOCATION_INDEX)) == 1;
                    mLocationReminders.setEnabled(isLocationRequestEnable);                    
                    
                }else if(mimeType.equals("vnd.lge.cursor.item/o_clock")) {
                    mOClockSummary = getOClockSummary(cursor);
                }
            }
        }else {
            // getActivity may be null once the fragment is detached, so finish is called only when
            // a host is present.
            if(getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        setSummary();
        setPreferenceChecked();
        setBandData();
    }

    /**
     * Null gives false. Otherwise "1" gives true and any other number gives false.
     */
    private boolean getAutoCallValue(String value) {
        return value != null ? Integer.parseInt(value) == 1 : false;
    }

    /**
     * The o'clock and sound locale summaries are left as they were when their cached text is
     * empty. The effect sound and GMT summaries appear only when the carrier enables them.
     */
    private void setSummary() {
        
        if (!TextUtils.isEmpty(mOClockSummary)) {
            mOClockSetting.setSummary(mOClockSummary);
        }

        mVolumeSetting.setSummary(mVolumeSettingSummary);
        
        if(!TextUtils.isEmpty(mSoundLocaleSummary)) {
            mSoundLocaleSetting.setSummary(convertDisplayName(SettingUtils.getSoundLanguageSummary(mSoundLocaleSummary)));
        }
        
        final BaseCA carrier = CAadapter.get(mBandMcc, mBandMnc);
        
        if(carrier.isShowEffectSoundSummary()) {
            mEffectSound.setSummary(mEffectSoundSummary);
        }       
        
        if(carrier.isShowGmtSummary()) {
            mTimeZoneSetting.setSummary(mTimeZoneSummary);
        }
    }
    
    /**
     * Reads columns 1-5 of an "o_clock" row into the schedule fields and returns text such as
     * start time, " - ", end time, ", " and the day names.
     */
    private String getOClockSummary(Cursor cursor) {
        mStartHour = cursor.getInt(1);
        mStartMin = cursor.getInt(2);
        mEndHour = cursor.getInt(3);
        mEndMin = cursor.getInt(4);
        mDaysOfWeek = cursor.getString(5);
        return new StringBuilder(StringUtils.getTimeString(mContext, mStartHour, mStartMin))
                .append(" - ")
                .append(StringUtils.getTimeString(mContext, mEndHour, mEndMin))
                .append(", ")
                .append(new LocationRequest.DaysOfWeek(mDaysOfWeek).toString(mContext))
                .toString();
    }
    
    /**
     * Resets the photo to the default before applying the stored URI, so an empty URI never leaves
     * an earlier image in place.
     */
    private void setBandData() {
        
        mBandNameView.setText(mBandName);
        mBandNumberView.setText(PhoneNumberUtils.formatNumber(mBandNumber));
        
        mBandPhotoView.setImageResource(R.drawable.default_profile);
        
        if(!TextUtils.isEmpty(mBandPhotoUri)) {
            mBandPhotoView.setImageURI(Uri.parse(mBandPhotoUri));
        }
                
        // The priority line names the band and uses the first-priority text only for the PRIMARY
        // rank.
        if(mBandRank.equals(GuardianType.PRIMARY.name())) {
            mBandPriorityView.setText(getString(R.string.setting_info_first_priority, mBandName));
        } else {
            mBandPriorityView.setText(getString(R.string.setting_info_second_priority, mBandName));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case O_CLOCK_SETTING_REQUEST: 
                // The activity already sent the request, so this only disables the row until the
                // band's reply arrives.
                mStatusMachine.getBandStatus(mBandId).setOClockSetting(STATUS.WAIT);
                setPreferenceChecked();
                break;
                
                case EFFECT_SOUND_REQUEST:
                    mStatusMachine.getBandStatus(mBandId).setEffectSound(STATUS.WAIT);
                    setPreferenceChecked();
                    break;

            }
        }
    }    
    
    private void setupPowerOffProgress() {
        // Spinner with the band name in its message. It cannot be cancelled, so only
        // dismissPowerOffProgress closes it.
        mPowerOffProgress = new ProgressDialog(mContext);
        mPowerOffProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPowerOffProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_medium_holo));
        mPowerOffProgress.setMessage(getString(R.string.power_off_waiting, mBandName));
        mPowerOffProgress.setCancelable(false); 
    }

    /**
     * Dismisses only a showing dialog and clears the field, so the next show builds a new one.
     */
    private void dismissPowerOffProgress() {
        
        if(mPowerOffProgress != null && mPowerOffProgress.isShowing()) {
            mPowerOffProgress.dismiss();
            mPowerOffProgress = null;
        }
    }

    /**
     * Listens for setting results and power-off retries sent while this fragment is attached.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            SettingType settingType = (SettingType) intent.getSerializableExtra("settingType");
            // Success, refresh, and any failure without a true "settingFailure" extra all re-read
            // the statuses. A failure with that extra set to true changes no widgets here.
            if("com.lge.band.action.SETTING_SUCCESS".equals(intent.getAction()) || "com.lge.band.action.SETTING_REFRESH".equals(intent.getAction()) 
                    || ("com.lge.band.action.SETTING_FAIL".equals(intent.getAction()) && !intent.getBooleanExtra("settingFailure", false))) {
                setPreferenceChecked();
        }else if("com.lge.band.action.RETRY_POWER_OFF".equals(intent.getAction())) {                
                
                // A power-off retry shows the waiting spinner again, building it first if it was
                // dismissed.
                if(mPowerOffProgress == null) {
                    setupPowerOffProgress();
                }
                
                mPowerOffProgress.show();
                
            }  if(settingType != null && settingType == SettingType.POWER_OFF) {
                // This check runs for every action, after the chain above. Any intent whose
                // settingType is POWER_OFF closes the spinner, even one shown by the same intent.
                dismissPowerOffProgress();
                }           
        }
    };

    /**
     * Shows each sound locale by its display name in that locale's own language, with the first
     * letter capitalised.
     */
    private class LocaleAdapter extends ArrayAdapter<Locale>{
        
        private ArrayList<Locale> mLocales;
        
        public LocaleAdapter(Context context, ArrayList<Locale> locales) {
            super(context, R.layout.list_item_single_choice, android.R.id.text1, locales);
            mLocales = locales;
        }
                
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates the single-choice
            // layout.
            View view = convertView;
            if(view == null){
                view = View.inflate(mContext, R.layout.list_item_single_choice, null);
            }
            
            CheckedTextView textview = (CheckedTextView) view.findViewById(android.R.id.text1);
            textview.setText(convertDisplayName(mLocales.get(position).getDisplayName(mLocales.get(position))));
            
            return view;
        }
        
        @Override
        public Locale getItem(int position) {
            
            // Returns the locale itself, so the dialog's click handler and this adapter read the
            // same list.
            return mLocales.get(position);
        }
    }

    /**
     * Uppercases the first character and keeps the rest, turning "español" into "Español". The
     * name must hold at least one character, or substring throws.
     */
    private String convertDisplayName(String name) {
        
        return new StringBuilder(name.substring(0, 1).toUpperCase())
        .append(name.substring(1)).toString();
    }
 
}
