/*
 * Ties a SpinnerAdapter to the selection state of SUIAdapterView and leaves placing the children
 * to a subclass through layout(int, boolean). setAdapter moves the data-set observer to the new
 * adapter, clears children and selection, and selects position 0 when there are items. From then
 * on the observer keeps mItemCount in step and sets mDataChanged before asking for layout.
 * onMeasure stores the measure specs and padding in fields and takes the default size.
 * recycleAllViews fills a RecycleBin keyed by adapter position, so a view can be taken back for
 * the same position.
 */
package com.lge.band.sui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.SpinnerAdapter;

/**
 * A SUIAdapterView fed by a SpinnerAdapter: keeps the item count in step with the adapter, recycles the children
 * by position and leaves the placing of them to layout(int, boolean).
 */
public abstract class SUIAbsSpinner extends SUIAdapterView<SpinnerAdapter> {

    SpinnerAdapter mAdapter;
    int mHeightMeasureSpec;
    int mWidthMeasureSpec;
    final Rect mSpinnerPadding = new Rect();
    final RecycleBin mRecycler = new RecycleBin();

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The observer only flags the change and refreshes the count; mAdapter is the adapter
            // it was registered on, since setAdapter unregisters it before switching.
            mDataChanged = true;
            mItemCount = mAdapter.getCount();
            requestLayout();
        }
    };

    public SUIAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    abstract void layout(int delta, boolean animate);

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // Unregister from the old adapter first, so its later changes no longer touch this view's
        // count.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // Clears children and every selection field before the new adapter is stored.
        resetList();
        mAdapter = adapter;
        mItemCount = adapter == null ? 0 : adapter.getCount();
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        // With items the first one is selected; an empty or null adapter leaves INVALID_POSITION
        // for both the current and next selection.
        int position = mItemCount > 0 ? 0 : INVALID_POSITION;
        setSelectedPositionInt(position);
        setNextSelectedPositionInt(position);
        if (mItemCount == 0) {
            checkSelectionChanged();
        }
        requestLayout();
    }

    public void setSelection(int position) {
        setNextSelectedPositionInt(position);
        // layout gets the distance from the current to the new position without animation; e.g.
        // selecting 7 while 4 is selected passes 3.
        layout(position - mSelectedPosition, false);
    }

    @Override
    public View getSelectedView() {
        if (mItemCount == 0 || mSelectedPosition < 0) {
            return null;
        }
        // Children are indexed from mFirstPosition; a negative index, as when the selection has
        // wrapped ahead of the first child, gets the item count added. E.g. 10 items, first 8,
        // selected 1: index -7 becomes 3. An index past the children yields null from getChildAt.
        int index = mSelectedPosition - mFirstPosition;
        return getChildAt(index < 0 ? index + mItemCount : index);
    }

    /** The position of the child under the point (x, y) in this view's coordinates, or INVALID_POSITION. */
    public int pointToPosition(int x, int y) {
        Rect frame = new Rect();
        // Walks from the last child down, so where children overlap, the one drawn last wins;
        // children that are not VISIBLE are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        // Padding is copied on each measure, so mSpinnerPadding follows padding changes.
        mSpinnerPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Keeps the adapter's count; a selection past the end moves to the last item, none is left when it empties. */
    void handleDataChanged() {
        if (mItemCount > 0) {
            // Clamps the pending selection into 0..count-1: with 4 items, 9 becomes 3 and
            // INVALID_POSITION (-1) becomes 0.
            setNextSelectedPositionInt(Math.max(0, Math.min(mNextSelectedPosition, mItemCount - 1)));
        } else {
            // With no items, both selections are cleared, and checkSelectionChanged reports this
            // only if the last reported pair differs.
            setNextSelectedPositionInt(INVALID_POSITION);
            setSelectedPositionInt(INVALID_POSITION);
            checkSelectionChanged();
        }
    }

    void resetList() {
        // Also forgets the last reported selection, so the next checkSelectionChanged compares
        // against none.
        mDataChanged = false;
        mNeedSync = false;
        removeAllViewsInLayout();
        mOldSelectedPosition = INVALID_POSITION;
        mOldSelectedRowId = INVALID_ROW_ID;
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        invalidate();
    }

    /** Hands every child to the recycler, keyed by its position. */
    void recycleAllViews() {
        // The children stay attached here; the bin only gains references to them.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycler.put(mFirstPosition + i, getChildAt(i));
        }
    }

    class RecycleBin {
        /**
         * Keyed by adapter position; putting a second view for a position replaces the first.
         */
        private final SparseArray<View> mScrapHeap = new SparseArray<View>();

        void put(int position, View view) {
            mScrapHeap.put(position, view);
        }

        /** Takes the view kept for position out of the bin, or null. */
        View get(int position) {
            View view = mScrapHeap.get(position);
            if (view != null) {
                // Taking a view out of the bin means it is handed out only once.
                mScrapHeap.delete(position);
            }
            return view;
        }

        void clear() {
            for (int i = 0; i < mScrapHeap.size(); i++) {
                // Each scrap view is finally removed as a detached child of this group, with
                // animate set to true.
                removeDetachedView(mScrapHeap.valueAt(i), true);
            }
            mScrapHeap.clear();
        }
    }
}
