/*
 * Places RecyclerView children on a half circle where angle 0 points up, PI/2 points to the far
 * side and PI points down; the arc hugs the left edge, or the right edge when flipped. Each
 * child's center angle is scrollAngle plus one step of itemAngle + gapAngle for each position
 * after firstPosition, and layoutChild turns that angle into a square box using sine and cosine of
 * the radius. Vertical scrolling converts pixels to radians, clamps at both list ends, then adds
 * and recycles children at the arc ends. recalculate must run after the view is attached and
 * sized, because itemAngle and maxVisibleCount stay zero until then and onLayoutChildren lays out
 * no children.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out items along a half circle that scrolls horizontally.
 */
class CircleLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Item size in pixels, used both as the chord length behind itemAngle and as each child's
     * square layout box.
     */
    private final float itemSize;
    private final float halfItemSize;
    /**
     * Fixed at 0 here, so one step between neighbours equals itemAngle.
     */
    private final double gapAngle;
    /**
     * Pixels taken off the radius; getRadius reads it live, but itemAngle only follows a change
     * after recalculate.
     */
    private float extraSpace = 0;
    private final boolean flipped;
    /**
     * Adapter position of the first attached child.
     */
    private int firstPosition = 0;
    /**
     * Center angle in radians of the child at firstPosition; the huge start value is replaced by
     * the first layout.
     */
    private double scrollAngle = Integer.MAX_VALUE;
    private double itemAngle;
    private int maxVisibleCount;
    private int visibleCount;
    /**
     * Set on attach; getRadius reads its width, so radius math before attachment throws
     * NullPointerException.
     */
    private RecyclerView recyclerView;

    CircleLayoutManager(Context context, float itemSize, boolean flipped) {
        this.flipped = flipped;
        this.itemSize = itemSize;
        halfItemSize = this.itemSize / 2;
        gapAngle = 0;
    }

    /**
     * itemAngle depends on the radius, so recalculate is needed after this to keep spacing
     * consistent.
     */
    void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int wSpecMode = View.MeasureSpec.getMode(widthSpec);
        int hSpecMode = View.MeasureSpec.getMode(heightSpec);

        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);

        switch (wSpecMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                break;

            case View.MeasureSpec.UNSPECIFIED:
                width = getMinimumWidth();
                break;
        }

        switch (hSpecMode) {
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                break;

            case View.MeasureSpec.UNSPECIFIED:
                height = getMinimumHeight();
                break;
        }

        // Keep a half-circle shape: height is twice the width
        if (height > width << 1) {
            height = width << 1;
        } else {
            // Otherwise width shrinks to half the height: a 400x600 spec gives 300x600, while
            // 200x600 gives 200x400 through the branch above.
            width = height >> 1;
        }

        setMeasuredDimension(width, height);
    }

    void recalculate() {
        // Item angle first, because the visible count divides PI by it.
        computeItemAngle();
        computeMaxVisibleCount();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // May pull firstPosition back, so it runs before any angle is derived from it.
        computeVisibleCount(state.getItemCount());
        detachAndScrapAttachedViews(recycler);

        double totalSpread = (visibleCount * (itemAngle + gapAngle)) - gapAngle;
        // Worked case: three items of 0.5054 rad spread 1.516, leaving 1.625; scrollAngle becomes
        // 0.2527 + 0.8126 = 1.0653, so centers fall at 1.065, 1.571, 2.076 and the middle item
        // sits exactly at PI/2.
        if (totalSpread < Math.PI) {
            // All items fit: center them on the arc
            scrollAngle = itemAngle / 2 + (Math.PI - totalSpread) / 2;
        } else {
            // At list start, the first item's leading edge is pinned to angle 0.
            if (firstPosition == 0 && scrollAngle > itemAngle / 2) {
                scrollAngle = itemAngle / 2;
            }
            // Far edge of the last visible item is scrollAngle - itemAngle / 2 + totalSpread; if
            // it stops short of PI, everything shifts forward to fill the arc.
            double remaining = Math.PI - (totalSpread + scrollAngle - itemAngle / 2);
            if (remaining > 0) {
                scrollAngle += remaining;
            }
        }

        for (int i = 0; i < visibleCount; i++) {
            View view = recycler.getViewForPosition(firstPosition + i);
            addView(view, i);
            layoutChild(state, view, firstPosition + i);
        }
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        // Last inserted position; only an insert wholly before firstPosition shifts it, e.g.
        // firstPosition 5 and two items at 1 gives 7, while two items at 4 leave it at 5.
        int changedPosition = positionStart - 1 + itemCount;
        if (changedPosition < firstPosition)
            firstPosition += itemCount;
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        int changedPosition = positionStart - 1 + itemCount;
        if (changedPosition < firstPosition)
            firstPosition -= itemCount;
        // A removal larger than the gap before firstPosition would push it negative.
        if (firstPosition < 0) {
            firstPosition = 0;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new CircleLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new CircleLayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof RecyclerView.LayoutParams) {
            return new CircleLayoutParams((RecyclerView.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new CircleLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new CircleLayoutParams(lp);
        }
    }

    /**
     * Rejecting other params makes RecyclerView regenerate them, so the CircleLayoutParams casts
     * in scrolling and layout hold.
     */
    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof CircleLayoutParams;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    /**
     * With auto-measure off, RecyclerView sizes itself through onMeasure above.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Positive dy gives a negative angle, moving items toward lower angles to reveal later
        // positions; the result is 0 when nothing moved, otherwise the full requested dy.
        return scrollByAngle(pixelToAngle(dx), recycler, state) == (double) 0 ? 0 : dx;
    }

    @Override
    public void scrollToPosition(int position) {

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Points toward earlier positions.
                return new PointF(0, -1);
            }

            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // The distance is the pixel gap findAnchorPosition reports for item 0, or 0 when
                // firstPosition is not 0.
                int anchorPos = findAnchorPosition();
                return -1 == anchorPos ? 0 : anchorPos;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Seven times the linear duration gives a slower glide.
                return super.calculateTimeForScrolling(dx) * 7;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        int anchorPosition = findAnchorPosition();
        // Binary offset: 0 when item 0 is at or past its resting angle, 1 when it is pulled back
        // beyond it or another item is first.
        return -1 != anchorPosition && anchorPosition <= 0 ? 0 : 1;
    }

    private void computeItemAngle() {
        // Chord formula: itemSize 100 and radius 200 give 2 * asin(0.25) ≈ 0.5054 rad; a radius
        // below halfItemSize makes asin return NaN.
        itemAngle = Math.asin(halfItemSize / getRadius()) * 2;
    }

    private double pixelToAngle(int px) {
        // Arc length over radius, with the sign flipped so positive pixels scroll toward later
        // items; 20 px at radius 200 is -0.1 rad.
        return (double) -px / getRadius();
    }

    private int angleToPixel(double angle) {
        return (int) (-angle * getRadius());
    }

    private void computeMaxVisibleCount() {
        // Full steps that fit in PI, plus two for partial items at each end: 0.5054 rad gives
        // floor(6.216) + 2 = 8.
        maxVisibleCount = (int) (Math.PI / (itemAngle + gapAngle)) + 2;
    }

    private void computeVisibleCount(int total) {
        // When the tail is short, firstPosition slides back until the window fills: total 10, max
        // 8, firstPosition 5 yields 5, 6, 7, then 8 with firstPosition 2; firstPosition cannot go
        // below 0 because it only drops while visibleCount is below total.
        visibleCount = Math.min(total - firstPosition, maxVisibleCount);

        if (visibleCount < total && visibleCount < maxVisibleCount) {
            firstPosition--;
            computeVisibleCount(total);
        }
    }

    private float getCenterY() {
        return getHeight() / 2.0f;
    }

    private float getRadius() {
        // Width 300, item 100, no extra gives radius 250, so a non-flipped item at PI/2 spans x
        // 200 to 300.
        return recyclerView.getWidth() - halfItemSize - extraSpace;
    }

    /**
     * With partial true, any overlap with the layout bounds counts; otherwise the view must lie
     * fully inside them.
     */
    private boolean isVisible(View view, boolean partial) {
        boolean inVerticalRange = view.getRight() >= 0 && view.getLeft() <= getWidth();
        if (!inVerticalRange) {
            return false;
        }
        boolean inHorizontalRange = view.getBottom() >= 0 && view.getTop() <= getHeight();
        if (!inHorizontalRange) {
            return false;
        }
        if (partial) {
            return true;
        }
        boolean horizontalBounds = view.getLeft() >= 0 && view.getRight() <= getWidth();
        if (!horizontalBounds) {
            return false;
        }
        boolean verticalBounds = view.getTop() >= 0 && view.getBottom() <= getHeight();
        if (!verticalBounds) {
            return false;
        }
        return true;
    }

    private boolean isOutOfBounds(View view) {
        return !isVisible(view, true);
    }

    /**
     * Scrolls by the given angle, clamped at both ends of the list, then adds and
     * recycles children as needed. Returns the angle actually scrolled.
     */
    private double scrollByAngle(double angle, RecyclerView.Recycler recycler, RecyclerView.State state) {
        double totalSpread = (visibleCount * (itemAngle + gapAngle)) - gapAngle;
        // When every item fits, positions are fixed by centering and scrolling is refused.
        if (totalSpread < Math.PI)
            return 0;

        double scrolled = angle;
        if (angle > 0) {
            // fc > firstPosition exactly when item 0's leading edge would pass angle 0; e.g. step
            // 0.5, scrollAngle 0.25, angle 0.1 gives fc 0.2, the excess 0.1 is removed and the
            // scroll becomes 0.
            double fc = (scrollAngle + angle - itemAngle / 2) / (itemAngle + gapAngle);
            if (fc > firstPosition) {
                scrolled -= (fc - firstPosition) * (itemAngle + gapAngle);
            }
            if (0 == scrolled) {
                return 0;
            }
        } else {
            // Center angle the final adapter item would reach; offset pulls the scroll back so its
            // far edge stops at PI.
            double lastChildPos = scrollAngle + angle + ((state.getItemCount() - 1 - firstPosition) * (itemAngle + gapAngle));
            double offset = Math.PI - itemAngle / 2 - lastChildPos;
            if (offset > 0) {
                scrolled += offset;
            }
            if (0 == scrolled) {
                return 0;
            }
        }

        scrollAngle += scrolled;

        // Existing children are repositioned first so the visibility checks below see the new
        // layout.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            layoutChild(state, view, getPosition(view));
        }

        View child;
        int adapterPosition;
        CircleLayoutParams circleLayoutParams;

        if (angle > 0) {
            while (true) {
                child = getChildAt(0);
                adapterPosition = getPosition(child);
                circleLayoutParams = (CircleLayoutParams) child.getLayoutParams();
                if (0 != adapterPosition && isVisible(child, false)) {
                    firstPosition = adapterPosition - 1;
                    // Rebasing scrollAngle to this child's angle minus one step keeps scrollAngle
                    // equal to the new first child's angle.
                    scrollAngle = circleLayoutParams.angle - (itemAngle + gapAngle);
                    child = recycler.getViewForPosition(firstPosition);
                    addView(child, 0);
                    layoutChild(state, child, firstPosition);
                } else {
                    break;
                }
            }
        } else {
            while (true) {
                child = getChildAt(getChildCount() - 1);
                adapterPosition = getPosition(child);
                if ((state.getItemCount() - 1) != adapterPosition && isVisible(child, false)) {
                    child = recycler.getViewForPosition(adapterPosition + 1);
                    addView(child, getChildCount());
                    layoutChild(state, child, adapterPosition + 1);
                } else {
                    break;
                }
            }
        }

        if (angle > 0) {
            // The loop stops at visibleCount or at the first trailing child still overlapping the
            // bounds.
            while (getChildCount() != visibleCount) {
                child = getChildAt(getChildCount() - 1);
                if (isOutOfBounds(child)) {
                    removeAndRecycleView(child, recycler);
                } else {
                    break;
                }
            }
        } else {
            while (getChildCount() != visibleCount) {
                child = getChildAt(0);
                if (isOutOfBounds(child)) {
                    adapterPosition = getPosition(child);
                    circleLayoutParams = (CircleLayoutParams) child.getLayoutParams();
                    firstPosition = adapterPosition + 1;

                    // The next child's angle becomes scrollAngle, preserving the invariant as
                    // firstPosition advances.
                    scrollAngle = circleLayoutParams.angle + (itemAngle + gapAngle);
                    removeAndRecycleView(child, recycler);
                } else {
                    break;
                }
            }
        }

        return scrolled;
    }

    private void layoutChild(RecyclerView.State state, View view, int adapterPosition) {
        measureChildWithMargins(view, 0, 0);

        double delta = (itemAngle + gapAngle) * (adapterPosition - firstPosition);
        double theta = scrollAngle + delta;

        ((CircleLayoutParams) view.getLayoutParams()).angle = theta;

        // theta 0 gives top = centerY - radius and left 0; theta PI/2 gives top = centerY and left
        // = radius.
        int top = (int) (getCenterY() - getRadius() * Math.cos(theta));
        int left;
        if (!flipped) {
            left = (int) (getRadius() * Math.sin(theta));
        } else {
            left = getWidth() - (int) (getRadius() * Math.sin(theta));
        }


        // Shifts the computed point from the item's center to its top-left corner.
        left -= (int) itemSize / 2;
        top -= (int) itemSize / 2;
        int bottom = top + (int) itemSize;
        int right = left + (int) itemSize;

        layoutDecorated(view, left, top, right, bottom);
    }

    private int findAnchorPosition() {
        int pos = -1;

        // Only meaningful at list start: returns pixels item 0 lies behind its resting angle
        // itemAngle / 2, 0 when at or beyond it, else -1.
        if (firstPosition == 0) {
            double startAngle = itemAngle / 2;
            if (scrollAngle <= startAngle) {
                pos = angleToPixel(scrollAngle - startAngle);
            } else {
                pos = 0;
            }
        }

        return pos;
    }

    /**
     * Carries each child's last angle so scrolling can rebase scrollAngle from an existing child.
     */
    static class CircleLayoutParams extends RecyclerView.LayoutParams {

        // Angle on the arc at which the child was last laid out
        double angle = 0;

        CircleLayoutParams(int w, int h) {
            super(w, h);
        }

        CircleLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        CircleLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        CircleLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        CircleLayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }
    }
}
