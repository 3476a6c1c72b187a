/*
 * Tracks protocol exchanges per phone number in two lists and matches replies to what is waiting.
 * Parent entries hold requests sent from here, which wait for a response whose opcode is the
 * request opcode plus one. Child entries hold indications sent from here and requests received.
 * process checks its input, prunes finished or stale entries, builds an Entry from the
 * instruction's opcode and direction, and routes it by which instruction it carries. Each waiting
 * entry gets a WaitTimer that marks it TIMEOUT when no match arrives in time. notify records send
 * failures, the checkSync methods turn timed-out requests into OBSOLETE, and
 * saveEntries/loadEntries keep both lists and the id counter in shared preferences as JSON.
 */
package com.lge.band.protocol.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.lge.band.utils.CLog;
import com.lge.band.utils.PhoneNumberUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class SessionManager {
    /**
     * Tick period given to every WaitTimer, so onTick reports the remaining wait about once per
     * second.
     */
    private static final long COUNTDOWN_INTERVAL = 1000;// 1s
    /**
     * 86,400,000 ms is 24 hours. removeEntries drops a parent entry still in WAIT or TIMEOUT once
     * mDate plus this span has passed.
     */
    private static final long GOOD_TIME = 86400000L;
    /**
     * Preference file name and keys shared by saveEntries and loadEntries; both methods must use
     * the same names for saved state to be found again.
     */
    private static final String PREFERENCE_NAME_ENTRY = "WORKING_ENTRY";
    private static final String PREFERENCE_KEY_PARENT = "PARENT";
    private static final String PREFERENCE_KEY_CHILD = "CHILD";
    private static final String PREFERENCE_KEY_LAST = "LAST";
    private static final String TAG = "SessionManager";
    /**
     * Created eagerly, so the two entry lists and the id counter are one shared state for all
     * callers of getInstance.
     */
    private static SessionManager instance = new SessionManager();
    /**
     * Replaced on every inputEntry call and passed to new timers and instruction callbacks; it is
     * null until the first successful process call.
     */
    private Context mContext;
    /**
     * Requests sent from here, waiting for a response; a matching received response marks them
     * DONE. Timed-out entries stay here up to GOOD_TIME so the checkSync methods can find them.
     */
    private ArrayList<Entry> mParentEntries = new ArrayList<SessionManager.Entry>();
    /**
     * Indications sent from here and requests received, keyed by number, command index and opcode.
     */
    private ArrayList<Entry> mChildEntries = new ArrayList<SessionManager.Entry>();
    /**
     * Set at the end of loadEntries so that later calls return at once and do not overwrite the
     * lists in memory with saved state.
     */
    private boolean mEntryLoaded = false;
    /**
     * Running counter behind getNewIndex. Each new Entry records its current value, and
     * saveEntries stores it so numbering continues after a restart.
     */
    private int mID = 0;

    private SessionManager() {
    }

    /**
     * Same instance on every call; no other instance can be made because the constructor is
     * private.
     */
    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * Returns null for empty number or contents, null instruction, negative times, or an opcode
     * not listed for that direction, and process then returns false. Only one of mReqInst,
     * mResInst or mIndInst is set, and inputEntry routes on that choice. Received entries keep
     * mWaitTime and mGoodTime at zero.
     */
    private Entry createCandidateEntry(boolean isSend, String number, Instruction instruction, long waitTime,
            long date, String contents) {
        Entry entry = null;

        // Repeats the checks made in process, so the method stays safe when called with unchecked
        // values.
        if (TextUtils.isEmpty(number)
                || instruction == null
                || waitTime < 0
                || date < 0
                || TextUtils.isEmpty(contents))
            return null;

        // The opcode is a long but switch needs an int, hence the casts here and in every switch
        // over opcodes below.
        long opCode = instruction.getOpCode();
        if (isSend) {
            switch ((int)opCode) {
                // request opcodes
                case OpCode.REQ_REGISTER_PRIMARY:
                case OpCode.REQ_REGISTER_GUEST:
                case OpCode.REQ_REPORT_LOCATION:
                case OpCode.REQ_SET_OCLOCK:
                case OpCode.REQ_SET_RINGTONE:
                case OpCode.REQ_SET_DIAL:
                case OpCode.REQ_SET_PASSWORD:
                case OpCode.REQ_SET_SOUND:
                case OpCode.REQ_SET_VOLUME:
                case OpCode.REQ_REPORT_BATTERY:
                case OpCode.REQ_POWER_OFF:
                case OpCode.REQ_SET_ANSWER:
                case OpCode.REQ_SET_SOUND_LOCALE:
                case OpCode.REQ_RESET_DEVICE:
                case OpCode.REQ_SET_TIME_ZONE:
                    entry = new Entry();
                    entry.mID = mID;
                    entry.mNumber = number;
                    entry.mCmdIdx = instruction.getIdx();
                    entry.mReqOpCode = opCode;
                    entry.mReqInst = instruction;
                    // The expected reply is the request opcode plus one. A request with opcode n
                    // is matched in inputParentResEntry only by a received response with opcode
                    // n+1 and the same command index.
                    entry.mResOpCode = opCode + 1;
                    // Zero means the entry holds no indication, so it can never match an
                    // indication lookup in inputChildIndEntry.
                    entry.mIndOpCode = 0;
                    entry.mIsSend = isSend;
                    entry.mDate = date;
                    entry.mContents = contents;
                    entry.mGoodTime = GOOD_TIME;
                    entry.mWaitTime = waitTime;
                    // Extra data from the request is carried to both onUpdate callbacks when the
                    // response arrives, and it is persisted. toEntry needs it to rebuild primary
                    // registration and location requests.
                    entry.mExtra = instruction.getExtra();
                    break;
                // indicate opcodes
                case OpCode.IND_REPORT_BATTERY:
                case OpCode.IND_QUERY_FEATURE:
                case OpCode.IND_QUERY_REGISTER:
                case OpCode.IND_QUERY_GUEST:
                case OpCode.IND_QUERY_OCLOCK:
                case OpCode.IND_TRIGGER_MODIFICATION:
                case OpCode.IND_QUERY_ANSWER:
                    entry = new Entry();
                    entry.mID = mID;
                    entry.mNumber = number;
                    entry.mCmdIdx = instruction.getIdx();
                    entry.mIndOpCode = opCode;
                    entry.mIndInst = instruction;
                    entry.mIsSend = isSend;
                    entry.mDate = date;
                    entry.mContents = contents;
                    entry.mGoodTime = GOOD_TIME;
                    entry.mWaitTime = waitTime;
                    break;
            }
        } else {
            // Received entries set neither mGoodTime nor mWaitTime, so both stay 0.
            switch ((int)opCode) {
                // response opcodes
                case OpCode.RES_REGISTER_PRIMARY:
                case OpCode.RES_REGISTER_GUEST:
                case OpCode.RES_REPORT_LOCATION:
                case OpCode.RES_SET_OCLOCK:
                case OpCode.RES_SET_RINGTONE:
                case OpCode.RES_SET_DIAL:
                case OpCode.RES_SET_PASSWORD:
                case OpCode.RES_SET_SOUND:
                case OpCode.RES_SET_VOLUME:
                case OpCode.RES_REPORT_BATTERY:
                case OpCode.RES_POWER_OFF:
                case OpCode.RES_SET_ANSWER:
                case OpCode.RES_SET_SOUND_LOCALE:
                case OpCode.RES_RESET_DEVICE:
                case OpCode.RES_SET_TIME_ZONE:
                    entry = new Entry();
                    entry.mID = mID;
                    entry.mNumber = number;
                    entry.mCmdIdx = instruction.getIdx();
                    entry.mResOpCode = opCode;
                    entry.mResInst = instruction;
                    entry.mIsSend = isSend;
                    entry.mDate = date;
                    entry.mContents = contents;
                    break;
                // indicate opcodes
                case OpCode.IND_REPORT_BATTERY:
                case OpCode.IND_QUERY_REGISTER:
                case OpCode.IND_QUERY_GUEST:
                case OpCode.IND_QUERY_OCLOCK:
                case OpCode.IND_TRIGGER_MODIFICATION:
                case OpCode.IND_QUERY_ANSWER:
                    entry = new Entry();
                    entry.mID = mID;
                    entry.mNumber = number;
                    entry.mCmdIdx = instruction.getIdx();
                    entry.mIndOpCode = opCode;
                    entry.mIndInst = instruction;
                    entry.mIsSend = isSend;
                    entry.mDate = date;
                    entry.mContents = contents;
                    break;
            }
        }
        return entry;
    }

    /**
     * A waiting entry with the same number (minimum matching), command index and request opcode is
     * replaced, so resending a command restarts its wait. The new entry is set to WAIT, onSend is
     * called with true, and then its timer starts. The return value is never null because
     * ArrayList.add always returns true.
     */
    private Entry inputParentReqEntry(Entry entry) {
        Entry existEntry = null;
        Entry newEntry = null;
        for (Entry item : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(item.mNumber, entry.mNumber)
                    && item.mCmdIdx == entry.mCmdIdx
                    && item.mReqOpCode == entry.mReqOpCode) {
                existEntry = item;
                break;
            }
        }

        if (existEntry != null) {
            Log.d(TAG, "[INPUT] Drop duplicate parent request entry : " + existEntry);
            // The old timer must be cancelled. Its callbacks look entries up by number and index,
            // not by identity, so if it kept running it would find the new WAIT entry and mark it
            // TIMEOUT early.
            existEntry.mWaitTimer.cancel();
            mParentEntries.remove(existEntry);
        }

        // The timer gets the list itself rather than the entry, so it finds its entry again by
        // number and command index on every tick.
        entry.mWaitTimer = new WaitTimer(mContext, mParentEntries, entry.mNumber, entry.mReqInst,
                entry.mWaitTime, COUNTDOWN_INTERVAL);
        entry.mStatus = STATUS.WAIT;
        if (mParentEntries.add(entry)) {
            entry.mReqInst.onSend(mContext, entry.mNumber, true);
            entry.mWaitTimer.start();
            Log.d(TAG, "[INPUT] Processing parent request entry : " + entry);
            newEntry = entry;
        }

        return newEntry;
    }

    /**
     * Same replace-and-restart rule as inputParentReqEntry, applied to the child list. It calls
     * onReceived with the date and contents instead of onSend.
     */
    private Entry inputChildReqEntry(Entry entry) {
        Entry existEntry = null;
        Entry newEntry = null;
        for (Entry item : mChildEntries) {
            if (PhoneNumberUtil.isOKMinmatching(item.mNumber, entry.mNumber)
                    && item.mCmdIdx == entry.mCmdIdx
                    && item.mReqOpCode == entry.mReqOpCode) {
                existEntry = item;
                break;
            }
        }

        if (existEntry != null) {
            Log.d(TAG, "[INPUT] Drop duplicate child request entry : " + existEntry);
            existEntry.mWaitTimer.cancel();
            mChildEntries.remove(existEntry);
        }

        // The wait length comes from mWaitTime. On received entries that field is never set by
        // createCandidateEntry, so it is 0 there.
        entry.mWaitTimer = new WaitTimer(mContext, mChildEntries, entry.mNumber, entry.mReqInst,
                entry.mWaitTime, COUNTDOWN_INTERVAL);
        entry.mStatus = STATUS.WAIT;
        if (mChildEntries.add(entry)) {
            entry.mReqInst.onReceived(mContext, entry.mNumber, entry.mDate, entry.mContents);
            entry.mWaitTimer.start();
            Log.d(TAG, "[INPUT] Processing child request entry : " + entry);
            newEntry = entry;
        }

        return newEntry;
    }

    /**
     * Matches a received response to the first parent entry with the same number, command index
     * and expected response opcode. The entry's status is not checked, so a TIMEOUT or FAIL entry
     * can still become DONE. Both the request and the response instruction get onUpdate with
     * success equal to !isFail(). Returns null when nothing matches, and process then returns
     * false.
     */
    private Entry inputParentResEntry(Entry entry) {
        Entry matchEntry = null;
        boolean exist = false;
        for (Entry item : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(item.mNumber, entry.mNumber)
                    && item.mCmdIdx == entry.mCmdIdx
                    && item.mResOpCode == entry.mResOpCode) {
                matchEntry = item;
                exist = true;
                break;
            }
        }

        if (exist) {
            matchEntry.mResOpCode = entry.mResOpCode;
            matchEntry.mResInst = entry.mResInst;
            matchEntry.mStatus = STATUS.DONE;
            // Stops further onTick calls. A DONE entry is no longer WAIT, so onFinish would skip
            // it anyway, and the next removeEntries drops it.
            matchEntry.mWaitTimer.cancel();
            // Both callbacks get the request's mExtra, because the response entry built in
            // createCandidateEntry never sets its own.
            matchEntry.mReqInst.onUpdate(mContext, matchEntry.mNumber, !entry.mResInst.isFail(),
                    matchEntry.mDate, matchEntry.mContents, matchEntry.mExtra);
            entry.mResInst.onUpdate(mContext, entry.mNumber, !entry.mResInst.isFail(),
                    entry.mDate, entry.mContents, matchEntry.mExtra);
            Log.d(TAG, "[INPUT] Matched parent request entry : " + matchEntry);
        } else {
            Log.d(TAG, "[INPUT] Not found parent request entry : " + entry);
        }

        return matchEntry;
    }

    /**
     * Only attaches the response to the matching child entry. The status stays as it was and the
     * entry's timer keeps running.
     */
    private Entry inputChildResEntry(Entry entry) {
        Entry matchEntry = null;
        boolean exist = false;
        for (Entry item : mChildEntries) {
            if (PhoneNumberUtil.isOKMinmatching(item.mNumber, entry.mNumber)
                    && item.mCmdIdx == entry.mCmdIdx
                    && item.mResOpCode == entry.mResOpCode) {
                matchEntry = item;
                exist = true;
                break;
            }
        }

        if (exist) {
            matchEntry.mResOpCode = entry.mResOpCode;
            matchEntry.mResInst = entry.mResInst;
            Log.d(TAG, "[INPUT] Matched child request entry : " + matchEntry);
        } else {
            Log.d(TAG, "[INPUT] Not found child request entry : " + entry);
        }

        return matchEntry;
    }

    /**
     * Received indications are passed straight to onUpdate with no extra and are not stored. The
     * method always returns null, so process returns false for them even though the callback ran.
     */
    private Entry inputParentIndEntry(Entry entry) {
        Entry newEntry = null;
        entry.mIndInst.onUpdate(mContext, entry.mNumber, !entry.mIndInst.isFail(), entry.mDate,
                entry.mContents, null);
        Log.d(TAG, "[INPUT] Processing parent indicate entry : " + newEntry);
        return newEntry;
    }

    /**
     * Same replace-and-restart rule as the request methods, but keyed on the indication opcode. No
     * onSend is called here; the timer starts straight after the entry is added.
     */
    private Entry inputChildIndEntry(Entry entry) {
        Entry existEntry = null;
        Entry newEntry = null;
        for (Entry item : mChildEntries) {
            if (PhoneNumberUtil.isOKMinmatching(item.mNumber, entry.mNumber)
                    && item.mCmdIdx == entry.mCmdIdx
                    && item.mIndOpCode == entry.mIndOpCode) {
                existEntry = item;
                break;
            }
        }

        if (existEntry != null) {
            Log.d(TAG, "[INPUT] Drop duplicate child indicate entry : " + existEntry);
            existEntry.mWaitTimer.cancel();
            mChildEntries.remove(existEntry);
        }

        entry.mWaitTimer = new WaitTimer(mContext, mChildEntries, entry.mNumber, entry.mIndInst,
                entry.mWaitTime, COUNTDOWN_INTERVAL);
        entry.mStatus = STATUS.WAIT;
        if (mChildEntries.add(entry)) {
            entry.mWaitTimer.start();
            Log.d(TAG, "[INPUT] Processing child indicate entry : " + entry);
            newEntry = entry;
        }

        return newEntry;
    }

    /**
     * Routes an entry by which instruction it carries and by direction. A null entry, such as one
     * rejected by createCandidateEntry, gives null without changing mContext.
     */
    private Entry inputEntry(Context context, Entry entry) {
        Entry result = null;
        if (entry != null) {
            mContext = context;
            if (entry.mReqInst != null) {
                if (entry.mIsSend) {
                    result = inputParentReqEntry(entry);
                } else {
                    result = inputChildReqEntry(entry);
                }
            } else if (entry.mResInst != null) {
                if (entry.mIsSend) {
                    result = inputChildResEntry(entry);
                } else {
                    result = inputParentResEntry(entry);
                }
            } else if (entry.mIndInst != null) {
                // A sent feature query is handed to onSend at once and never tracked: no list
                // entry and no timer. Returning the entry makes process report success.
                if (entry.mIndInst.getOpCode() == OpCode.IND_QUERY_FEATURE) {
                    entry.mIndInst.onSend(mContext, entry.mNumber, true);
                    result = entry;
                } else if (entry.mIsSend) {
                    result = inputChildIndEntry(entry);
                } else {
                    result = inputParentIndEntry(entry);
                }
            } else {
                // createCandidateEntry always sets one of the three instructions, so this is
                // reached only for an entry that carries none.
                throw new IllegalArgumentException("Entry instruction is null");
            }
        }
        return result;
    }

    /**
     * Walks each list from the end so that removing by index never skips the next element. Parent
     * entries go when FAIL, DONE or OBSOLETE, or when WAIT or TIMEOUT past mDate + mGoodTime. For
     * example, with date T the entry goes after T + 86,400,000 ms. Child entries go on FAIL, DONE
     * or TIMEOUT, and WAIT child entries are kept whatever their age.
     */
    private void removeEntries() {
        Entry entry = null;
        int count = 0;
        int idx = mParentEntries.size();
        while (--idx >= 0) {
            entry = mParentEntries.get(idx);
            if (entry.mStatus == STATUS.FAIL
                    || entry.mStatus == STATUS.DONE
                    || entry.mStatus == STATUS.OBSOLETE
                    || (entry.mStatus == STATUS.WAIT && entry.mDate + entry.mGoodTime < System
                            .currentTimeMillis())
                    || (entry.mStatus == STATUS.TIMEOUT && entry.mDate + entry.mGoodTime < System
                            .currentTimeMillis())) {
                entry = mParentEntries.remove(idx);
                Log.d(TAG, "[REMOVE] Parent entry : " + entry);
                count++;
            }
        }
        Log.d(TAG, "[REMOVE] Parent entry deleted=" + count + " " + mParentEntries.size()
                + " items remain");

        count = 0;
        idx = mChildEntries.size();
        while (--idx >= 0) {
            entry = mChildEntries.get(idx);
            if (entry.mStatus == STATUS.FAIL
                    || entry.mStatus == STATUS.DONE
                    || entry.mStatus == STATUS.TIMEOUT) {
                entry = mChildEntries.remove(idx);
                Log.d(TAG, "[REMOVE] Child entry : " + entry);
                count++;
            }
        }
        Log.d(TAG, "[REMOVE] Child entry deleted=" + count + " " + mChildEntries.size()
                + " items remain");
    }

    /**
     * Main entry point for every sent or received instruction; returns true when the entry was
     * taken into tracking or handled. For example, sending REQ_SET_DIAL with waitTime 30000 adds a
     * WAIT parent entry and calls onSend. If no RES_SET_DIAL with the same number and index
     * arrives within 30 s, the timer marks the entry TIMEOUT and calls onWaiting(false, 0).
     */
    public boolean process(Context context, boolean isSend, String number, Instruction instruction,
            long waitTime, long date, String contents) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(number) && instruction != null && waitTime >= 0
                && date >= 0 && !TextUtils.isEmpty(contents)) {
            Log.d(TAG, "[PROCESS] isSend=" + isSend + " number=" + number + " index="
                    + instruction.getIdx() + " opcode=" + instruction.getOpCode() + " wait="
                    + waitTime + " date=" + date + " contents=" + contents);
            // Pruning runs first, so finished and expired entries can neither match the new
            // instruction nor be taken as duplicates of it.
            removeEntries();

            Entry entry = null;
            entry = createCandidateEntry(isSend, number, instruction, waitTime, date, contents);
            if (inputEntry(context, entry) != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Records that sending failed for the waiting entry with this number and command index; the
     * opcode only picks which list and which instruction to search. The matched entry is marked
     * FAIL and gets onWaiting with true and 0. An unlisted opcode, or no WAIT match, returns
     * false.
     */
    public boolean notify(Context context, String number, long index, long opCode, int status) {
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(number) && index >= 0) {
            Log.d(TAG, "[NOTIFY] number=" + number + " index=" + index + " opCode=" + opCode);
            Entry entry = null;
            switch ((int)opCode) {
                // request opcodes
                case OpCode.REQ_REGISTER_PRIMARY:
                case OpCode.REQ_REGISTER_GUEST:
                case OpCode.REQ_REPORT_LOCATION:
                case OpCode.REQ_SET_OCLOCK:
                case OpCode.REQ_SET_RINGTONE:
                case OpCode.REQ_SET_DIAL:
                case OpCode.REQ_SET_PASSWORD:
                case OpCode.REQ_SET_SOUND:
                case OpCode.REQ_SET_VOLUME:
                case OpCode.REQ_REPORT_BATTERY:
                case OpCode.REQ_POWER_OFF:
                case OpCode.REQ_SET_ANSWER:
                case OpCode.REQ_SET_SOUND_LOCALE:
                case OpCode.REQ_RESET_DEVICE:
                case OpCode.REQ_SET_TIME_ZONE:
                    // The request opcode itself is not compared, so the first WAIT request with
                    // this index is the one taken.
                    for (Entry item : mParentEntries) {
                        if (PhoneNumberUtil.isOKMinmatching(item.mNumber, number)
                                && item.mReqInst != null
                                && item.mCmdIdx == index
                                && item.mStatus == STATUS.WAIT) {
                            entry = item;
                            break;
                        }
                    }

                    if (entry != null) {
                        entry.mStatus = STATUS.FAIL;
                        entry.mWaitTimer.cancel();
                        // The true flag marks a failed send; timer expiry in onFinish passes
                        // false.
                        entry.mReqInst.onWaiting(context, entry.mNumber, true, 0);
                        Log.d(TAG, "[NOTIFY] Failed to send request entry : " + entry);
                    }
                    break;
                // response opcodes
                case OpCode.RES_REGISTER_PRIMARY:
                case OpCode.RES_REGISTER_GUEST:
                case OpCode.RES_REPORT_LOCATION:
                case OpCode.RES_SET_OCLOCK:
                case OpCode.RES_SET_RINGTONE:
                case OpCode.RES_SET_DIAL:
                case OpCode.RES_SET_PASSWORD:
                case OpCode.RES_SET_SOUND:
                case OpCode.RES_SET_VOLUME:
                case OpCode.RES_REPORT_BATTERY:
                case OpCode.RES_POWER_OFF:
                case OpCode.RES_SET_ANSWER:
                case OpCode.RES_SET_SOUND_LOCALE:
                case OpCode.RES_RESET_DEVICE:
                case OpCode.RES_SET_TIME_ZONE:
                    // Only a child entry that already has both a request and a recorded response
                    // can match. inputChildResEntry is what fills in mResInst.
                    for (Entry item : mChildEntries) {
                        if (PhoneNumberUtil.isOKMinmatching(item.mNumber, number)
                                && item.mReqInst != null
                                && item.mResInst != null
                                && item.mCmdIdx == index
                                && item.mStatus == STATUS.WAIT) {
                            entry = item;
                            break;
                        }
                    }

                    if (entry != null) {
                        entry.mStatus = STATUS.FAIL;
                        entry.mWaitTimer.cancel();
                        entry.mReqInst.onWaiting(context, entry.mNumber, true, 0);
                        Log.d(TAG, "[NOTIFY] Failed to send response entry : " + entry);
                    }
                    break;
                // indicate opcodes
                case OpCode.IND_REPORT_BATTERY:
                case OpCode.IND_QUERY_REGISTER:
                case OpCode.IND_QUERY_GUEST:
                case OpCode.IND_QUERY_OCLOCK:
                case OpCode.IND_TRIGGER_MODIFICATION:
                case OpCode.IND_QUERY_ANSWER:
                    for (Entry item : mChildEntries) {
                        if (PhoneNumberUtil.isOKMinmatching(item.mNumber, number)
                                && item.mIndInst != null
                                && item.mCmdIdx == index
                                && item.mStatus == STATUS.WAIT) {
                            entry = item;
                            break;
                        }
                    }

                    // The indication's timer is not cancelled here. Its onTick and onFinish skip
                    // any entry that is not WAIT, so they no longer report on it.
                    if (entry != null) {
                        entry.mStatus = STATUS.FAIL;
                        entry.mIndInst.onWaiting(context, entry.mNumber, true, 0);
                        Log.d(TAG, "[NOTIFY] Failed to send indicate entry : " + entry);
                    }
                    break;
            }

            result = (entry != null);
        }
        return result;
    }

    @Override
    public String toString() {
        String parentString = "\n" + mParentEntries;
        String childString = "\n" + mChildEntries;
        return "SessionManager - Parent Entries" + parentString
                + "\nSessionManager - Child Entries" + childString;
    }

    /**
     * For this number, every timed-out ringtone, dial or sound request is set to OBSOLETE, so the
     * next prune removes it. A kind is reported only if no request of that kind is still waiting.
     * For example, a TIMEOUT and a WAIT REQ_SET_DIAL give false for dial, yet the timed-out one
     * still becomes OBSOLETE. A second call returns false because nothing is left in TIMEOUT.
     */
    public boolean checkSyncBasic(String number) {
        boolean timeoutRingtoneEntry = false;
        boolean timeoutDialEntry = false;
        boolean timeoutSoundEntry = false;
        boolean waitRingtoneEntry = false;
        boolean waitDialEntry = false;
        boolean waitSoundEntry = false;
        for (Entry entry : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.TIMEOUT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_RINGTONE:
                        timeoutRingtoneEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                    case OpCode.REQ_SET_DIAL:
                        timeoutDialEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                    case OpCode.REQ_SET_SOUND:
                        timeoutSoundEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                }
            }

            // Runs after the first check on the same entry. One just set to OBSOLETE is not WAIT,
            // so it cannot count as pending too.
            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.WAIT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_RINGTONE:
                        waitRingtoneEntry = true;
                        break;
                    case OpCode.REQ_SET_DIAL:
                        waitDialEntry = true;
                        break;
                    case OpCode.REQ_SET_SOUND:
                        waitSoundEntry = true;
                        break;
                }
            }
        }

        if (waitRingtoneEntry) {
            timeoutRingtoneEntry = false;
        }
        if (waitDialEntry) {
            timeoutDialEntry = false;
        }
        if (waitSoundEntry) {
            timeoutSoundEntry = false;
        }
        return timeoutRingtoneEntry || timeoutDialEntry || timeoutSoundEntry;
    }

    /**
     * Checks guest orders 0 to 3. The loop does not stop at the first hit, so timed-out entries
     * for every order are set to OBSOLETE.
     */
    public boolean checkSyncGuests(String number) {
        boolean sync = false;
        for (int idx = 0; idx < 4; idx++) {
            if (checkSyncGuest(number, idx)) {
                sync = true;
            }
        }
        return sync;
    }

    /**
     * Same rule as checkSyncBasic for REQ_REGISTER_GUEST requests whose guest order equals order.
     * The cast is sound because only that opcode reaches it.
     */
    public boolean checkSyncGuest(String number, int order) {
        boolean timeout = false;
        boolean wait = false;
        for (Entry entry : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.TIMEOUT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_REGISTER_GUEST:
                        if (((ReqRegisterGuest)entry.mReqInst).getGuestOrder() == order) {
                            timeout = true;
                            entry.mStatus = STATUS.OBSOLETE;
                        }
                        break;
                }
            }

            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.WAIT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_REGISTER_GUEST:
                        if (((ReqRegisterGuest)entry.mReqInst).getGuestOrder() == order) {
                            wait = true;
                        }
                        break;
                }
            }
        }

        if (wait) {
            timeout = false;
        }
        return timeout;
    }

    /**
     * Same rule as checkSyncBasic for alarm-clock and volume requests. Each kind is cleared
     * separately by its own pending request.
     */
    public boolean checkSyncOclock(String number) {
        boolean timeoutEntry = false;
        boolean timeoutVolumeEntry = false;
        boolean waitEntry = false;
        boolean waitVolumeEntry = false;
        for (Entry entry : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.TIMEOUT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_OCLOCK:
                        timeoutEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                    case OpCode.REQ_SET_VOLUME:
                        timeoutVolumeEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                }
            }

            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.WAIT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_OCLOCK:
                        waitEntry = true;
                        break;
                    case OpCode.REQ_SET_VOLUME:
                        waitVolumeEntry = true;
                        break;
                }
            }
        }

        if (waitEntry) {
            timeoutEntry = false;
        }
        if (waitVolumeEntry) {
            timeoutVolumeEntry = false;
        }

        return timeoutEntry || timeoutVolumeEntry;
    }

    /**
     * Same rule as checkSyncBasic for answer and sound-locale requests.
     */
    public boolean checkSyncAnswer(String number) {
        boolean timeoutAnswerEntry = false;
        boolean timeoutSoundLocaleEntry = false;
        boolean waitAnswerEntry = false;
        boolean waitSoundLocaleEntry = false;
        for (Entry entry : mParentEntries) {
            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.TIMEOUT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_ANSWER:
                        timeoutAnswerEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                    case OpCode.REQ_SET_SOUND_LOCALE:
                        timeoutSoundLocaleEntry = true;
                        entry.mStatus = STATUS.OBSOLETE;
                        break;
                }
            }

            if (PhoneNumberUtil.isOKMinmatching(entry.mNumber, number)
                    && entry.mStatus == STATUS.WAIT
                    && entry.mReqInst != null) {
                switch ((int)entry.mReqOpCode) {
                    case OpCode.REQ_SET_ANSWER:
                        waitAnswerEntry = true;
                        break;
                    case OpCode.REQ_SET_SOUND_LOCALE:
                        waitSoundLocaleEntry = true;
                        break;
                }
            }
        }

        if (waitAnswerEntry) {
            timeoutAnswerEntry = false;
        }
        if (waitSoundLocaleEntry) {
            timeoutSoundLocaleEntry = false;
        }
        return timeoutAnswerEntry || timeoutSoundLocaleEntry;
    }

    /**
     * Numbers are made unique by exact string, not by minimum matching, so two spellings of the
     * same number both appear.
     */
    public Set<String> getParentEntryNumbers() {
        Set<String> numbers = new HashSet<String>();
        for (Entry entry : mParentEntries) {
            numbers.add(entry.mNumber);
        }
        Log.d(TAG, numbers + "");
        return numbers;
    }

    /**
     * Prunes first, then copies each entry into a PersistEntry, which drops instructions and
     * timers. Both lists and the id counter are written as JSON. Always returns true.
     */
    public boolean saveEntries(Context context) {
        removeEntries();
        Log.d(TAG, "[SAVE] saveEntries() invoked");
        ArrayList<PersistEntry> persistParentEntries = new ArrayList<PersistEntry>();
        ArrayList<PersistEntry> persistChildEntries = new ArrayList<PersistEntry>();
        PersistEntry pEntry = null;

        for (Entry entry : mParentEntries) {
            pEntry = new PersistEntry(entry);
            persistParentEntries.add(pEntry);
            Log.d(TAG, "From " + entry + " To " + pEntry);
        }

        for (Entry entry : mChildEntries) {
            pEntry = new PersistEntry(entry);
            persistChildEntries.add(pEntry);
            Log.d(TAG, "From " + entry + " To " + pEntry);
        }

        Gson gson = new Gson();
        // With the raw ArrayList type, Gson writes each element by its runtime class, so
        // PersistEntry fields are kept.
        String parent = gson.toJson(persistParentEntries, ArrayList.class);
        String child = gson.toJson(persistChildEntries, ArrayList.class);

        SharedPreferences shared = context.getSharedPreferences(PREFERENCE_NAME_ENTRY,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(PREFERENCE_KEY_PARENT, parent);
        editor.putString(PREFERENCE_KEY_CHILD, child);
        editor.putInt(PREFERENCE_KEY_LAST, mID);
        // commit writes synchronously, so the data is stored before the method returns.
        editor.commit();

        return true;
    }

    /**
     * Runs only once, because of mEntryLoaded. Restored WAIT entries whose wait window has already
     * passed become TIMEOUT. For example, date T with waitTime 30000, loaded at T+60000, gives
     * TIMEOUT. Entries still in their window get an unstarted placeholder timer, so no timer will
     * expire them after the load.
     */
    public boolean loadEntries(Context context) {
        Log.d(TAG, "[LOAD] loadEntries() invoked");

        if (mEntryLoaded) {
            return true;
        }

        SharedPreferences shared = context.getSharedPreferences(PREFERENCE_NAME_ENTRY,
                Context.MODE_PRIVATE);

        // A missing key gives an empty string, which Gson reads as null, and the matching list is
        // then left as it is.
        String parent = shared.getString(PREFERENCE_KEY_PARENT, "");
        String child = shared.getString(PREFERENCE_KEY_CHILD, "");
        int lastID = shared.getInt(PREFERENCE_KEY_LAST, 0);
        Type type = new TypeToken<ArrayList<PersistEntry>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<PersistEntry> persistParentEntries = gson.fromJson(parent, type);
        ArrayList<PersistEntry> persistChildEntries = gson.fromJson(child, type);
        Entry entry = null;

        if (persistParentEntries != null) {
            mParentEntries.clear();
            for (PersistEntry pEntry : persistParentEntries) {
                entry = pEntry.toEntry(context);
                // toEntry returns null for a sent entry whose opcode has no rebuilt request, such
                // as a sent indication with request opcode 0, so such entries are dropped.
                if (entry != null) {
                    if (entry.mStatus == STATUS.WAIT) {
                        entry.mStatus = entry.mDate + entry.mWaitTime < System.currentTimeMillis() ?
                                STATUS.TIMEOUT : STATUS.WAIT;
                    }
                    mParentEntries.add(entry);
                }
                Log.d(TAG, "[ParentEntries] From " + pEntry + " To " + entry);
            }
        }

        if (persistChildEntries != null) {
            mChildEntries.clear();
            for (PersistEntry pEntry : persistChildEntries) {
                entry = pEntry.toEntry(context);
                if (entry != null) {
                    if (entry.mStatus == STATUS.WAIT) {
                        entry.mStatus = entry.mDate + entry.mWaitTime < System.currentTimeMillis() ?
                                STATUS.TIMEOUT : STATUS.WAIT;
                    }
                    mChildEntries.add(entry);
                }
                Log.d(TAG, "[ChildEntries] From " + pEntry + " To " + entry);
            }
        }

        // Restores the counter so new command indexes go on from where the last saved session
        // stopped.
        mID = lastID;
        mEntryLoaded = true;

        return true;
    }

    /**
     * Returns the counter before incrementing it, reduced to 0 to 63. For example, mID 63 gives 63
     * and mID 64 gives 0.
     */
    public int getNewIndex() {
        return (mID++) % 64;
    }

    /**
     * WAIT until matched or expired; DONE on a matched response; FAIL through notify; TIMEOUT from
     * a timer or on load; OBSOLETE from the checkSync methods, ready for removal.
     */
    enum STATUS {
        WAIT, DONE, FAIL, TIMEOUT, OBSOLETE
    }

    /**
     * Counts down one entry's wait. It holds the list it watches and finds its entry by number and
     * command index on each callback, not by reference.
     */
    class WaitTimer extends CountDownTimer {
        ArrayList<Entry> mEntries;
        private long mMillisInFuture;
        private long mCountDownInterval;
        private Context mContext;
        private String mNumber;
        private Instruction mInst;

        public WaitTimer(Context context, ArrayList<Entry> entries, String number,
                Instruction instruction, long millisInFuture, long countDownInterval) {
            // CountDownTimer does the actual counting. The fields set below only record the same
            // values for the getters.
            super(millisInFuture, countDownInterval);

            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            if (entries == null) {
                throw new IllegalArgumentException("entries is null");
            }
            if (number == null) {
                throw new IllegalArgumentException("number is null");
            }
            if (instruction == null) {
                throw new IllegalArgumentException("instruction is null");
            }

            mContext = context;
            mEntries = entries;
            mNumber = number;
            mInst = instruction;
            setMillisInFuture(millisInFuture);
            setCountDownInterval(countDownInterval);
        }

        /**
         * Zero-length placeholder for restored entries, so later cancel() calls have a timer to
         * act on; it is never started here.
         */
        public WaitTimer() {
            super(0, 0);
        }

        @Override
        public void onFinish() {
            Entry finishedEntry = null;
            // The entry is looked up by number and command index with a request or indicate
            // instruction in WAIT. An entry already DONE, FAIL or replaced is not touched.
            for (Entry item : mEntries) {
                if (PhoneNumberUtil.isOKMinmatching(item.mNumber, mNumber)
                        && (item.mReqInst != null || item.mIndInst != null)
                        && item.mCmdIdx == mInst.getIdx()
                        && item.mStatus == STATUS.WAIT) {
                    finishedEntry = item;
                    break;
                }
            }
            if (finishedEntry != null) {
                // Marks the entry TIMEOUT and tells the instruction with false and 0 remaining.
                // removeEntries later drops child entries in TIMEOUT, while parent entries stay up
                // to GOOD_TIME.
                finishedEntry.mStatus = STATUS.TIMEOUT;
                mInst.onWaiting(mContext, mNumber, false, 0);
                Log.d(TAG, "[FINISH] Expired request entry : " + finishedEntry);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Entry tickEntry = null;
            for (Entry item : mEntries) {
                if (PhoneNumberUtil.isOKMinmatching(item.mNumber, mNumber)
                        && (item.mReqInst != null || item.mIndInst != null)
                        && item.mCmdIdx == mInst.getIdx()
                        && item.mStatus == STATUS.WAIT) {
                    tickEntry = item;
                    break;
                }
            }
            if (tickEntry != null) {
                mInst.onWaiting(mContext, mNumber, false, millisUntilFinished);
                CLog.d("[TICK] CountDown request entry : " + tickEntry);
            }
        }

        /**
         * These return the values given to the constructor; the no-arg constructor leaves them 0.
         */
        public long getMillisInFuture() {
            return mMillisInFuture;
        }

        public void setMillisInFuture(long mMillisInFuture) {
            this.mMillisInFuture = mMillisInFuture;
        }

        public long getCountDownInterval() {
            return mCountDownInterval;
        }

        public void setCountDownInterval(long mCountDownInterval) {
            this.mCountDownInterval = mCountDownInterval;
        }
    }

    /**
     * One tracked exchange. Number plus command index identify it, and which of the three
     * instructions is set decides how inputEntry routes it.
     */
    class Entry {
        private static final String TAG = "Entry";
        int mID;
        String mNumber;
        long mCmdIdx;
        long mReqOpCode;
        long mResOpCode;
        long mIndOpCode;
        Instruction mReqInst;
        Instruction mResInst;
        Instruction mIndInst;
        boolean mIsSend;
        long mDate;
        String mContents;
        /**
         * Replaced for each new entry. A restored entry holds the unstarted placeholder until it
         * is replaced.
         */
        WaitTimer mWaitTimer;
        /**
         * How long a parent entry may stay in WAIT or TIMEOUT before pruning; 0 on received
         * entries.
         */
        long mGoodTime;
        /**
         * Countdown length for the timer. loadEntries also uses it to decide whether a restored
         * WAIT entry has expired.
         */
        long mWaitTime;
        STATUS mStatus;
        /**
         * Opaque data from the request instruction. toEntry reads it as a String for primary
         * registration and as a Boolean for location reports.
         */
        Object mExtra;

        /**
         * Leaves out the instructions, the timer and mExtra.
         */
        @Override
        public String toString() {
            return "[" + "Entry" + "]" +
                    " ID=" + mID +
                    " NUMBER=" + mNumber +
                    " CMD IDX=" + mCmdIdx +
                    " REQ OPCODE=" + mReqOpCode +
                    " RES OPCODE=" + mResOpCode +
                    " IND OPCODE=" + mIndOpCode +
                    " IS SEND=" + mIsSend +
                    " DATE=" + mDate +
                    " CONTENTS=" + mContents +
                    " GOOD TIME=" + mGoodTime +
                    " WAIT TIME=" + mWaitTime +
                    " STATUS=" + mStatus;
        }
    }

    /**
     * JSON form of an Entry, without instructions or timer, which cannot be stored as plain
     * fields.
     */
    class PersistEntry {
        private static final String TAG = "PersistEntry";
        int mID;
        String mNumber;
        long mCmdIdx;
        long mReqOpCode;
        long mResOpCode;
        long mIndOpCode;
        boolean mIsSend;
        long mDate;
        String mContents;
        long mGoodTime;
        long mWaitTime;
        STATUS mStatus;
        /**
         * Gson reads an Object field back as a String for a JSON string and as a Boolean for a
         * JSON boolean, and the casts in toEntry rely on this.
         */
        Object mExtra;

        PersistEntry(Entry entry) {
            mID = entry.mID;
            mNumber = entry.mNumber;
            mCmdIdx = entry.mCmdIdx;
            mReqOpCode = entry.mReqOpCode;
            mResOpCode = entry.mResOpCode;
            mIndOpCode = entry.mIndOpCode;
            mIsSend = entry.mIsSend;
            mDate = entry.mDate;
            mContents = entry.mContents;
            mGoodTime = entry.mGoodTime;
            mWaitTime = entry.mWaitTime;
            mStatus = entry.mStatus;
            mExtra = entry.mExtra;
        }

        /**
         * Copies the fields back and rebuilds only sent requests from their stored contents.
         * Received entries come back with no instruction at all. A sent entry whose request opcode
         * is not listed gives null.
         */
        Entry toEntry(Context context) {
            Entry entry = new Entry();
            entry.mID = mID;
            entry.mNumber = mNumber;
            entry.mCmdIdx = mCmdIdx;
            entry.mReqOpCode = mReqOpCode;
            entry.mReqInst = null;
            entry.mResOpCode = mResOpCode;
            entry.mResInst = null;
            entry.mIndOpCode = mIndOpCode;
            entry.mIndInst = null;
            entry.mIsSend = mIsSend;
            entry.mDate = mDate;
            entry.mContents = mContents;
            // Placeholder timer, so cancel() calls on a restored entry still work.
            entry.mWaitTimer = new WaitTimer();
            entry.mGoodTime = mGoodTime;
            entry.mWaitTime = mWaitTime;
            entry.mStatus = mStatus;
            entry.mExtra = mExtra;
            if (mIsSend) {
                switch ((int)mReqOpCode) {
                    case OpCode.REQ_SET_OCLOCK:
                        entry.mReqInst = new ReqSetOClock(context, mContents);
                        break;
                    case OpCode.REQ_REGISTER_PRIMARY:
                        // A missing extra becomes an empty string here, and the default is written
                        // back to both copies.
                        if (mExtra == null) {
                            entry.mExtra = mExtra = "";
                        }
                        entry.mReqInst = new ReqRegisterPrimary(context, mContents, (String)mExtra);
                        break;
                    case OpCode.REQ_REGISTER_GUEST:
                        entry.mReqInst = new ReqRegisterGuest(context, mContents);
                        break;
                    case OpCode.REQ_SET_ANSWER:
                        entry.mReqInst = new ReqSetAnswer(context, mContents);
                        break;
                    case OpCode.REQ_SET_PASSWORD:
                        entry.mReqInst = new ReqSetPassword(context, mContents);
                        break;
                    case OpCode.REQ_SET_DIAL:
                        entry.mReqInst = new ReqSetDial(context, mContents);
                        break;
                    case OpCode.REQ_SET_RINGTONE:
                        entry.mReqInst = new ReqSetRingtone(context, mContents);
                        break;
                    case OpCode.REQ_SET_SOUND:
                        entry.mReqInst = new ReqSetSound(context, mContents);
                        break;
                    case OpCode.REQ_SET_VOLUME:
                        entry.mReqInst = new ReqSetVolume(context, mContents);
                        break;
                    case OpCode.REQ_REPORT_BATTERY:
                        entry.mReqInst = new ReqReportBattery(context, mContents);
                        break;
                    case OpCode.REQ_REPORT_LOCATION:
                        // A missing extra defaults to false here before it is unboxed.
                        if (mExtra == null) {
                            entry.mExtra = mExtra = false;
                        }
                        boolean force = (boolean)((Boolean)mExtra).booleanValue();
                        entry.mReqInst = new ReqReportLocation(context, mContents, force);
                        break;
                    case OpCode.REQ_POWER_OFF:
                        entry.mReqInst = new ReqPowerOff(context, mContents);
                        break;
                    case OpCode.REQ_RESET_DEVICE:
                        entry.mReqInst = new ReqResetDevice(context, mContents);
                        break;
                    case OpCode.REQ_SET_SOUND_LOCALE:
                        entry.mReqInst = new ReqSetSoundLocale(context, mContents);
                        break;
                    case OpCode.REQ_SET_TIME_ZONE:
                        entry.mReqInst = new ReqSetTimeZone(context, mContents);
                        break;
                    default:
                        entry.mReqInst = null;
                        break;
                }

                if (entry.mReqInst == null) {
                    entry = null;
                }
            }
            return entry;
        }

        /**
         * Leaves out mExtra.
         */
        @Override
        public String toString() {
            return "[" + "PersistEntry" + "]" +
                    " ID=" + mID +
                    " NUMBER=" + mNumber +
                    " CMD IDX=" + mCmdIdx +
                    " REQ OPCODE=" + mReqOpCode +
                    " RES OPCODE=" + mResOpCode +
                    " IND OPCODE=" + mIndOpCode +
                    " IS SEND=" + mIsSend +
                    " DATE=" + mDate +
                    " CONTENTS=" + mContents +
                    " GOOD TIME=" + mGoodTime +
                    " WAIT TIME=" + mWaitTime +
                    " STATUS=" + mStatus;
        }
    }
}
