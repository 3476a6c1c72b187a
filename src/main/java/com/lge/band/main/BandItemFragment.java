/*
 * Shows one band as a page with its photo, name, location status and address, plus buttons to
 * call, request a location, open tracking and open settings. The status text and the swap between
 * location button and progress come from the shared StatusMachine entry for the band's id, which
 * is created on first use. A location request marks that entry WAIT. Broadcasts, filtered by band
 * id, then refresh the text, show failure toasts or a retry dialog, and call
 * OnLocationFailListener. When the page becomes visible it handles a pending update once and may
 * show a range toast.
 */
package com.lge.band.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.SourceType;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.settings.BandSettingsActivity;
import com.lge.band.tracking.BandTrackingBaseActivity;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;
import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.StringUtils;

public class BandItemFragment extends Fragment implements View.OnClickListener {
	/**
	 * Called with the band id when a fail or query-fail broadcast arrives for this band, or when
	 * an unsuccessful result is found as the page is shown.
	 */
	public interface OnLocationFailListener {
		void onLocationFail(long bandId);
	}

	private BandItem mBandItem;
	private int mPosition;
	private Context mContext;
	private TextView mAddress;
	private TextView mName;
	private TextView mStatus;
	private ImageView mPhoto;
	private ImageView mPreviousImage;
	private ImageView mNextImage;
	private ImageView mCallBlock;
	private Button mCallButton;
	private Button mLocationButton;
	private View mLocationProgress;
	private Button mSettingButton;
	private Button mTrackingButton;
	private boolean mHasPrevious = false;
	private boolean mHasNext = false;
	/**
	 * Set by the network-fail broadcast; the next visible-page check consumes it and skips its
	 * toasts once.
	 */
	private boolean mNetworkFail = false;
	private boolean mIsLowDensity = false;

	private Toast mRangeNotiToast;
	private TextView mRangeToastTextView;

	private OnLocationFailListener mLocationFailListener;

	public BandItemFragment() {
		super();
	}

