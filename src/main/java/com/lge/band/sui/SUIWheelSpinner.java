/*
 * Shows adapter items as a vertical drum picker, with the item at the vertical center treated as
 * the selection. layout places the selected child at the center and fills children above and below
 * it; when looping is on, positions wrap modulo the item count. Touch input goes through a
 * GestureDetector into onScroll and onFling, and both move the children through trackMotionScroll,
 * which recycles children that left the view, fills the gap and picks the new center child.
 * FlingRunnable animates distance or velocity scrolls frame by frame and finishes by snapping the
 * selected child onto the center with scrollIntoSlots. draw paints the normal view and the
 * selector, then paints the children a second time into an offscreen bitmap and copies only the
 * selector band through a color-inverting filter. Selection changes play a click sound and reach
 * OnValueChangeListener, and selection callbacks can be held back while a fling runs.
 */
package com.lge.band.sui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.lge.band.R;

import java.io.IOException;

public class SUIWheelSpinner extends SUIAbsSpinner implements GestureDetector.OnGestureListener{

	/**
	 * Degrees of tilt per one child height of distance from the center, used by
	 * getChildStaticTransformation to compute rotateDegree.
	 */
	private static final int DEFAULT_ROTATION_ANGLE = 30;
	/**
	 * Horizontal inset in dp applied to both sides of the inverted clip rectangle.
	 */
	private static final int INSET = 0;
	/**
	 * Vertical inset in dp that shrinks the inverted clip rectangle at top and bottom.
	 */
	private static final int VERTICAL_INSET = 1;
	/**
	 * Milliseconds that onScroll waits after the first scroll of a gesture before the posted
	 * runnable ends selection suppression and reports the change.
	 */
	private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;
	
	public static interface OnValueChangeListener {
		/***
		 * SUIWheelSpinner의 Selected item이 바뀔 때 hanlding한다.
		 * @param picker
		 * 			value change를 발생한 instance of {@link SUIWheelSpinner}
         * @param oldPos
         *          이전 상태의 SUIWheelSpinner의 위치값
         * @param newPos
         *          이후 상태의 SUIWheelSpinner의 위치값
         */
        void onValueChange(SUIWheelSpinner picker, int oldPos, int newPos);
    }
	/**
     * The callback interface used to indicate that the a scroll is finished.
     */
    public static interface OnScrollFinishedListener {
        /**
         * Called upon a scroll is finished.
         *
         * @param view The view associated with this listener.
         */
        void onScrollFinished(SUIWheelSpinner view);
    }

    /**
     * The callback interface used to indicate that the a fling is finished.
     */
    public static interface OnFlingFinishedListener {
        /**
         * Called at the end of FlingRunnable.run, only when the scroller finishes and the run does
         * not end with a snap.
         */
        void onFlingFinish();
    }

    /**
     * A callback interface that notifies clients when the selected item that has been clicked.
     */
    public static interface OnSelectedItemClickListener {

        /**
         * Callback method to be invoked when a item of this SUIWheelSpinner is clicked.
         *
         * @param parent The SUIWheelSpinner where the click happened into.
         * @param view The view within the SUIWheelSpinner that was clicked.
         * @param position The position of the view.
         * @param id The row id of the item that was clicked.
         * @param isSelectedItemClick Whether the selected item is clicked.
         */
        void onSelectedItemClick(SUIWheelSpinner parent, View view, int position, long id, boolean isSelectedItemClick);
    }

    //Default empty ValueChangeListener
    public static final OnValueChangeListener NO_OP_VALUE_CHANGE_LISTENER = new OnValueChangeListener() {
        public void onValueChange(SUIWheelSpinner picker, int oldPos, int newPos) {
        }
    };
    private final Context mContext;
    /**
     * Child under the finger at onDown; it is marked pressed and passed to the click and
     * long-press callbacks.
     */
    private View mDownTouchView;
	/**
	 * Adapter position from pointToPosition at onDown, reduced modulo the item count; a negative
	 * value means no item was hit. FlingRunnable.run also overwrites it with the leading child's
	 * position.
	 */
	private int mDownTouchPosition;
    private GestureDetector mGestureDetector;
    private OnValueChangeListener mOnValueChangeListener;
	private OnScrollFinishedListener mOnScrollFinishedListener;
    private OnFlingFinishedListener mOnFlingFinishedListener;
    private OnSelectedItemClickListener mOnSelectedItemClickListener;
    private SUIAdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Set in onScroll and cleared in onUp; it decides whether onUp calls the scroll-finished
     * listener.
     */
    private boolean mIsScrolling;
    /**
     * True between onDown and onUp; while true, checkInvalidate keeps redrawing the children.
     */
    private boolean mIsPressed;
	/**
	 * Becomes true once the sample finishes loading with status 0; until then playSound stays
	 * silent.
	 */
	private boolean mAvailableSound;
	private AudioManager mAudioManager;
	private SoundPool mSoundPool;
	private int mSoundResource;
    /**
     * Cached vertical center, refreshed in setSelectorBounds and read by
     * getChildStaticTransformation.
     */
    private int mSpinnerCenter;
    private int mSpacing = INSET;
    private int mAnimationDuration = 200;
    private int mGravity;
	/**
	 * Area of the selector drawable, centered on the spinner center and mSelectorHeight tall.
	 */
	private Rect mSelectorBound;
	/**
	 * Area of the offscreen bitmap that is copied back with the inverting paint.
	 */
	private Rect mSelectorClipBound;
	private Drawable mSelectorDrawable;
	private int mSelectorHeight;
    /**
     * While true, selectionChanged skips the base notification. onFinishedMovement, the delayed
     * runnable and onScroll clear it.
     */
    private boolean mSuppressSelectionChanged;
    private Runnable mDisableSuppressSelectionChangedRunnable;
    private FlingRunnable mFlingRunnable = new FlingRunnable();
    /**
     * Child view that currently shows mSelectedPosition; updateSelectedItemMetadata keeps it in
     * step.
     */
    private View mSelectedChild;
    /**
     * True from onDown until the first onScroll of the gesture; only that first scroll posts the
     * suppression-ending runnable.
     */
    private boolean mIsFirstScroll;
    /**
     * Set by the fill methods when they find no child to continue from while looping is off;
     * FlingRunnable.run resets it each frame and stops early when a fill sets it.
     */
    private boolean mShouldStopFling;
	/**
	 * Top and bottom extremes seen on reused recycled children; layout resets both to 0 before
	 * each rebuild.
	 */
	private int mTopMost;
	private int mBottomMost;
	private boolean mShouldCallbackDuringFling;
    private boolean mShouldCallbackOnUnselectedItemClick;
	/**
	 * When true, positions wrap modulo the item count and the scroll amount is never clamped at
	 * the ends.
	 */
	private boolean mEnableLoop;
    /**
     * Set when a fill finds no child to start from; with looping off it makes the finishing fling
     * frame snap into place, and scrollIntoSlots clears it.
     */
    private boolean mFastFling;
	/**
	 * When false, onTouchEvent ignores every touch.
	 */
	private boolean mUserChangable;
    /**
     * Offscreen bitmap, paint and canvas used to draw the inverted selector band;
     * setSelectorBounds allocates them.
     */
    private Bitmap mEmeraldBitmap;
	private Paint mEmeraldPaint;
	private Canvas mEmeraldCanvas;
	private Camera mCamera;

