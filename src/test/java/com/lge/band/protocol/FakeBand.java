package com.lge.band.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.SmsManager;

import com.android.internal.telephony.GsmAlphabet;
import com.lge.band.ContactSaveService;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.services.PackParseService;
import com.lge.band.protocol.services.SenderService;
import com.lge.band.protocol.services.SessionManager;
import com.lge.band.provider.BandDatabaseHelper;
import com.lge.band.provider.BandProvider;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.StatusMachine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A band on the other end of the SMS path, for the exchange tests: it is stored through the
 * provider, reads what the app sends through SmsManager and answers with SMS_RECEIVED broadcasts
 * of GSM PDUs. Started services are run as the system would run them, resolved by the manifest.
 */
public class FakeBand {
    public final Application app;
    public final String number;
    public long bandId;
    private ServiceController<PackParseService> mParser;

    public FakeBand(Application app, String number) throws Exception {
        this.app = app;
        this.number = number;
        // The app keeps its sessions and band states in process-wide singletons...
        Constructor<SessionManager> c = SessionManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        setStatic(SessionManager.class, "instance", c.newInstance());
        setStatic(StatusMachine.class, "sSingleton", null);
        // ... and its database, so each test gets a provider on a fresh one.
        setStatic(BandDatabaseHelper.class, "sSingleton", null);
        Robolectric.setupContentProvider(BandProvider.class, BandContract.AUTHORITY);
        mParser = Robolectric.buildService(PackParseService.class).create();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Stores the band as registration does: its row, then its setting row. */
    public FakeBand store(GuardianType rank, int mcc, int mnc) {
        DatabaseHelper.insertOrUpdateBand(app, number, "Kid", rank.name(), true, true, mcc, mnc, 2, "0",
                false, "1234", "0");
        String id = DatabaseHelper.getBandId(app, number);
        DatabaseHelper.insertOrUpdateDataTable(app, id, number, "vnd.lge.cursor.item/setting", mcc, mnc);
        bandId = Long.parseLong(id);
        return this;
    }

    /** Runs every started service until none is left. */
    public void pump() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            assertNotNull("no service for " + intent, info);
            if (info.serviceInfo.name.equals(PackParseService.class.getName())) {
                mParser.withIntent(intent).startCommand(0, 1);
            } else if (info.serviceInfo.name.equals(SenderService.class.getName())) {
                // SenderService sends on its own worker thread, then waits for the radio's report.
                Robolectric.buildService(SenderService.class, intent).create().startCommand(0, 1);
            } else if (info.serviceInfo.name.equals(ContactSaveService.class.getName())) {
                Robolectric.buildIntentService(ContactSaveService.class, intent).create().handleIntent();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next SMS the app sends to this band. */
    public String receive() throws InterruptedException {
        pump();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 200 && sms.getLastSentTextMessageParams() == null; i++)
            Thread.sleep(10);
        assertNotNull("nothing sent", sms.getLastSentTextMessageParams());
        assertEquals(number, sms.getLastSentTextMessageParams().getDestinationAddress());
        String text = sms.getLastSentTextMessageParams().getText();
        sms.clearLastSentTextMessageParams();
        return text;
    }

    /** Delivers text from this band as the radio does, then runs what it starts. */
    public void send(String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu(text) });
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        pump();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, international sender, 7-bit text, time stamp now (UTC). */
    private byte[] pdu(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = number.replace("+", "");
        out.write(0);
        out.write(0x04);
        out.write(digits.length());
        out.write(0x91);
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        out.write(0);
        out.write(0);
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                now.get(Calendar.SECOND), 0 };
        for (int v : stamp)
            out.write((v % 10) << 4 | v / 10);
        try {
            out.write(GsmAlphabet.stringToGsm7BitPacked(text));
        } catch (Exception e) {
            throw new IllegalArgumentException(text, e);
        }
        return out.toByteArray();
    }
}
