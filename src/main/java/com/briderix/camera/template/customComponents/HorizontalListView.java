/*
 * A horizontal strip that builds every adapter view once, when the adapter is set, and lays them
 * edge to edge from x 0. It moves through them with scrollTo, driven by a GestureDetector. Child
 * index i always holds adapter position i, so a tap maps straight to a position for
 * performItemClick. The scroll position is the view's own scrollX, which is reset to 0 for each
 * new adapter.
 */
package com.briderix.camera.template.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items in one row, scrolls them sideways and reports a tap on an item to its
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the later move and up
                // events of the same gesture still reach the detector.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The right edge of the last child is the content width, because onLayout packs
                // the children from 0 with no gaps.
                int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
                int maxScroll = Math.max(0, contentWidth - getWidth());
                // distanceX is positive when the finger moves left, which scrolls further right,
                // and the result is clamped to 0..maxScroll. Example: content 400, width 300 and
                // scrollX 90 with distanceX 20 gives min(100, 110) = 100.
                scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll turns the view-relative touch x into content x, which is what
                // the children's left and right are measured in.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Drops the previous adapter's views without forcing a layout pass; requestLayout below
        // schedules one.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            addViewInLayout(item, i, item.getLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    /** The row keeps no selection: a tap reports its item at once. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // An unspecified width lets each child take its own width, while the parent's height
            // spec is passed through unchanged.
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
