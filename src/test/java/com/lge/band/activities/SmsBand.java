package com.lge.band.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The phone's radio and the band at its other end: runs the services the app starts (as Android
 * would), reports each SMS the app sends as sent, and delivers the band's replies as
 * SMS_RECEIVED broadcasts with real SMS-DELIVER PDUs.
 */
final class SmsBand {
    static final Application APP = RuntimeEnvironment.getApplication();

    private SmsBand() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs every service the app has started, in order, until none is left. */
    @SuppressWarnings("unchecked")
    static void runServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(APP).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(APP.getPackageManager().resolveService(intent, 0).serviceInfo.name);
            if (IntentService.class.isAssignableFrom(cls)) {
                runIntentService(Robolectric.buildIntentService((Class<IntentService>) cls, intent).create());
            } else {
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
            idle();
        }
    }

    /** An IntentService works on its own thread; one that waits for its SMS to be sent is told so. */
    private static void runIntentService(final IntentServiceController<?> service) throws Exception {
        TextSmsParams before = lastSent();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                service.handleIntent();
            }
        });
        worker.start();
        while (worker.isAlive()) {
            TextSmsParams sent = lastSent();
            if (sent != before && worker.getState() == Thread.State.TIMED_WAITING) {
                sent.getSentIntent().send(Activity.RESULT_OK);
                before = sent;
            }
            idle();
            worker.join(5);
        }
        service.destroy();
        idle();
    }

    static TextSmsParams lastSent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The band's reply arrives from its number, split into parts of at most 67 characters. */
    static void receive(String from, String body) throws Exception {
        List<byte[]> parts = new ArrayList<byte[]>();
        int count = (body.length() + 66) / 67;
        for (int i = 0; i < count; i++) {
            parts.add(pdu(from, body.substring(i * 67, Math.min(body.length(), i * 67 + 67)), i + 1, count));
        }
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", parts.toArray());
        sms.putExtra("format", "3gpp");
        APP.sendBroadcast(sms);
        runServices();
    }

    /** A GSM SMS-DELIVER PDU in UCS-2, with a concatenation header when the text has several parts. */
    private static byte[] pdu(String from, String text, int part, int count) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no SMSC address
        out.write(count > 1 ? 0x44 : 0x04); // SMS-DELIVER, no more messages, user data header flag
        String digits = from.replace("+", "");
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | low);
        }
        out.write(0); // protocol id
        out.write(8); // UCS-2
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeInMillis(System.currentTimeMillis());
        int[] stamp = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0};
        for (int v : stamp) {
            out.write((v % 10) << 4 | v / 10);
        }
        byte[] data = text.getBytes(Charset.forName("UTF-16BE"));
        byte[] header = count > 1 ? new byte[] {5, 0, 3, 42, (byte) count, (byte) part} : new byte[0];
        out.write(header.length + data.length);
        out.write(header, 0, header.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }
}
