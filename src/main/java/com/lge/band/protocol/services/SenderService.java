/*
 * Sends one SMS per SEND intent and reports the outcome through a second NOTIFY pass of the same
 * service. On SEND, the worker thread calls sendTextMessage with a PendingIntent for the SENT
 * broadcast, then waits up to one minute on mSentBR's monitor. SentReceiver accepts only
 * broadcasts that carry this instance's token, readdresses them as NOTIFY with the result code,
 * and wakes the waiting thread. Errors found before sending become NOTIFY through injectSendError,
 * and NOTIFY ends in handleResult, which starts STATUS.
 */
package com.lge.band.protocol.services;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import com.lge.band.utils.CLog;

import java.util.UUID;

/**
 * This is {@link IntentService} for sending {@link Sms}
 *
 */
public class SenderService extends IntentService {
	private static final String TAG = "SenderService";
	/**
	 * These are the service's own result codes, carried under RESULT_CODE and matched in the
	 * NOTIFY switch alongside Activity.RESULT_OK and the SmsManager error codes.
	 */
	interface SendResult {
		int SEND_TEXT=1000,
		INVALID_NUMBER=1001,
		INVALID_MANAGER=1002,
		ILLEGAL_ARGUMENT=1003,
		UNKNOWN_ERROR=1004;
	}
	
	/**
	 * Extra key for the result code of {@link SentReceiver} 
	 */
	private static final String RESULT_CODE="RESULT_CODE";
	/**
	 * These are static, set in onCreate and cleared in onDestroy. mSentBR also serves as the lock
	 * that the SEND handler waits on and SentReceiver notifies.
	 */
	private static SentReceiver mSentBR= null;
	private static DeliveredReceiver mDeliveredBR = null;
	/**
	 * A fresh random token for each service instance, stamped on every SENT intent so that
	 * SentReceiver ignores SENT broadcasts carrying any other token.
	 */
	private final String mSentToken = UUID.randomUUID().toString();

	/**
	 * @see IntentService
	 */
	public SenderService() {
		super("SenderService");
	}

	@Override
	public void onCreate() {
		CLog.d("[onCreate]");
		super.onCreate();
		mSentBR = new SentReceiver();
		mDeliveredBR = new DeliveredReceiver();
		// The receivers are registered at runtime, so SENT and DELIVERED broadcasts are received
		// only while this service exists. onDestroy unregisters both before it nulls the fields.
		registerReceiver(mSentBR, new IntentFilter("com.lge.kidsband.action.SENT"));
		registerReceiver(mDeliveredBR, new IntentFilter("com.lge.kidsband.action.DELIVERED"));
	}

