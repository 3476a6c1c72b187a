/*
 * Runs a six-page wizard for adding a band. It has three information pages, a page for the band's
 * name and number, a page for a six-character register code, and a completion page that waits for
 * the result. A ViewPager with an inner FragmentPagerAdapter builds each page fragment once and
 * caches it in activity fields. onPageSelected keeps the current position, indicator dots and
 * two-button bar in step. The Next button's action depends on the page: it validates band info,
 * starts registration, or finishes. Result broadcasts either fill the completion page on success
 * or step back to the code page with a dialog on failure.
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
import com.lge.band.ca.CAadapter;
import com.lge.band.guide.GuideBandInformationFragment;
import com.lge.band.guide.GuideBasicFragment;
import com.lge.band.guide.GuideCompleteFragment;
import com.lge.band.guide.GuidePage;
import com.lge.band.guide.GuideRegisterCodeInputFragment;
import com.lge.band.protocol.GuardianType;
import com.lge.band.utils.RegisterStatus;
import com.lge.band.widget.GuideViewPager;

import java.util.ArrayList;

public class AddBandGuideActivity extends BandActivity {
    /**
     * Keys for the saved-instance Bundle; onCreate reads back exactly what onSaveInstanceState
     * writes under these names.
     */
    private static final String NAME_KEY = "bandName";
    private static final String NUMBER_KEY = "bandNumber";
    private static final String REGISTER_CODE_KEY = "registerCode";
    private static final String GUARDIAN_TYPE_KEY = "guardianType";
    private static final String COMPLETE_KEY = "isCompleted";
    private static final String REGISTER_CODE_CHANGED_KEY = "isRegisterCodeChanged";
    private static final String RELATION_CODE_KEY = "relationCode";

    /**
     * Page indexes, used both as pager positions and as GuidePage ids. They must match the order
     * in which GuidePagerAdapter adds pages, because getItem looks pages up by position and the
     * click listeners compare mCurrentPosition against these values.
     */
    private static final int INTRODUCTION = 0;
    private static final int CARE_PRIORITY_GUIDE = 1;
    private static final int INTRODUCE_NETWORK_USE = 2;
    private static final int INPUT_BAND_INFO = 3;
    private static final int INPUT_REGISTER_CODE = 4;
    private static final int REGI_COMPLETE = 5;

    /**
     * Bar layouts understood by setButtonType; the values only need to be distinct from each
     * other.
     */
    private static final int BUTTON_TYPE_NEXT_ONLY = 10;
    private static final int BUTTON_TYPE_DONE_ONLY_ENABLE = 20;
    private static final int BUTTON_TYPE_DONE_ONLY_DISABLE = 21;
    private static final int BUTTON_TYPE_PREVIOUS_DONE = 30;
    private static final int BUTTON_TYPE_PREVIOUS_NEXT_DISABLE = 35;
    private static final int BUTTON_TYPE_PREVIOUS_NEXT = 40;

    private GuideViewPager mViewPager;
    private GuidePagerAdapter mAddKidsGuidePagerAdapter;
    private LinearLayout mPageIndicator;
    private Button mFirstButton;
    private Button mSecondButton;

    /**
     * Page fragments, each created lazily by the adapter's create methods on first request and
     * then reused. Each stays null until the pager asks for its page.
     */
    private GuideRegisterCodeInputFragment mRegisterCodeInputFragment;
    private GuideCompleteFragment mRegiCompleteFragment;
    private GuideBandInformationFragment mRegiInformationFragment;
    private GuideBasicFragment mIntroduceNetworkGuideFragment;
    private GuideBasicFragment mIntroductionFragment;
    private GuideBasicFragment mPriorityGuideFragment;

    /**
     * At most one dialog is tracked; every show method dismisses the previous one before assigning
     * a new one.
     */
    private AlertDialog mAlertDialog;

    /**
     * Mirrors the pager's selected page, updated in onPageSelected; the button listeners, back
     * handling and the broadcast receiver all branch on it.
     */
    private int mCurrentPosition = 0;

    private boolean mIsInitialGuide;
    private String mBandName;
    private String mBandNumber;
    private String mRegisterCode;
    /**
     * Relation code used when none is restored or entered.
     */
    private String mRelationCode = "0";
    private GuardianType mType = GuardianType.PRIMARY;
    private boolean mIsComplete = false;
    private boolean mIsRegisterCodeChanged = false;
    /**
     * Stays -1 until a success broadcast carries a non-empty band id; registerComplete forwards
     * whatever value it holds.
     */
    private long mBandId = -1L;
    /**
     * When set from the launching intent, the first page also shows the Previous button, which
     * leads back to IntroductionActivity.
     */
    private boolean mFromIntro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values must be in the fields before the pager asks for fragments, because the
        // create methods seed new fragments from these fields. mIsInitialGuide and mFromIntro are
        // not saved; they are re-read from the intent on every creation.
        if (savedInstanceState != null) {
            mBandName = savedInstanceState.getString(NAME_KEY);
            mBandNumber = savedInstanceState.getString(NUMBER_KEY);

            mType = (GuardianType)savedInstanceState.getSerializable(GUARDIAN_TYPE_KEY);
            mRegisterCode = savedInstanceState.getString(REGISTER_CODE_KEY);
            mIsComplete = savedInstanceState.getBoolean(COMPLETE_KEY);
            mIsRegisterCodeChanged = savedInstanceState.getBoolean(REGISTER_CODE_CHANGED_KEY);
            // The two-argument getString keeps the default "0" when the key is absent.
            mRelationCode = savedInstanceState.getString(RELATION_CODE_KEY, mRelationCode);
        }
        setContentView(R.layout.activity_add_band);
        Intent intent = getIntent();
        mIsInitialGuide = intent.getBooleanExtra("isInitialGuide", false);
        mFromIntro = intent.getBooleanExtra("fromIntro", false);

        initializeView();
        // onPageSelected does not fire for the page shown at start, so the first page's buttons
        // are set here directly.
        setFirstPageButtonType();
        // Runs after initializeView because it needs the adapter's page count and the pager's
        // current item.
        setupIndicator();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.band.action.REGISTER_SUCCESS");
        intentFilter.addAction("com.lge.band.action.REGISTER_FAIL");
        intentFilter.addAction("com.lge.band.action.REGISTER_FULL");
        intentFilter.addAction("com.lge.band.action.CODE_ERROR");
        intentFilter.addAction("com.lge.band.action.REPLACE_NUM_ERROR");
        intentFilter.addAction("com.lge.band.action.OBSOLETE_ERROR");

        // Only broadcasters holding the named permission can reach this receiver; it is
        // unregistered in onDestroy.
        registerReceiver(mRegisterReceiver, intentFilter, "com.lge.band.permission.REGISTER", null);
    }

    private void initializeView() {
        mViewPager = (GuideViewPager)findViewById(R.id.pager);
        mViewPager.setScrollDisablePosition(INPUT_BAND_INFO);
        mPageIndicator = (LinearLayout)findViewById(R.id.indicator_area);
        mFirstButton = (Button)findViewById(R.id.first_button);
        mSecondButton = (Button)findViewById(R.id.second_button);
        mFirstButton.setOnClickListener(mFirstButtonClickListener);
        mSecondButton.setOnClickListener(mSecondButtonClickListener);

        mAddKidsGuidePagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAddKidsGuidePagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is stored before setButton runs, since later clicks rely on it
                // matching the page whose buttons are shown.
                mCurrentPosition = position;
                setIndicator(position);
                setButton(position);
                // Leaving the band-info page hides its soft keyboard, which would otherwise stay
                // open over the next page.
                if (position != INPUT_BAND_INFO) {
                    if (mRegiInformationFragment != null) {
                        mRegiInformationFragment.hideKeyboard();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Hides the page indicator while the soft keyboard takes up the screen
        final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The root view keeps full height while the pager shrinks when the keyboard opens.
                // Example: root 1920, pager 1000 gives a difference of 920. That exceeds 1920/3 =
                // 640, so the indicator is hidden; on a low-density model the threshold is 1920/2
                // = 960, so it stays visible.
                int screenHeight = mViewPager.getRootView().getHeight();
                int heightDifference = screenHeight - mViewPager.getHeight();

                if (heightDifference > (screenHeight / (getIsLowDensityModel() ? 2 : 3))) {
                    mPageIndicator.setVisibility(View.GONE);
                } else {
                    mPageIndicator.setVisibility(View.VISIBLE);
                }
            }
        };
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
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
        // Pairs with registerReceiver in onCreate; the dialog is dismissed so it does not outlive
        // the activity's window.
        unregisterReceiver(mRegisterReceiver);
        dismissAlertDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Live values are read only from fragments that are currently added. Otherwise the fields
        // keep the values from the last restore or step.
        if (isValidFragment(mRegiInformationFragment)) {
            mBandName = mRegiInformationFragment.getBandName();
            mBandNumber = mRegiInformationFragment.getBandNumber();
            mRelationCode = mRegiInformationFragment.getRelationCode();
        }
        if (isValidFragment(mRegisterCodeInputFragment)) {
            mRegisterCode = mRegisterCodeInputFragment.getRegisterCode();
        }
        if (isValidFragment(mRegiCompleteFragment)) {
            mIsComplete = mRegiCompleteFragment.getComplete();
        }

        outState.putString(NAME_KEY, mBandName);
        outState.putString(NUMBER_KEY, mBandNumber);
        outState.putString(REGISTER_CODE_KEY, mRegisterCode);
        outState.putString(RELATION_CODE_KEY, mRelationCode);
        outState.putBoolean(COMPLETE_KEY, mIsComplete);

        // GuardianType is stored as a Serializable and cast back in onCreate.
        outState.putSerializable(GUARDIAN_TYPE_KEY, mType);
        outState.putBoolean(REGISTER_CODE_CHANGED_KEY, mIsRegisterCodeChanged);
    }

    private void setupIndicator() {
        if (mPageIndicator != null) {
            // Inflates one indicator per page; setIndicator expects each inflated view to be a
            // LinearLayout whose first child is an ImageView.
            for (int i = 0; i < mAddKidsGuidePagerAdapter.getCount(); i++) {
                View indicator = View.inflate(this, R.layout.guide_page_indicator, null);
                mPageIndicator.addView(indicator);
            }
        }
        // Marks the dot of the page the pager currently shows, which is the first page on a fresh
        // start.
        setIndicator(mViewPager.getCurrentItem());
    }

    private void setIndicator(int position) {
        if (mPageIndicator != null) {
            for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
                // Casts rely on the guide_page_indicator layout structure described above; the
                // null check only covers an empty container.
                ImageView iv = (ImageView)((LinearLayout)mPageIndicator.getChildAt(i)).getChildAt(0);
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
     * Chooses the button layout for the page just selected. The code page's Next starts disabled
     * until updateUI sees a full code, and the completion page shows a single Done that is
     * disabled while registration is pending.
     */
    private void setButton(int position) {
        switch (position) {
        case INTRODUCTION:
            setFirstPageButtonType();
            break;
        case CARE_PRIORITY_GUIDE:
            // fall through
        case INTRODUCE_NETWORK_USE:
            // fall through
        case INPUT_BAND_INFO:
            setButtonType(BUTTON_TYPE_PREVIOUS_NEXT);
            break;
        case INPUT_REGISTER_CODE:
            setButtonType(BUTTON_TYPE_PREVIOUS_NEXT_DISABLE);
            break;
        case REGI_COMPLETE:
            setButtonType(mIsComplete ? BUTTON_TYPE_DONE_ONLY_ENABLE : BUTTON_TYPE_DONE_ONLY_DISABLE);
            // Replaces the "done" text that setButtonType just set with the progress label while
            // registration is still pending.
            mSecondButton.setText(mIsComplete ? R.string.done : R.string.regi_progress);
            break;
        default:
            break;
        }
    }

    private void setFirstPageButtonType() {
        // When opened from the introduction screen, the first page shows Previous too;
        // mFirstButtonClickListener handles that press by returning to IntroductionActivity.
        if (mFromIntro) {
            setButtonType(BUTTON_TYPE_PREVIOUS_NEXT);
        } else {
            setButtonType(BUTTON_TYPE_NEXT_ONLY);
        }
    }

    /**
     * Sets the visibility, label and enabled state of the two bottom buttons for a layout code;
     * unknown codes fall to the previous-and-next layout.
     */
    public void setButtonType(int buttonType) {
        switch (buttonType) {
        case BUTTON_TYPE_NEXT_ONLY:
            // In the single-button modes only the second button is visible and carries the page
            // action.
            this.mFirstButton.setVisibility(View.GONE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.next);
            break;
        case BUTTON_TYPE_PREVIOUS_DONE:
            this.mFirstButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.done);
            break;
        case BUTTON_TYPE_DONE_ONLY_ENABLE:
            this.mFirstButton.setVisibility(View.GONE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.done);
            this.mSecondButton.setEnabled(true);
            break;
        case BUTTON_TYPE_DONE_ONLY_DISABLE:
            this.mFirstButton.setVisibility(View.GONE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.done);
            this.mSecondButton.setEnabled(false);
            break;
        case BUTTON_TYPE_PREVIOUS_NEXT_DISABLE:
            this.mFirstButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.next);
            // Enabled state comes from updateUI, which checks the register code length instead of
            // enabling outright.
            updateUI();
            break;
        case BUTTON_TYPE_PREVIOUS_NEXT:
            //fall-through
        default:
            this.mFirstButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setVisibility(View.VISIBLE);
            this.mSecondButton.setText(R.string.next);
            this.mSecondButton.setEnabled(true);
            break;
        }
    }

    /**
     * Overrides instantiateItem and destroyItem to show and hide fragments rather than attach and
     * detach them, so every page stays added and keeps its view and typed input. Each call commits
     * its transaction immediately.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {
        /**
         * Page descriptors; a page's list index must equal its page constant.
         */
        private ArrayList<GuidePage> mPages = new ArrayList<GuidePage>();
        private FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
            mPages = new ArrayList<GuidePage>();
            mPages.add(new GuidePage(INTRODUCTION, R.string.introduction,
                    R.drawable.img_register_start, R.string.introduction_desc));
            mPages.add(new GuidePage(CARE_PRIORITY_GUIDE, R.string.how_to_regi_caretakers,
                    R.drawable.img_register_1, R.drawable.img_register_2, R.drawable.img_register_3,
                    R.string.how_to_regi_caretakers_desc));
            // The network page's description resource id is taken from CAadapter once, when the
            // adapter is built.
            int introDesc = CAadapter.get(AddBandGuideActivity.this).getNetworkDesc();
            mPages.add(new GuidePage(INTRODUCE_NETWORK_USE, R.string.introduce_network_use,
                    R.drawable.img_logo, R.drawable.img_register_ani_06,
                    R.drawable.img_phone_default, introDesc));
            // The two input pages pass -1 for their resources, because their fragments are built
            // without GuidePage data.
            mPages.add(new GuidePage(INPUT_BAND_INFO, -1, -1, -1));
            mPages.add(new GuidePage(INPUT_REGISTER_CODE, -1, -1, -1));
            mPages.add(new GuidePage(REGI_COMPLETE, -1, R.drawable.img_logo,
                    R.anim.img_register_animation, R.drawable.img_phone_default,
                    R.string.regi_progress_desc));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses a pending transaction if one exists; commit() always clears it, so normally a
            // new one starts.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            Fragment fragment = getItem(position);
            // Each fragment is added once, tagged with its class name; later calls for the same
            // page only show it again.
            if (!fragment.isAdded()) {
                mCurTransaction.add(R.id.pager, fragment,
                        fragment.getClass().getName());
            }
            mCurTransaction.show(fragment);
            // Committing and executing at once means the fragment is added by the time the pager
            // receives it.
            commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            // Hiding keeps the fragment and its state in the manager, so returning to the page
            // does not rebuild it.
            mCurTransaction.hide((Fragment)object);
            commit();
        }

        private void commit() {
            if (mCurTransaction != null) {
                // commitAllowingStateLoss allows paging transactions after state has been saved.
                // Clearing the field makes the next call begin a new transaction.
                mCurTransaction.commitAllowingStateLoss();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes mPages directly; the page id read from it chooses which cached
            // fragment to return.
            GuidePage selectedPage = mPages.get(position);
            Fragment fragment;
            switch (selectedPage.getPage()) {
            case INTRODUCTION:
                fragment = createIntroductionFragment(selectedPage);
                break;
            case CARE_PRIORITY_GUIDE:
                fragment = createPriorityGuideFragment(selectedPage);
                break;
            case INTRODUCE_NETWORK_USE:
                fragment = createIntroduceNetworkFragment(selectedPage);
                break;
            case INPUT_BAND_INFO:
                fragment = createRegiInfomationFragment();
                break;
            case INPUT_REGISTER_CODE:
                fragment = createRegisterCodeInputFragment();
                break;
            case REGI_COMPLETE:
                fragment = createRegiCompleteFragment(selectedPage);
                break;
            default:
                // Reached only if a GuidePage carries an id outside the six page constants.
                throw new IllegalArgumentException();
            }
            return fragment;
        }

        /**
         * Builds the code page once with the shared text watcher and the current code-changed
         * flag. A restored code is applied only when it is non-empty.
         */
        private Fragment createRegisterCodeInputFragment() {
            if (mRegisterCodeInputFragment == null) {
                mRegisterCodeInputFragment = new GuideRegisterCodeInputFragment(
                        mRegisterCodeWatcher, mIsRegisterCodeChanged);
                if (!TextUtils.isEmpty(mRegisterCode)) {
                    mRegisterCodeInputFragment.setRegisterCode(mRegisterCode);
                }
            }
            return mRegisterCodeInputFragment;
        }

        private Fragment createRegiCompleteFragment(GuidePage selectedPage) {
            if (mRegiCompleteFragment == null) {
                // The last flag marks a secondary guardian and is evaluated from mType at
                // creation; registerSuccess updates it later via setIsSecond.
                mRegiCompleteFragment = new GuideCompleteFragment(
                        selectedPage.getTitleId(), selectedPage.getLeftImageId(),
                        selectedPage.getCenterImageId(), selectedPage.getRightImageId(),
                        selectedPage.getDescId(), mType == GuardianType.SECONDARY);
                if (!TextUtils.isEmpty(mBandName)) {
                    mRegiCompleteFragment.setBandName(mBandName);
                }
                // Carries a restored completion state into a newly built page.
                mRegiCompleteFragment.setComplete(mIsComplete);
            }
            return mRegiCompleteFragment;
        }

        private Fragment createRegiInfomationFragment() {
            if (mRegiInformationFragment == null) {
                mRegiInformationFragment = new GuideBandInformationFragment();
                if (!TextUtils.isEmpty(mBandName)) {
                    mRegiInformationFragment.setBandName(mBandName);
                }
                if (!TextUtils.isEmpty(mBandNumber)) {
                    mRegiInformationFragment.setBandNumber(mBandNumber);
                }
            }
            // The pager also instantiates pages next to the current one, for example page 3 while
            // page 2 is shown. Such a pre-built band-info fragment is marked not visible to the
            // user.
            if (mCurrentPosition != INPUT_BAND_INFO) {
                mRegiInformationFragment.setUserVisibleHint(false);
            }
            return mRegiInformationFragment;
        }

        /**
         * The three information pages share GuideBasicFragment and differ only in the GuidePage
         * resources they are given.
         */
        private Fragment createIntroduceNetworkFragment(GuidePage selectedPage) {
            if (mIntroduceNetworkGuideFragment == null) {
                mIntroduceNetworkGuideFragment = new GuideBasicFragment(
                        selectedPage.getTitleId(), selectedPage.getLeftImageId(),
                        selectedPage.getCenterImageId(), selectedPage.getRightImageId(),
                        selectedPage.getDescId());
            }
            return mIntroduceNetworkGuideFragment;
        }

        private Fragment createPriorityGuideFragment(GuidePage selectedPage) {
            if (mPriorityGuideFragment == null) {
                mPriorityGuideFragment = new GuideBasicFragment(
                        selectedPage.getTitleId(), selectedPage.getLeftImageId(),
                        selectedPage.getCenterImageId(), selectedPage.getRightImageId(),
                        selectedPage.getDescId());
            }
            return mPriorityGuideFragment;
        }

        private Fragment createIntroductionFragment(GuidePage selectedPage) {
            if (mIntroductionFragment == null) {
                mIntroductionFragment = new GuideBasicFragment(
                        selectedPage.getTitleId(), selectedPage.getLeftImageId(),
                        selectedPage.getCenterImageId(), selectedPage.getRightImageId(),
                        selectedPage.getDescId());
            }
            return mIntroductionFragment;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }
    }

    /**
     * Previous button. On the first page, this button is visible only when mFromIntro is set; it
     * reopens IntroductionActivity with CLEAR_TOP, passes the initial-guide flag back and finishes
     * this activity. On other pages it steps back one page.
     */
    private View.OnClickListener mFirstButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mCurrentPosition) {
            case INTRODUCTION:
                Intent intent = new Intent(AddBandGuideActivity.this,
                        IntroductionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isInitialGuide", mIsInitialGuide);
                startActivity(intent);
                finish();
                break;
            default:
                goPreviousPage();
                break;
            }
        }
    };

    /**
     * Next/Done button. Band info is validated before advancing, the code page starts
     * registration, and the completion page finishes the wizard; the information pages just
     * advance.
     */
    private View.OnClickListener mSecondButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mCurrentPosition) {
            case REGI_COMPLETE:
                registerComplete();
                break;
            case INPUT_REGISTER_CODE:
                requestRegister();
                break;
            case INPUT_BAND_INFO:
                inputInfoComplete();
                break;
            case INTRODUCTION:
                // fall through
            case CARE_PRIORITY_GUIDE:
                // fall through
            case INTRODUCE_NETWORK_USE:
                // fall through
            default :
                goNextPage();
                break;
            }
        }
    };

    /**
     * Bounded at the first page, so pressing on page 0 does nothing.
     */
    public void goPreviousPage() {
        int item = mViewPager.getCurrentItem();
        if (item > 0) {
            mViewPager.setCurrentItem(item - 1);
        }
    }

    /**
     * Bounded at the last page. With six pages, item 5 stays where it is, which makes a second
     * advance from the completion page a no-op.
     */
    public void goNextPage() {
        int item = mViewPager.getCurrentItem();
        if (item < mAddKidsGuidePagerAdapter.getCount() - 1) {
            mViewPager.setCurrentItem(item + 1);
        }
    }

    /**
     * Advances only when the fragment is added and its requestAuthority() returns true. The
     * accepted name, number and relation code are copied into fields for the registration request
     * and saved state.
     */
    private void inputInfoComplete() {
        if (isValidFragment(mRegiInformationFragment)
                && mRegiInformationFragment.requestAuthority()) {
            mBandNumber = mRegiInformationFragment.getBandNumber();
            mBandName = mRegiInformationFragment.getBandName();
            mRelationCode = mRegiInformationFragment.getRelationCode();
            goNextPage();
        }
    }

    /**
     * The enabled check ties registration to updateUI's length rule. The request uses the values
     * stored by inputInfoComplete. It then moves to the completion page, which waits for a result
     * broadcast.
     */
    private void requestRegister() {
        if (isValidFragment(mRegisterCodeInputFragment) && mSecondButton.isEnabled()) {
            mRegisterCode = mRegisterCodeInputFragment.getRegisterCode();
            mRegisterCodeInputFragment.startRegister(this, mBandNumber, mBandName, mRelationCode);
            goNextPage();
        }
    }

    private void registerComplete() {
        // Opens the band view by action, passing the id from the success broadcast, or -1 if none
        // was parsed.
        Intent intent = new Intent("com.lge.band.action.VIEW_BAND");
        intent.putExtra("bandId", mBandId);
        intent.putExtra("fromRegister", true);
        startActivity(intent);
        finish();
    }

    /**
     * Clearing the field after dismissing lets callers call this again safely and replace the
     * dialog.
     */
    private void dismissAlertDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    /**
     * Enables Next only when the entered code is exactly 6 characters. For example, "12345" leaves
     * the button disabled and "123456" enables it. Nothing changes while the code fragment is not
     * added.
     */
    public void updateUI() {
        if (isValidFragment(mRegisterCodeInputFragment)) {
            if (mRegisterCodeInputFragment.getRegisterCode().length() == 6){
                mSecondButton.setEnabled(true);
            } else {
                mSecondButton.setEnabled(false);
            }
        }
    }

    /**
     * Re-evaluates the Next button after every edit of the register code field.
     */
    private TextWatcher mRegisterCodeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateUI();
        }
    };

    /**
     * Guards every call into a page fragment, since a fragment may be null or not yet in the
     * manager.
     */
    public boolean isValidFragment(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

    /**
     * Back is ignored on the completion page until registration has succeeded; on every other page
     * the default handling applies.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentPosition != REGI_COMPLETE || mIsComplete) {
            super.onBackPressed();
        }
    }

    /**
     * Acts only while the completion page is current and added. Every failure action returns to
     * the code page (5 to 4) and resets the completion page; all except REPLACE_NUM_ERROR then
     * open a dialog.
     */
    private BroadcastReceiver mRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCurrentPosition == REGI_COMPLETE) {
                if (isValidFragment(mRegiCompleteFragment)) {
                    if (mRegiCompleteFragment != null) {
                        mRegiCompleteFragment.refreshView();
                    }
                    if ("com.lge.band.action.REGISTER_SUCCESS".equals(intent.getAction())) {
                        registerSuccess(context, intent);
                    } else if ("com.lge.band.action.REGISTER_FAIL".equals(intent.getAction())) {
                        goPreviousPage();
                        initializeCompleteFragment();
                        showRetryDialog();
                    } else if ("com.lge.band.action.REGISTER_FULL".equals(intent.getAction())) {
                        goPreviousPage();
                        initializeCompleteFragment();
                        showReRegisterDialog();
                    } else if ("com.lge.band.action.CODE_ERROR".equals(intent.getAction())) {
                        goPreviousPage();
                        initializeCompleteFragment();
                        showErrorDialog();
                    } else if ("com.lge.band.action.REPLACE_NUM_ERROR".equals(intent.getAction())) {
                        goPreviousPage();
                        initializeCompleteFragment();
                    } else if ("com.lge.band.action.OBSOLETE_ERROR".equals(intent.getAction())) {
                        goPreviousPage();
                        initializeCompleteFragment();
                        showRegisterCodeChangedDialog();
                    }
                }
            }
        }

        // Success fills the completion page, enables Done and starts a contact save. mType comes
        // from the broadcast extra. A non-empty "bandId" string is parsed as a long; an empty or
        // missing one leaves -1.
        private void registerSuccess(Context context, Intent intent) {
            dismissAlertDialog();
            mType = (GuardianType)intent.getSerializableExtra("guardianType");
            String bandId = intent.getStringExtra("bandId");
            mBandId = TextUtils.isEmpty(bandId) ? -1L : Long.parseLong(bandId);
            mIsComplete = true;
            // Fallback that builds the completion fragment through the adapter if the field is
            // still null.
            if (mRegiCompleteFragment == null) {
                mRegiCompleteFragment = (GuideCompleteFragment)mAddKidsGuidePagerAdapter.getItem(REGI_COMPLETE);
            }
            mRegiCompleteFragment.setBandName(mBandName);
            mRegiCompleteFragment.setIsSecond(mType == GuardianType.SECONDARY);
            mRegiCompleteFragment.setComplete(mIsComplete);
            mRegiCompleteFragment.refreshView();
            // Only the first-run guide clears the "isFirst" preference; apply() writes it
            // asynchronously.
            if (mIsInitialGuide) {
                SharedPreferences prefs = BandSharedPreference.get(AddBandGuideActivity.this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("isFirst", false);
                edit.apply();
            }
            // Done is set directly, since onPageSelected does not fire again while the completion
            // page is already shown.
            mSecondButton.setText(R.string.done);
            mSecondButton.setEnabled(mIsComplete);
            // Saves the band as a contact using the name and number entered on the band-info page.
            Intent saveIntent = ContactSaveService.createNewOrUpdateBandContactIntent(context,
                    mBandName, mBandNumber);
            startService(saveIntent);
        }
    };

    private void initializeCompleteFragment() {
        if (isValidFragment(mRegiCompleteFragment)) {
            // Resets the shared RegisterStatus value to 0 before the completion view is redrawn,
            // so a later attempt starts from that state.
            RegisterStatus.getInstance().setRegisterSec(0);
            mRegiCompleteFragment.refreshView();
        }
    }

    /**
     * Shown for REGISTER_FULL after the receiver has already moved to the code page. Either button
     * clears the code and steps back once more, from page 4 to the band-info page 3.
     */
    private void showReRegisterDialog() {
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(AddBandGuideActivity.this)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.over_limit)
        .setMessage(R.string.over_limit_desc)
        .setCancelable(false)
        .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearRegisterCode();
                goPreviousPage();
            }
        })
        .setPositiveButton(R.string.change,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the collected band details and flags to ReRegisterGuideActivity
                        // without finishing this activity.
                        Intent intent = new Intent(AddBandGuideActivity.this, ReRegisterGuideActivity.class);
                        intent.putExtra("bandNumber", mBandNumber);
                        intent.putExtra("bandName", mBandName);
                        intent.putExtra("bandRelationCode", mRelationCode);
                        intent.putExtra("isInitialGuide", mIsInitialGuide);
                        intent.putExtra("registerCodeChanged", mIsRegisterCodeChanged);
                        startActivity(intent);
                        clearRegisterCode();
                        goPreviousPage();
                    }
                })
        .create();
        mAlertDialog.show();
    }

    /**
     * Clears the code only while Next is enabled, that is only when a full 6-character code is
     * present; the field is reset along with the input text.
     */
    private void clearRegisterCode() {
        if (isValidFragment(mRegisterCodeInputFragment) && mSecondButton.isEnabled()) {
            mRegisterCodeInputFragment.setRegisterCode("");
            mRegisterCodeInputFragment.setClearInputText();
            mRegisterCode = "";
        }
    }

    /**
     * Code error: OK clears the entered code and leaves the user on the code page to type it
     * again.
     */
    private void showErrorDialog() {
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(AddBandGuideActivity.this)
                .setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_code_error)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearRegisterCode();
                            }
                        })
                .create();
        mAlertDialog.show();
    }

    /**
     * Network failure. Cancel steps from the code page back to band info. Retry calls
     * requestRegister, which advances from 4 to 5; the following goNextPage then finds page 5 is
     * last and does nothing.
     */
    private void showRetryDialog() {
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(AddBandGuideActivity.this)
        .setTitle(R.string.registration_incomplete)
        .setMessage(R.string.registration_incomplete_network_fail)
        .setCancelable(false)
        .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goPreviousPage();
            }
        })
        .setPositiveButton(R.string.retry,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestRegister();
                goNextPage();
            }
        })
        .create();
        mAlertDialog.show();
    }

    /**
     * Obsolete-code result: OK sets the code-changed flag, which is saved with instance state and
     * passed to ReRegisterGuideActivity. It then clears the input and refreshes the code page's
     * description.
     */
    private void showRegisterCodeChangedDialog() {
        dismissAlertDialog();
        mAlertDialog = new AlertDialog.Builder(AddBandGuideActivity.this)
                .setTitle(R.string.registration_incomplete)
                .setMessage(R.string.registration_incomplete_code_changed)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mIsRegisterCodeChanged = true;
                                if (isValidFragment(mRegisterCodeInputFragment)) {
                                    mRegisterCodeInputFragment.setClearInputText();
                                    mRegisterCodeInputFragment
                                            .setIsRegisterCodeChanged(mIsRegisterCodeChanged);
                                    mRegisterCodeInputFragment.refreshDescriptionView();
                                }
                            }
                        })
                .create();
        mAlertDialog.show();
    }
}
