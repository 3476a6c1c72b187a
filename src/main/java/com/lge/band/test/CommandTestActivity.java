/*
 * Sends hand-picked protocol commands to a phone number and shows the messages that come back.
 * Each button in onClick calls one static Command method with the number typed in mNumber and
 * fixed sample arguments. Two broadcast receivers copy the "body" and "instruction" extras of sent
 * and received messages into two result views, but only between onResume and onPause, when they
 * are registered. The typed number and the checkbox state are kept in the "com.lge.kidsband"
 * shared preferences, restored in onCreate and written again on every edit or toggle.
 * testResString is a separate static helper that logs which locales give a different string than
 * the default resources.
 */
package com.lge.band.test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.RegisterType;
import com.lge.band.protocol.SourceType;
import com.lge.band.protocol.db.DatabaseHelper;

import java.util.Date;
import java.util.Locale;

/**
 * The activity is its own click, checked-change and text listener; onCreate attaches it to every
 * button, the checkbox and the number field.
 */
public class CommandTestActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {
	
	/**
	 * Each button is bound in onCreate to the view with the matching id, and onClick sends it to
	 * the Command method with the same name.
	 */
	Button	mReqRegisterPrimary;
	Button	mResRegisterPrimary;
	Button	mReqRegisterGuest;
	Button	mResRegisterGuest;
	Button	mReqReportLocation;
	Button	mResReportLocation;
	Button	mReqSetRingtone;
	Button	mResSetRingtone;
	Button	mReqSetDial;
	Button	mResSetDial;
	Button	mIndReportBattery;
	Button	mReqSetPassword;
	Button	mResSetPassword;
	Button	mReqAskFeature;
	Button	mResAskFeature;
	Button	mTestButton;
	
