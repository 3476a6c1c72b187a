package com.lge.band.sui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller with two modes. A scroll eases from start to final over a fixed duration. A fling reads
 * a precomputed distance table, interpolates it linearly, and scales it by velocity / 60. Frame
 * time is smoothed by a 32-gap moving average, so motion advances on modelled time, not the raw
 * clock.
 */
public class SUIScroller {
    /**
     * Mode for {@link #startScroll(int, int, int, int)} and
     * {@link #startScroll(int, int, int, int, int)}.
     */
    private static final int SCROLL_MODE = 0;

    /**
     * Mode for {@link #fling(int, int, int, int, int, int, int, int)}.
     */
    private static final int FLING_MODE = 1;

    /**
     * Values for accelerationCoeff: how much velocity from the previous fling carries into the
     * next one.
     */
    private static final int NO_ACCELERATION = 0;
    private static final int HALF_ACCELERATION = 1;
    private static final int FULL_ACCELERATION = 2;

    /**
     * Values for velocityCoeff. HALF_VELOCITY steps the fling table at half the unit time.
     */
    private static final int HALF_VELOCITY = 3;
    private static final int FULL_VELOCITY = 4;

    private final float mDeceleration;
    private int mMode;

    private int mStartX;
    private int mStartY;
    private int mFinalX;
    private int mFinalY;

    private int mMinX;
    private int mMaxX;
    private int mMinY;
    private int mMaxY;

    private int mCurrX;
    private int mCurrY;
    private long mStartTime;
    private int mDuration;
    private float mDurationReciprocal;
    private float mDeltaX;
    private float mDeltaY;
    private boolean mFinished;
    private Interpolator mInterpolator;
    private float mCoeffX = 0.0f;
    private float mCoeffY = 1.0f;
    private float mVelocity;

    private static final int DEFAULT_DURATION = 250;
    /**
     * Velocities are derived as pixels per frame times 60, assuming one computeScrollOffset call
     * per frame.
     */
    public static final float VSYNC_FREQ = 60;

    private static final int SLOW_VELOCITY_INDEX = 10;

    private static final int WEBVIEW_VELOCITY_INDEX = 70;

    public static final float VELOCITY_SLOW = 2300;

    public static final float VELOCITY_MINIMIM = 90.0f;
    public static final float VELOCITY_FAST = Integer.MAX_VALUE;

    public static final int LIMIT_NUM_OF_ACCELERATION = 10;
    public static final float LIMIT_VELOCITY_TAP_ENABLE = 250.0f;
    public static final float MIN_VELOCITY_ACCELERATION = 1000.0f;
    public static final float START_NUM_VELOCITY_ACCELERATION = 5.0f;

    /**
     * Slow flings (at most VELOCITY_SLOW) end after this many ms of real time, even if mDuration
     * is longer.
     */
    public static final int CTS_TIMEPASSED_CRITERIA = 2500;

    public static final int CRITERION_SCROLL_AFTER_SOMETIME = 500;

    private static final int DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING = 256;

    /**
     * Frame gaps (in ms) shorter than this are smoothed by the moving average; longer gaps are
     * taken as they are.
     */
    public static final int MAX_COMPUTE_OFFSET_PERIOD = 90;
    public static final int MIN_COMPUTE_OFFSET_PERIOD = 10;
    private int timeDiffOld;

    /**
     * Must stay a power of two: the mean is taken with a right shift, not a division.
     */
    private final int movingAverizeSize = 32;
    /**
     * log2(32) = 5, so the sum of the 32 gaps is divided by shifting right 5 bits.
     */
    private final int movingAverizeSizeShiftBit = (int)( Math.log(movingAverizeSize) /Math.log(2) );
    private int maxFlingSpeed = 30000;
    private int initialComputeOffsetPeriod = 17;
    private float velocityScalingFactor = 1.0f;
    private int flingUnitTime = 14;
    private int[] timePassedDiffHistory;
    private int timePassedDiffHistoryCount;
    private int timePassed_old;
    private int mCurrX_old;
    private int mCurrY_old;
    private int mCurrXDiff_old;
    private int mCurrYDiff_old;
    private boolean isForcedStopX;
    private boolean isForcedStopY;
    private boolean isFinishedX;
    private boolean isFinishedY;
    private float velocityXBeforeForcedStop;
    private float velocityYBeforeForcedStop;

    private int currVelocityX;
    private int currVelocityY;
    private int accerationCount;
    private int accelerationCoeff;
    private int velocityCoeff;
    private boolean justStopFlingWhenZeroPixelOffset;
    private int zeroPixelOffsetCount;

