/*
 * Turns start intents into outgoing instruction SMS bodies and turns received SMS bodies into
 * instruction objects. onStartCommand branches on the intent action. STATUS results go to notify,
 * received messages go to receive, and SYNC builds a feature query for each parent number through
 * prepareSync. The remaining actions each build at most one request, response or indication, which
 * send packs. Both directions hand the instruction to the shared SessionManager singleton with a
 * flag for outgoing or incoming and then save its entries; onCreate loads those entries first.
 */
package com.lge.band.protocol.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.ModifyType;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.RegisterType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.instruction.IndQueryAnswer;
import com.lge.band.protocol.instruction.IndQueryFeature;
import com.lge.band.protocol.instruction.IndQueryGuest;
import com.lge.band.protocol.instruction.IndQueryOClock;
import com.lge.band.protocol.instruction.IndQueryRegister;
import com.lge.band.protocol.instruction.IndReportBattery;
import com.lge.band.protocol.instruction.IndTriggerModification;
import com.lge.band.protocol.instruction.Instruction;
import com.lge.band.protocol.instruction.OpCode;
import com.lge.band.protocol.instruction.ReqPowerOff;
import com.lge.band.protocol.instruction.ReqRegisterGuest;
import com.lge.band.protocol.instruction.ReqRegisterPrimary;
import com.lge.band.protocol.instruction.ReqReportBattery;
import com.lge.band.protocol.instruction.ReqReportLocation;
import com.lge.band.protocol.instruction.ReqResetDevice;
import com.lge.band.protocol.instruction.ReqSetAnswer;
import com.lge.band.protocol.instruction.ReqSetDial;
import com.lge.band.protocol.instruction.ReqSetOClock;
import com.lge.band.protocol.instruction.ReqSetPassword;
import com.lge.band.protocol.instruction.ReqSetRingtone;
import com.lge.band.protocol.instruction.ReqSetSound;
import com.lge.band.protocol.instruction.ReqSetSoundLocale;
import com.lge.band.protocol.instruction.ReqSetTimeZone;
import com.lge.band.protocol.instruction.ReqSetVolume;
import com.lge.band.protocol.instruction.ResPowerOff;
import com.lge.band.protocol.instruction.ResRegisterGuest;
import com.lge.band.protocol.instruction.ResRegisterPrimary;
import com.lge.band.protocol.instruction.ResReportBattery;
import com.lge.band.protocol.instruction.ResReportLocation;
import com.lge.band.protocol.instruction.ResResetDevice;
import com.lge.band.protocol.instruction.ResSetAnswer;
import com.lge.band.protocol.instruction.ResSetDial;
import com.lge.band.protocol.instruction.ResSetOclock;
import com.lge.band.protocol.instruction.ResSetPassword;
import com.lge.band.protocol.instruction.ResSetRingtone;
import com.lge.band.protocol.instruction.ResSetSound;
import com.lge.band.protocol.instruction.ResSetSoundLocale;
import com.lge.band.protocol.instruction.ResSetTimeZone;
import com.lge.band.protocol.instruction.ResSetVolume;
import com.lge.band.test.LocaleTest;
import com.lge.band.utils.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Provides routines for packing/parsing instructions
 *
 */
public class PackParseService extends Service {
    /**
     * Tag for the android.util.Log calls; the CLog calls in this class do not use it.
     */
    private static final String TAG = "PackParseService";
    /**
     * Session manager singleton shared with the rest of the process. It hands out instruction
     * indexes, answers the sync checks in prepareSync, and decides through process whether an
     * outgoing instruction is sent now.
     */
    private SessionManager mSessionManager;
    /**
     * Instruction format version passed to every outgoing instruction built in onStartCommand. It
     * starts at 1 but is overwritten from the CA at the top of each start command. Being static,
     * one value is shared by every instance of this class.
     */
    private static int sVersion = 1;

