/*
 * Supplies the three KizON setting help pages to a ViewPager, each built by getItem as a
 * GuideBasicFragment from a GuidePage listed in the constructor. instantiateItem and destroyItem
 * run their own transaction on the FragmentManager, and commit() executes it at once, so the
 * fragment is attached or hidden before the method returns. Leaving a page only hides its
 * fragment, and the "kizon_guide_<position>" tag finds it again.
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

public class KizONSettingGuideAdapter extends FragmentPagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<GuidePage> mPages = new ArrayList<GuidePage>();
    private FragmentTransaction mCurTransaction = null;

    public KizONSettingGuideAdapter(FragmentManager fm, Context context) {
        super(fm);
        mFragmentManager = fm;
        // Only the third page's description depends on this: Korean text on a Korean SIM, global
        // text otherwise.
        boolean isKorea = SystemConfig.isKoreaSim(context);

        mPages = new ArrayList<GuidePage>();
        mPages.add(new GuidePage(0, R.string.help_setting_add, R.drawable.img_add, R.string.help_setting_add_desc));
        mPages.add(new GuidePage(1, R.string.help_setting_change_name_photo, ResourceConfig.getHelpEditImage(), R.string.help_setting_change_name_photo_desc));
        mPages.add(new GuidePage(2, R.string.help_setting_async, R.drawable.img_not_share_1, R.drawable.img_register_2, R.drawable.img_not_share_2, isKorea ? R.string.help_setting_async_desc :R.string.help_setting_async_desc_global));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // This prefix differs from the caretaker adapter's, so the two adapters' tags never match
        // in one FragmentManager; e.g. position 1 becomes kizon_guide_1.
        String tag = "kizon_guide_" + position;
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
        // Hiding instead of removing keeps the fragment in the manager for the next tag lookup.
        mCurTransaction.hide((Fragment) object);
        commit();
    }

    private void commit() {
        if (mCurTransaction == null) {
            return;
        }
        mCurTransaction.commitAllowingStateLoss();
        mCurTransaction = null;
        mFragmentManager.executePendingTransactions();
    }

    @Override
    public Fragment getItem(int position) {
        // Valid positions are 0 to 2; others make get throw IndexOutOfBoundsException.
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