    private float mViscousFluidScale;
    private float mViscousFluidNormalize;
    private long mLastStartTime;

    public static final boolean SCROLL_BOUNCE_EFFECT_ON = true;

    /**
     * 1/60. The fling distance is velocity * VCOEFF * table value.
     */
    public static final float VCOEFF = 1.0f / VSYNC_FREQ ;

    /**
     * Cumulative fling distance per table step, in units of velocity / 60. It must hold exactly
     * DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING entries and never decrease. For example, a 3000 px/s
     * fling travels 3000 / 60 * 40.45541 ≈ 2023 px at the last entry.
     */
    private static final float [] DISTANCE_TABLE_FOR_FLING = {
        0.0f, 0.5f, 1.085752f, 1.732717f, 2.424602f, 3.149577f, 3.898598f, 4.664527f,
        5.441601f, 6.225101f, 7.011121f, 7.798759f, 8.540252f, 9.256464f, 9.94954f, 10.621234f,
        11.273012f, 11.906119f, 12.521633f, 13.120496f, 13.703545f, 14.271524f, 14.825106f,
        15.364903f, 15.891471f, 16.405325f, 16.906937f, 17.396748f, 17.875164f, 18.342571f,
        18.799332f, 19.245777f, 19.68223f, 20.108994f, 20.526352f, 20.93458f, 21.333931f,
        21.724659f, 22.106997f, 22.481169f, 22.847395f, 23.20588f, 23.556826f, 23.900421f,
        24.236853f, 24.566298f, 24.888927f, 25.204906f, 25.514399f, 25.817554f, 26.114525f,
        26.405453f, 26.690481f, 26.969748f, 27.243378f, 27.511503f, 27.77425f, 28.031734f,
        28.284077f, 28.531387f, 28.77378f, 29.01136f, 29.244234f, 29.472506f, 29.696268f,
        29.915623f, 30.130663f, 30.341478f, 30.548162f, 30.750797f, 30.949472f, 31.144266f,
        31.335264f, 31.522543f, 31.706179f, 31.88625f, 32.062824f, 32.235977f, 32.405785f,
        32.572304f, 32.735603f, 32.89576f, 33.052822f, 33.206863f, 33.35794f, 33.50611f,
        33.651436f, 33.793976f, 33.933777f, 34.070904f, 34.205402f, 34.337326f, 34.46673f,
        34.593662f, 34.71817f, 34.8403f, 34.960106f, 35.07763f, 35.19291f, 35.306f,
        35.416935f, 35.525764f, 35.632523f, 35.737255f, 35.84f, 35.940796f, 36.03968f,
        36.13669f, 36.23186f, 36.32523f, 36.416832f, 36.5067f, 36.594868f, 36.68137f,
        36.766235f, 36.8495f, 36.93119f, 37.011337f, 37.089973f, 37.167126f, 37.242825f,
        37.317093f, 37.38996f, 37.46146f, 37.53161f, 37.600437f, 37.667973f, 37.734234f,
        37.799248f, 37.86304f, 37.925632f, 37.98705f, 38.04731f, 38.10618f, 38.16369f,
        38.21987f, 38.274754f, 38.328373f, 38.380756f, 38.431927f, 38.48192f, 38.530758f,
        38.57847f, 38.62508f, 38.67062f, 38.715107f, 38.758568f, 38.80103f, 38.84251f,
        38.883038f, 38.922626f, 38.961308f, 38.999092f, 39.03601f, 39.07208f, 39.107315f,
        39.14174f, 39.17537f, 39.208225f, 39.240326f, 39.271687f, 39.302322f, 39.332256f,
        39.3615f, 39.390068f, 39.41798f, 39.445248f, 39.47189f, 39.497917f, 39.523342f,
        39.548187f, 39.572456f, 39.59617f, 39.61933f, 39.641964f, 39.664074f, 39.685677f,
        39.70678f, 39.727394f, 39.747536f, 39.767216f, 39.78644f, 39.80522f, 39.82357f,
        39.8415f, 39.859013f, 39.87612f, 39.892838f, 39.90917f, 39.92512f, 39.94071f,
        39.955933f, 39.97081f, 39.98534f, 39.99954f, 40.01341f, 40.02696f, 40.040195f,
        40.053127f, 40.06576f, 40.078106f, 40.09016f, 40.10194f, 40.11345f, 40.12469f,
        40.13567f, 40.1464f, 40.15688f, 40.16712f, 40.17712f, 40.186893f, 40.196438f,
        40.20576f, 40.21487f, 40.22377f, 40.23246f, 40.24095f, 40.24925f, 40.25735f,
        40.265266f, 40.273f, 40.280552f, 40.28793f, 40.29514f, 40.30218f, 40.30906f,
        40.315777f, 40.32234f, 40.32875f, 40.33501f, 40.34113f, 40.347103f, 40.35294f,
        40.358643f, 40.36421f, 40.369648f, 40.37496f, 40.380154f, 40.38522f, 40.39017f,
        40.395008f, 40.399734f, 40.404346f, 40.408855f, 40.413258f, 40.417557f, 40.421757f,
        40.425858f, 40.429863f, 40.433777f, 40.4376f, 40.44133f, 40.444977f, 40.44854f,
        40.452015f, 40.45541f
    };