	private SUIAdapterView.AdapterContextMenuInfo mContextMenuInfo;
	/**
	 * Color filter that inverts RGB and keeps alpha.
	 */
	private final ColorMatrixColorFilter mReverseColorFilter;
	private SUIDensityManager mDensityManager;

	public SUIWheelSpinner(Context context) {
		this(context, null);
	}

	public SUIWheelSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SUIWheelSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Posted by onScroll; when it runs, it ends suppression and sends the held-back selection
		// change.
		mDisableSuppressSelectionChangedRunnable = new Runnable() {
			public void run() {
				mSuppressSelectionChanged = false;
				selectionChanged();
			}
		};
		mShouldCallbackDuringFling = true;
		mShouldCallbackOnUnselectedItemClick = true;
		mEnableLoop = true;
		mFastFling = false;
		mUserChangable = true;
		mCamera = new Camera();
		mSelectorBound = new Rect();
		mSelectorClipBound = new Rect();
		// Passes base-class item clicks on to OnSelectedItemClickListener, with a flag that tells
		// whether the clicked view is the selected view.
		mOnItemClickListener = new SUIAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(SUIAdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectedItemClickListener != null) {
					mOnSelectedItemClickListener.onSelectedItemClick((SUIWheelSpinner) parent, view, position, id,
							view == getSelectedView());
				}
			}
		};
		mIsPressed = false;
		mIsScrolling = false;
		// Each color channel becomes 255 minus itself and alpha stays the same, so red 200 becomes
		// 55.
		mReverseColorFilter = new ColorMatrixColorFilter(new ColorMatrix(new float[] { -1f, 0, 0, 0, 255, // red
            0, -1f, 0, 0, 255, // green
            0, 0, -1f, 0, 255, // blue
            0, 0, 0, 1f, 0 // alpha
        }));

		mContext = context;
		mGestureDetector = new GestureDetector(context, this);
		// Long press must stay enabled so the detector can call onLongPress.
		mGestureDetector.setIsLongpressEnabled(true);

		int index = -1;
		if (index >= 0) {
			setGravity(index);
		}

		int animationDuration = -1;
		if (animationDuration > 0) {
			setAnimationDuration(animationDuration);
		}

		int spacing = 0;
		setSpacing(spacing);

		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);
		// Makes the framework ask getChildStaticTransformation for every child, which is where the
		// fading and scaling happen.
		setStaticTransformationsEnabled(true);
		mSelectorDrawable = mContext.getResources().getDrawable(R.drawable.sui_picker_drum_focus_center);

		mDensityManager = SUIDensityManager.getInstance(context);
		// Height of the selector band; setSelectorBounds centers it on the spinner.
		mSelectorHeight = mContext.getResources().getDimensionPixelSize(R.dimen.sui_drum_picker_focus_min_height);

		// Registers the wrapper above so base-class item clicks reach the selected-item listener.
		setOnItemClickListener(mOnItemClickListener);
		initSound();
		// Making spinner padding = 0;
		setPaddingRelative(0, 0, 0, 0);
	}

	private void initSound() {
		// Builds the pool lazily, only when none exists; a single stream on the system audio
		// stream is enough for the click sound.
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.sui_picker_sound);
			if (afd == null) {
				// The raw sound resource must be present; without it construction fails with an
				// exception.
				throw new NullPointerException("Can't find sound resource : id = 2131099648");
			} else {
				// load returns the sample id that playSound needs. The descriptor is closed after
				// load is called, and a close failure is ignored.
				mSoundResource = mSoundPool.load(afd, 1);
				try {
					afd.close();
				} catch (IOException e) {
				}
				// The listener is added after load, and mAvailableSound flips only on a successful
				// load, so early calls to playSound do nothing.
				mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status == 0) {
							mAvailableSound = true;
						}
					}
				});
				mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			}
		}
	}

	/**
	 * Rebuilds the pool when onDetachedFromWindow has released it, then plays only if a sample has
	 * loaded.
	 */
	private void playSound() {
		if (mSoundPool == null) {
			initSound();
		}

		if (mAvailableSound && mAudioManager != null) {
			// Volume is the current system volume over its maximum, so level 5 of 15 plays at
			// about 0.33 on both channels.
			float volume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			// Plays at priority 0, without looping and at normal rate.
			mSoundPool.play(mSoundResource, volume, volume, 0, 0, 1);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Frees the sound pool when the view leaves the window; playSound builds a new one if the
		// view is used again.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Takes effect on the next layout, fill or scroll-limit check, all of which read the flag
	 * again each time.
	 */
	public void setEnableLoop(boolean enableLoop) {
		mEnableLoop = enableLoop;
	}

    /**
     * When false, onFling and the first onScroll of a gesture hold back selection notifications
     * until the movement ends or the delay passes.
     */
    public void setCallbackDuringFling(boolean shouldCallback) {
        mShouldCallbackDuringFling = shouldCallback;
    }

    /**
     * When false, onSingleTapUp performs the item click only when the tapped position is already
     * selected.
     */
    public void setCallbackOnUnselectedItemClick(boolean shouldCallback) {
        mShouldCallbackOnUnselectedItemClick = shouldCallback;
    }

	public void setOnFlingFinishedListener(OnFlingFinishedListener listener) {
		mOnFlingFinishedListener = listener;
	}

	/**
	 * Despite the name, the listener is called from onUp after any gesture that scrolled.
	 */
	public void setOnFirstScrollListener(OnScrollFinishedListener listener) {
		mOnScrollFinishedListener = listener;
	}

    public void setOnSelectedItemClickListener(OnSelectedItemClickListener listener) {
        mOnSelectedItemClickListener = listener;
    }

    /**
     * Length in milliseconds of distance scrolls such as snapping and tap-to-center.
     */
    public void setAnimationDuration(int animationDurationMillis) {
        mAnimationDuration = animationDurationMillis;
    }

    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }

	/**
	 * A null drawable is ignored, so a selector always exists for draw and setSelectorBounds.
	 */
	public void setSelectorDrawable(Drawable d) {
		if (d != null) {
			mSelectorDrawable = d;
		}
	}

	public Rect getSelectorDrawableBounds() {
		return mSelectorDrawable.getBounds();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputes the selector and bitmap for the full new width before the base class handles
		// the size change.
		setSelectorBounds(0, w);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Work is only redone when the left or right edge or the view height changes, and the offscreen bitmap is then
	 * resized to the view. With center 150 and selector height 60, the selector spans 120..180,
	 * and the clip rect is 1dp smaller at the top and bottom.
	 */
	public void setSelectorBounds(int l, int r) {
		int oldl = mSelectorDrawable.getBounds().left;
		int oldr = mSelectorDrawable.getBounds().right;

		// A change in height alone also rebuilds the bitmap, because it must match the view size
		// for draw to line up.
		if (oldl != l || oldr != r || (mEmeraldBitmap != null && mEmeraldBitmap.getHeight() != getHeight())) {

			mSpinnerCenter = getCenterOfSpinner();
			mSelectorBound.left = l;
			mSelectorBound.top = mSpinnerCenter - mSelectorHeight / 2;
			// The right edge is stored as the width r - l, which equals r only when l is 0.
			mSelectorBound.right = r - l;
			mSelectorBound.bottom = mSpinnerCenter + mSelectorHeight / 2;

			mSelectorDrawable.setBounds(mSelectorBound);

			int xInset = (int) mDensityManager.dip2pixel(INSET);
			int yInset = (int) mDensityManager.dip2pixel(VERTICAL_INSET);

			mSelectorClipBound.left = l + xInset;
			mSelectorClipBound.top = mSpinnerCenter - mSelectorHeight / 2 + yInset;
			mSelectorClipBound.right = mSelectorClipBound.left + (r - l - xInset * 2);//like a screen width
			mSelectorClipBound.bottom = mSelectorClipBound.top + mSelectorHeight - yInset * 2; //like a center list height

			mEmeraldPaint = new Paint();
			mEmeraldPaint.setColorFilter(mReverseColorFilter);
			// The bitmap covers the whole view, so children drawn into it use the same coordinates
			// as the real canvas, and the clip rect can serve as both source and destination.
			mEmeraldBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mEmeraldCanvas = new Canvas(mEmeraldBitmap);

		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		float scale = 1;
		canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
		// Paints the background and children normally, each with the alpha and matrix from
		// getChildStaticTransformation.
		super.draw(canvas);
		canvas.restore();

		if (mSelectorDrawable != null) {
			// The selector is painted over the normal children and under the inverted band.
			mSelectorDrawable.draw(canvas);
		}

		Paint paint = mEmeraldPaint;
		// Clears the previous frame so no stale pixels remain when the children are drawn again.
		mEmeraldCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draws the children a second time into the offscreen canvas; this needs setSelectorBounds
		// to have created mEmeraldCanvas first.
		super.dispatchDraw(mEmeraldCanvas);
		// Copies only the selector band back through the inverting paint, so content inside the
		// band shows inverted colors while the rest keeps the normal drawing.
		canvas.drawBitmap(mEmeraldBitmap, mSelectorClipBound, mSelectorClipBound, paint);
	}

	/**
	 * Fades and scales each child by its distance from the cached center and always returns true
	 * so the transformation is applied.
	 */
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childHeight = child.getHeight();
		// Distance in child heights: with center 150, child center 210 and height 60, rate is 1,
		// so alpha is 0.5; at rate 2 alpha is 0.25.
		float rate = Math.abs(mSpinnerCenter - childCenter) / (float) childHeight;

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);

		try {
			t.setAlpha(child == mSelectedChild ? 1.0f : 0.5f / rate);
		} catch (Exception e) {
			// If computing the alpha throws, the child is drawn fully opaque.
			t.setAlpha(1.0f);
		}

		int distance = Math.abs(mSpinnerCenter - childCenter);

		if (childCenter == mSpinnerCenter) {
			transformChildView(child, t, 0, 1.0f);
		} else {
			// Shrinks with distance relative to three times the center: center 150 and distance 90
			// give 1 - 90/450 = 0.8.
			float child_ratio = 1.0f - ((float) distance / (float) (mSpinnerCenter * 3));
			// Same example: (150 - 210) / 60 * 30 gives -30.
			int rotateDegree = (int) ((mSpinnerCenter - childCenter) / (float) childHeight * DEFAULT_ROTATION_ANGLE);

			transformChildView(child, t, rotateDegree, child_ratio);
		}

		return true;
	}

	/**
	 * Scales the transformation matrix around the child's own center, then refreshes children
	 * while motion lasts.
	 */
	private void transformChildView(View child, Transformation t, int rotateAngle, float scale) {
		mCamera.save();
		final Matrix matrix = t.getMatrix();

		int height = child.getHeight();
		int width = child.getWidth();

		//  Small scaling
		matrix.postScale(scale, scale);

		int centerX = width / 2;
		int centerY = height / 2;

		// preTranslate moves the child's center to the origin before the scale and postTranslate
		// moves it back after, so a 60-pixel-tall child at scale 0.8 keeps its center at y 30.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);

		mCamera.restore();

		checkInvalidate();
	}

	/**
	 * To maintain text transparency in the center of the list.
	 */
	private void checkInvalidate() {
		int count = getChildCount();
		boolean isFlingFinished = isFlingFinished();
		// Children are invalidated only while a fling runs or a finger is down, so their
		// transformations stay current during motion without redrawing them when idle.
		if (!isFlingFinished || mIsPressed) {
			for (int i = 0; i < count; i++) {
				View v = getChildAt(i);
				if (v != null) {
					v.invalidate();
				}
			}
		}
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		// Scrollbar values are counted in items: extent 1, offset the selected position, range the
		// item count.
		return 1;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return mSelectedPosition;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mItemCount;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Any non-null ViewGroup.LayoutParams is accepted; children need no special subclass.
		return p instanceof ViewGroup.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new ViewGroup.LayoutParams(p);
	}

	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ViewGroup.LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A right edge of 0 means the selector has not been placed yet, so the first layout sets
		// it from the layout edges.
		if (mSelectorDrawable.getBounds().right == 0) {
			setSelectorBounds(l, r);
		}

		// The in-layout flag is true only while the children are rebuilt.
		mInLayout = true;
		layout(0, false);
		mInLayout = false;
	}

	int getChildWidth(View child) {
		// Returns -1 for a null child.
		return child != null ? child.getMeasuredWidth() : -1;
	}

	/**
	 * Moves all children by deltaY pixels (positive is downward), then recycles, refills and
	 * reselects. The order matters: detachOffScreenChildren updates mFirstPosition before the fill
	 * methods compute the next positions from it.
	 */
	void trackMotionScroll(int deltaY) {
		if (getChildCount() == 0) {
			return;
		}

		boolean toTop = (deltaY < 0);
		int limitedDeltaY = getLimitedMotionScrollAmount(toTop, deltaY);

		// A clamped move means an end was reached with looping off, so any fling stops here and
		// the movement is finished.
		if (limitedDeltaY != deltaY) {
			mFlingRunnable.endFling(false);
			onFinishedMovement();
		}

		offsetChildrenTopAndBottom(limitedDeltaY);

		// Removes children that left through the leading edge, and only then fills the trailing
		// edge.
		detachOffScreenChildren(toTop);

		if (toTop) {
			fillToSpinnerBottom();
		} else {
			fillToSpinnerTop();
		}

		// After the move, the child spanning the center may now be a different one.
		setSelectionToCenterChild();

		invalidate();
	}

	/**
	 * Limits a move so that, with looping off, the first or last item cannot pass the center. When
	 * the extreme item is not on screen the move is returned as is, and with looping on it is
	 * always returned unchanged.
	 */
	int getLimitedMotionScrollAmount(boolean motionToTop, int deltaY) {
		int extremeItemPosition = motionToTop ? mItemCount - 1 : 0;
		// Child index is the position minus mFirstPosition; a position that is not on screen gives
		// a null child.
		View extremeChild = getChildAt(extremeItemPosition - mFirstPosition);

		boolean enableLoop = mEnableLoop;

		if (extremeChild == null) {
			return deltaY;
		}

		int extremeChildCenter = getCenterOfView(extremeChild);
		int spinnerCenter = getCenterOfSpinner();

		if (motionToTop) {
			if (extremeChildCenter <= spinnerCenter && !enableLoop) {
				return 0;
			}
		} else {
			if (extremeChildCenter >= spinnerCenter && !enableLoop) {
				return 0;
			}
		}

		int centerDifference = (!enableLoop) ? spinnerCenter - extremeChildCenter : deltaY;
		// Example moving up with looping off: last child center 200, spinner center 150, deltaY
		// -80 gives centerDifference -50 and max(-50, -80) = -50, so the last item stops exactly
		// at the center.
		return motionToTop ? Math.max(centerDifference, deltaY) : Math.min(centerDifference, deltaY);
	}

	@Override
	public void offsetChildrenTopAndBottom(int offset) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v != null) {
				v.offsetTopAndBottom(offset);
			}
		}
	}

	private int getCenterOfSpinner() {
		// Center of the padded content area: height 300 with padding 10 and 20 gives 135 + 10 =
		// 145.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
	}

	private static int getCenterOfView(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	/**
	 * Hands children that are completely outside the padded area to the recycler, keyed by
	 * firstPosition + index, and detaches them as one block. Moving up scans from the first child;
	 * moving down scans from the last. Each scan stops at the first child still visible.
	 */
	private void detachOffScreenChildren(boolean toTop) {
		int numChildren = getChildCount();
		int firstPosition = mFirstPosition;
		int start = 0;
		int count = 0;

		if (toTop) {
			final int top = getPaddingTop();
			for (int i = 0; i < numChildren; i++) {
				final View child = getChildAt(i);
				if (child != null) {
					if (child.getBottom() >= top) {
						break;
					} else {
						count++;
						mRecycler.put(firstPosition + i, child);
					}
				}
			}
		} else {
			final int bottom = getHeight() - getPaddingBottom();
			for (int i = numChildren - 1; i >= 0; i--) {
				final View child = getChildAt(i);
				if (child != null) {
					if (child.getTop() <= bottom) {
						break;
					} else {
						// start ends as the lowest index removed, so start and count describe one
						// block running to the end of the child list.
						start = i;
						count++;
						mRecycler.put(firstPosition + i, child);
					}
				}
			}
		}

		detachViewsFromParent(start, count);

		if (toTop) {
			// Only removal from the top shifts which adapter position the first child holds.
			mFirstPosition += count;
		}
	}

	/**
	 * Animates the selected child's center onto the spinner center; when it is already there, the
	 * movement finishes at once.
	 */
	private void scrollIntoSlots() {
		if (getChildCount() == 0 || mSelectedChild == null) {
			return;
		}

		int selectedCenter = getCenterOfView(mSelectedChild);
		int targetCenter = getCenterOfSpinner();
		int scrollAmount = targetCenter - selectedCenter;

		if (scrollAmount != 0) {
			if (mFastFling) {
				mFastFling = false;
			}

			// Example: selected center 170 and target 150 give -20, which the fling runnable turns
			// into an upward move of 20 pixels.
			mFlingRunnable.startUsingDistance(scrollAmount);
		} else {
			onFinishedMovement();
		}
	}

	/**
	 * Sends the notification held back during suppression through the base class only, so
	 * notifyValueChanged is not called from here. It then redraws the view.
	 */
	private void onFinishedMovement() {
		if (mSuppressSelectionChanged) {
			mSuppressSelectionChanged = false;
			super.selectionChanged();
		}
		invalidate();
	}

	@Override
	void selectionChanged() {
		if (!mSuppressSelectionChanged) {
			super.selectionChanged();
		}
		notifyValueChanged();
	}

	/**
	 * Does nothing while the selected child still spans the center. Otherwise it picks the child
	 * that contains the center, or failing that the child with an edge nearest the center, and
	 * makes it the selection.
	 */
	private void setSelectionToCenterChild() {
		View selView = mSelectedChild;

		if (mSelectedChild == null) {
			return;
		}

		int spinnerCenter = getCenterOfSpinner();
		if (selView.getTop() > spinnerCenter || selView.getBottom() < spinnerCenter) {
			int newSelectedChildIndex = 0;
			int closestEdgeDistance = Integer.MAX_VALUE;

			// Scans from the last child back, and the first child found spanning the center wins.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);

				if (child != null) {
					if (child.getTop() <= spinnerCenter && child.getBottom() >= spinnerCenter) {
						newSelectedChildIndex = i;
						break;
					}

					/*
					 * Otherwise pick the child whose edge is closest to the center
					 */
					int childClosestEdgeDistance = Math.min(Math.abs(child.getTop() - spinnerCenter), Math.abs(child.getBottom() - spinnerCenter));
					if (childClosestEdgeDistance < closestEdgeDistance) {
						closestEdgeDistance = childClosestEdgeDistance;
						newSelectedChildIndex = i;
					}
				}
			}

			// Wraps the child's adapter position: first position 8, index 3 and 10 items give 11 %
			// 10 = 1.
			int newPos = (mFirstPosition + newSelectedChildIndex) % mItemCount;
			if (newPos != mSelectedPosition) {
				// The click sound plays once for each change of selected position, before the
				// selection fields are updated.
				playSound();
				setSelectedPositionInt(newPos);
				setNextSelectedPositionInt(newPos);
				checkSelectionChanged();
			}
		}
	}

	@Override
	void layout(int delta, boolean animate) {
		int childrenTop = mSpinnerPadding.top;
		int childrenHeight = getBottom() - getTop() - mSpinnerPadding.top - mSpinnerPadding.bottom;

		if (mDataChanged) {
			handleDataChanged();
		}

		if (mItemCount == 0) {
			// With no items, the base class resets the list and no children are built.
			resetList();
		} else {
			// A pending selection from setSelection is applied before the rebuild.
			if (mNextSelectedPosition >= 0) {
				setSelectedPositionInt(mNextSelectedPosition);
			}

			recycleAllViews();
			detachAllViewsFromParent();

			mBottomMost = 0;
			mTopMost = 0;

			boolean enableLoop = mEnableLoop;
			if (enableLoop) {
				// Wraps a selection that has grown past the item count, so 13 with 10 items
				// becomes 3.
				mSelectedPosition = mSelectedPosition % mItemCount;
			}

			// The selected child is the only child for now, so it is also the first.
			mFirstPosition = mSelectedPosition;

			// Offset 0 marks the child as selected in setUpChild.
			View sel = makeAndAddView(mSelectedPosition, 0, 0, true);

			// Centers the child in the padded area: top padding 0, height 300 and child height 60
			// give 150 - 30 = 120.
			int selectedOffset = childrenTop + (childrenHeight / 2) - (sel.getHeight() / 2);
			sel.offsetTopAndBottom(selectedOffset);

			// Filling below first keeps the selected child at index 0 until fillToSpinnerTop
			// inserts children in front of it and moves mFirstPosition back.
			fillToSpinnerBottom();
			fillToSpinnerTop();

			// Recycled views that were not reused are dropped.
			mRecycler.clear();
			invalidate();
			checkSelectionChanged();

			mDataChanged = false;
			mNeedSync = false;
			setNextSelectedPositionInt(mSelectedPosition);

			updateSelectedItemMetadata();
		}
	}

	/**
	 * Adds children above the first child, each inserted at index 0 with its bottom edge one
	 * spacing above the previous top, until the top padding is reached.
	 */
	private void fillToSpinnerTop() {
		int itemSpacing = mSpacing;
		int galleryTop = getPaddingTop();

		int numItems = mItemCount;
		boolean enableLoop = mEnableLoop;
		View prevIterationView = getChildAt(0);
		int curPosition;
		int curBottomEdge;

		// Assumes at least one item, since the modulo needs a non-zero count.
		mFirstPosition %= numItems;

		if (prevIterationView != null) {
			curPosition = mFirstPosition - 1;
			if (enableLoop) {
				if (curPosition < 0) {
					curPosition += numItems;
				} else if (curPosition >= numItems) {
					curPosition %= numItems;
				}
			}
			// Starts from the position just before the first child, wrapping to the last item when
			// looping.
			curBottomEdge = prevIterationView.getTop() - itemSpacing;
		} else {
			// With no child left, filling starts from the bottom edge and flags the fling as
			// having run out of children.
			mFastFling = true;

			if (!enableLoop) {
				curPosition = 0;
				mShouldStopFling = true;
			} else {
				curPosition = numItems - 1;
			}

			curBottomEdge = getBottom() - getTop() - getPaddingBottom();
		}

		// Stops when the space up to the top padding is filled or, without looping, when position
		// 0 has been placed.
		while (curBottomEdge > galleryTop && (curPosition >= 0)) {
			prevIterationView = makeAndAddView(curPosition, curPosition - mSelectedPosition, curBottomEdge, false);

			// mFirstPosition follows each child inserted at the top.
			mFirstPosition = curPosition;
			curBottomEdge = prevIterationView.getTop() - itemSpacing;

			curPosition--;

			// Wraps to the last item only while space remains: 5 items and position -1 give 4.
			if (enableLoop && (curPosition < 0) && curBottomEdge > galleryTop) {
				curPosition += numItems;
			}
		}
	}

	/**
	 * Appends children below the last child, each one spacing below the previous bottom, until the
	 * bottom padding is reached.
	 */
	private void fillToSpinnerBottom() {
		int itemSpacing = mSpacing;
		int galleryBottom = getBottom() - getTop() - getPaddingBottom();

		int numChildren = getChildCount();
		int numItems = mItemCount;
		boolean enableLoop = mEnableLoop;
		View prevIterationView;
		int curPosition;
		int curTopEdge;

		mFirstPosition %= numItems;

		prevIterationView = getChildAt(numChildren - 1);

		if (prevIterationView != null) {
			// Next position follows the last child: first 8, 3 children and 10 items give 11,
			// wrapped to 1.
			curPosition = mFirstPosition + numChildren;
			curTopEdge = prevIterationView.getBottom() + itemSpacing;
			if (enableLoop) {
				if (curPosition < 0) {
					curPosition += numItems;
				} else if (curPosition >= numItems) {
					curPosition = curPosition % numItems;
				}
			}
		} else {
			mFastFling = true;
			// Without looping an empty spinner restarts at the last item and flags the fling to
			// stop; with looping it restarts at item 0.
			if (!enableLoop) {
				curPosition = mItemCount - 1;
				mFirstPosition = curPosition;
				mShouldStopFling = true;
			} else {
				curPosition = 0;
				mFirstPosition = curPosition;
			}

			curTopEdge = getPaddingTop();
		}

		// Stops when the space is filled or, without looping, after the last item.
		while (curTopEdge < galleryBottom && (curPosition < numItems)) {
			prevIterationView = makeAndAddView(curPosition, curPosition - mSelectedPosition, curTopEdge, true);
			curTopEdge = prevIterationView.getBottom() + itemSpacing;

			curPosition++;

			// Wraps to item 0 only while space remains below.
			if (enableLoop && curPosition >= numItems && curTopEdge < galleryBottom) {
				curPosition = curPosition % numItems;
			}
		}
	}

	/**
	 * Reuses the recycled view for this position unless the data changed, and otherwise asks the
	 * adapter for a new view with no convert view. Either way setUpChild adds it, measures it and
	 * places it.
	 */
	private View makeAndAddView(int position, int offset, int y, boolean fromTop) {
		View child;
		if (!mDataChanged) {
			child = mRecycler.get(position);
			if (child != null) {
				int childTop = child.getTop();
				// Tracks the top and bottom extremes of reused children.
				mBottomMost = Math.max(mBottomMost, childTop + child.getMeasuredHeight());
				mTopMost = Math.min(mTopMost, childTop);
				setUpChild(child, offset, y, fromTop);
				return child;
			}
		}

		child = mAdapter.getView(position, null, this);
		setUpChild(child, offset, y, fromTop);
		return child;
	}

	private void setUpChild(View child, int offset, int y, boolean fromTop) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}

		// Index -1 appends at the end and 0 inserts at the front, matching the direction of the
		// fill.
		addViewInLayout(child, fromTop ? -1 : 0, lp);
		// Only the child at offset 0 from the selected position is marked selected.
		child.setSelected(offset == 0);

		// Children are measured against the spinner's own measure specs minus the spinner padding.
		int childHeightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec, mSpinnerPadding.top + mSpinnerPadding.bottom, lp.height);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec, mSpinnerPadding.left + mSpinnerPadding.right, lp.width);

		child.measure(childWidthSpec, childHeightSpec);

		int childLeft;
		int childRight;
		int childTop;
		int childBottom;

		childLeft = calculatedLeft(child, true);
		childRight = childLeft + child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		// For downward fills y is the child's top edge; for upward fills it is the bottom edge,
		// and the child extends upward from it.
		if (fromTop) {
			childTop = y;
			childBottom = childTop + height;
		} else {
			childTop = y - height;
			childBottom = y;
		}

		child.layout(childLeft, childTop, childRight, childBottom);
	}

	/**
	 * Places the child horizontally by mGravity; any value other than the three handled cases,
	 * including the initial 0, puts it at x 0. Example centered: width 300, no padding and child
	 * width 100 give 100.
	 */
	private int calculatedLeft(View child, boolean duringLayout) {
		int myWidth = duringLayout ? getMeasuredWidth() : getWidth();
		int childWidth = duringLayout ? child.getMeasuredWidth() : child.getWidth();

		int childLeft = 0;

		switch (mGravity) {
			case Gravity.CENTER_HORIZONTAL:
				childLeft = (myWidth - mSpinnerPadding.right - mSpinnerPadding.left - childWidth) / 2 + mSpinnerPadding.left;
				break;

			case Gravity.LEFT:
				childLeft = mSpinnerPadding.left;
				break;

			case Gravity.RIGHT:
				childLeft = myWidth - mSpinnerPadding.right - childWidth;
				break;
		}

		return childLeft;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = false;
		if (!mUserChangable) {
			return false;
		}

		if (getParent() != null) {
			// Stops ancestors from intercepting the gesture so vertical drags stay with the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		// The detector sees every event first; up and cancel are then handled whatever it
		// returned.
		retValue = mGestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			onUp();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}

		return retValue;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		boolean handled = false;

		if (mDownTouchPosition >= 0) {
            // Turns the adapter position into a child index with wrap-around: first 8, tapped 1
            // and 10 items give -7 + 10 = 3.
            int delta = mDownTouchPosition - mFirstPosition;
            if (delta < 0) {
                delta += mItemCount;
            }
			// Animates the tapped child to the center.
			scrollToChild(delta);

            if (mShouldCallbackOnUnselectedItemClick || mDownTouchPosition == mSelectedPosition) {
                performItemClick(mDownTouchView, mDownTouchPosition, mAdapter.getItemId(mDownTouchPosition));
            }
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// With fling callbacks off, any pending suppression-ending runnable from onScroll is
		// dropped and notifications stay held until the fling ends.
		if (!mShouldCallbackDuringFling) {
			removeCallbacks(mDisableSuppressSelectionChangedRunnable);

			if (!mSuppressSelectionChanged) {
				mSuppressSelectionChanged = true;
			}
		}

		// Velocity is negated before being passed to the fling runnable.
		mFlingRunnable.startUsingVelocity((int) -velocityY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mIsScrolling = true;
		getParent().requestDisallowInterceptTouchEvent(true);

		if (!mShouldCallbackDuringFling) {
			// Only the first scroll of a gesture starts suppression and posts the runnable that
			// ends it after the timeout.
			if (mIsFirstScroll) {
				if (!mSuppressSelectionChanged) {
					mSuppressSelectionChanged = true;
				}
				postDelayed(mDisableSuppressSelectionChangedRunnable, SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
			}
		} else {
			if (mSuppressSelectionChanged) {
				mSuppressSelectionChanged = false;
			}
		}

		if (mSelectedChild == null && getChildCount() > 0) {
			// Falls back to the middle child when nothing is selected: 5 children give index 2.
			int centerPosition = (getChildCount() - 1) / 2;
			mSelectedChild = getChildAt(centerPosition);
		}

		// distanceY is the previous position minus the current one, so it is negated to make the
		// children follow the finger.
		trackMotionScroll((int) distanceY * -1);

		mIsFirstScroll = false;
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		mIsPressed = true;
		// A touch stops any running fling without snapping, so the finger catches the wheel where
		// it is.
		mFlingRunnable.stop(false);
		mDownTouchPosition = pointToPosition((int) event.getX(), (int) event.getY());
		if (mItemCount > 0) {
			// Positions from pointToPosition can exceed the item count in loop mode, so they are
			// reduced modulo it.
			mDownTouchPosition %= mItemCount;
		}
		if (mDownTouchPosition >= 0) {
            // Adapter position to child index, wrapping when the first child holds a later
            // position.
            int delta =  mDownTouchPosition - mFirstPosition;
            if (delta < 0) {
                delta += mItemCount;
            }
			mDownTouchView = getChildAt(delta);
			if (mDownTouchView != null) {
				mDownTouchView.setPressed(true);
			}
		}
		mIsFirstScroll = true;
		return true;
	}

	/**
	 * Ends a gesture: snaps only if no fling is running (a running fling snaps itself), reports a
	 * finished scroll, releases pressed states and lets ancestors intercept again.
	 */
	void onUp() {
		mIsPressed = false;
		if (mFlingRunnable.mScroller.isFinished()) {
			scrollIntoSlots();
		}

		if (mIsScrolling && mOnScrollFinishedListener != null) {
			mOnScrollFinishedListener.onScrollFinished(this);
		}
		mIsScrolling = false;
        dispatchUnpress();
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	void onCancel() {
		// A cancelled gesture ends like a lifted finger, so the wheel still snaps.
		onUp();
	}

	@Override
	public void onLongPress(MotionEvent event) {
        // Does nothing unless the view is long-clickable.
        if (!isLongClickable()) {
            return;
        }
		if (mDownTouchPosition >= 0) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			long id = getItemIdAtPosition(mDownTouchPosition);
            dispatchLongPress(mDownTouchView, mDownTouchPosition, id);
		}
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/**
	 * Clears the pressed state on every child and on the spinner.
	 */
	private void dispatchUnpress() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View v = getChildAt(i);
			if (v != null) {
				v.setPressed(false);
			}
		}

		setPressed(false);
	}

	@Override
	public void dispatchSetSelected (boolean selected) {
        /**
         * The selected state given from the parent is not passed on to the children.
         */
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
		// Only the selected child mirrors the spinner's pressed state.
		if (mSelectedChild != null) {
			mSelectedChild.setPressed(pressed);
		}
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Returns the menu info stored by the most recent dispatchLongPress.
		return mContextMenuInfo;
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		// A child that is not found gives a negative position and no menu.
		final int longPressPosition = getPositionForView(originalView);
		if (longPressPosition < 0) {
			return false;
		}

		final long longPressId = mAdapter.getItemId(longPressPosition);
		return dispatchLongPress(originalView, longPressPosition, longPressId);
	}

	@Override
	public boolean showContextMenu() {
		// Only while pressed and with a selection; the selected child is found by the same wrapped
		// index arithmetic.
		if (isPressed() && mSelectedPosition >= 0) {
			int index = 0;
            int delta = mSelectedPosition - mFirstPosition;
            if (delta < 0) {
                delta += mItemCount;
            }
            index = delta;
            View v = getChildAt(index);
			return dispatchLongPress(v, mSelectedPosition, mSelectedRowId);
		}

		return false;
	}

	/**
	 * Gives the long-click listener the first chance; if it does not consume the press, stores
	 * menu info and asks the ancestors to show a context menu for this view. Haptic feedback
	 * follows when either path handles it.
	 */
	private boolean dispatchLongPress(View view, int position, long id) {
		boolean handled = false;

		if (mOnItemLongClickListener != null) {
            handled = mOnItemLongClickListener.onItemLongClick(this, view,
                    position, id);
		}

		if (!handled) {
            mContextMenuInfo = new SUIAdapterView.AdapterContextMenuInfo(view, position, id);
			handled = super.showContextMenuForChild(this);
		}

        if (handled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

		return handled;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Sends the key event straight to this view's own key callbacks.
		return event.dispatch(this);
	}

	public void setUserChangable(boolean userChangable) {
		mUserChangable = userChangable;
	}

	/**
	 * Scrolls the child above the selection to the center. Without wrapping it returns false at
	 * position 0, even when looping is on.
	 */
	public boolean movePrevious() {
		if (!isFlingFinished()) {
			stopFling();
		}

		if (mItemCount > 0 && mSelectedPosition > 0) {
			int child = mSelectedPosition - mFirstPosition;

            if (child < 0) {
                child += mItemCount;
            }
			scrollToChild(child - 1);
			return true;
		}

		return false;
	}

	/**
	 * Scrolls the child below the selection to the center; it returns false at the last item even
	 * when looping is on.
	 */
	public boolean moveNext() {
		if (!isFlingFinished()) {
			stopFling();
		}

		if (mItemCount > 0 && mSelectedPosition < mItemCount - 1) {
			int child = mSelectedPosition - mFirstPosition;
			if (child < 0) {
                child += mItemCount;
            }
			scrollToChild(child + 1);
			return true;
		}

		return false;
	}

	/**
	 * Animates the child at the given index to the center and returns false when no child has that
	 * index.
	 */
	private boolean scrollToChild(int childPosition) {
		if (!isFlingFinished()) {
			stopFling();
		}

		View child = getChildAt(childPosition);
		if (child != null) {
			// Example: spinner center 150 and child center 210 give -60; the runnable scrolls the
			// scroller's y to 60 and the children move up 60 pixels.
			int distance = getCenterOfSpinner() - getCenterOfView(child);
			mFlingRunnable.startUsingDistance(distance);
			return true;
		}
		return false;
	}

	@Override
	void setSelectedPositionInt(int position) {
		super.setSelectedPositionInt(position);
		updateSelectedItemMetadata();
	}

	/**
	 * Moves the selected and focusable states from the previous selected child to the child at the
	 * wrapped index; the old child is cleared only when a new one is found.
	 */
	private void updateSelectedItemMetadata() {
		View oldSelectedChild = mSelectedChild;
        int delta = mSelectedPosition - mFirstPosition;
        if (delta < 0) {
            delta += mItemCount;
        }
        View child = getChildAt(delta);
		mSelectedChild = child;

		if (child != null) {
			child.setSelected(true);
			child.setFocusable(true);

			if (hasFocus()) {
				child.requestFocus();
			}

			if (oldSelectedChild != null) {
				oldSelectedChild.setSelected(false);
				oldSelectedChild.setFocusable(false);
			}
		}
	}

	public void setGravity(int gravity) {
		// A relayout is requested only when the gravity really changes.
		if (mGravity != gravity) {
			mGravity = gravity;
			requestLayout();
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selectedIndex = mSelectedPosition - mFirstPosition;

		if (selectedIndex < 0) {
			return i;
		}

		if (i == childCount - 1) {
			return selectedIndex;
		} else if (i >= selectedIndex) {
			return i + 1;
		} else {
			return i;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Focus on the spinner is passed on to the selected child.
		if (gainFocus && mSelectedChild != null) {
			mSelectedChild.requestFocus(direction);
		}
	}

	/**
	 * Drives animated scrolling by reposting itself each frame. Each run reads the scroller's
	 * current y and passes the change since the previous frame to trackMotionScroll, slowing near
	 * the end so the selected child lands on the center.
	 */
	private class FlingRunnable implements Runnable {

		private int mLastFlingY;
		private SUIScroller mScroller;
        /**
         * mNearCenter is true once the remaining scroll is shorter than one child height;
         * mCenterDifference is then the selected child's offset from the center and is used to cap
         * a frame's step.
         */
        private boolean mNearCenter = false;
        private int mCenterDifference;

		public FlingRunnable() {
			mScroller = new SUIScroller(getContext());
		}

		private void startCommon() {
			// Removes pending posts so only one frame chain runs at a time.
			removeCallbacks(this);
		}

		public void startUsingVelocity(int initialVelocity) {
			// A zero velocity starts nothing.
			if (initialVelocity == 0) {
				return;
			}

			// The velocity is halved before the fling starts.
			int initialY = initialVelocity  / 2;
            SUIScroller scroller = mScroller;
			scroller.abortAnimation();
			scroller.forceFinished(true);


			startCommon();
            // A negative fling starts at Integer.MAX_VALUE so it can fall within the 0..MAX_VALUE
            // bounds; a positive one starts at 0.
            mLastFlingY = (initialY < 0) ? Integer.MAX_VALUE : 0;
			scroller.fling(0, mLastFlingY, 0, initialY, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			post(this);
		}

		public void startUsingDistance(int distance, int animationDuration) {
			if (distance == 0) {
				return;
			}

			startCommon();
			mLastFlingY = 0;
			// Scrolls y from 0 to -distance, and run moves the children by last minus current y,
			// so the total move is +distance: 60 pixels gives y -60 and children moved down 60.
			mScroller.startScroll(0, 0, 0, -distance, animationDuration);

			post(this);
		}

		public void startUsingDistance(int distance) {
			startUsingDistance(distance, mAnimationDuration);
		}

		public void stop(boolean scrollIntoSlots) {
			// Removes pending frames before forcing the scroller to finish, so no stale frame runs
			// afterwards.
			SUIWheelSpinner.this.removeCallbacks(this);
			endFling(scrollIntoSlots);
		}

		/**
		 * Forces the scroller to finish and optionally snaps the selected child to the center.
		 */
		private void endFling(boolean scrollIntoSlots) {
			mScroller.forceFinished(true);

			if (scrollIntoSlots) {
				scrollIntoSlots();
			}
		}

		public boolean isFlingFinished() {
			return mScroller.isFinished();
		}

		public void run() {
			// With no items the fling ends at once.
			if (mItemCount == 0) {
				endFling(true);
                return;
			}

			mShouldStopFling = false;
			SUIScroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();

			int spinnerCenter = getCenterOfSpinner();
			boolean endFling = false;
			View firstChild = getChildAt(0);
			// Falls back to the view height when there are no children.
			int childHeight = (firstChild != null) ? firstChild.getHeight() : getHeight();

			int delta = mLastFlingY - y;

			if (delta > 0) {
				// Downward moves record the first child's position, upward moves the last child's.
				mDownTouchPosition = mFirstPosition;
				// Caps one frame's move at the padded height minus 1 (299 for 300), so a frame
				// never shifts the content by a full view.
				delta = Math.min(getHeight() - getPaddingTop() - getPaddingBottom() - 1, delta);
				// Near the end, the step is limited so the selected child does not move past the
				// center.
				if (mNearCenter && mCenterDifference < 0 && delta > Math.abs(mCenterDifference)) {
					delta = Math.abs(mCenterDifference);
				}
			} else {
				int offsetToLast = getChildCount() - 1;
				mDownTouchPosition = mFirstPosition + offsetToLast;
				delta = Math.max(- (getHeight() - getPaddingBottom() - getPaddingTop() - 1),	delta);
				if (mNearCenter && mCenterDifference > 0 && Math.abs(delta) > mCenterDifference) {
					delta = mCenterDifference * -1;
				}
			}
			trackMotionScroll(delta);

			// Continues only while the scroller has more and no fill ran out of children.
			if (more && !mShouldStopFling) {
				mLastFlingY = y;
				int absDelta = scroller.getFinalY() - y;
				if (absDelta < 0) {
                    absDelta *= -1;
                }
                // Less than one child height remains, so the selected child's offset from the
                // center is measured for the step limit.
                if (absDelta < childHeight) {
					mNearCenter = true;
					if (mSelectedChild == null) {
						int centerPosition = (getChildCount() - 1) / 2;
						mSelectedChild = getChildAt(centerPosition);
					}

                    if (mSelectedChild != null) {
                        int selectedCenter = getCenterOfView(mSelectedChild);
                        mCenterDifference = selectedCenter - spinnerCenter;
                        // Exactly centered: the scroller is stopped here and the flag keeps the
                        // snap below from running.
                        if (mCenterDifference == 0) {
                            endFling(false);
                            endFling = true;
                        }
                    }
				} else {
					mNearCenter = false;
				}

                // Nothing left and not already centered means snap; otherwise another frame is
                // posted.
                if (absDelta == 0 && !endFling) {
                    scrollIntoSlots();
                } else {
                    post(this);
                }
			} else if (!mEnableLoop && mFastFling) {
				endFling(true);
			} else {
				// A normal end: finish the movement, send any held notification and tell the fling
				// listener.
				endFling(false);
				onFinishedMovement();
                if (mOnFlingFinishedListener != null) {
                    mOnFlingFinishedListener.onFlingFinish();
                }
			}
		}
	}

    public boolean isFlingFinished() {
        return mFlingRunnable.isFlingFinished();
    }

    public void stopFling() {
        mFlingRunnable.stop(false);
    }

    /**
     * Ignored when there is no adapter, a fling is running, the position is already selected, or
     * the position is out of range. The listener is replaced after setSelection, or at once when
     * the position is already selected.
     */
    public void init(int position, OnValueChangeListener onValueChageListener) {
        if (getSelectedItemPosition() == position) {
            mOnValueChangeListener = onValueChageListener;
        }
        if (mAdapter == null || !isFlingFinished() || getSelectedItemPosition() == position) {
            return;
        }

        int count = mAdapter.getCount();
        if (position < 0 || position >= count) {
            return;
        }

        setSelection(position);
        mOnValueChangeListener = onValueChageListener;
    }

    public void restore(int position) {
        // Uses the current listener again and then reports the change explicitly.
        init(position, mOnValueChangeListener);
        notifyValueChanged();
    }

    /**
     * Tells the listener only when a previous position exists and differs from the current one.
     * The old position is reduced modulo the count, so old 12 with 10 items is 2.
     */
    private void notifyValueChanged() {
        if (mOnValueChangeListener == null || mOldSelectedPosition == -1 || mAdapter == null) {
            return;
        }

        int count = mAdapter.getCount();
        int oldPosition = mOldSelectedPosition % count;
        int newPosition = getSelectedItemPosition();

        if (oldPosition != newPosition) {
            mOnValueChangeListener.onValueChange(this, oldPosition, newPosition);
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
        mOnValueChangeListener = onValueChangeListener;
    }

    public String getData(int pos) {
        // Adapter items are cast to String, so any other item type fails the cast.
        return mAdapter != null ? (String)mAdapter.getItem(pos) : null;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Restores only the spinner's own saved state; the children, which the adapter rebuilds,
        // get nothing from the container.
        dispatchThawSelfOnly(container);
    }

}
