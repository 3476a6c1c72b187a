/*
 * Holds the selection state and item listeners shared by adapter-backed views: the first child's
 * position, the item count, the current, next and last reported selection, and change flags.
 * Subclasses supply the adapter and the selected view and change selection through
 * setSelectedPositionInt and setNextSelectedPositionInt. checkSelectionChanged compares with the
 * last reported pair and sends an accessibility selected event when either part differs. A child's
 * position is mFirstPosition plus its index, and onLayout is empty, so placing children is left to
 * subclasses.
 */
package com.lge.band.sui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Adapter;

/**
 * The selection state and item listeners of a view whose children come from an Adapter: the base of SUIAbsSpinner.
 * Positions may run past the item count in loop mode; getSelectedItemPosition() reports them wrapped.
 */
public abstract class SUIAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    public interface OnItemClickListener {
        void onItemClick(SUIAdapterView<?> parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(SUIAdapterView<?> parent, View view, int position, long id);
    }

    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public View targetView;
        public int position;
        public long id;

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }
    }

    /**
     * Adapter position of child 0; child i shows position mFirstPosition + i.
     */
    int mFirstPosition;
    int mItemCount;
    /**
     * mSelectedPosition is the selection in effect and mNextSelectedPosition the one requested,
     * which getSelectedItemPosition reports; the mOld fields hold the pair last reported by
     * checkSelectionChanged.
     */
    int mSelectedPosition = INVALID_POSITION;
    long mSelectedRowId = INVALID_ROW_ID;
    int mNextSelectedPosition = INVALID_POSITION;
    int mOldSelectedPosition = INVALID_POSITION;
    long mOldSelectedRowId = INVALID_ROW_ID;
    /**
     * mDataChanged is set when the adapter reports a change and cleared by resetList.
     */
    boolean mDataChanged;
    boolean mNeedSync;
    boolean mInLayout;
    OnItemClickListener mOnItemClickListener;
    OnItemLongClickListener mOnItemLongClickListener;

    public SUIAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract View getSelectedView();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        // Without a listener the click is not consumed and no sound plays; with one, the click
        // sound plays before the listener runs.
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public int getCount() {
        return mItemCount;
    }

    public int getSelectedItemPosition() {
        // Wraps only non-negative positions: with 5 items, 12 reports 2, while INVALID_POSITION,
        // or any value when there are no items, passes through unchanged.
        return mItemCount > 0 && mNextSelectedPosition >= 0 ? mNextSelectedPosition % mItemCount : mNextSelectedPosition;
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        // A negative position or a missing adapter gives INVALID_ROW_ID without asking the
        // adapter; other positions go to the adapter unchanged.
        return adapter == null || position < 0 ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    /** The position of the child that holds view, or INVALID_POSITION when view is not inside this one. */
    public int getPositionForView(View view) {
        View child = view;
        // Climbs parents until it reaches a direct child of this view; a parent that is not a
        // View, as above the root, means view lies outside.
        while (child.getParent() != this) {
            if (!(child.getParent() instanceof View)) {
                return INVALID_POSITION;
            }
            child = (View) child.getParent();
        }
        int index = indexOfChild(child);
        return index < 0 ? INVALID_POSITION : mFirstPosition + index;
    }

    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        // The row id is looked up together with the position, so checkSelectionChanged compares a
        // matching pair.
        mSelectedRowId = getItemIdAtPosition(position);
    }

    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    /** Reports a selection that differs from the last one reported; selectionChanged() still sees the old one. */
    void checkSelectionChanged() {
        // Comparing ids as well catches data that changed under an unchanged position.
        if (mSelectedPosition != mOldSelectedPosition || mSelectedRowId != mOldSelectedRowId) {
            selectionChanged();
            mOldSelectedPosition = mSelectedPosition;
            mOldSelectedRowId = mSelectedRowId;
        }
    }

    void selectionChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