	@Override
	public void onDestroy() {
		CLog.d("[onDestroy]");
		unregisterReceiver(mSentBR);
		unregisterReceiver(mDeliveredBR);
		mSentBR = null;
		mDeliveredBR = null;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		CLog.d("[onHandleIntent]");
		// Send request
		if (intent.getAction().equals("com.lge.kidsband.action.SEND")) {
			Bundle extra = intent.getExtras();
			Sms sms = new Sms(extra.getString("to"),
				extra.getString("body"),
				extra.getLong("date"),
				extra.getLong("index"),
				extra.getLong("opcode"));

			SmsManager sm = SmsManager.getDefault();

			// Carries every Sms field plus the token, so the later NOTIFY pass can rebuild the
			// Sms. The same intent is reused by injectSendError when the send is skipped.
			Intent injectIntent = new Intent("com.lge.kidsband.action.SENT");
			injectIntent.putExtra("to", sms.getAddress());
			injectIntent.putExtra("body", sms.getBody());
			injectIntent.putExtra("date", sms.getDate());
			injectIntent.putExtra("index", sms.getIndex());
			injectIntent.putExtra("opcode", sms.getOpCode());
			injectIntent.putExtra("token", mSentToken);
			injectIntent.setPackage(getPackageName());

			final Intent deliveryIntent = new Intent("com.lge.kidsband.action.DELIVERED");

			// The request code is the clock value truncated to int. Since PendingIntents are
			// matched without their extras, a new request code keeps an earlier pending SENT
			// intent, with its old extras, from being reused.
			PendingIntent sentIntent = PendingIntent.getBroadcast(getApplicationContext(), 
					(int) System.currentTimeMillis(), injectIntent, 
					2);

			PendingIntent deliverIntent = PendingIntent.getBroadcast(getApplicationContext(), 
					(int) System.currentTimeMillis(), deliveryIntent, 
					2);

			// Delivery reports are not requested
			final boolean sendHeavyMsg = false;           

			if (sm == null) {
				mSentBR.injectSendError(getApplicationContext(), injectIntent, SendResult.INVALID_MANAGER);
			} else if (!PhoneNumberUtils.isWellFormedSmsAddress(sms.getAddress())) {
				mSentBR.injectSendError(getApplicationContext(), injectIntent, SendResult.INVALID_NUMBER);
			} else {
				try {
					// The lock is taken before sending. SentReceiver also locks mSentBR before it
					// calls notify, so it cannot notify until this thread is inside wait and has
					// released the lock. This way a fast SENT broadcast is not missed.
					synchronized (mSentBR) {
						sm.sendTextMessage(sms.getAddress(), null, sms.getBody(), 
								sentIntent, sendHeavyMsg ? deliverIntent : null);
						try {
							// 60,000 ms. If no SENT broadcast arrives, wait returns after one
							// minute and no NOTIFY is produced for this message.
							final long SENT_MSG_TIMEOUT= 1*60*1000;
							Log.d(TAG, "before wait current:"+System.currentTimeMillis());
							mSentBR.wait(SENT_MSG_TIMEOUT);
							Log.d(TAG, "after wait current:"+System.currentTimeMillis());
						} catch (InterruptedException e) {
							Log.d(TAG, "onHandleIntent() occur InterruptedException :" +e);
							e.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mSentBR.injectSendError(getApplicationContext(), injectIntent, SendResult.ILLEGAL_ARGUMENT);
				}
			}
		// Action from SentReceiver
		} else if (intent.getAction().equals("com.lge.kidsband.action.NOTIFY")) {
			Bundle extra = intent.getExtras();
			Sms sms = new Sms(extra.getString("to"),
					extra.getString("body"),
					extra.getLong("date"),
					extra.getLong("index"),
					extra.getLong("opcode"));
			// A missing RESULT_CODE reads as 0. That value, like any code not listed, falls to
			// default and reports nothing.
			int resultCode = extra.getInt(RESULT_CODE);
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Send success!
				handleResult(sms, true, resultCode);
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SendResult.INVALID_NUMBER:
			case SendResult.INVALID_MANAGER:
			case SendResult.ILLEGAL_ARGUMENT:
			case SendResult.UNKNOWN_ERROR:
				handleResult(sms, false, resultCode);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handle result of sending SMS
	 * @param sms Sent SMS
	 * @param result whether sending succeeded
	 * @param resultCode Result code of sending SMS
	 */
	private void handleResult(Sms sms, boolean result, int resultCode) {
		Log.d(TAG, "[handleResult] " + sms + " success= " + result
				+ " result=" + resultCode);
		// Both branches send the same STATUS extras, including the raw result code, and differ
		// only in the flag handed to saveSentSMS. A null sms sends nothing.
		Intent serviceIntent = new Intent("com.lge.kidsband.action.STATUS");
		if (sms != null) {
			if (result) {
				serviceIntent.putExtra("to", sms.getAddress());
				serviceIntent.putExtra("body", sms.getBody());
				serviceIntent.putExtra("date", sms.getDate());
				serviceIntent.putExtra("index", sms.getIndex());
				serviceIntent.putExtra("opcode", sms.getOpCode());
				serviceIntent.putExtra("result", resultCode);
				startService(serviceIntent.setPackage(getPackageName()));
				saveSentSMS(sms, true);
			} else {
				serviceIntent.putExtra("to", sms.getAddress());
				serviceIntent.putExtra("body", sms.getBody());
				serviceIntent.putExtra("date", sms.getDate());
				serviceIntent.putExtra("index", sms.getIndex());
				serviceIntent.putExtra("opcode", sms.getOpCode());
				serviceIntent.putExtra("result", resultCode);
				startService(serviceIntent.setPackage(getPackageName()));
				saveSentSMS(sms, false);
			}
		}
	}

	/**
	 *  Get thread id from providers
	 * @param sms Sent SMS
	 * @return id of thread
	 */
	private long createThreadId(Sms sms) {
		// Returns the first row's _id for this recipient from the mms-sms provider, or 0 if the
		// cursor is empty. A null cursor becomes an IllegalArgumentException, which
		// saveSentSMSInternal turns into true.
		long threadId = 0;
		Uri.Builder uriBuilder = Uri.parse("content://mms-sms/threadID").buildUpon();
		uriBuilder.appendQueryParameter("recipient", sms.getAddress());
		Uri uri = uriBuilder.build();

		Cursor cursor = getContentResolver().query(uri, new String[] { 
		        "_id" }, null, null, null);

		if (cursor == null) {
			throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
		}
		try {
			if (cursor.moveToFirst()) {
				threadId = cursor.getLong(0); // if cursor is not null and
				                              // moveToFirst return true extract
				                              // the id
			}
		} finally {
			cursor.close();
		}

		return threadId;
	}

	/**
	 * Save sent sms to providers
	 * @param sms Sent SMS.
	 * @param needThreadId Need to call {@link #createThreadId}
	 * @return true if an IllegalArgumentException occurred
	 * 		   false otherwise
	 */
	private boolean saveSentSMSInternal(Sms sms, boolean needThreadId) {
		Uri res;
		ContentValues values = new ContentValues();
		values.put("address", sms.getAddress());
		values.put("date", sms.getDate());
		values.put("body", sms.getBody());
		values.put("protocol", "0");
		values.put("read", "1");
		values.put("status", "-1");
		// Only IllegalArgumentException, from createThreadId or insert, returns true and so asks
		// the caller to retry. Other exceptions are logged and return false, so no retry follows.
		try {
			if (needThreadId) {
				values.put("THREAD_ID", createThreadId(sms));
			}
			res = getContentResolver().insert(Uri.parse("content://sms/sent"),
					values);
			Log.d(TAG, "[saveSentSMS] address=" + sms.getAddress() + " date="
					+ sms.getDate() + " body=" + sms.getBody()
					+ " protocol=0 read=1 status=-1"
					+ " uri=" + res + " inserted");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Save a successfully sent sms to content://sms/sent, retrying with a
	 * thread id if the first insert fails.
	 * @param sms Sent SMS.
	 * @param result whether sending succeeded
	 */
	private void saveSentSMS(Sms sms, boolean result) {
		// Stores only successful sends, and only when SDK_INT is at most JELLY_BEAN_MR2.
		if (result == false || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return;
		}
		// The first insert is made without THREAD_ID. If it throws IllegalArgumentException,
		// exactly one more insert is made with the thread id, and that second result is ignored.
		boolean needThreadId = saveSentSMSInternal(sms, false);
		if (needThreadId == true) {
			saveSentSMSInternal(sms, true);
		}
	}

	/**
	 * Receiver for SEND_SMS
	 */
	private class SentReceiver extends BroadcastReceiver {
		private static final String TAG ="SentReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "[onReceive] getResultCode():" + getResultCode());
			// SENT broadcasts with a different token, or with none, are dropped without notifying.
			if (!mSentToken.equals(intent.getStringExtra("token"))) {
				return;
			}
			// notify must hold the monitor. The NOTIFY start is queued behind the SEND intent
			// still in onHandleIntent, so it is handled after the wait ends.
			synchronized (mSentBR) {
				intent.setAction("com.lge.kidsband.action.NOTIFY");
				intent.putExtra(RESULT_CODE, getResultCode());
				context.startService(intent.setPackage(context.getPackageName()));
				CLog.d("before notify current:"+System.currentTimeMillis());
				mSentBR.notify();
			}
		}
		
		/**
		 * Does the same NOTIFY rewrite as onReceive but without notify, since it runs on the
		 * worker thread before any wait. The parameter carries whichever SendResult code the
		 * caller passes.
		 */
		public void injectSendError(Context context, Intent intent, int unknownError) {
			Log.d(TAG, "[injectSendError] resultCode:" +unknownError);
			intent.setAction("com.lge.kidsband.action.NOTIFY");
			intent.putExtra(RESULT_CODE, unknownError);
			context.startService(intent.setPackage(context.getPackageName()));
		}
	}
	
	/**
	 * Receiver for DELIVERY_REPORT_REQUEST
	 */
	private class DeliveredReceiver extends BroadcastReceiver {
		private static final String TAG ="DeliveredReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "[onReceive] getResultCode():" + getResultCode());
			// Only logs; no result code is acted on.
			switch (getResultCode()) {
				default:
					break;
			}
		}
	}
}
