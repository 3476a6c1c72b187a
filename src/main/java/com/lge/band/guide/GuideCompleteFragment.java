/*
 * Shows the final registration step: while registration runs it shows the page's description plus
 * a progress message chosen by the elapsed seconds in RegisterStatus, and once marked complete it
 * shows a completion text with the band name and swaps the center image. A broadcast receiver,
 * registered in onAttach and removed in onDetach, calls refreshView on every register tick, so the
 * text follows the counter. Callers set the second, complete and band-name state through setters;
 * those three values are saved to the Bundle and restored in onCreateView before the first
 * refreshView.
 */
package com.lge.band.guide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.band.R;
import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.protocol.GuardianType;
import com.lge.band.utils.RegisterStatus;

public class GuideCompleteFragment extends GuideBasicFragment {

    private static final String IS_SECOND_KEY = "isSecond";
    private static final String IS_COMPLETE_KEY = "isComplete";
    private static final String BAND_NAME_KEY = "bandName";
    private boolean mIsSecond = false;
    private boolean mIsComplete = false;
    private String mBandName;
    private boolean mIsReRegister = false;

    public GuideCompleteFragment() {
    }

    public GuideCompleteFragment(int titleId, int image, int desc, boolean isSecond) {
        this(titleId, image, desc, isSecond, false);
    }

    public GuideCompleteFragment(int titleId, int image, int desc, boolean isSecond,
            boolean isReRegister) {
        // Passing -1 for the left and right images marks them as absent, the same marker
        // setupCenterImage checks for the center image.
        this(titleId, -1, image, -1, desc, isSecond, isReRegister);
    }

    public GuideCompleteFragment(int titleId, int leftImage, int centerImage, int rightImage,
            int desc, boolean isSecond) {
        this(titleId, leftImage, centerImage, rightImage, desc, isSecond, false);
    }

