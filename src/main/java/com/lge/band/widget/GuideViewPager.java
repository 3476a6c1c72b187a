/*
 * A ViewPager that, on the page index given to setScrollDisablePosition, lets a drag through only
 * when the finger moves to the right. Pages before that index swipe normally, and pages after it
 * never intercept. Both touch hooks share the down and latest X fields, so the slop test in
 * onTouchEvent relies on the ACTION_DOWN recorded there. With the default of -1, neither branch
 * matches any page at index 0 or above, so the pager never intercepts.
 */
package com.lge.band.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lge.band.utils.CLog;

/*
 * ViewPager that restricts swiping on the page set by setScrollDisablePosition.
 */
public class GuideViewPager extends ViewPager{
    private static final String TAG = "GuideViewPager";
    private float mInitialMotionX;
    private float mLastMotionX;
    /**
     * Index of the restricted page; -1 matches no page.
     */
    private int mScrollDisablePostion = -1;

    public GuideViewPager(Context context) {
        super(context);
    }
    
    public GuideViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean eventHandle = false;
        if(mScrollDisablePostion == this.getCurrentItem()) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mLastMotionX = ev.getX();
                eventHandle = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a finger that moved right since the last recorded X reaches the pager. The
                // int cast truncates, so a move of 0.6 pixels counts as 0 and is ignored, and
                // leftward moves leave mLastMotionX unchanged.
                if((int)(mLastMotionX - ev.getX()) < 0) {
                    try {
                        mLastMotionX = ev.getX();
                        // A negative X means the finger is past the view's left edge; such moves
                        // are not intercepted.
                        if(mLastMotionX < 0) {
                            break;
                        } else {
                            eventHandle = super.onInterceptTouchEvent(ev);
                        }
                    } catch (IllegalArgumentException e) {
                        // An exception from the pager's own interception is logged, and the event
                        // is not intercepted.
                        Log.e(TAG, String.valueOf(e.getMessage()), e);
                    }
                }
                break;
            }
        }
        else if(mScrollDisablePostion >= this.getCurrentItem()) {
            // Pages before the restricted index intercept normally; pages after it fall through
            // and return false.
            eventHandle = super.onInterceptTouchEvent(ev);
        }
        return eventHandle;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mScrollDisablePostion == this.getCurrentItem()) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMotionX = ev.getX();
                int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
                CLog.d("mLastMotionX : " + mLastMotionX + " / mInitialMotionX : " + mInitialMotionX + " / touchSlop : " + touchSlop);
                // A move is swallowed until it is more than the touch slop to the right of the
                // down point. For example, with down at 100 and slop 16, X of 110 gives -6 and
                // returns false, while 120 gives 4 and reaches the pager.
                if((int)(mLastMotionX - (mInitialMotionX + touchSlop)) < 0) {
                    return false;
                }
                break;
            }
        }
        // Down events and allowed moves still reach the pager so its drag tracking stays
        // consistent.
        return super.onTouchEvent(ev);
    }

    public void setScrollDisablePosition(int position) {
        mScrollDisablePostion = position;
    }
}
