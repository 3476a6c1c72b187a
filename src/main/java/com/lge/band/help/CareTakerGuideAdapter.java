/*
 * Supplies the four caretaker help pages to a ViewPager, each built by getItem as a
 * GuideBasicFragment from a GuidePage listed in the constructor. instantiateItem and destroyItem
 * each open a transaction on the FragmentManager without calling the base class, and commit()
 * commits and executes it at once, so a fragment is attached or hidden before the method returns.
 * Leaving a page only hides its fragment, and the "caretaker_guide_<position>" tag finds it again
 * later.
 */
package com.lge.band.help;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.lge.band.R;
import com.lge.band.guide.GuideBasicFragment;
import com.lge.band.guide.GuidePage;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.utils.SystemConfig;

import java.util.ArrayList;

public class CareTakerGuideAdapter extends FragmentPagerAdapter {
    private FragmentManager mFragmentManager;
    private ArrayList<GuidePage> mPages = new ArrayList<GuidePage>();
    /**
     * Set in instantiateItem or destroyItem and cleared by commit() before either returns, so it
     * is null between calls.
     */
    private FragmentTransaction mCurTransaction = null;

    public CareTakerGuideAdapter(FragmentManager fm, Context context) {
        super(fm);

        mFragmentManager = fm;
        mPages = new ArrayList<GuidePage>();
        // On a Korean SIM, page 1 gets the barcode image and Korean description; otherwise it gets
        // the Europe-only image and the _eu description.
        boolean isKorea = SystemConfig.isKoreaSim(context);

        mPages.add(new GuidePage(0, R.string.register_care_taker, R.drawable.img_register_1, R.drawable.img_register_2, R.drawable.img_register_3, R.string.help_caretaker_register_desc));
        mPages.add(new GuidePage(1, R.string.help_change_register_code, isKorea ? R.drawable.img_barcode : R.drawable.img_barcode_only_europe, isKorea ? R.string.help_change_register_code_desc : R.string.help_change_register_code_desc_eu));
        mPages.add(new GuidePage(2, R.string.help_change_order, ResourceConfig.getHelpPriorityImage(), R.string.help_change_order_desc));
        mPages.add(new GuidePage(3, R.string.change_caretaker, -1, R.string.help_change_caretaker_desc));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String tag = "caretaker_guide_" + position;
        // A tag hit returns the fragment hidden earlier, so getItem builds a new fragment only the
        // first time a position is shown.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
        }
        if (!fragment.isAdded()) {
            mCurTransaction.add(R.id.pager, fragment, tag);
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
        mCurTransaction.hide((Fragment) object);
        commit();
    }

    private void commit() {
        if (mCurTransaction == null) {
            return;
        }
        mCurTransaction.commitAllowingStateLoss();
        mCurTransaction = null;
        // Executing at once means the returned fragment is already added and shown when the
        // ViewPager receives it.
        mFragmentManager.executePendingTransactions();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 make get throw IndexOutOfBoundsException.
        GuidePage selectedPage = mPages.get(position);
        return new GuideBasicFragment(selectedPage.getTitleId(), selectedPage.getLeftImageId(),
                selectedPage.getCenterImageId(), selectedPage.getRightImageId(),
                selectedPage.getDescId());
    }

    @Override
    public int getCount() {
        return mPages.size();
    }
}
