/*
 * Runs a four-page guide for re-registering a band under a replacement number: an intro, a
 * replacement-number input, a register-code input, and a completion page that shows progress. A
 * ViewPager with a custom adapter creates one fragment per page and caches it in an activity
 * field. Each page change updates mCurrentPosition, the indicator dots and the two bottom buttons,
 * and both click handlers branch on that position. On the code page the next button calls
 * requestRegister, which starts registration through the code-input fragment and moves to the
 * completion page. The result comes back as a broadcast to mRegisterReceiver, which either marks
 * success and saves a contact, or steps back one page and shows a dialog. Typed inputs and flags
 * are saved in the instance-state bundle and pushed back into the fragments when they are
 * recreated.
 */
package com.lge.band.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.band.BandActivity;
import com.lge.band.BandSharedPreference;
import com.lge.band.ContactSaveService;
import com.lge.band.R;
import com.lge.band.guide.GuideBasicFragment;
import com.lge.band.guide.GuideCompleteFragment;
import com.lge.band.guide.GuidePage;
import com.lge.band.guide.GuideReRegisterInputFragment;
import com.lge.band.guide.GuideRegisterCodeInputFragment;
import com.lge.band.protocol.GuardianType;
import com.lge.band.utils.RegisterStatus;
import com.lge.band.widget.GuideViewPager;

import java.util.ArrayList;

public class ReRegisterGuideActivity extends BandActivity {
    /**
     * Keys for the bundle written in onSaveInstanceState and read back in onCreate; each key must
     * be the same on both sides.
     */
    private static final String REPLACE_NUMBER_KEY = "replaceNumber";
    private static final String REGISTER_CODE_KEY = "registerCode";
    private static final String COMPLETE_KEY = "isCompleted";
    private static final String GUARDIAN_TYPE_KEY = "guardianType";
    private static final String REGISTER_CODE_CHANGED_KEY = "isRegisterCodeChanged";

    /**
     * Button-type codes read by setButtonType; only their distinctness matters.
     * BUTTON_TYPE_PREVIOUS_NEXT has no case of its own, so it takes the default branch, which also
     * re-enables the second button.
     */
    private static final int BUTTON_TYPE_CANCEL_NEXT = 10;
    private static final int BUTTON_TYPE_DONE_ONLY = 20;
    /** 이전/완료 버튼 타입 */
    private static final int BUTTON_TYPE_PREVIOUS_DONE = 30;

    /** replace 번호를 입력하는 페이지에서 보여야 할 버튼 타입 */
    private static final int BUTTON_TYPE_PREVIOUS_NEXT = 40;

    /** 등록 코드 입력 페이지 버튼 타입 (코드 입력 여부에 따라 다음 버튼 활성화) */
    private static final int BUTTON_TYPE_PREVIOUS_NEXT_DISABLE = 35;

    /**
     * Page ids that double as ViewPager positions and as the GuidePage ids matched in getItem.
     * Their order matters because goPreviousPage and goNextPage step by exactly one, so a failure
     * broadcast on REGI_COMPLETE (3) lands on INPUT_REGISTER_CODE (2).
     */
    private static final int RE_REGISTER_INTRO = 0;
    private static final int INPUT_BAND_INFO = 1;
    private static final int INPUT_REGISTER_CODE = 2;
    private static final int REGI_COMPLETE = 3;

    /** 현재 페이지의 위치 */
    private int mCurrentPosition = 0;

    /** 페이지 indicator 리니어 레이아웃 */
    private LinearLayout mPageIndicator;

    /** 페이지 좌우 이동 버튼들 */
    private Button mFirstButton;
    /**
     * Besides showing "next" or "done", the enabled state of this button is the check
     * requestRegister relies on before starting registration.
     */
    private Button mSecondButton;

    /** Page adapter */
    private GuidePagerAdapter mReRegisterGuidePagerAdapter;

    /** 밴드 전화번호 */
    private String mBandNumber;

    /** 밴드 이름 */
    private String mBandName;

    /** 밴드 관계 코드 */
    private String mRelationCode = "0";

    /** 교체 번호 */
    private String mReplaceNumber;

    /** 밴드 등록 코드 */
    private String mRegisterCode;

    /** Page View */
    private GuideViewPager mViewPager;

