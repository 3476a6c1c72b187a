/*
 * Hosts a paged help guide chosen by the "index" intent extra: a ViewPager fed by
 * CareTakerGuideAdapter or KizONSettingGuideAdapter, a row of indicator dots and two buttons.
 * onCreate runs initialize, setupView, setupViewPager and setupIndicator in that order, because
 * each later step reads the adapter or views set by an earlier one. Every page change, from a
 * swipe or from goPreviousPage and goNextPage, reaches the OnPageChangeListener, which updates
 * mCurrentPosition and redraws the dots and buttons. On the last page the second button reads Done
 * and closes the activity.
 */
package com.lge.band.help;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.band.BandActivity;
import com.lge.band.R;

public class HelpGuideActivity extends BandActivity {

    private FragmentPagerAdapter mPagerAdapter;

    private int mCurrentPosition = 0;
    /**
     * Index of the last page, set from the adapter count in setupViewPager; it stays -1 until
     * then.
     */
    private int mMaxPosition = -1;

    /**
     * Button layouts passed to setButtonType; the values only need to differ from each other.
     */
    private static final int BUTTON_TYPE_PREVIOUS_DONE = 10;
    private static final int BUTTON_TYPE_NEXT_ONLY = 20;
    private static final int BUTTON_TYPE_PREVIOUS_NEXT = 30;