    /**
     * Create a Scroller with the specified interpolator. If the interpolator is null, the default
     * (viscous) interpolator will be used.
     */
    public SUIScroller(Context context, Interpolator interpolator) {
        mFinished = true;
        mInterpolator = interpolator;
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = 386.0878f // g (m/s^2) * inch/meter
                * ppi // pixels per inch
                * ViewConfiguration.getScrollFriction();
        timePassedDiffHistory = new int[movingAverizeSize];

        currVelocityX = 0;
        currVelocityY = 0;
        accerationCount = 0;
        accelerationCoeff = FULL_ACCELERATION;
        velocityCoeff = FULL_VELOCITY;
        justStopFlingWhenZeroPixelOffset = false;
        mLastStartTime = 0;
    }

    public boolean isScrollingAfterSometime() {
        // True only after the scroller has finished and more than 500 ms have passed since the
        // last start.
        return mFinished && (timePassed() > CRITERION_SCROLL_AFTER_SOMETIME);
    }
    /**
     * Create a Scroller with the default duration and interpolator.
     */
    public SUIScroller(Context context) {
        this(context, null);
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return mFinished;
    }

    /**
     * Force the finished field to a particular value.
     *
     * @param finished
     *            The new finished value.
     */
    public final void forceFinished(boolean finished) {
        // Finishing also drops the carried velocity and the acceleration count, so the next fling
        // starts unaccelerated.
        mFinished = finished;
        if (finished) {
            currVelocityX = 0;
            currVelocityY = 0;
            accerationCount = 0;
        }
    }

    /**
     * Returns how long the scroll event will take, in milliseconds.
     *
     * @return The duration of the scroll in milliseconds.
     */
    public final int getDuration() {
        return mDuration;
    }

    /**
     * Returns the current X offset in the scroll.
     *
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return mCurrX;
    }

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return mCurrY;
    }

    public float getCurrVelocity() {
        // Speed of the last per-frame movement, in px/s. It is 0 once finished.
        return (float) Math.hypot(currVelocityX, currVelocityY);
    }

    /**
     * Returns the start X offset in the scroll.
     *
     * @return The start X offset as an absolute distance from the origin.
     */
    public final int getStartX() {
        return mStartX;
    }

    /**
     * Returns the start Y offset in the scroll.
     *
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final int getStartY() {
        return mStartY;
    }

    /**
     * Returns the final X offset in the scroll.
     *
     * @return The final X offset as an absolute distance from the origin.
     */
    public final int getFinalX() {
        return mFinalX;
    }

