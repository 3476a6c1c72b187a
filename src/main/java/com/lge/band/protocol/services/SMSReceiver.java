/*
 * Turns an incoming SMS or spam broadcast into parse requests. It decodes each PDU, drops email
 * notifications, and joins the bodies of parts from the same originating address in PDU order. It
 * then starts the PARSE action once per address with from, body and date extras, where date is the
 * timestamp of the first part stored for that address.
 */
package com.lge.band.protocol.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * Receive SMS message broadcast and start the parse service
 */
public class SMSReceiver extends BroadcastReceiver {
	static final String TAG = "SmsReceiver";
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String SPAM_RECEIVED = "android.provider.Telephony.SPAM_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w(TAG, "SMSReceiver onReceive()");
		if (intent.getAction().equals(SMS_RECEIVED) || intent.getAction().equals(SPAM_RECEIVED)) {
			Bundle bundle = intent.getExtras();

			if (bundle == null) {
				Log.w(TAG, "bundle in null !!");
				return;
			}

			// Each pdus entry is one raw PDU byte array, and format, when present, selects the PDU
			// encoding passed to createFromPdu.
			Object[] pdusObj = (Object[]) bundle.get("pdus");
			String format = (String) bundle.get("format");

			if (pdusObj != null) {
				HashMap<String, Sms> Messages = new HashMap<String, Sms>();
				SmsMessage[] msgs = new SmsMessage[pdusObj.length];
				for (int i = 0; i < pdusObj.length; i++) {
					if (TextUtils.isEmpty(format) == true) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						Log.w(TAG, "SMS PDU format is null!!");
					} else {
						msgs[i] = SmsMessage.createFromPdu(
								(byte[]) pdusObj[i], format);
					}

					// Email notifications are not supported
					if (msgs[i].isEmail() == true) {
						continue;
					}

					Sms msg = Messages.get(msgs[i].getDisplayOriginatingAddress());
					// Only the first part stored for an address is checked for an empty address or
					// body. If a first part is rejected, the next part from that address starts
					// the entry instead.
					if (msg == null) {
						if (TextUtils.isEmpty(msgs[i].getDisplayOriginatingAddress()) ||
							TextUtils.isEmpty(msgs[i].getDisplayMessageBody())) {
							Log.w(TAG, "Msg originatingAddress OR MessageBody are empty!!");
							continue;
						}
						Messages.put(msgs[i].getDisplayOriginatingAddress(),
								new Sms(msgs[i].getDisplayOriginatingAddress(),
										msgs[i].getDisplayMessageBody(), msgs[i].getTimestampMillis()));
					} else {
						// Later parts are appended to the stored body, so a multipart message
						// reaches the parse service as one text.
						String previousParts = msg.getBody();
						previousParts += msgs[i].getDisplayMessageBody();
						msg.setBody(previousParts);
						Messages.put(msgs[i].getDisplayOriginatingAddress(), msg);
					}
				}
				// One message per originating address.
				for (String key : Messages.keySet()) {
					Sms msg = Messages.get(key);
					Intent serviceIntent = new Intent("com.lge.kidsband.action.PARSE");
					serviceIntent.putExtra("from", msg.getAddress());
					serviceIntent.putExtra("body", msg.getBody());
					serviceIntent.putExtra("date", msg.getDate());
					context.startService(serviceIntent.setPackage(context.getPackageName()));
				}
			} else {
				Log.w(TAG, "pdusObj is null !!");
			}
		}
	}
}