    private ViewPager mViewPager;
    private LinearLayout mPageIndicator;
    private Button mFirstButton;
    private Button mSecondButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_guide);
        // A missing extra yields -1, which fails the check below and closes the activity.
        int index = getIntent().getIntExtra("index", -1);

        // Only index 2 and 3 open a guide; HelpListFragment sends its list position, so list items
        // 2 and 3 arrive here.
        if(index == HelpSource.CARETAKER_CHANGE_ORDER || index == HelpSource.CARETAKER_RE_REGISTER) {

            initialize(index);
            setupView();
            setupViewPager();
            // The pager starts at position 0, so only Next shows until a page change calls
            // setButton.
            setButtonType(BUTTON_TYPE_NEXT_ONLY);

            setupIndicator();

        } else {
            finish();
        }

    }

    private void initialize(int index) {
        if (getActionBar() != null) {
            // The title comes from the Korean title list at the same index, e.g. index 3 gives
            // help_setting.
            getActionBar().setTitle(HelpSource.TITLES[index]);
        }

        switch (index) {
        case HelpSource.CARETAKER_REGISTER:
        case HelpSource.CARETAKER_CHANGE_REGISTER_CODE:
            break;
        case HelpSource.CARETAKER_CHANGE_ORDER:
            // Index 2 shows the four caretaker pages; index 3 below shows the three KizON setting
            // pages.
            mPagerAdapter = new CareTakerGuideAdapter(getSupportFragmentManager(), this);
            break;
        case HelpSource.CARETAKER_RE_REGISTER:
            mPagerAdapter = new KizONSettingGuideAdapter(getSupportFragmentManager(), this);
        break;
        default:
            throw new IllegalArgumentException("list index is invalid.");
        }
    }

    private void setupView() {
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mPageIndicator = (LinearLayout)findViewById(R.id.indicator_area);

        mFirstButton = (Button)findViewById(R.id.first_button);
        mSecondButton = (Button)findViewById(R.id.second_button);

        mFirstButton.setOnClickListener(mFirstButtonClickListener);
        mSecondButton.setOnClickListener(mSecondButtonClickListener);
    }

    private View.OnClickListener mFirstButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goPreviousPage();
        }
    };

    private View.OnClickListener mSecondButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // On the last page the button reads Done, so it closes the guide; elsewhere it moves
            // one page on.
            if (mCurrentPosition == mMaxPosition) {
                finish();
            } else {
                goNextPage();
            }
        }
    };

    private void setupViewPager() {        
        // For the caretaker adapter's 4 pages this is 3; for the KizON adapter's 3 pages it is 2.
        mMaxPosition = mPagerAdapter.getCount() - 1;

        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                setIndicator(position);
                setButton(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The listener is never removed, so this check repeats on every layout pass.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // hide the indicator when the pager is much shorter than the root view
                int max =
                        mViewPager.getRootView().getHeight() / (getIsLowDensityModel() ? 2 : 3);
                int diff =
                        mViewPager.getRootView().getHeight() - mViewPager.getHeight();
                // Example: a root 1200 pixels high on a model that is not low density gives max
                // 400; a pager 700 high gives diff 500, so the dots are hidden.
                if (diff > max) {
                    mPageIndicator.setVisibility(View.GONE);
                } else {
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
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupIndicator() {
        if (mPageIndicator != null) {
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                // One indicator view is inflated and appended per adapter page, so the dot count
                // matches getCount().
                View indicator = View.inflate(this, R.layout.guide_page_indicator, null);
                mPageIndicator.addView(indicator);
            }
        }
        setIndicator(mViewPager.getCurrentItem());
    }

    private void setIndicator(int currentPosition) {
        if (mPageIndicator != null) {
            for (int i = 0; i < mPageIndicator.getChildCount(); i++) {
                // Each indicator must be a LinearLayout whose first child is an ImageView; other
                // shapes make the casts throw, while a missing child is skipped by the null check.
                ImageView iv =
                        (ImageView)((LinearLayout)mPageIndicator.getChildAt(i)).getChildAt(0);
                if (iv != null) {
                    if (i == currentPosition) {
                        iv.setImageResource(R.drawable.ic_page_view_on);
                    } else {
                        iv.setImageResource(R.drawable.ic_page_view_off);
                    }
                }
            }
        }
    }

    private void setButton(int position) {
        // The last-page check comes first, so a single-page guide, where 0 is also the last
        // position, gets Previous and Done. With 4 pages: 0 gives Next only, 1 and 2 give Previous
        // and Next, and 3 gives Previous and Done.
        if (position == mMaxPosition) {
            setButtonType(BUTTON_TYPE_PREVIOUS_DONE);
        } else {
            switch (position) {
            case 0:
                setButtonType(BUTTON_TYPE_NEXT_ONLY);
                break;
            default:
                setButtonType(BUTTON_TYPE_PREVIOUS_NEXT);
                break;
            }
        }
    }

    public void setButtonType(int type) {
        switch (type) {
        case BUTTON_TYPE_PREVIOUS_DONE:
            mFirstButton.setVisibility(View.VISIBLE);
            mFirstButton.setText(R.string.previous);
            mSecondButton.setVisibility(View.VISIBLE);
            mSecondButton.setText(R.string.done);
            break;
        case BUTTON_TYPE_NEXT_ONLY:
            mFirstButton.setVisibility(View.GONE);
            mSecondButton.setVisibility(View.VISIBLE);
            mSecondButton.setText(R.string.next);
            break;
        default:
            mFirstButton.setVisibility(View.VISIBLE);
            mSecondButton.setVisibility(View.VISIBLE);
            mFirstButton.setText(R.string.previous);
            mSecondButton.setText(R.string.next);
            // Only this branch sets the second button enabled; the other two leave its enabled
            // state as it is.
            mSecondButton.setEnabled(true);

            break;
        }
    }

    public void goPreviousPage() {
        int currentItem = mViewPager.getCurrentItem();
        if (currentItem > 0) {
            // setCurrentItem fires onPageSelected, which updates mCurrentPosition, the dots and
            // the buttons.
            mViewPager.setCurrentItem(currentItem - 1);
        }
    }

    public void goNextPage() {
        int currentItem = mViewPager.getCurrentItem();
        // Stops at index count minus one, so presses on the last page do nothing.
        if (currentItem <(mPagerAdapter.getCount() - 1)) {
            mViewPager.setCurrentItem(currentItem + 1);
        }
    }
}