	/**
	 * setRetainInstance keeps these plain fields across configuration changes. If the framework
	 * recreates the fragment through the no-argument constructor, onCreateView restores the item
	 * and flags from the saved bundle instead.
	 */
	public BandItemFragment(BandItem bandItem, int position, OnLocationFailListener listener) {
		mBandItem = bandItem;
		mPosition = position;
		mLocationFailListener = listener;
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach has already set mContext to the activity, so the toast built here uses it.
		mContext = getActivity();
		setupRangeNotiToast();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// On a later attach the toast is rebuilt against the new activity; on the first attach it
		// is still null, and onCreate builds it.
		if (mRangeNotiToast != null) {
			setupRangeNotiToast();
		}
		// Registered on the activity while the fragment is attached; onDetach unregisters the same
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lge.band.action.REQUEST_LOCATION_FAIL");
		filter.addAction("com.lge.band.action.REQUEST_LOCATION_TICK");
		filter.addAction("com.lge.band.action.REQUEST_LOCATION_NETWORK_FAIL");
		filter.addAction("com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL");
		activity.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDetach() {
		if (getActivity() != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores state only when the constructor did not supply an item. mBandItem must be
		// non-null past this point, because every view below reads it.
		if (mBandItem == null && savedInstanceState != null) {
			mBandItem = savedInstanceState.getParcelable("bandItem");
			mHasNext = savedInstanceState.getBoolean("hasNext");
			mHasPrevious = savedInstanceState.getBoolean("hasPrevious");
			mNetworkFail = savedInstanceState.getBoolean("networkFail");
		}
		mIsLowDensity = PixelUtil.isLowDensity(mContext);

		View rootView = inflater.inflate(R.layout.band_main_layout, container, false);
		// On low-density screens the page is fixed at 200dp tall, and initializeButtons also hides
		// the button text lines and the progress label.
		if (mIsLowDensity) {
			ViewGroup.LayoutParams params = rootView.getLayoutParams();
			params.height = PixelUtil.dipToPixel(mContext, 200);
			rootView.setLayoutParams(params);
		}
		mPreviousImage = (ImageView) rootView.findViewById(R.id.page_before);
		mNextImage = (ImageView) rootView.findViewById(R.id.page_next);
		initializePageImage();
		mPhoto = (ImageView) rootView.findViewById(R.id.band_photo);
		mName = (TextView) rootView.findViewById(R.id.band_name);
		mStatus = (TextView) rootView.findViewById(R.id.band_location_status);
		mAddress = (TextView) rootView.findViewById(R.id.band_location_address);
		mAddress.setMovementMethod(new ScrollingMovementMethod());

		if (!TextUtils.isEmpty(mBandItem.getPhotoUri())) {
			mPhoto.setImageURI(Uri.parse(mBandItem.getPhotoUri()));
		}

		mName.setText(mBandItem.getName());
		mName.setMovementMethod(new ScrollingMovementMethod());
		initializeStatusAndAdressView();
		initializeButtons(rootView);

		mCallBlock = (ImageView) rootView.findViewById(R.id.band_call_block);
		// The call-block icon is shown unless getCallFromBand() is exactly 1.
		mCallBlock.setVisibility(mBandItem.getCallFromBand() == 1 ? View.GONE : View.VISIBLE);
		// Must come after initializeButtons, which assigns both buttons this touches.
		enableLocationButtons(mBandItem.isEnableLocation());
		return rootView;
	}

	private void enableLocationButtons(boolean enable) {
		mLocationButton.setEnabled(enable);
		mTrackingButton.setEnabled(enable);
	}

	private void initializeButtons(View rootView) {
		mCallButton = (Button) rootView.findViewById(R.id.button_call);
		mCallButton.setOnClickListener(this);
		mLocationProgress = rootView.findViewById(R.id.progress_section);
		mLocationButton = (Button) rootView.findViewById(R.id.button_location);
		mLocationButton.setOnClickListener(this);
		// Needs the button and progress view found just above, and a status entry for the band,
		// which initializeStatusAndAdressView has already created.
		refreshLocationButtonVisibility();
		mSettingButton = (Button) rootView.findViewById(R.id.button_settings);
		mSettingButton.setOnClickListener(this);
		mTrackingButton = (Button) rootView.findViewById(R.id.button_tracking);
		mTrackingButton.setOnClickListener(this);
		if (mIsLowDensity) {
			mCallButton.setLines(0);
			mLocationButton.setLines(0);
			mSettingButton.setLines(0);
			mTrackingButton.setLines(0);
			((TextView) rootView.findViewById(R.id.progress_text)).setVisibility(View.GONE);
		}
	}

	private void initializePageImage() {
		if (mPreviousImage == null || mNextImage == null) {
			return;
		}
		// A shown arrow gets full alpha (255); a missing neighbour hides its arrow, so a
		// single-page list shows neither.
		if (mHasPrevious) {
			mPreviousImage.setImageAlpha(255);
			mPreviousImage.setVisibility(View.VISIBLE);
		} else {
			mPreviousImage.setVisibility(View.GONE);
		}

		if (mHasNext) {
			mNextImage.setImageAlpha(255);
			mNextImage.setVisibility(View.VISIBLE);
		} else {
			mNextImage.setVisibility(View.GONE);
		}
	}

	private void initializeStatusAndAdressView() {

		// Adds the band's status entry on first use. Later lookups by id in requestLocation,
		// refreshLocationButtonVisibility and setUserVisibleHint then find a non-null BandStatus.
		BandStatus bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());

		if (bandStatus == null) {
			StatusMachine.getInstance(mContext).addBandStatus(mBandItem.getId());
			bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());
		}

		refreshStatusAndAdressViewText();
	}