    /**
     * Each field is null until the adapter first instantiates its page, then holds the same
     * instance for the life of the activity; isValidFragment also checks that it is attached.
     */
    private GuideBasicFragment mIntroductionFragment;
    private GuideReRegisterInputFragment mReplaceNumberInputFragment;
    private GuideRegisterCodeInputFragment mRegisterCodeInputFragment;
    private GuideCompleteFragment mRegiCompleteFragment;

    /** Input된 도우미 타입 (기본은 primary) */
    private GuardianType mType = GuardianType.PRIMARY;

    /** 등록 성공했는지 여부 */
    private boolean mIsComplete = false;

    /** 밴드 등록 코드가 변경 됐는지 여부 */
    private boolean mIsRegisterCodeChanged = false;

    /** 초기 가이드 여부 */
    private boolean mIsInitialGuide;

    /** 등록한 밴드 ID (Complete 화면에서 밴드 화면 보기 용으로 사용함) */
    private long mBandId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras supply the band being re-registered, and getStringExtra returns null for a
        // missing key, so mRelationCode loses its "0" default when the extra is absent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_band);

        Intent intent = getIntent();
        mBandNumber = intent.getStringExtra("bandNumber");
        mBandName = intent.getStringExtra("bandName");
        mRelationCode = intent.getStringExtra("bandRelationCode");
        mIsInitialGuide = intent.getBooleanExtra("isInitialGuide", false);
        mIsRegisterCodeChanged = intent.getBooleanExtra("registerCodeChanged", false);

        // 화면 꺼지고나서 다시 들어왔을때를 대비해 값을 불러온다.
        if (savedInstanceState != null) {
            mReplaceNumber = savedInstanceState.getString(REPLACE_NUMBER_KEY);

            mType = (GuardianType) savedInstanceState.getSerializable(GUARDIAN_TYPE_KEY);
            mIsComplete = savedInstanceState.getBoolean(COMPLETE_KEY);
            mRegisterCode = savedInstanceState.getString(REGISTER_CODE_KEY);
            mIsRegisterCodeChanged = savedInstanceState.getBoolean(REGISTER_CODE_CHANGED_KEY);
        }

        // Order matters: setupView binds mViewPager and the buttons, which setupViewPager and
        // setButtonType use, and setupIndicator needs the adapter's page count.
        setupView();
        setupViewPager();
        // onPageSelected does not fire for the starting page, so the intro page's cancel/next
        // layout is set here directly.
        setButtonType(BUTTON_TYPE_CANCEL_NEXT);
        setupIndicator();

        // register receiver
        IntentFilter registerFilter = new IntentFilter();
        registerFilter.addAction("com.lge.band.action.REGISTER_SUCCESS");
        registerFilter.addAction("com.lge.band.action.REGISTER_FAIL");
        registerFilter.addAction("com.lge.band.action.CODE_ERROR");
        registerFilter.addAction("com.lge.band.action.REPLACE_NUM_ERROR");
        registerFilter.addAction("com.lge.band.action.OBSOLETE_ERROR");