    /**
     * Returns the final Y offset in the scroll.
     *
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final int getFinalY() {
        return mFinalY;
    }

    public boolean computeScrollOffset() {

        if( mFinished)
            return false;

        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - mStartTime);
        int timePassedDiff = timePassed - timePassed_old;

        // A negative gap means the clock fell behind the modelled time, so the previous gap is
        // reused.
        if( timePassedDiff < 0 )    {
            timePassedDiff = timeDiffOld;
        }

        // Gaps under 90 ms are smoothed, and the modelled time advances by their mean. Longer gaps
        // resync to the real clock.
        if( timePassedDiff < MAX_COMPUTE_OFFSET_PERIOD) {

            // add to the history
            if( timePassedDiff < MIN_COMPUTE_OFFSET_PERIOD )
                timePassedDiff = MIN_COMPUTE_OFFSET_PERIOD;

            // Stores the gap, already floored at 10 ms, in the ring slot. The slot index wraps at
            // 32.
            timePassedDiffHistory[timePassedDiffHistoryCount] = timePassedDiff;


            // compute mean of the latest history
            timePassedDiff = 0 ;
            // Sums all 32 slots, including those seeded with initialComputeOffsetPeriod at start,
            // so the mean warms up slowly. For example, a first gap of 10 with 31 slots at 17
            // gives (527 + 10) >> 5 = 16 ms.
            for(int i =movingAverizeSize-1 ; i>=0 ; i--)    {
                timePassedDiff += timePassedDiffHistory[i];
            }
            timePassedDiff >>= movingAverizeSizeShiftBit;

            timePassedDiffHistoryCount ++;
            if( timePassedDiffHistoryCount == movingAverizeSize ) {
                timePassedDiffHistoryCount = 0;
            }

            if( timePassedDiff < 0 ) {
                timePassedDiff = timeDiffOld;
            }

            // this is how we model a delta time
            timePassed_old += timePassedDiff;
            // From here on, timePassed is the modelled time, not the wall clock.
            timePassed = timePassed_old;
            timeDiffOld = timePassedDiff;

        } else {
            // update old time
            timePassed_old = timePassed;
            // A long stall jumps the modelled time straight to the real time.
            timeDiffOld = timePassedDiff;
        }

        if( timePassed < mDuration) {

            switch (mMode) {

            case SCROLL_MODE:
                // Fraction of the duration elapsed, in 0..1.
                float x = (float)timePassed * mDurationReciprocal;

                if (mInterpolator == null)
                    x = viscousFluid(x);
                    else
                        x = mInterpolator.getInterpolation(x);

                    mCurrX = mStartX + Math.round(x * mDeltaX);
                    mCurrY = mStartY + Math.round(x * mDeltaY);
                    break;

            case FLING_MODE:

                    // A zero-duration fling stays at its start and reports nothing to draw.
                    if (mDuration == 0) {
                        mCurrX = mStartX;
                        mCurrY = mStartY;
                        return false;
                    }

                    // Uses timePassed(), the real clock, for the 2500 ms cutoff.
                    if (Math.abs(mVelocity) <= VELOCITY_SLOW) {
                        if (timePassed() > CTS_TIMEPASSED_CRITERIA) {
                            mFinished = true;
                            currVelocityX = 0;
                            currVelocityY = 0;
                            accerationCount = 0;
                            return false;
                        }
                    }

                    if( timePassed < mDuration) {

                    // Distance along the fling direction, split onto the axes by the unit vector
                    // mCoeffX/mCoeffY.
                    float distance = computeScrollOffsetByTableForFling(mVelocity, timePassed);

                    mCurrX = mStartX + Math.round(distance * mCoeffX);
                    mCurrY = mStartY + Math.round(distance * mCoeffY);

                    // Movement since the last frame, taken before clamping to bounds. For example,
                    // 25 px in one frame gives 1500 px/s.
                    mCurrXDiff_old = (mCurrX - mCurrX_old);
                    mCurrYDiff_old = (mCurrY - mCurrY_old);

                    // The previous position is kept unclamped.
                    mCurrX_old = mCurrX;
                    mCurrY_old = mCurrY;

                    currVelocityX = mCurrXDiff_old * ( (int) VSYNC_FREQ) ;
                    currVelocityY = mCurrYDiff_old * ( (int) VSYNC_FREQ);

                    int mOriginalCurrX = mCurrX;
                    mCurrX = Math.min(mCurrX, mMaxX);
                    mCurrX = Math.max(mCurrX, mMinX);
                    // The first time X is clamped in a fling, it is marked as a forced stop and
                    // the speed at impact is kept. isFinishedX stops later frames from overwriting
                    // that speed.
                    if (mOriginalCurrX != mCurrX) {
                        if ( !isFinishedX ) {
                            isFinishedX = true;
                            isForcedStopX = true;
                            velocityXBeforeForcedStop = currVelocityX;
                        }
                    }

                    int mOriginalCurrY = mCurrY;
                    mCurrY = Math.min(mCurrY, mMaxY);
                    mCurrY = Math.max(mCurrY, mMinY);
                    if (mOriginalCurrY != mCurrY) {
                        if (!isFinishedY) {
                            isFinishedY = true;
                            isForcedStopY = true;
                            velocityYBeforeForcedStop = currVelocityY;
                        }
                    }
                    // mFinalX/mFinalY are already clamped to bounds, so reaching both ends the
                    // fling.
                    if (mCurrX == mFinalX && mCurrY == mFinalY) {
                        mFinished = true;
                        currVelocityX = 0;
                        currVelocityY = 0;
                        accerationCount = 0;
                    }
                    // Only with setJustStopFlingForSlowDisplay, and only in the second half of the
                    // duration. The fling ends on the 8th frame without movement. The count is
                    // cumulative, not consecutive.
                    if (justStopFlingWhenZeroPixelOffset &&
                            mCurrXDiff_old == 0 &&
                            mCurrYDiff_old == 0 &&
                            timePassed > (mDuration>>1)) {
                        zeroPixelOffsetCount++;
                        if (zeroPixelOffsetCount > 7) {
                            mFinished = true;
                            currVelocityX = 0;
                            currVelocityY = 0;
                            accerationCount = 0;
                        }
                        }
                    }
                }
            } else {
            // Time is up: snap to the final position. This call still returns true; later calls
            // return false.
            mCurrX = mFinalX;
            mCurrY = mFinalY;
            mFinished = true;
            currVelocityX = 0;
            currVelocityY = 0;
            accerationCount = 0;
        }
        return true;
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel. The scroll will use
     * the default value of 250 milliseconds for the duration.
     *
     * @param startX Starting horizontal scroll offset in pixels. Positive numbers will scroll the
     *            content to the left.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers will scroll the
     *            content up.
     * @param dx Horizontal distance to travel. Positive numbers will scroll the content to the
     *            left.
     * @param dy Vertical distance to travel. Positive numbers will scroll the content up.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel.
     *
     * @param startX Starting horizontal scroll offset in pixels. Positive numbers will scroll the
     *            content to the left.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers will scroll the
     *            content up.
     * @param dx Horizontal distance to travel. Positive numbers will scroll the content to the
     *            left.
     * @param dy Vertical distance to travel. Positive numbers will scroll the content up.
     * @param duration Duration of the scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mMode = SCROLL_MODE;
        mFinished = false;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartX = startX;
        mStartY = startY;
        mFinalX = startX + dx;
        mFinalY = startY + dy;
        mDeltaX = dx;
        mDeltaY = dy;
        // A zero duration makes this infinite. The elapsed check then sends the scroll straight to
        // the final position.
        mDurationReciprocal = 1.0f / (float) mDuration;
        // This controls the viscous fluid effect (how much of it)
        mViscousFluidScale = 8.0f;
        // must be set to 1.0 (used in viscousFluid())
        mViscousFluidNormalize = 1.0f;
        // viscousFluid multiplies by mViscousFluidNormalize, so it must be 1 before this call. The
        // result makes viscousFluid(1) == 1.
        mViscousFluidNormalize = 1.0f / viscousFluid(1.0f);

        // Each scroll restarts the frame-gap smoothing from initialComputeOffsetPeriod.
        for(int i =movingAverizeSize-1 ; i>=0 ; i--)    {
            timePassedDiffHistory[i] = initialComputeOffsetPeriod;
        }
        timePassedDiffHistoryCount = 0;
        timePassed_old = 0;
        isForcedStopX = false;
        isForcedStopY = false;
        isFinishedX = false;
        isFinishedY = false;
        velocityXBeforeForcedStop = 0;
        velocityYBeforeForcedStop = 0;
        timeDiffOld = 0;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will depend on the initial
     * velocity of the fling.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per second
     * @param minX Minimum X value. The scroller will not scroll past this point.
     * @param maxX Maximum X value. The scroller will not scroll past this point.
     * @param minY Minimum Y value. The scroller will not scroll past this point.
     * @param maxY Maximum Y value. The scroller will not scroll past this point.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY,
            int maxY) {
        mMode = FLING_MODE;
        mFinished = false;

        // The compound assignment truncates back to int. For example, 1001 * 1.5 gives 1501.
        velocityX *= velocityScalingFactor;
        velocityY *= velocityScalingFactor;

        final long systemClock = AnimationUtils.currentAnimationTimeMillis();

        // reset the acceleration when the previous fling started long enough ago
        mStartTime = systemClock;
        // A fling starting more than 1000 ms after the previous one drops the carried velocity and
        // the acceleration count.
        long timeDiff = systemClock - mLastStartTime;
        if( timeDiff > 1000 ) {
            currVelocityX = 0;
            currVelocityY = 0;
            accerationCount = 0;
        }
        mLastStartTime = systemClock;
        // Arithmetic shift: odd negative speeds round toward negative infinity.
        if (accelerationCoeff == HALF_ACCELERATION) {
            currVelocityX >>= 1;
            currVelocityY >>= 1;
        } else if (accelerationCoeff == NO_ACCELERATION) {
            currVelocityX = 0;
            currVelocityY = 0;
            accerationCount = 0;
        }

        // Carried speeds under 1000 px/s add no acceleration.
        if (Math.abs(currVelocityX) < MIN_VELOCITY_ACCELERATION) {
            currVelocityX = 0;
        }
        if (Math.abs(currVelocityY) < MIN_VELOCITY_ACCELERATION) {
            currVelocityY = 0;
        }

        // Consecutive-fling count, capped at 10. Acceleration starts at the 5th fling.
        accerationCount++;
        accerationCount = Math.min(accerationCount, LIMIT_NUM_OF_ACCELERATION);

        if (accerationCount >= START_NUM_VELOCITY_ACCELERATION) {
            // check direction
            if ((currVelocityY >> 31) == (velocityY >> 31)) {
                velocityY += (currVelocityY * (accerationCount - START_NUM_VELOCITY_ACCELERATION + 1));
            }
        }

        // Each axis is clamped to ±maxFlingSpeed (30000 by default) after acceleration.
        velocityX = (velocityX >= 0) ? Math.min(velocityX, maxFlingSpeed) : Math.max(velocityX,
                -maxFlingSpeed);
        velocityY = (velocityY >= 0) ? Math.min(velocityY, maxFlingSpeed) : Math.max(velocityY,
                -maxFlingSpeed);

        // Overall speed. mCoeffX/mCoeffY are the unit direction, or 1/1 when the speed is zero
        // (the duration is 0 then).
        mVelocity = (float) Math.hypot(velocityX, velocityY);
        mStartX = startX;
        mStartY = startY;
        mCoeffX = SUIUtil.isFloatEqual(mVelocity, 0) ? 1.0f : (float) velocityX / mVelocity;
        mCoeffY = SUIUtil.isFloatEqual(mVelocity, 0) ? 1.0f : (float) velocityY / mVelocity;

        // Duration by speed class. With flingUnitTime 14: under 90 px/s it is 0. Up to 2300 px/s
        // it is 9 * 255 - 10 = 2285 ms. Otherwise it is 14 * 255 = 3570 ms. Above VELOCITY_FAST it
        // is 28 * 255 = 7140 ms.
        if( mVelocity < VELOCITY_MINIMIM ) {
            mDuration = 0;
        } else if ( mVelocity <= VELOCITY_SLOW ) {
            // Integer division: (14 << 1) / 3 is 9, not 9.33.
            mDuration = (flingUnitTime<<1)/3 * (DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1) - SLOW_VELOCITY_INDEX;
        } else if ( mVelocity <= VELOCITY_FAST ) {
            mDuration = flingUnitTime * (DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1);
        } else {
            mDuration = (flingUnitTime<<1) * (DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1);
        }

        if (mDuration != 0) {
            // At mDuration the table is past its end, so this is the full table distance in px.
            int totalDistance = Math
                    .round(computeScrollOffsetByTableForFling(mVelocity, mDuration));

            zeroPixelOffsetCount = 0;

            mMinX = minX;
            mMaxX = maxX;
            mMinY = minY;
            mMaxY = maxY;

            mFinalX =Math.round(totalDistance * mCoeffX) + startX;
            mFinalX =Math.min(mFinalX, mMaxX);
            mFinalX =Math.max(mFinalX, mMinX);

            mFinalY =Math.round(totalDistance * mCoeffY) + startY;
            mFinalY =Math.min(mFinalY, mMaxY);
            mFinalY =Math.max(mFinalY, mMinY);

            for(int i =movingAverizeSize-1 ; i>=0 ; i--)    {
                timePassedDiffHistory[i] = initialComputeOffsetPeriod;
            }
            timePassedDiffHistoryCount = 0;
            timePassed_old = 0;

            // Seeds the previous per-frame movement from the start velocity, e.g. 3000 / 60 = 50
            // px.
            mCurrXDiff_old = (velocityX / (int) VSYNC_FREQ);
            mCurrYDiff_old = (velocityY / (int) VSYNC_FREQ);
            mCurrX_old = mStartX;
            mCurrY_old = mStartY;

            isForcedStopX = false;
            isForcedStopY = false;

            isFinishedX = false;
            isFinishedY = false;
            velocityXBeforeForcedStop = 0;
            velocityYBeforeForcedStop = 0;
            timeDiffOld = 0;
        } else {
            // Too slow to fling: it finishes in place, and no state from the last fling is reset.
            mFinished = true;
            mFinalX = startX;
            mFinalY = startY;
            mCurrX = mFinalX;
            mCurrY = mFinalY;
        }
    }

    /**
     * @hide
     */
    public float getVelocityBeforeForcedStop() {
        // Truncated to ints before taking the magnitude.
        return (float) Math.hypot((int) velocityXBeforeForcedStop, (int) velocityYBeforeForcedStop);
    }