	/**
	 * Replaces the first '+' in the text with the location icon, sized to 1.25 times the status
	 * text size. For example, 32px text gives a 40x40 icon. Text without '+' comes back unchanged
	 * as a spannable.
	 */
	private CharSequence getRefreshText(CharSequence text) {
		int start = text.toString().indexOf('+');
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(text);
		if (start >= 0) {
			Drawable searchIcon = getResources().getDrawable(R.drawable.ic_location);
			int textSize = (int) (mStatus.getTextSize() * 1.25);
			searchIcon.setBounds(0, 0, textSize, textSize);
			ssb.setSpan(new ImageSpan(searchIcon, ImageSpan.ALIGN_BOTTOM), start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * NORMAL shows the button and hides the spinner; any other state, such as WAIT after a
	 * request, does the reverse. INVISIBLE keeps both views' layout space.
	 */
	protected void refreshLocationButtonVisibility() {
		BandStatus bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());

		if (mLocationButton != null && mLocationProgress != null) {
			if (BandStatus.STATUS.NORMAL == bandStatus.getRequestLocation()) {
				mLocationButton.setVisibility(View.VISIBLE);
				mLocationProgress.setVisibility(View.INVISIBLE);
			} else {
				mLocationButton.setVisibility(View.INVISIBLE);
				mLocationProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only stores the flag; the arrows change when initializePageImage next runs from
	 * onCreateView.
	 */
	public void setHasNext(boolean hasNext) {
		mHasNext = hasNext;
	}

	public void setHasPrevious(boolean hasPrevious) {
		mHasPrevious = hasPrevious;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("bandItem", mBandItem);
		outState.putBoolean("hasNext", mHasNext);
		outState.putBoolean("hasPrevious", mHasPrevious);
		outState.putBoolean("networkFail", mNetworkFail);
	}

	/**
	 * Marks the shared entry WAIT right after sending the command, so later refreshes and ticks
	 * show progress text instead of the last address.
	 */
	private void requestLocation() {
		Command.requestReportLocation(mContext, mBandItem.getPhoneNumber(), SourceType.UNKNOWN, false);
		BandStatus bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());
		bandStatus.setRequestLocation(BandStatus.STATUS.WAIT);
		mStatus.setText(mContext.getString(R.string.request_location_desc));
		mAddress.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {

			BandStatus bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());

			// A pending update is handled once and then cleared. After a network failure it is
			// only consumed. Otherwise, a failed request with some stored address or coordinates
			// gives a fail toast and a listener call. A GPS type of 2 or 3 with an empty or zero
			// range gives an error toast. The range check runs on every show.
			if (bandStatus.getIsLocationUpdated()) {
				if (mNetworkFail) {
					mNetworkFail = false;
				} else {
					String range = mBandItem.getRange();
					if (!mBandItem.isLocationRequestSuccess() && !isNoLocation()) {
						BandUtils.showToast(mContext, R.string.mesure_fail_noti, Toast.LENGTH_LONG);
						if (mLocationFailListener != null) {
							mLocationFailListener.onLocationFail(mBandItem.getId());
						}
					} else if ((mBandItem.getGpsType() == 2 || mBandItem.getGpsType() == 3)
							&& (TextUtils.isEmpty(range) || Integer.parseInt(range) == 0)) {
						BandUtils.showToast(mContext, R.string.mesure_err_noti, Toast.LENGTH_LONG);
					}
				}
				bandStatus.setIsLocationUpdated(false);
			}
			checkRange();
		} else {
			// Hiding the page cancels the range toast so it does not stay up over a neighbouring
			// page.
			if (mRangeNotiToast != null) {
				mRangeNotiToast.cancel();
			}
		}
	}

	/**
	 * 500 to 999 shows the normal notice and 1000 to 2499 the large one; zero or below 500 shows
	 * nothing. For example, 700 shows normal, 1200 shows large, and 3000 shows nothing, because
	 * getRange has already turned it into "0".
	 */
	private void checkRange() {
		String range = mBandItem.getRange();

		if (!TextUtils.isEmpty(range) && Integer.parseInt(range) != 0) {
			int rangeInt = Integer.parseInt(range);
			if (500 <= rangeInt && rangeInt < 1000) {
				showRangeToast(R.string.range_normal_noti);
			} else if (1000 <= rangeInt && rangeInt < 2500) {
				showRangeToast(R.string.range_large_noti);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_call:
			clickCallButton();
			break;
		case R.id.button_location:
			clickLocationButton();
			break;
		case R.id.button_tracking:
			clickTrackingButton();
			break;

		case R.id.button_settings:
			clickSettingsButton();
			break;

		default:
			break;
		}
	}

	private void clickTrackingButton() {
		Intent intent = new Intent(getActivity(), BandTrackingBaseActivity.class);
		intent.putExtra("bandId", mBandItem.getId());
		intent.putExtra("bandName", mBandItem.getName());
		intent.putExtra("bandItemPosition", mPosition);
		intent.putExtra("bandPhotoUri", mBandItem.getPhotoUri());
		startActivity(intent);
	}

	private void clickSettingsButton() {
		Intent intent = new Intent(getActivity(), BandSettingsActivity.class);
		intent.putExtra("bandItem", mBandItem);
		startActivity(intent);
	}

	/**
	 * requestLocation must set WAIT before the visibility refresh reads it, so the button turns
	 * into the spinner at once.
	 */
	private void clickLocationButton() {
		requestLocation();
		refreshLocationButtonVisibility();
		mContext.sendBroadcast(new Intent("com.lge.band.action.START_REQUEST_LOCATION"));
	}

	private void clickCallButton() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", mBandItem.getPhoneNumber(), null));
		startActivity(intent);
	}

	private void showNetworkFailDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.note).setMessage(R.string.noti_network_fail_desc)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry first broadcasts the retry action with this band id, then takes
						// the normal location-button path again.
						Intent intent = new Intent("com.lge.band.action.REQUEST_RETRY_REQUEST_LOCATION");
						intent.putExtra("bandId", mBandItem.getId());
						mContext.sendBroadcast(intent);
						clickLocationButton();
					}
				}).create().show();
	}

	private void refreshStatusAndAdressViewText() {

		BandStatus bandStatus = StatusMachine.getInstance(mContext).getBandStatus(mBandItem.getId());

		// In NORMAL state the text depends on the item. Disabled location shows the off notice. An
		// empty address with zero coordinates shows the refresh prompt with its icon. Otherwise it
		// shows the latest location with its formatted time, with the address prefixed by a place
		// name when the place id resolves to one.
		if (BandStatus.STATUS.NORMAL == bandStatus.getRequestLocation()) {
			if (!mBandItem.isEnableLocation()) {
				mStatus.setText(R.string.location_services_off);
				mAddress.setVisibility(View.GONE);
			} else {
				if (isNoLocation()) {
					mStatus.setText(getRefreshText(mContext.getString(R.string.refresh_your_child)));
					mAddress.setVisibility(View.GONE);
				} else {
					mStatus.setText(mContext.getString(R.string.latest_location) + " ("
							+ BandUtils.getViewDateFormat(mContext, mBandItem.getTimeStamp()) + ")");
					String placeName = BandUtils.getPlaceName(mContext, mBandItem.getPlaceId());
					if (!TextUtils.isEmpty(placeName)) {
						mAddress.setText(StringUtils.getPlaceAddressString(mContext, placeName, mBandItem.getAddress()));
					} else {
						mAddress.setText(StringUtils.getAddressString(mContext, mBandItem.getAddress()));
					}
					mAddress.setVisibility(View.VISIBLE);
				}
			}
		} else {
			setRequestLocationText(bandStatus);
		}
	}

	/**
	 * Only exactly 5, 10, 20 and 30 elapsed seconds have their own message; any other value shows
	 * the generic request text. At 30, when isKoreaBand returns false, every "30" in the message
	 * becomes "90".
	 */
	private void setRequestLocationText(BandStatus bandStatus) {
		int currentSec = bandStatus.getLocationRequestSec();
		switch (currentSec) {
		case 5:
			mStatus.setText(mContext.getString(R.string.request_location_one));
			break;
		case 10:
			mStatus.setText(mContext.getString(R.string.request_location_two));
			break;
		case 20:
			mStatus.setText(mContext.getString(R.string.request_location_three));
			break;
		case 30:
			String locationFourString = mContext.getString(R.string.request_location_four);
			if (!BandUtils.isKoreaBand(mBandItem.getBandMcc(), mBandItem.getBandMnc())) {
				locationFourString = locationFourString.replace("30", "90");
			}
			mStatus.setText(locationFourString);
			break;
		default:
			mStatus.setText(mContext.getString(R.string.request_location_desc));
		}
		mAddress.setVisibility(View.GONE);
	}

	/**
	 * Counts as no location only when the address is empty and both coordinates are exactly 0.
	 */
	private boolean isNoLocation() {
		return TextUtils.isEmpty(mBandItem.getAddress()) && mBandItem.getLatitude() == 0
				&& mBandItem.getLongitude() == 0;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every page's receiver gets each broadcast, so only a matching bandId extra is
			// handled; a missing extra reads as -1.
			if (mBandItem.getId() == intent.getLongExtra("bandId", -1)) {
				CLog.d("onReceive / bandID : " + mBandItem.getId() + ", action : " + intent.getAction());
				if ("com.lge.band.action.REQUEST_LOCATION_FAIL".equals(intent.getAction())) {
					BandUtils.showToast(getActivity(), R.string.request_location_fail_desc, Toast.LENGTH_LONG);
					initializeStatusAndAdressView();
					refreshLocationButtonVisibility();

					if (mLocationFailListener != null) {
						mLocationFailListener.onLocationFail(intent.getLongExtra("bandId", -1));
					} else {
						Log.d(BandItemFragment.class.getName(), "LocationFailListener is null!!!");
					}

				} else if ("com.lge.band.action.REQUEST_LOCATION_TICK".equals(intent.getAction())) {

					refreshStatusAndAdressViewText();

				} else if ("com.lge.band.action.REQUEST_LOCATION_NETWORK_FAIL".equals(intent.getAction())) {
					// The flag makes the next visibility check skip its toasts once; the retry
					// dialog follows the redraw.
					mNetworkFail = true;
					initializeStatusAndAdressView();
					refreshLocationButtonVisibility();
					showNetworkFailDialog();
				} else if ("com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL".equals(intent.getAction())) {
					initializeStatusAndAdressView();
					refreshLocationButtonVisibility();
					BandUtils.showToast(mContext, R.string.mesure_fail_noti, Toast.LENGTH_LONG);
					if (mLocationFailListener != null) {
						mLocationFailListener.onLocationFail(intent.getLongExtra("bandId", -1));
					} else {
						Log.d(BandItemFragment.class.getName(), "LocationFailListener is null!!!");
					}
				}
			}
		}
	};

	/**
	 * Builds a custom-view toast anchored 32dp above the bottom; showRangeToast only swaps its
	 * text, so the same toast is reused.
	 */
	private void setupRangeNotiToast() {
		View mainLayout = LayoutInflater.from(mContext).inflate(R.layout.toast_layout, null);
		mRangeToastTextView = (TextView) mainLayout.findViewById(R.id.text);
		mRangeNotiToast = new Toast(mContext);
		mRangeNotiToast.setGravity(Gravity.BOTTOM, 0, PixelUtil.dipToPixel(mContext, 32));
		mRangeNotiToast.setView(mainLayout);
		mRangeNotiToast.setDuration(Toast.LENGTH_LONG);
	}

	private void showRangeToast(int strId) {
		// Does nothing until setupRangeNotiToast has built both views.
		if (mRangeToastTextView != null && mRangeNotiToast != null) {
			mRangeToastTextView.setText(strId);
			mRangeNotiToast.show();
		}
	}
}