    public GuideCompleteFragment(int titleId, int leftImage, int centerImage, int rightImage,
            int desc, boolean isSecond, boolean isReRegister) {
        super();

        mTitleId = titleId;

        mLeftImageId = leftImage;
        mCenterImageId = centerImage;
        mRightImageId = rightImage;

        mDescId = desc;

        mIsSecond = isSecond;

        mIsReRegister = isReRegister;

        // The constructor arguments live only in fields, not in an arguments Bundle, so the
        // retained instance is what keeps them across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Re-renders on each tick so the progress stage text moves forward as RegisterStatus counts
     * seconds.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.lge.band.action.REGISTER_TICK".equals(intent.getAction())) {
                refreshView();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.band.action.REGISTER_TICK");

        // Registered on the host activity, so it must be unregistered in onDetach, or the receiver
        // would outlive the fragment.
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        // getActivity() can already be null here; the check avoids a NullPointerException on
        // detach.
        if(getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // State is restored before refreshView so the first render already uses the saved complete
        // flag and band name.
        if (savedInstanceState != null) {
            mIsSecond = savedInstanceState.getBoolean(IS_SECOND_KEY);
            mIsComplete = savedInstanceState.getBoolean(IS_COMPLETE_KEY);
            mBandName = savedInstanceState.getString(BAND_NAME_KEY);
        }

        refreshView();

        return view;
    }

    @Override
    protected void setupCenterImage() {

        mImageViewCenter = (ImageView)mView.findViewById(R.id.guide_basic_image_center);

        // A center id of -1 means no center image at all, and the view is hidden instead of
        // loaded.
        if (mCenterImageId == -1) {
            mImageViewCenter.setVisibility(View.GONE);
        } else {

            mImageViewCenter.setVisibility(View.VISIBLE);
            // The image is set as the background, so any foreground drawable is cleared to keep it
            // from covering it.
            mImageViewCenter.setImageDrawable(null);
            mImageViewCenter.setBackgroundResource(mCenterImageId);

            Drawable completeImage = mImageViewCenter.getBackground();

            // Only an animation-list resource yields an AnimationDrawable; any other drawable is
            // shown as a still image.
            if (completeImage instanceof AnimationDrawable) {

                AnimationDrawable frameAnimation = (AnimationDrawable)completeImage;

                frameAnimation.start();
            }
        }

    }

    public void refreshView() {

        // Both views must exist; before they do, the call does nothing and the next refresh draws
        // the current state.
        if (mDescView != null && mImageViewCenter != null) {

            if (mIsComplete) {

                StringBuilder sb = new StringBuilder();

                // Four texts are possible: secondary or primary, each in a plain or
                // changed-registration variant, all formatted with mBandName.
                if (mIsSecond) {
                    sb.append(getString(
                            mIsReRegister ? R.string.change_regi_complete_second_desc
                                    : R.string.regi_complete_second_desc, mBandName));
                } else {
                    sb.append(getString(mIsReRegister ? R.string.change_regi_complete_desc
                            : R.string.regi_complete_desc, mBandName));
                }

                BaseCA ca = CAadapter.get(getActivity());
                boolean isNeed = ca.needSmsFeeWarningMessageWithPhone();

                // The fee warning is appended after a blank line only when the CA adapter reports
                // that it is needed.
                if (isNeed) {
                    sb.append("\n\n");
                    sb.append(getString(R.string.regi_warning_message_taiwan));
                }

                mDescView.setText(sb.toString());

                setGuideImage(R.drawable.img_complete);
                // Resets the shared counter to 0 once registration is done.
                RegisterStatus.getInstance().setRegisterSec(0);
            } else {
                // Only the exact second counts 5, 10, 20 and 30 pick a stage message; for example,
                // a count of 10 shows the description plus the second stage text, while 7 or 15
                // falls to the default text.
                int currendSec = RegisterStatus.getInstance().getRegisterSec();
                switch (currendSec) {
                    case 5:
                        mDescView.setText(getString(mDescId) + "\n\n"
                                + getString(R.string.regi_progress_desc_one));
                        break;
                    case 10:
                        mDescView.setText(getString(mDescId) + "\n\n"
                                + getString(R.string.regi_progress_desc_two));
                        break;
                    case 20:
                        mDescView.setText(getString(mDescId) + "\n\n"
                                + getString(R.string.regi_progress_desc_three));
                        break;
                    case 30:
                        mDescView.setText(getString(mDescId) + "\n\n"
                                + getString(R.string.regi_progress_desc_four, 90));
                        break;
                    default:
                        mDescView.setText(getString(mDescId) + "\n\n"
                                + getString(R.string.regi_progress_desc_default));
                        break;
                }
            }
        }
    }

    /**
     * Keeps the same -1 rule as setupCenterImage while replacing the background with the given
     * image.
     */
    private void setGuideImage(int imageId) {
        if (mCenterImageId == -1) {
            mImageViewCenter.setVisibility(View.GONE);
        } else {

            mImageViewCenter.setVisibility(View.VISIBLE);
            mImageViewCenter.setBackgroundResource(imageId);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(IS_SECOND_KEY, mIsSecond);
        outState.putBoolean(IS_COMPLETE_KEY, mIsComplete);
        outState.putString(BAND_NAME_KEY, mBandName);
    }

    /**
     * Stores the name even when the view is absent, so a later refreshView still has it; the text
     * here is always the plain variant, with no fee warning.
     */
    public void setDescText(GuardianType type, String bandName) {
        mBandName = bandName;

        if (mDescView != null) {

            int msgId = R.string.regi_complete_desc;

            if (type == GuardianType.SECONDARY) {
                msgId = R.string.regi_complete_second_desc;
            }

            mDescView.setText(getString(msgId, mBandName));
        }
    }

    public void setIsSecond(boolean isSecond) {
        mIsSecond = isSecond;
    }

    public void setBandName(String bandName) {
        mBandName = bandName;
    }

    /**
     * Only sets the flag; the view changes on the next refreshView call or tick.
     */
    public void setComplete(boolean isComplete) {
        mIsComplete = isComplete;
    }

    public boolean getComplete() {
        return mIsComplete;
    }
}