    public float getCurrVelocityX() {
        return (float) currVelocityX;
    }

    public float getCurrVelocityY() {
        return (float) currVelocityY;
    }
    /**
     * @hide
     */
    public float getVelocityXBeforeForcedStop() {
        return velocityXBeforeForcedStop;
    }
    /**
     * @hide
     */
    public float getVelocityYBeforeForcedStop() {
        return velocityYBeforeForcedStop;
    }

    /**
     * @hide
     */
    public void resetForcedStopXInfo() {
        isForcedStopX = false;
        velocityXBeforeForcedStop = 0;
    }
    /**
     * @hide
     */
    public void resetForcedStopYInfo() {
        isForcedStopY = false;
        velocityYBeforeForcedStop = 0;
    }

    /**
     * Distance in px along the fling after elapsedTime ms. The step is 7 ms in HALF_VELOCITY mode,
     * 9 ms for slow flings, and 14 ms otherwise (with flingUnitTime 14). Entries are interpolated
     * linearly. Past the last entry, the end distance is held.
     */
    private float computeScrollOffsetByTableForFling(float velocity, int elapsedTime) {
        float distance = 0;
        float timeInterval;
        float timeInterval_rev;
        float p0, p1, t0, v;

        if (velocityCoeff == HALF_VELOCITY) {
            timeInterval = flingUnitTime >> 1;
        } else {
            if (velocity <= VELOCITY_SLOW) {
                timeInterval = (flingUnitTime<<1)/3;
            } else {
                timeInterval = flingUnitTime;
            }
        }

        timeInterval_rev = (float)1 / timeInterval;

        // table step reached at the elapsed time
        int index = (int)(elapsedTime * timeInterval_rev);
        int forceDepart = 0;
        // HALF_VELOCITY starts at entry 70 and subtracts its value, so distance still starts at 0.
        // The table runs out after (255 - 70) * 7 = 1295 ms, whatever mDuration is.
        if (velocityCoeff == HALF_VELOCITY) {
            forceDepart = WEBVIEW_VELOCITY_INDEX;
            if (index < DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1 - forceDepart) {
                p0 = DISTANCE_TABLE_FOR_FLING[index + forceDepart];
                p1 = DISTANCE_TABLE_FOR_FLING[index + 1 + forceDepart];
                t0 = index * timeInterval ;
                // Linear blend: p0 at t0, p1 one interval later, divided by the interval below.
                v = (elapsedTime - t0) * p1 + (t0 + timeInterval - elapsedTime) * p0;
                v *= timeInterval_rev;
                v -= DISTANCE_TABLE_FOR_FLING[forceDepart];
                distance = VCOEFF * velocity * v;
            } else {
                distance = VCOEFF * velocity * (DISTANCE_TABLE_FOR_FLING[DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING - 1]
                       - DISTANCE_TABLE_FOR_FLING[forceDepart]);
            }
        } else {
            if (velocity <= VELOCITY_SLOW) {
                // Slow flings skip the first 10 entries the same way.
                forceDepart = SLOW_VELOCITY_INDEX;
                if (index < DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1 - forceDepart) {
                    p0 = DISTANCE_TABLE_FOR_FLING[index + forceDepart];
                    p1 = DISTANCE_TABLE_FOR_FLING[index + 1 + forceDepart];
                    t0 = index * timeInterval ;
                    v = (elapsedTime - t0) * p1 + (t0 + timeInterval - elapsedTime) * p0;
                    v *= timeInterval_rev;
                    v -= DISTANCE_TABLE_FOR_FLING[forceDepart];
                    distance = VCOEFF * velocity * v;
                } else {
                    distance = VCOEFF * velocity * (DISTANCE_TABLE_FOR_FLING[DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING - 1]
                           - DISTANCE_TABLE_FOR_FLING[forceDepart]);
                }
            } else if (velocity <= VELOCITY_FAST) {
                if (index < DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1) {
                    p0 = DISTANCE_TABLE_FOR_FLING[index];
                    p1 = DISTANCE_TABLE_FOR_FLING[index + 1];
                    t0 = index * timeInterval ;
                    v = (elapsedTime - t0) * p1 + (t0 + timeInterval - elapsedTime) * p0;
                    v *= timeInterval_rev;
                    distance = VCOEFF * velocity * v;
                } else {
                    distance = VCOEFF * velocity * (DISTANCE_TABLE_FOR_FLING[DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING - 1]);
                }
            } else {
                // the table is walked at half speed
                int i = index >> 1;
                if (i < DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING-1) {
                    p0 = DISTANCE_TABLE_FOR_FLING[i];
                    p1 = DISTANCE_TABLE_FOR_FLING[i + 1];
                    t0 = (i << 1 ) * timeInterval;
                    v = ((elapsedTime - t0) * p1 + (2.0f * timeInterval + t0 - elapsedTime) * p0) * 0.5f;
                    v *= timeInterval_rev;
                    distance = VCOEFF * velocity * v;
                } else {
                    distance = VCOEFF * velocity * (DISTANCE_TABLE_FOR_FLING[DISTANCE_TABLE_ARRAY_SIZE_FOR_FLING - 1]);
                }
            }
        }

        return distance;
    }