	/**
	 * Its current text is read at click time and passed as the destination of every Command call.
	 */
	EditText	mNumber;
	/**
	 * Only its checked state is used here, and it is persisted under "cmd_test_send".
	 */
	CheckBox	mSend;
	
	
	/**
	 * Handles the SEND action. A missing extra shows up as the text "null", because string
	 * concatenation turns a null into "null".
	 */
	BroadcastReceiver mSendResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String body = intent.getStringExtra("body");
			String instruction = intent.getStringExtra("instruction");
			TextView result = (TextView) findViewById(R.id.send_result);
			result.setText(body +"\n"+instruction);
		}
	};
	
	
	/**
	 * Same as the send receiver, but for the RECEIVE action, and it writes into the receive_result
	 * view.
	 */
	BroadcastReceiver mReceiveResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String body = intent.getStringExtra("body");
			String instruction = intent.getStringExtra("instruction");
			TextView result = (TextView) findViewById(R.id.receive_result);
			result.setText(body +"\n"+instruction);
		}
	};
	
	/**
	 * Each receiver gets its own filter with a single action. Called from onResume and paired with
	 * unregisterReceivers in onPause, so every registration has exactly one unregistration.
	 */
	void registerReceivers() {
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.lge.kidsband.action.SEND");
		registerReceiver(mSendResultReceiver, filter1);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.lge.kidsband.action.RECEIVE");
		registerReceiver(mReceiveResultReceiver, filter2);
	}
	
	/**
	 * Must follow registerReceivers; unregistering a receiver that is not registered makes
	 * unregisterReceiver throw IllegalArgumentException.
	 */
	void unregisterReceivers() {
		if (mSendResultReceiver != null) {
			unregisterReceiver(mSendResultReceiver);
		}
		if (mReceiveResultReceiver != null) {
			unregisterReceiver(mReceiveResultReceiver);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every id looked up below must exist in this layout, or findViewById returns null and the
		// listener calls that follow throw.
		setContentView(R.layout.command_test);
		
		mReqRegisterPrimary		= (Button)findViewById(R.id.REQ_REGISTER_PRIMARY);
		mResRegisterPrimary		= (Button)findViewById(R.id.RES_REGISTER_PRIMARY);
		mReqRegisterGuest		= (Button)findViewById(R.id.REQ_REGISTER_GUEST);
		mResRegisterGuest		= (Button)findViewById(R.id.RES_REGISTER_GUEST);
		mReqReportLocation			= (Button)findViewById(R.id.REQ_REPORT_LOCATION);
		mResReportLocation			= (Button)findViewById(R.id.RES_REPORT_LOCATION);
		mReqSetRingtone			= (Button)findViewById(R.id.REQ_SET_RINGTONE);
		mResSetRingtone			= (Button)findViewById(R.id.RES_SET_RINGTONE);
		mReqSetDial				= (Button)findViewById(R.id.REQ_SET_DIAL);
		mResSetDial				= (Button)findViewById(R.id.RES_SET_DIAL);
		mIndReportBattery		= (Button)findViewById(R.id.IND_REPORT_BATTERY);
		mReqSetPassword			= (Button)findViewById(R.id.REQ_SET_PASSWORD);
		mResSetPassword			= (Button)findViewById(R.id.RES_SET_PASSWORD);
		mReqAskFeature			= (Button)findViewById(R.id.REQ_ASK_FEATURE);
		mResAskFeature			= (Button)findViewById(R.id.RES_ASK_FEATURE);
		
		mReqRegisterPrimary.setOnClickListener(this);
		mResRegisterPrimary.setOnClickListener(this);
		mReqRegisterGuest.setOnClickListener(this);
		mResRegisterGuest.setOnClickListener(this);
		mReqReportLocation.setOnClickListener(this);
		mResReportLocation.setOnClickListener(this);
		mReqSetRingtone.setOnClickListener(this);
		mResSetRingtone.setOnClickListener(this);
		mReqSetDial.setOnClickListener(this);
		mResSetDial.setOnClickListener(this);
		mIndReportBattery.setOnClickListener(this);
		mReqSetPassword.setOnClickListener(this);
		mResSetPassword.setOnClickListener(this);
		mReqAskFeature.setOnClickListener(this);
		mResAskFeature.setOnClickListener(this);
		
		// The text listener is attached before the saved text is restored on the next lines, so
		// the restore itself fires afterTextChanged and writes the shown number straight back to
		// preferences.
		mNumber 	= (EditText)findViewById(R.id.number);
		mNumber.addTextChangedListener(this);
		mSend 		= (CheckBox)findViewById(R.id.sms);
		mSend.setOnCheckedChangeListener(this);
		mTestButton	= (Button)findViewById(R.id.TEST_BUTTON);
		mTestButton.setOnClickListener(this);
		
		TelephonyManager tMgr =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		// The device's own line number is only a fallback; once a value is stored under
		// "cmd_test_line1_num", that value is shown instead.
		SharedPreferences prefs = getSharedPreferences("com.lge.kidsband", MODE_PRIVATE);
		mNumber.setText(prefs.getString("cmd_test_line1_num", tMgr.getLine1Number()));
		
		// If the stored flag is true, setChecked changes the box and fires onCheckedChanged, which
		// writes the same value back.
		SharedPreferences prefs2 = getSharedPreferences("com.lge.kidsband", MODE_PRIVATE);
		mSend.setChecked(prefs2.getBoolean("cmd_test_send", false));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceivers();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceivers();
	}
	
	
	/**
	 * Dispatches on the id of the clicked view and always passes the application context, so the
	 * Command calls do not hold this activity. Ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.REQ_REGISTER_PRIMARY:
				Command.requestRegisterPrimary(	getApplicationContext(), 
													mNumber.getText().toString(), 
													"Mikey", 
													"000000", 
													RegisterType.INITIAL, 
													null, 
													"3"
													);
				break;
	
			case R.id.RES_REGISTER_PRIMARY:
				Command.responseRegisterPrimary(	getApplicationContext(), 
													mNumber.getText().toString(), 
													true, 
													true, 
													GuardianType.PRIMARY, 
													RegisterFailType.NONE, 
													true, 
													false,
													454,
													17,
													0
													);
				break;
	
			
			case R.id.REQ_REGISTER_GUEST:
				Command.requestRegisterGuest(	getApplicationContext(), 
													mNumber.getText().toString(), 
													"01023456789", 
													2, 
													true
													);
				break;
	
			case R.id.RES_REGISTER_GUEST:
				Command.responseRegisterGuest(	getApplicationContext(), 
													mNumber.getText().toString()
													);
				break;
	
			
			case R.id.REQ_REPORT_LOCATION:
				Command.requestReportLocation(	getApplicationContext(), 
													mNumber.getText().toString(), 
													SourceType.UNKNOWN, 
													false
													);
				break;
	
			case R.id.RES_REPORT_LOCATION:
				Command.responseReportLocation(	getApplicationContext(), 
													mNumber.getText().toString(), 
													SourceType.GPS, 
													"https://maps.google.com/maps?f=q&geocode=&q=37.123456,127.123456",
													new Date().getTime(),
													false
													);
				break;
	
			
			case R.id.REQ_SET_RINGTONE:
				Command.requestSetRingtone(	getApplicationContext(), 
													mNumber.getText().toString(), 
													false
													);
				break;
	
			case R.id.RES_SET_RINGTONE:
				Command.responseSetRingtone(	getApplicationContext(), 
													mNumber.getText().toString()
													);
				break;
	
			
			case R.id.REQ_SET_DIAL:
				Command.requestSetDial(	getApplicationContext(), 
													mNumber.getText().toString(), 
													false
													);
				break;
	
			case R.id.RES_SET_DIAL:
				Command.responseSetDial(	getApplicationContext(), 
													mNumber.getText().toString()
													);
				break;
	
			
			case R.id.IND_REPORT_BATTERY:
				Command.indicateReportBattery(	getApplicationContext(), 
													mNumber.getText().toString(), 
													25
													);
				break;
	
			case R.id.REQ_SET_PASSWORD:
				Command.requestSetPassword(	getApplicationContext(), 
													mNumber.getText().toString(), 
													"101010",
													"123456"
													);
				break;
	
			case R.id.RES_SET_PASSWORD:
				Command.responseSetPassword(	getApplicationContext(), 
													mNumber.getText().toString(),
													PasswordFailType.NONE,
													true
													);
				break;

				
			// Despite the button ids, this pair sends a set-time-zone request with a fixed zone id
			// and the value 1, and its matching response.
			case R.id.REQ_ASK_FEATURE:
				Command.requestSetTimeZone( getApplicationContext(), 
											mNumber.getText().toString(),
											"Europe/Istanbul",
											1);
				break;
			case R.id.RES_ASK_FEATURE:
				Command.responseSetTimeZone( getApplicationContext(), 
											mNumber.getText().toString());
				break;
			// Writes to the local database directly instead of sending a command.
			case R.id.TEST_BUTTON:
				testTimeZone();
				break;
			
			default:
				break;
		}
	}

	
	/**
	 * For every locale in the asset manager, builds one Resources object for that locale and one
	 * for an empty locale, which falls back to the default resources. It then logs the index, both
	 * strings and the locale when the two differ; matching locales log only their index under
	 * "LOCALE". The shared Configuration has its locale set before each build, so no value leaks
	 * from one iteration into the next.
	 */
	public static void testResString(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Resources r = activity.getResources();
		Configuration c = new Configuration(r.getConfiguration());
		String s1, s2;
		String[] loc = r.getAssets().getLocales();
		for (int i = 0; i < loc.length; i++) {
			Log.d("LOCALE",i+": "+loc[i]);
			c.locale = new Locale(loc[i]);
			Resources res = new Resources(activity.getAssets(), metrics, c);
	        s1 = res.getString(R.string.req_register_guest_add);
	        c.locale = new Locale("");
	        Resources res2 = new Resources(activity.getAssets(), metrics, c);
	        s2 = res2.getString(R.string.req_register_guest_add);
	        if (!s1.equals(s2)) {
	        	Log.d("test", i+": "+s1+" "+s2+" "+loc[i]);
	        }
		}
	}
	
	/**
	 * Updates the time-zone record with fixed arguments, using this activity as the context.
	 */
	private void testTimeZone() {
		DatabaseHelper.updateTimeZone( this, "01000001234", "1", true, "Europe/Istanbul");
	}

	/**
	 * Only the sms checkbox is handled. apply() writes asynchronously, so toggling never blocks
	 * the UI thread.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.sms:
				SharedPreferences prefs = getSharedPreferences("com.lge.kidsband", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("cmd_test_send", mSend.isChecked());
				edit.apply();
				break;
		}
	}

	/**
	 * Left empty; the number is saved only in afterTextChanged.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Stores the whole field text after every change, including the change made when onCreate
	 * restores the number. Each change queues an asynchronous apply().
	 */
	@Override
	public void afterTextChanged(Editable s) {
		SharedPreferences prefs = getSharedPreferences("com.lge.kidsband", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("cmd_test_line1_num", s.toString());
		edit.apply();
	}
}