        // Only broadcasts from senders holding the REGISTER permission are delivered; the receiver
        // stays registered until onDestroy.
        registerReceiver(mRegisterReceiver, registerFilter, "com.lge.band.permission.REGISTER", null);
    }

    private void setupView() {
        // setup pager view
        mViewPager = (GuideViewPager) findViewById(R.id.pager);
        mViewPager.setScrollDisablePosition(INPUT_BAND_INFO);

        // setup page indicator
        mPageIndicator = (LinearLayout) findViewById(R.id.indicator_area);

        // setup button
        mFirstButton = (Button) findViewById(R.id.first_button);
        mSecondButton = (Button) findViewById(R.id.second_button);
        mFirstButton.setOnClickListener(mFirstButtonClickListener);
        mSecondButton.setOnClickListener(mSecondButtonClickListener);
    }

    private void setupViewPager() {
        mReRegisterGuidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mReRegisterGuidePagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button handlers, onBackPressed and the receiver all read mCurrentPosition,
                // so it must follow every page change, including programmatic setCurrentItem
                // calls.
                mCurrentPosition = position;
                setIndicator(position);
                setButton(position);

                // Leaving the replacement-number page closes its soft keyboard so it does not
                // cover the next page.
                if (position != INPUT_BAND_INFO) {
                    if (mReplaceNumberInputFragment != null) {
                        mReplaceNumberInputFragment.hideKeyboard();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // keypad 표시 여부를 layout 높이 변화로 감지
        mViewPager.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Treats a large gap between root and pager height as an open
                                // keypad. Example: root 1920, pager 1100 gives a gap of 820, which
                                // is above 1920/3 = 640, so the indicator is hidden; on a
                                // low-density model the threshold is 1920/2 = 960, so it stays
                                // visible.
                                int heightDiff = mViewPager.getRootView()
                                        .getHeight() - mViewPager.getHeight();
                                if (heightDiff > mViewPager.getRootView().getHeight()
                                        / (getIsLowDensityModel() ? 2 : 3)) {
                                    // keypad가 보이면 indicator를 가린다.
                                    mPageIndicator.setVisibility(View.GONE);
                                } else {
                                    // keypad가 안보이면 indicator를 보여준다.
                                    mPageIndicator.setVisibility(View.VISIBLE);
                                }
                            }
                        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the dialog is dismissed so its window does not
        // outlive the activity.
        unregisterReceiver(mRegisterReceiver);
        dismissAlertDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the latest input from attached fragments only; for a fragment that was never
        // added, the last stored field value is saved instead.
        if (isValidFragment(mReplaceNumberInputFragment)) {
            mReplaceNumber = mReplaceNumberInputFragment.getReplaceNumber();
        }

        if (isValidFragment(mRegisterCodeInputFragment)) {
            mRegisterCode = mRegisterCodeInputFragment.getRegisterCode();
        }

        if (isValidFragment(mRegiCompleteFragment)) {
            mIsComplete = mRegiCompleteFragment.getComplete();
        }

        outState.putString(REPLACE_NUMBER_KEY, mReplaceNumber);
        outState.putString(REGISTER_CODE_KEY, mRegisterCode);
        outState.putBoolean(COMPLETE_KEY, mIsComplete);
        outState.putSerializable(GUARDIAN_TYPE_KEY, mType);
        outState.putBoolean(REGISTER_CODE_CHANGED_KEY, mIsRegisterCodeChanged);
    }

    /**
     * 유효한 프래그먼트 체크
     */
    private boolean isValidFragment(Fragment fragment) {
        // The cached fields alone are not enough, because a fragment object can exist before the
        // adapter has added it to the manager.
        return fragment != null && fragment.isAdded();
    }

    /**
     * 페이지 indicator 세팅
     */
    private void setupIndicator() {
        if (mPageIndicator != null) {
            // Inflates one dot per adapter page; setIndicator expects each inflated root to be a
            // LinearLayout whose first child is an ImageView.
            for (int i = 0; i < mReRegisterGuidePagerAdapter.getCount(); i++) {
                View indicator = View.inflate(this, R.layout.guide_page_indicator, null);
                mPageIndicator.addView(indicator);
            }
        }
        // Highlights the pager's current item, which is normally the intro page at position 0.
        setIndicator(mViewPager.getCurrentItem());
    }

    /**
     * 페이지 indicator를 지정한 position에 맞춰 움직인다.
     */
    private void setIndicator(int position) {
        if (mPageIndicator != null) {
            View child;
            for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
                child = mPageIndicator.getChildAt(i);
                // Casts assume the guide_page_indicator layout structure; a different root or
                // first child would throw ClassCastException here.
                ImageView iv = (ImageView) ((LinearLayout) child).getChildAt(0);
                if (iv != null) {
                    if (i == position) {
                        iv.setImageResource(R.drawable.ic_page_view_on);
                    } else {
                        iv.setImageResource(R.drawable.ic_page_view_off);
                    }
                }
            }
        }
    }

    /**
     * 하단 버튼 바 세팅
     */
    private void setButton(int position) {
        // Maps each page to a button layout; positions with no case leave the buttons unchanged.
        switch (position) {
            case RE_REGISTER_INTRO:
                setButtonType(BUTTON_TYPE_CANCEL_NEXT);
                break;
            case INPUT_BAND_INFO:
                setButtonType(BUTTON_TYPE_PREVIOUS_NEXT);
                break;
            case INPUT_REGISTER_CODE:
                setButtonType(BUTTON_TYPE_PREVIOUS_NEXT_DISABLE);
                break;
            case REGI_COMPLETE:

                setButtonType(BUTTON_TYPE_DONE_ONLY);
                // 등록이 완료됬는지 안됬는지를 enable/disable 로 넣는다.
                mSecondButton.setEnabled(mIsComplete);
                mSecondButton.setText(mIsComplete ? R.string.done : R.string.regi_progress);
                break;
            default:
                break;
        }
    }

    /**
     * 하단 버튼 type 세팅
     */
    public void setButtonType(int type) {
        // Only PREVIOUS_NEXT_DISABLE (through updateUI) and the default branch change the enabled
        // state; the other types keep whatever state was last set. Example: the code page disables
        // next with a short code, and moving back to the replacement page (default branch)
        // re-enables it.
        switch (type) {
            case BUTTON_TYPE_CANCEL_NEXT:
                mFirstButton.setVisibility(View.VISIBLE);
                mFirstButton.setText(R.string.cancel);
                mSecondButton.setVisibility(View.VISIBLE);
                mSecondButton.setText(R.string.next);
                break;
            case BUTTON_TYPE_DONE_ONLY:
                mFirstButton.setVisibility(View.GONE);
                mSecondButton.setVisibility(View.VISIBLE);
                mSecondButton.setText(R.string.done);
                break;
            case BUTTON_TYPE_PREVIOUS_DONE:
                mFirstButton.setVisibility(View.VISIBLE);
                mFirstButton.setText(R.string.previous);
                mSecondButton.setVisibility(View.VISIBLE);
                mSecondButton.setText(R.string.done);
                break;
            case BUTTON_TYPE_PREVIOUS_NEXT_DISABLE:
                mFirstButton.setVisibility(View.VISIBLE);
                mSecondButton.setVisibility(View.VISIBLE);
                mFirstButton.setText(R.string.previous);
                mSecondButton.setText(R.string.next);
                // Enables next only when the register code already has six characters, for example
                // after a restored code or a revisit.
                updateUI();
                break;
            default:
                mFirstButton.setVisibility(View.VISIBLE);
                mSecondButton.setVisibility(View.VISIBLE);
                mFirstButton.setText(R.string.previous);
                mSecondButton.setText(R.string.next);
                mSecondButton.setEnabled(true);
                break;
        }
    }

    /**
     * 이전 페이지로 이동
     */
    public void goPreviousPage() {
        int position = mViewPager.getCurrentItem();
        // No-op on the first page, so a failure broadcast or a dialog that steps back can never go
        // below the intro.
        if (position > RE_REGISTER_INTRO) {
            mViewPager.setCurrentItem(position - 1);
        }
    }

    /**
     * 다음 페이지로 이동
     */
    public void goNextPage() {
        int position = mViewPager.getCurrentItem();
        // No-op on the last page, so a repeated requestRegister on the completion page stays
        // there.
        if (position < mReRegisterGuidePagerAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(position + 1);
        }
    }

    @Override
    public void onBackPressed() {
        // On the completion page, back is ignored until registration succeeds. After success,
        // finishAffinity closes this task's stack and the super call still runs.
        if (mCurrentPosition == REGI_COMPLETE) {
            // 등록 완료 전에는 back 키를 무시한다.
            if (!isValidFragment(mRegiCompleteFragment) || !mIsComplete) {
                return;
            }
            finishAffinity();
        }

        super.onBackPressed();
    }

    /**
     * guide view pager adapter
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        /**
         * List order defines pager positions, and each GuidePage's page id picks the fragment in
         * getItem.
         */
        private ArrayList<GuidePage> mPages = new ArrayList<GuidePage>();
        /**
         * Holds at most one open transaction; instantiateItem and destroyItem each open one and
         * commit it before returning.
         */
        private FragmentTransaction mCurTransaction = null;
        private FragmentManager mFragmentManager;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mPages = new ArrayList<GuidePage>();
            mPages.add(new GuidePage(RE_REGISTER_INTRO, R.string.how_to_change_caretaker,
                    R.drawable.img_phone_caretaker_color, R.drawable.img_arrow,
                    R.drawable.img_phone_caretaker, R.string.how_to_change_caretaker_desc));
            mPages.add(new GuidePage(INPUT_BAND_INFO, R.string.change_caretaker, -1, R.string.change_caretaker_desc));
            mPages.add(new GuidePage(INPUT_REGISTER_CODE, -1, -1, -1));
            mPages.add(new GuidePage(REGI_COMPLETE, -1, R.drawable.img_logo,
                    R.anim.img_register_animation, R.drawable.img_phone_default, R.string.regi_progress_desc));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            final Fragment fragment = getItem(position);
            if (!fragment.isAdded()) {
                mCurTransaction.add(R.id.pager, fragment);
            }
            mCurTransaction.show(fragment);
            commit();

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Hides instead of removing, so an off-screen fragment keeps its view, its typed input
            // and its isAdded state.
            mCurTransaction.hide((Fragment) object);
            commit();
        }

        private void commit() {
            if (mCurTransaction != null) {
                // commitAllowingStateLoss avoids an exception when a page changes after state has
                // been saved. executePendingTransactions applies the change immediately, so
                // isAdded is already true when callers check it.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Lazily creates or returns the cached fragment for a page; any page id other than the
            // four constants throws IllegalArgumentException.
            Fragment fragment = null;
            final GuidePage selectedPage = mPages.get(position);
            switch (selectedPage.getPage()) {
                case RE_REGISTER_INTRO:
                    fragment = createReRegisterIntroductionFragment(selectedPage);
                    break;
                case INPUT_BAND_INFO:
                    fragment = createInputReplaceNumberFragment();
                    break;
                case INPUT_REGISTER_CODE:
                    fragment = createRegisterCodeInputFragment();
                    break;
                case REGI_COMPLETE:
                    fragment = createReRegisterCompleteFragment(selectedPage);
                    break;
                default:
                    throw new IllegalArgumentException();
            }

            return fragment;
        }

        private Fragment createReRegisterCompleteFragment(final GuidePage selectedPage) {
            if (mRegiCompleteFragment == null) {
                // The secondary flag is taken from mType at creation; a later success broadcast
                // updates it through setIsSecond.
                mRegiCompleteFragment = new GuideCompleteFragment(selectedPage.getTitleId(),
                        selectedPage.getLeftImageId(), selectedPage.getCenterImageId(),
                        selectedPage.getRightImageId(), selectedPage.getDescId(),
                        mType == GuardianType.SECONDARY, true);

                mRegiCompleteFragment.setComplete(mIsComplete);
                mRegiCompleteFragment.setBandName(mBandName);
            }
            return mRegiCompleteFragment;
        }

        private Fragment createRegisterCodeInputFragment() {
            if (mRegisterCodeInputFragment == null) {
                // Passing mRegisterCodeWatcher makes each edit call updateUI; a restored code is
                // written back so the user does not retype it.
                mRegisterCodeInputFragment = new GuideRegisterCodeInputFragment(mRegisterCodeWatcher, mIsRegisterCodeChanged);
                if (!TextUtils.isEmpty(mRegisterCode)) {
                    mRegisterCodeInputFragment.setRegisterCode(mRegisterCode);
                }
            }
            return mRegisterCodeInputFragment;
        }

        private Fragment createInputReplaceNumberFragment() {
            if (mReplaceNumberInputFragment == null) {
                mReplaceNumberInputFragment = new GuideReRegisterInputFragment();
                if (!TextUtils
                        .isEmpty(mReplaceNumber)) {
                    // Restores a replacement number saved before the activity was recreated.
                    mReplaceNumberInputFragment.setReplaceNumber(mReplaceNumber);
                }
            }

            return mReplaceNumberInputFragment;
        }

        private GuideBasicFragment createReRegisterIntroductionFragment(
                final GuidePage selectedPage) {
            if (mIntroductionFragment == null) {
                mIntroductionFragment = new GuideBasicFragment(selectedPage.getTitleId(),
                        selectedPage.getLeftImageId(), selectedPage.getCenterImageId(),
                        selectedPage.getRightImageId(), selectedPage.getDescId());
            }

            return mIntroductionFragment;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }

    /** 밴드 등록 코드를 입력하면 버튼 업데이트 */
    private TextWatcher mRegisterCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateUI();
        }
    };

    /** 다음 버튼 enable 상태 업데이트 (등록 코드 6자리 입력 시 활성화) */
    public void updateUI() {

        // Does nothing until the code fragment is attached. Example: five characters disable next
        // and six enable it; seven also disable it.
        if (isValidFragment(mRegisterCodeInputFragment)) {
            if (mRegisterCodeInputFragment.getRegisterCode().length() == 6) {
                mSecondButton.setEnabled(true);
            } else {
                mSecondButton.setEnabled(false);
            }
        }

    }

    private View.OnClickListener mFirstButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On the intro page the first button reads "cancel" and closes the guide; on later
            // pages it steps back. On the completion page it is hidden.
            switch (mCurrentPosition) {
                case RE_REGISTER_INTRO:
                    ReRegisterGuideActivity.this.finish();
                    break;
                default:
                    goPreviousPage();
                    break;
            }
        }
    };

    private View.OnClickListener mSecondButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each page decides what next does, based on the position tracked by onPageSelected.
            switch (mCurrentPosition) {
                case RE_REGISTER_INTRO:
                    goNextPage();
                    break;
                case INPUT_BAND_INFO:
                    // Advances only when the fragment reports the number complete, and stores it
                    // for requestRegister and state saving.
                    if (isValidFragment(mReplaceNumberInputFragment) && mReplaceNumberInputFragment.inputReplaceNumberComplete()) {
                        mReplaceNumber = mReplaceNumberInputFragment.getReplaceNumber();
                        goNextPage();
                    }
                    break;
                case INPUT_REGISTER_CODE:
                    requestRegister();
                    break;
                case REGI_COMPLETE:
                    // Opens the band view for the id from the success broadcast, or -1 if it
                    // carried none; finishAffinity then clears the guide's task stack.
                    Intent intent = new Intent("com.lge.band.action.VIEW_BAND");
                    // Add the band id as a separate Extra
                    intent.putExtra("bandId", mBandId);
                    // Add the flag to determine if it was called from register
                    intent.putExtra("fromRegister", true);
                    startActivity(intent);
                    finishAffinity();
                    break;
                default:
                    goNextPage();
                    break;
            }
        }
    };

    // 등록 receiver
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Results are acted on only while the completion page is showing with its fragment
            // attached; a broadcast that arrives on any other page is dropped.
            if (mCurrentPosition == REGI_COMPLETE && isValidFragment(mRegiCompleteFragment)) {
                if (mRegiCompleteFragment != null) {
                    mRegiCompleteFragment.refreshView();
                }

                if ("com.lge.band.action.REGISTER_SUCCESS".equals(intent.getAction())) {
                    dismissAlertDialog();
                    // A missing guardianType extra leaves mType null, which counts as not
                    // SECONDARY.
                    mType = (GuardianType) intent.getSerializableExtra("guardianType");
                    String bandIdString = intent.getStringExtra("bandId");
                    // A missing or empty id becomes -1; any other value must parse as a long.
                    mBandId = TextUtils.isEmpty(bandIdString) ? -1 : Long.parseLong(bandIdString);

                    mIsComplete = true;
                    if (mRegiCompleteFragment == null) {
                        mRegiCompleteFragment = (GuideCompleteFragment) mReRegisterGuidePagerAdapter.getItem(REGI_COMPLETE);
                    }

                    mRegiCompleteFragment.setBandName(mBandName);
                    mRegiCompleteFragment.setIsSecond(mType == GuardianType.SECONDARY);
                    mRegiCompleteFragment.setComplete(mIsComplete);
                    mRegiCompleteFragment.refreshView();

                    // A successful first-time guide clears the isFirst flag in the band
                    // preferences.
                    if (mIsInitialGuide) {
                        SharedPreferences preferences = BandSharedPreference.get(ReRegisterGuideActivity.this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("isFirst", false);
                        editor.apply();
                    }

                    mSecondButton.setEnabled(mIsComplete);
                    mSecondButton.setText(R.string.done);

                    // Create a contact for current band
                    Intent saveIntent = ContactSaveService.createNewOrUpdateBandContactIntent(context,
                            mBandName, mBandNumber);
                    startService(saveIntent);
                } else if ("com.lge.band.action.REGISTER_FAIL".equals(intent.getAction())) {
                    // Each failure branch steps back from the completion page to the code page,
                    // resets the RegisterStatus seconds to 0 and redraws the completion fragment,
                    // then shows a dialog. With the retry dialog, the user can send the same code
                    // again.
                    goPreviousPage();
                    initializeCompleteFragment();
                    showRetryDialog();
                } else if ("com.lge.band.action.CODE_ERROR".equals(intent.getAction())) {
                    goPreviousPage();
                    initializeCompleteFragment();
                    showErrorDialog(R.string.note, R.string.registration_incomplete_code_error, false);
                } else if ("com.lge.band.action.REPLACE_NUM_ERROR".equals(intent.getAction())) {
                    goPreviousPage();
                    initializeCompleteFragment();
                    // needGotoPrev is true here, so pressing OK steps back once more, to the
                    // replacement-number page, where the rejected number can be corrected.
                    showErrorDialog(R.string.note, R.string.registration_incomplete_replace_num_error, true);
                } else if ("com.lge.band.action.OBSOLETE_ERROR".equals(intent.getAction())) {
                    goPreviousPage();
                    initializeCompleteFragment();
                    // The first obsolete error shows the code-changed dialog, which sets
                    // mIsRegisterCodeChanged; after that, a repeat shows the plain incomplete-code
                    // error.
                    if (mIsRegisterCodeChanged) {
                        showErrorDialog(R.string.registration_incomplete, R.string.registration_incomplete_code_error, false);
                    } else {
                        showRegisterCodeChangedDialog();
                    }
                }
            }
        }
    };

    private void requestRegister() {
        if (isValidFragment(mRegisterCodeInputFragment)) {
            // The enabled next button stands in for the six-character check. The code is stored
            // for state saving before the fragment starts re-registration, then the pager moves to
            // the completion page, where the receiver acts on the result.
            if (mSecondButton.isEnabled()) {
                mRegisterCode = mRegisterCodeInputFragment.getRegisterCode();
                mRegisterCodeInputFragment.startReRegister(ReRegisterGuideActivity.this, mBandNumber, mBandName, mReplaceNumber, mRelationCode);
                goNextPage();
            }
        }
    }

    private void initializeCompleteFragment() {

        if(isValidFragment(mRegiCompleteFragment)) {
            // Resets the shared RegisterStatus seconds value and redraws the completion fragment;
            // skipped when that fragment is not attached.
            RegisterStatus.getInstance().setRegisterSec(0);
            mRegiCompleteFragment.refreshView();
        }
    }

    private AlertDialog mAlertDialog;
    /**
     * Only one dialog is tracked; each show method calls this first, so a new dialog replaces the
     * previous one.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    /** 등록 실패 에러시 다이얼로그를 보여준다. */
    private void showErrorDialog(int titleId, int messageId, final boolean needGotoPrev) {
        dismissAlertDialog();

        // Not cancelable, so the user must press OK; back or an outside touch cannot close it.
        mAlertDialog = new AlertDialog.Builder(ReRegisterGuideActivity.this)
                .setTitle(titleId).setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // When set, OK takes the user one more page back, from the code page to
                        // the replacement-number page.
                        if (needGotoPrev) {
                            goPreviousPage();
                        }
                    }
                }).create();

        mAlertDialog.show();
    }

    /**
     * 네트워크 에러시 retry 할 수 있게 다이얼로그를 보여준다.
     */
    private void showRetryDialog() {
        dismissAlertDialog();

        mAlertDialog = new AlertDialog.Builder(ReRegisterGuideActivity.this)
                .setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_network_fail)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Failure handling has already moved to the code page, so cancel steps
                        // back again to the replacement-number page.
                        goPreviousPage();
                    }
                }).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Retry is called from the code page, so requestRegister re-sends the
                        // current code and moves to the completion page again, provided next is
                        // still enabled.
                        requestRegister();
                    }
                }).create();

        mAlertDialog
                .show();
    }

    /**
     * 등록 코드가 변경되었음을 알리고, 확인 시 입력된 등록 코드를 초기화한다.
     */
    private void showRegisterCodeChangedDialog() {
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(ReRegisterGuideActivity.this)
                .setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_code_changed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Setting the flag first means the fragment receives the new value, and a
                        // later obsolete error takes the plain error branch.
                        mIsRegisterCodeChanged = true;
                        if (isValidFragment(mRegisterCodeInputFragment)) {
                            mRegisterCodeInputFragment.setClearInputText();
                            mRegisterCodeInputFragment.setIsRegisterCodeChanged(mIsRegisterCodeChanged);
                            mRegisterCodeInputFragment.refreshDescriptionView();
                        }
                    }
                }).create();

        mAlertDialog.show();
    }

}