    /**
     * Exponential ease. Below 1/8 of the duration it is x - (1 - e^-x). Above that it rises from
     * 1/e toward 1, and is scaled so that x = 1 maps to 1.
     */
    private float viscousFluid(float x) {
        x *= mViscousFluidScale;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f; // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= mViscousFluidNormalize;
        return x;
    }

    /**
     * Stops the animation. Contrary to {@link #forceFinished(boolean)},
     * aborting the animating cause the scroller to move to the final x and y
     * position
     *
     * @see #forceFinished(boolean)
     */
    public void abortAnimation() {
        // Jumps to the final position. The last speed is kept in the forced-stop fields so
        // recoverCurrentVelocity can restore it, but the forced-stop flags are not set.
        mCurrX = mFinalX;
        mCurrY = mFinalY;
        mFinished = true;
        velocityXBeforeForcedStop = currVelocityX;
        velocityYBeforeForcedStop = currVelocityY;
        currVelocityX = 0;
        currVelocityY = 0;
        accerationCount = 0;
    }

    /**
     * Extends the scroll animation.
     */
    public void extendDuration(int extend) {
        // The new duration counts from mStartTime, so extend is measured from now. The final
        // position is unchanged.
        int passed = timePassed();
        mDuration = passed + extend;
        mDurationReciprocal = 1.0f / mDuration;
        mFinished = false;
    }