    /**
     * Default constructor
     */
    public PackParseService() {
        // Taken in the constructor, before onCreate runs, so the field is already set when
        // onCreate loads the entries.
        this.mSessionManager = SessionManager.getInstance();
    }

    /**
     * Should not be called
     */
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service cannot be bound and is driven only through start intents
        // handled in onStartCommand.
        return null;
    }

    /**
     * Loads entries manually
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the stored entries once per service creation, before any start command reaches the
        // sync checks, process or saveEntries.
        mSessionManager.loadEntries(getApplicationContext());
    }

    /**
     * Processes requests from other components
     *
     * @param intent    Intent
     * @param flags     Flag
     * @param startId   Start ID
     * @return It always returns {@link Service#START_NOT_STICKY}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The instruction to hand to send. It stays null for actions that build nothing, and send
        // returns at once on null.
        Instruction res = null;
        String action = intent.getAction();
        // Every parameter arrives as an extra. The keys differ per action and are read inside each
        // branch.
        Bundle bundle = intent.getExtras();

        BaseCA ca = CAadapter.get(getApplicationContext());
        // Read again on every start command, so a version reported by the CA applies to the next
        // intent without recreating the service.
        sVersion = ca.getInstructionVersion();

        // STATUS carries the outcome of an earlier send. Its extras use the same keys that send
        // puts on the SEND intent (to, body, date, index, opcode), plus the result code.
        if ("com.lge.kidsband.action.STATUS".equals(action)) { // when notify message sending result is dealt
            String to = bundle.getString("to");
            String body = bundle.getString("body");
            long date = bundle.getLong("date");
            long index = bundle.getLong("index");
            long opcode = bundle.getLong("opcode");
            int result = bundle.getInt("result");

            notify(to, body, date, index, opcode, result);
        } else if ("com.lge.kidsband.action.TEST".equals(action)) {
            String number = bundle.getString("number");
            int testcase = bundle.getInt("case");

            // The TEST action only hands the number and case to the test helper; no instruction is
            // built or sent here.
            LocaleTest.test(getApplicationContext(), number, testcase);
        } else if ("com.lge.kidsband.action.PARSE".equals(action)) { // parses a received message
            String from = bundle.getString("from");
            String body = bundle.getString("body");
            long date = bundle.getLong("date");

            // PARSE carries one received SMS; receive decodes it and hands it to the session
            // manager.
            receive(from, body, date);
        } else if ("com.lge.kidsband.action.SYNC".equals(action)) { // sends IND_QUERY_FEATURE to each parent number
            // SYNC walks every parent number and uses BAND_POWER_ON as the modify type. That makes
            // prepareSync ask the session manager which parts of each number's settings are out of
            // sync.
            Set<String> list = mSessionManager.getParentEntryNumbers();
            for (String number : list) {
                // Reset for each number, so a query built for the previous number is not sent
                // again when this number needs nothing.
                res = null;
                // The wait time for this number is passed as the delay to send and from there to
                // process.
                long delay = FeatureConfig.getWaitTime(getApplicationContext(), number, false);
                Map<String, Boolean> map = prepareSync(number, ModifyType.BAND_POWER_ON);

                // prepareSync always stores all seven keys, so each of these lookups finds a
                // value.
                boolean queryRegister = map.get("queryRegister");
                boolean queryGuest1 = map.get("queryGuest1");
                boolean queryGuest2 = map.get("queryGuest2");
                boolean queryGuest3 = map.get("queryGuest3");
                boolean queryGuest4 = map.get("queryGuest4");
                boolean queryOClock = map.get("queryOClock");
                boolean queryAnswer = map.get("queryAnswer");

                // Guest flags go into the query as a list in slot order. Element 0 comes from
                // checkSyncGuest(number, 0) and element 3 from slot 3.
                ArrayList<Boolean> queryGuests = new ArrayList<Boolean>();
                queryGuests.add(queryGuest1);
                queryGuests.add(queryGuest2);
                queryGuests.add(queryGuest3);
                queryGuests.add(queryGuest4);

                // A query is built only when at least one part needs syncing. Example: if only
                // checkSyncGuest(number, 2) is true, queryGuest3 is true, the list is [false,
                // false, true, false], and a query is sent. If every check is false, res stays
                // null and send skips this number.
                if (queryRegister != false || queryOClock != false || queryGuest1 != false || queryGuest2 != false || queryGuest3 != false || queryGuest4 != false || queryAnswer != false) {
                    // A new index is requested only when a query is actually built.
                    int idx = mSessionManager.getNewIndex();
                    GuardianType authority = Instruction.getAuthorityType(getApplicationContext(), number);
                    Locale locale = Instruction.resolveLocale(getApplicationContext(), number, true);
                    res = new IndQueryFeature(sVersion, idx, queryRegister, queryGuests, queryOClock, queryAnswer, authority, locale);
                }

                send(number, res, delay);
            }
        } else {
            // Every other action targets the single number given in the extras. The optional wait
            // defaults to 0 when the extra is absent.
            String number = bundle.getString("number");
            long delay = bundle.getLong("wait", 0);

            // get guardian info in each call
            GuardianType authority = Instruction.getAuthorityType(getApplicationContext(), number);
            // Resolved with the same true flag as in the SYNC branch. Each instruction built below
            // gets this locale along with the authority for the target number.
            Locale locale = Instruction.resolveLocale(getApplicationContext(), number, true);

            // Most branches below read their extras, take a fresh index from the session manager
            // and construct one instruction. The trigger-modification and PACK branches build
            // nothing, and IND_QUERY_FEATURE builds nothing when no part needs syncing.
            if ("com.lge.kidsband.action.REQ_REGISTER_PRIMARY".equals(action)) {
                String name = bundle.getString("name");
                String password = bundle.getString("password");
                int idx = mSessionManager.getNewIndex();
                // The register type arrives as a Serializable and is cast here. The "replace"
                // extra supplies the old number passed along with it.
                RegisterType regType = (RegisterType) bundle.getSerializable("register");
                String oldNumber = bundle.getString("replace");
                String relationCode = bundle.getString("relation");
                res = new ReqRegisterPrimary(sVersion, idx, name, password, regType, oldNumber, relationCode, authority, locale);
            } else if ("com.lge.kidsband.action.RES_REGISTER_PRIMARY".equals(action)) {
                boolean call = bundle.getBoolean("call");
                // The location flag is read under the key "locaiton", so senders must put it under
                // that exact key; IND_QUERY_REGISTER reads the same key.
                boolean location = bundle.getBoolean("locaiton");
                // authorityOri is the guardian type carried in the extras and written into the
                // message. It is separate from authority, which is resolved from the target
                // number.
                GuardianType authorityOri = (GuardianType) bundle.getSerializable("guardian");
                RegisterFailType reason = (RegisterFailType) bundle.getSerializable("fail");
                boolean needUpdate = bundle.getBoolean("change");
                boolean needDelete = bundle.getBoolean("delete");
                int mcc = bundle.getInt("mcc");
                int mnc = bundle.getInt("mnc");
                int radio = bundle.getInt("radio");
                int idx = mSessionManager.getNewIndex();
                res = new ResRegisterPrimary(sVersion, idx, call, location, authorityOri, reason, needUpdate, needDelete, mcc, mnc, radio, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_REGISTER_GUEST".equals(action)) {
                String guest = bundle.getString("guest");
                int order = bundle.getInt("order");
                boolean delete = bundle.getBoolean("delete");
                int idx = mSessionManager.getNewIndex();
                res = new ReqRegisterGuest(sVersion, idx, guest, order, delete, authority, locale);
            } else if ("com.lge.kidsband.action.RES_REGISTER_GUEST".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                // The guest registration response reads no extras and always reports
                // RegisterFailType.NONE as its reason.
                RegisterFailType reason = RegisterFailType.NONE;
                res = new ResRegisterGuest(sVersion, idx, reason, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_REPORT_LOCATION".equals(action)) {
                SourceType source = (SourceType) bundle.getSerializable("source");
                boolean notice = bundle.getBoolean("notice");
                int idx = mSessionManager.getNewIndex();
                res = new ReqReportLocation(sVersion, idx, source, notice, authority, locale);
            } else if ("com.lge.kidsband.action.RES_REPORT_LOCATION".equals(action)) {
                SourceType source = (SourceType) bundle.getSerializable("source");
                boolean previous = bundle.getBoolean("previous");
                int idx = mSessionManager.getNewIndex();
                res = new ResReportLocation(sVersion, idx, source, previous, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_OCLOCK".equals(action)) {
                // The days list arrives as a Serializable and is cast unchecked to a list of
                // DayType.
                ArrayList<DayType> days = (ArrayList<DayType>) bundle.getSerializable("days");
                String[] workingHour = bundle.getStringArray("workingHour");
                boolean on = bundle.getBoolean("oclock");
                boolean toggle = bundle.getBoolean("toggleHour");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetOClock(sVersion, idx, days, workingHour, on, toggle, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_OCLOCK".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetOclock(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_RINGTONE".equals(action)) {
                boolean ringtone = bundle.getBoolean("ringtone");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetRingtone(sVersion, idx, ringtone, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_RINGTONE".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetRingtone(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_DIAL".equals(action)) {
                boolean dial = bundle.getBoolean("dial");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetDial(sVersion, idx, dial, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_DIAL".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetDial(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.IND_REPORT_BATTERY".equals(action)) {
                int battery = bundle.getInt("percentage");
                int idx = mSessionManager.getNewIndex();
                res = new IndReportBattery(sVersion, idx, battery, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_PASSWORD".equals(action)) {
                String password = bundle.getString("password");
                String old = bundle.getString("old");
                int idx = mSessionManager.getNewIndex();
                // The password request always passes true for the flag after the old password; the
                // extras cannot change it.
                res = new ReqSetPassword(sVersion, idx, password, old, true, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_PASSWORD".equals(action)) {
                PasswordFailType reason = (PasswordFailType) bundle.getSerializable("fail");
                boolean change = bundle.getBoolean("change");
                int idx = mSessionManager.getNewIndex();
                res = new ResSetPassword(sVersion, idx, reason, change, authority, locale);
            } else if ("com.lge.kidsband.action.IND_QUERY_FEATURE".equals(action)) {
                // Unlike SYNC, the modify type comes from the extras. For any type other than
                // BAND_POWER_ON, including a missing one, prepareSync skips the session checks and
                // returns its defaults. Example: for another type, register and o'clock are true
                // while the four guests and answer are false, so a query is always built.
                Map<String, Boolean> map = prepareSync(number, (ModifyType) bundle.getSerializable("modify"));

                boolean queryRegister = map.get("queryRegister");
                boolean queryGuest1 = map.get("queryGuest1");
                boolean queryGuest2 = map.get("queryGuest2");
                boolean queryGuest3 = map.get("queryGuest3");
                boolean queryGuest4 = map.get("queryGuest4");
                boolean queryOClock = map.get("queryOClock");
                boolean queryAnswer = map.get("queryAnswer");

                ArrayList<Boolean> queryGuests = new ArrayList<Boolean>();
                queryGuests.add(queryGuest1);
                queryGuests.add(queryGuest2);
                queryGuests.add(queryGuest3);
                queryGuests.add(queryGuest4);

                // Same test as in the SYNC branch: the query is skipped, and res stays null, only
                // when all seven flags are false.
                if (queryRegister != false || queryOClock != false || queryGuest1 != false || queryGuest2 != false || queryGuest3 != false || queryGuest4 != false || queryAnswer != false) {
                    int idx = mSessionManager.getNewIndex();
                    res = new IndQueryFeature(sVersion, idx, queryRegister, queryGuests, queryOClock, queryAnswer, authority, locale);
                }
            } else if ("com.lge.kidsband.action.IND_QUERY_REGISTER".equals(action)) {
                boolean change = bundle.getBoolean("change");
                boolean sound = bundle.getBoolean("sound");
                EffectSoundType effectSound = (EffectSoundType) bundle.getSerializable("effect");
                boolean dial = bundle.getBoolean("dial");
                boolean ringtone = bundle.getBoolean("ringtone");
                boolean call = bundle.getBoolean("call");
                // Uses the same "locaiton" key as the primary registration response.
                boolean location = bundle.getBoolean("locaiton");
                GuardianType authorityOri = (GuardianType) bundle.getSerializable("guardian");
                int mcc = bundle.getInt("mcc");
                int mnc = bundle.getInt("mnc");
                int radio = bundle.getInt("radio");
                int idx = mSessionManager.getNewIndex();
                res = new IndQueryRegister(sVersion, idx, change, sound, effectSound, dial, ringtone, call, location, authorityOri, mcc, mnc, radio, authority, locale);
            } else if ("com.lge.kidsband.action.IND_QUERY_GUEST".equals(action)) {
                String guest = bundle.getString("guest");
                int order = bundle.getInt("order");
                boolean delete = bundle.getBoolean("delete");
                int idx = mSessionManager.getNewIndex();
                res = new IndQueryGuest(sVersion, idx, guest, order, delete, authority, locale);
            } else if ("com.lge.kidsband.action.IND_QUERY_OCLOCK".equals(action)) {
                ArrayList<DayType> days = (ArrayList<DayType>) bundle.getSerializable("days");
                String[] workingHour = bundle.getStringArray("workingHour");
                boolean on = bundle.getBoolean("oclock");
                boolean toggle = bundle.getBoolean("toggleHour");
                VolumeType volume = (VolumeType) bundle.getSerializable("volume");
                int idx = mSessionManager.getNewIndex();
                // The constructor takes the on flag before workingHour, the reverse of the
                // ReqSetOClock call above, so the argument order must be kept when editing either
                // call.
                res = new IndQueryOClock(sVersion, idx, days, on, workingHour, toggle, volume, authority, locale);
            } else if ("com.lge.kidsband.action.IND_QUERY_ANSWER".equals(action)) {
                boolean answer = bundle.getBoolean("answer");
                // The sound locale arrives as a Serializable Locale and is cast here.
                Locale soundLocale = ((Locale) bundle.getSerializable("soundLocale"));
                int idx = mSessionManager.getNewIndex();
                res = new IndQueryAnswer(sVersion, idx, answer, soundLocale, authority, locale);
            } else if ("com.lge.kidsband.action.IND_TRIGGER_MODIFICATION".equals(action)) {
                // It isn't dealt here
            } else if ("com.lge.kidsband.action.REQ_SET_SOUND".equals(action)) {
                boolean sound = bundle.getBoolean("sound");
                EffectSoundType effectSound = (EffectSoundType) bundle.getSerializable("effect");
                boolean toggle = bundle.getBoolean("toggleHour");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetSound(sVersion, idx, sound, effectSound, toggle, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_SOUND".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetSound(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_VOLUME".equals(action)) {
                VolumeType volume = (VolumeType) bundle.getSerializable("volume");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetVolume(sVersion, idx, volume, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_VOLUME".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetVolume(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_REPORT_BATTERY".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ReqReportBattery(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.RES_REPORT_BATTERY".equals(action)) {
                int battery = bundle.getInt("percentage");
                int idx = mSessionManager.getNewIndex();
                res = new ResReportBattery(sVersion, idx, battery, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_POWER_OFF".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ReqPowerOff(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.RES_POWER_OFF".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResPowerOff(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_ANSWER".equals(action)) {
                boolean answer = bundle.getBoolean("answer");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetAnswer(sVersion, idx, answer, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_ANSWER".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetAnswer(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_SOUND_LOCALE".equals(action)) {
                Locale soundLocale = ((Locale) bundle.getSerializable("soundLocale"));
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetSoundLocale(sVersion, idx, soundLocale, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_SOUND_LOCALE".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetSoundLocale(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_SET_TIME_ZONE".equals(action)) {
                String timeZoneId = bundle.getString("timeZoneId");
                // The summer time value is passed through as an int with no range check in this
                // class.
                int summerTime = bundle.getInt("summerTime");
                int idx = mSessionManager.getNewIndex();
                res = new ReqSetTimeZone(sVersion, idx, timeZoneId, summerTime, authority, locale);
            } else if ("com.lge.kidsband.action.RES_SET_TIME_ZONE".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                res = new ResSetTimeZone(sVersion, idx, authority, locale);
            } else if ("com.lge.kidsband.action.REQ_RESET_DEVICE".equals(action)) {
                int idx = mSessionManager.getNewIndex();
                String password = bundle.getString("password");
                res = new ReqResetDevice(sVersion, idx, password, authority, locale);
            } else if ("com.lge.kidsband.action.RES_RESET_DEVICE".equals(action)) {
                PasswordFailType reason = (PasswordFailType) bundle.getSerializable("fail");
                int idx = mSessionManager.getNewIndex();
                res = new ResResetDevice(sVersion, idx, reason, authority, locale);
            } else if ("com.lge.kidsband.action.PACK".equals(action)) {
                // nothing to pack for this action
            }

            // Called for every action in this block. It returns without sending when the number or
            // the instruction is null.
            send(number, res, delay);
        }

        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it; work resumes only with new start intents.
        return START_NOT_STICKY;
    }

    /**
     * Parses a new instruction
     *
     * @param from  From
     * @param body  Body
     * @param date  Date
     */
    private void receive(String from, String body, long date) {
        // Messages with no sender or no body are dropped before any decoding.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(body))
            return;

        Log.d(TAG, "RECEIVE() FROM : " + from + "\nBODY : " + body + "\nDATE : " + date);

        Context context = getApplicationContext();

        // An opcode of 0 is treated as no instruction, which leaves ins null and sends the message
        // to the invalid log below.
        long opcode = Instruction.decodeOpcode(context, body);
        Instruction ins = null;
        if (opcode != 0L) {
            // Only responses and indications are parsed here. A request opcode, or any opcode not
            // listed, leaves ins null.
            if (opcode == OpCode.RES_REGISTER_PRIMARY) {
                ins = new ResRegisterPrimary(context, body);
            } else if (opcode == OpCode.RES_REGISTER_GUEST) {
                ins = new ResRegisterGuest(context, body);
            } else if (opcode == OpCode.RES_REPORT_LOCATION) {
                ins = new ResReportLocation(context, body);
            } else if (opcode == OpCode.RES_SET_OCLOCK) {
                ins = new ResSetOclock(context, body);
            } else if (opcode == OpCode.RES_SET_RINGTONE) {
                ins = new ResSetRingtone(context, body);
            } else if (opcode == OpCode.RES_SET_DIAL) {
                ins = new ResSetDial(context, body);
            } else if (opcode == OpCode.IND_REPORT_BATTERY) {
                ins = new IndReportBattery(context, body);
            } else if (opcode == OpCode.RES_SET_PASSWORD) {
                ins = new ResSetPassword(context, body);
            } else if (opcode == OpCode.IND_QUERY_REGISTER) {
                ins = new IndQueryRegister(context, body);
            } else if (opcode == OpCode.IND_QUERY_GUEST) {
                ins = new IndQueryGuest(context, body);
            } else if (opcode == OpCode.IND_QUERY_OCLOCK) {
                ins = new IndQueryOClock(context, body);
            } else if (opcode == OpCode.IND_QUERY_ANSWER) {
                ins = new IndQueryAnswer(context, body);
            } else if (opcode == OpCode.IND_TRIGGER_MODIFICATION) {
                ins = new IndTriggerModification(context, body);
            } else if (opcode == OpCode.RES_SET_SOUND) {
                ins = new ResSetSound(context, body);
            } else if (opcode == OpCode.RES_SET_VOLUME) {
                ins = new ResSetVolume(context, body);
            } else if (opcode == OpCode.RES_REPORT_BATTERY) {
                ins = new ResReportBattery(context, body);
            } else if (opcode == OpCode.RES_POWER_OFF) {
                ins = new ResPowerOff(context, body);
            } else if (opcode == OpCode.RES_SET_ANSWER) {
                ins = new ResSetAnswer(context, body);
            } else if (opcode == OpCode.RES_SET_SOUND_LOCALE) {
                ins = new ResSetSoundLocale(context, body);
            } else if (opcode == OpCode.RES_SET_TIME_ZONE) {
                ins = new ResSetTimeZone(context, body);
            } else if (opcode == OpCode.RES_RESET_DEVICE) {
                ins = new ResResetDevice(context, body);
            }
        }

        if (ins != null) {
            // The broadcast is limited to this app's package and carries the raw body together
            // with the parsed instruction's text.
            Intent i = new Intent("com.lge.kidsband.action.RECEIVE");
            i.putExtra("body", body);
            i.putExtra("instruction", ins.toString());
            i.setPackage(getPackageName());
            sendBroadcast(i);

            // Close message popup
            closeMessagePopup();

            // Logs the parsed instruction to CLog after the popup close has been scheduled.
            CLog.d(ins.toString());

            // The sender is passed through changeExistMatchNumber before processing, so the
            // session manager receives the number returned there rather than the raw sender.
            String number = DatabaseHelper.changeExistMatchNumber(context, from);
            // false marks the instruction as incoming and the delay is 0. Entries are saved after
            // every processed message.
            mSessionManager.process(getApplicationContext(), false, number, ins, 0, date, body);
            mSessionManager.saveEntries(getApplicationContext());
        } else {
            Log.d(TAG, "[Invalid Kids Band Message] From : " + from + " Text : " + body + " Date : " + date);
        }
    }

    /**
     * Asks the messaging apps to close their message popup after a second
     */
    private void closeMessagePopup() {
        // The Handler binds to the calling thread's looper, which for a call from onStartCommand
        // is the main thread, so the runnable runs there after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Two broadcasts with different action names are sent so that either messaging app
                // can close its popup. Neither intent sets a package.
                sendBroadcast(new Intent("com.android.mms.msgposter.CLOSE_MSG_POSTER"));
                sendBroadcast(new Intent("com.lge.mms.msgposter.CLOSE_MSG_POSTER"));
            }
        }, 1000);
    }

    /**
     * Packs an instruction and hands it over for sending as SMS
     *
     * @param to    To
     * @param ins   Instruction
     * @param delay Delay
     */
    private void send(String to, Instruction ins, long delay) {
        // A null target or a null instruction means there is nothing to send; this is how actions
        // that built nothing end.
        if (to == null || ins == null)
            return;
        // pack produces the SMS body for this recipient. An empty result stops the send after
        // logging, and process is not called in that case.
        String body = ins.pack(getApplicationContext(), to);
        if (TextUtils.isEmpty(body)) {
            Log.d(TAG, "SEND() Failed to pack SMS" + "\n" + "TO : " + to + "\n" + ins);
            return;
        }

        Log.d(TAG, "SEND() TO : " + to + "\nBODY : " + body + "\nLENGTH : " + body.length());
        Log.d(TAG, ins.toString());
        // The Sms record captures the current time, the instruction's index and its opcode. These
        // values come back in the STATUS intent that notify handles.
        Sms sms = new Sms(to, body, System.currentTimeMillis(), ins.getIdx(), ins.getOpCode());

        // true marks the instruction as outgoing. When process returns false, nothing is broadcast
        // and entries are not saved; the instruction goes to onWaiting instead.
        boolean mustSend = mSessionManager.process(getApplicationContext(), true, to, ins, delay, sms.getDate(), sms.getBody());
        if (mustSend != false) {
            mSessionManager.saveEntries(getApplicationContext());

            // The SEND intent's extras use the keys that the STATUS branch reads back: to, body,
            // date, index and opcode.
            Intent i = new Intent("com.lge.kidsband.action.SEND");
            i.putExtra("to", sms.getAddress());
            i.putExtra("body", sms.getBody());
            i.putExtra("date", sms.getDate());
            i.putExtra("index", sms.getIndex());
            i.putExtra("opcode", sms.getOpCode());
            i.putExtra("instruction", ins.toString());
            i.setPackage(getPackageName());
            sendBroadcast(i);
            // setPackage returns the same intent, so the service started here receives the same
            // action and extras as the broadcast.
            startService(i.setPackage(getPackageName()));
        } else {
            // automatic waiting INS
            ins.onWaiting(getApplicationContext(), to, true, 0);
        }
    }

    /**
     * Processes sms sending status
     *
     * @param number    Actual number
     * @param body      Body only for display
     * @param date      Date
     * @param index     Index
     * @param opcode    Opcode
     * @param result    Status
     */
    private void notify(String number, String body, long date, long index, long opcode, int result) {
        // Status reports without a number or body are ignored.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(body))
            return;

        CLog.d("NOTIFY() NUMBER : " + number + "\nBODY : " + body + "\nDATE : " + date);

        // Only results other than Activity.RESULT_OK reach the session manager, with the index and
        // opcode of the sent instruction. Example: RESULT_OK breaks out with no action, while a
        // result of 1 is passed on through mSessionManager.notify.
        switch (result) {
            case Activity.RESULT_OK:
                // sent, nothing to report
                break;
            default:
                mSessionManager.notify(getApplicationContext(), number, index, opcode, result);
                break;
        }
    }

    /**
     * Checks the consistency of modified features
     *
     * @param number    Number
     * @param modify    Modify type
     * @return          Map containing the information of features
     */
    private Map<String, Boolean> prepareSync(String number, ModifyType modify) {
        // These defaults hold for any modify type other than BAND_POWER_ON, including null:
        // register and o'clock are queried, and the guests and answer are not.
        Boolean queryRegister = true;
        Boolean queryGuest1 = false;
        Boolean queryGuest2 = false;
        Boolean queryGuest3 = false;
        Boolean queryGuest4 = false;
        Boolean queryOClock = true;
        Boolean queryAnswer = false;

        HashMap<String, Boolean> map = new HashMap<String, Boolean>();

        CLog.d("PREPARESYNC() NUMBER : " + number + " MODIFY : " + modify);
        // On power-on every flag is replaced by a session manager check for this number, so all
        // seven can come back false and the callers then build no query.
        if (modify == ModifyType.BAND_POWER_ON) {
            queryRegister = mSessionManager.checkSyncBasic(number);

            // Guest slots 0 to 3 map to queryGuest1 through queryGuest4, and the callers keep that
            // order in their guest list.
            queryGuest1 = mSessionManager.checkSyncGuest(number, 0);
            queryGuest2 = mSessionManager.checkSyncGuest(number, 1);
            queryGuest3 = mSessionManager.checkSyncGuest(number, 2);
            queryGuest4 = mSessionManager.checkSyncGuest(number, 3);

            queryOClock = mSessionManager.checkSyncOclock(number);

            queryAnswer = mSessionManager.checkSyncAnswer(number);
        }

        // All seven keys are stored on every path, and both callers rely on this when they unbox
        // each value.
        map.put("queryRegister", queryRegister);
        map.put("queryGuest1", queryGuest1);
        map.put("queryGuest2", queryGuest2);
        map.put("queryGuest3", queryGuest3);
        map.put("queryGuest4", queryGuest4);
        map.put("queryOClock", queryOClock);
        map.put("queryAnswer", queryAnswer);
        CLog.d("PREPARESYNC() NUMBER : " + number + " MODIFY : " + modify + " MAP : " + map);
        return map;
    }
}
