package com.lge.band.main;

import android.support.v4.view.ViewPager;

/**
 * Follows the band pager on the map. MapHandler calls onPageSelected itself after moving the pager
 * from code, so one instance serves both.
 */
class TabPagerListener extends ViewPager.SimpleOnPageChangeListener {

    private final BandMainActivity mActivity;
    private final MapHandler mMapHandler;

    TabPagerListener(BandMainActivity activity, MapHandler mapHandler) {
        mActivity = activity;
        mMapHandler = mapHandler;
    }

    @Override
    public void onPageSelected(int position) {
        mMapHandler.setCurrentPosition(position);
        mMapHandler.moveCameraPosition(position);
        mMapHandler.setAlphaAtMarker(position);
        mActivity.showGpsRange(position);
    }
}