    /**
     * Returns the time elapsed since the beginning of the scrolling.
     *
     * @return The elapsed time in milliseconds.
     */
    public int timePassed() {
        // Real clock since the last start, not the smoothed time used for positions.
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

    /**
     * mDeltaX only matters in scroll mode. In a fling, the final X only decides when the fling is
     * complete and where it snaps at the end.
     */
    public void setFinalX(int newX) {
        mFinalX = newX;
        mDeltaX = mFinalX - mStartX;
        mFinished = false;
    }

    public void setFinalY(int newY) {
        mFinalY = newY;
        mDeltaY = mFinalY - mStartY;
        mFinished = false;
    }

    public void setFullVelocityAtFling() {
        velocityCoeff = FULL_VELOCITY;
    }

    public void setHalfVelocityAtFling() {
            velocityCoeff = HALF_VELOCITY;
    }

    public void setFullAccerationAtFling() {
        accelerationCoeff = FULL_ACCELERATION;
    }

    public void setHalfAccerationAtFling() {
        accelerationCoeff = HALF_ACCELERATION;
    }

    public void setNoAccerationAtFling() {
        accelerationCoeff = NO_ACCELERATION;
    }

    /**
     * Restores the speed saved at the forced stop or abort, so the next fling can accelerate on
     * it.
     */
    public void recoverCurrentVelocity() {
        currVelocityX = (int) velocityXBeforeForcedStop;
        currVelocityY = (int) velocityYBeforeForcedStop;
    }

    public void resetCurrentVelocity() {
        currVelocityX = 0;
        currVelocityY = 0;
        accerationCount = 0;
    }

    public boolean isForcedScrollStop() {
        return (isForcedStopX || isForcedStopY);
    }

    public boolean isForcedScrollXStop() {
        return isForcedStopX;
    }

    public boolean isForcedScrollYStop() {
        return isForcedStopY;
    }

    /**
     * Per-axis limit applied in fling after acceleration.
     */
    public void setMaxFlingVelocity(int maxFlingVelocity) {
        maxFlingSpeed = maxFlingVelocity;
    }

    public void setInitialFlingVelocityScale(float scalingFactor) {
        velocityScalingFactor = scalingFactor;
    }

    /**
     * Milliseconds per table step (14 by default). It sets both the fling durations and the table
     * step.
     */
    public void setFlingUnitTime(int unitTime) {
        flingUnitTime = unitTime;
    }

    /**
     * Value seeded into all 32 smoothing slots at each scroll or fling start.
     */
    public void setInitialComputeOffsetPeriod(int newValue) {
        initialComputeOffsetPeriod = newValue;
    }

    /**
     * One-way: no method here turns it off again.
     */
    public void setJustStopFlingForSlowDisplay() {
        justStopFlingWhenZeroPixelOffset = true;
    }

}
