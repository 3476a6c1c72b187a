/*
 * Supplies the view pager with one BandItemFragment for each band in BandData's list. The page
 * count is cached in mCount and refreshed only by notifyDataSetChanged. getItemPosition returns
 * POSITION_NONE, so each refresh rebuilds the fragments from the current list. Each fragment gets
 * a listener that, when a band's location fails, shows a question mark on that band's photo marker
 * for six seconds.
 */
package com.lge.band.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.reflect.Field;

class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private BandData mBandData;
    
    /**
     * Bound to the looper of the constructing thread, which is where the delayed icon restore
     * runs.
     */
    private Handler mHandler;
    
    /**
     * Stays 0 until the first notifyDataSetChanged, so the pager shows no pages before then.
     */
    public int mCount = 0;

    public SectionsPagerAdapter(Activity activity, FragmentManager fm, MapHandler mapHandler) {
        super(fm);
        mContext = activity;
        mBandData = BandData.getInstance();
        mHandler = new Handler();
    }

    // set the fragment class loader on the saved fragment state
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The saved Bundle of a restored fragment gets Fragment's class loader so that parcelables
        // inside it can be unmarshalled. Reflection reads the support library's non-public field,
        // and any failure only logs a warning.
        Object fragment = super.instantiateItem(container, position);
        try {
            Field savedStateField = Fragment.class.getDeclaredField("mSavedFragmentState");
            savedStateField.setAccessible(true);
            Bundle savedState = (Bundle) savedStateField.get(fragment);
            if (null != savedState) {
                savedState.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception ex) {
            Log.w("CustomFragmentStatePagerAdapter",
                    "Could not get mSavedFragmentState field: " + ex);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {

        int itemPostion = position;

        Fragment fragment = new BandItemFragment(mBandData.getBandList().get(itemPostion),
                itemPostion, mLocationFailListener);
        setNextAndPreviousImage(position, fragment);
        return fragment;
    }

    /**
     * Sets which arrows the fragment shows: the first page gets only next, middle pages get both,
     * and the last page gets only previous. For example, with mCount 3, position 1 gets both. With
     * one page or none, the flags are left untouched.
     */
    private void setNextAndPreviousImage(int position, Fragment fragment) {
        if (mCount > 1) {
            if (position == 0) {
                ((BandItemFragment) fragment).setHasNext(true);
            } else if (position < mCount - 1) {
                ((BandItemFragment) fragment).setHasPrevious(true);
                ((BandItemFragment) fragment).setHasNext(true);
            } else {
                ((BandItemFragment) fragment).setHasPrevious(true);
                ((BandItemFragment) fragment).setHasNext(false);
            }
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // mCount is updated before super so that getCount already returns the new size when the
        // pager queries it again.
        mCount = mBandData.getBandList().size();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing fragment as gone, which forces recreation with the band now at each
        // position.
        return POSITION_NONE;
    }
    
    private BandItemFragment.OnLocationFailListener mLocationFailListener = new BandItemFragment.OnLocationFailListener() {

        @Override
        public void onLocationFail(final long id) {

            BandItem bandItem = null;
            
            // Looks the band up by id among the keys of BandData's marker map. A band mapped to
            // null has no marker to change.
            for (BandItem item : mBandData.getBandMap().keySet()) {
                if (id == item.getId()) {
                    bandItem = item;
                    break;
                }
            }
            
            if (bandItem != null) {
                final MapMarker marker = mBandData.getBandMap().get(bandItem);
                
                if (marker != null) {
                    marker.setPhotoMarkerIcon(mContext, true);
                    // After 6000 ms the normal photo icon comes back. If setIcon then throws
                    // IllegalArgumentException, which the log reports as the marker already being
                    // removed from the map, it is caught and logged.
                    mHandler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                
                                try {
                                    marker.setPhotoMarkerIcon(mContext, false);
                                } catch (IllegalArgumentException e) {
                                    Log.e("SectionsPagerAdapter", "marker is already removed from map. " + e.getMessage());
                                }
                                
                            }
                        }, 6000);
                }
            }
        }
    };
    

}
