/*
 * A RecyclerView laid out as a ring around the midpoint of its left or right edge, with a matching
 * half-ring background. Size and alignment come from XML attributes and feed both the circle
 * layout manager and ArcDrawable; on each size change the inner radius is recomputed and the
 * layout manager recalculated. Touches that start outside the ring band are declined, and while
 * disabled every touch is swallowed.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowHelper;

public class CircularRecyclerView extends RecyclerView {
    private final boolean rightAligned;
    private final float extraPadding;
    private final CircleLayoutManager layoutManager;
    private final float itemWidth;
    private float innerRadius;

    public CircularRecyclerView(Context context) {
        this(context, null);
    }

    public CircularRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHasFixedSize(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Missing attributes default to zero sizes and left alignment; the TypedArray is recycled
        // once read.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularRecyclerView);
        extraPadding = a.getDimension(R.styleable.CircularRecyclerView_extra_padding, 0);
        itemWidth = a.getDimension(R.styleable.CircularRecyclerView_item_width, 0);
        rightAligned = a.getBoolean(R.styleable.CircularRecyclerView_right_aligned, false);
        a.recycle();

        this.layoutManager = new CircleLayoutManager(context, itemWidth, rightAligned);
        layoutManager.setExtraSpace(extraPadding);
        setLayoutManager(layoutManager);
    }

    public void applyArcBackground(int startColor, int midColor, int endColor) {
        // rightAligned becomes the drawable's clockwise flag, so the arc's center sits on the same
        // edge as the touch ring's center.
        FloatingWindowHelper.setViewBackground(this, new ArcDrawable(rightAligned, itemWidth, extraPadding, startColor, midColor, endColor));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When disabled the event is consumed and, with the intercept below returning true,
        // children receive nothing.
        if (!isEnabled()) return true;
        if (MotionEventCompat.getActionMasked(e) == MotionEvent.ACTION_DOWN) {
            // Only the down event is tested, so a gesture begun inside the ring keeps scrolling if
            // it later leaves it; returning false lets the touch go to views beneath.
            if (!isTouchInRing((int)e.getX(), (int)e.getY())) return false;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!isEnabled()) return true;
        return super.onInterceptTouchEvent(e);
    }

    private boolean isTouchInRing(int x, int y) {
        // The outer radius is the full view width, since the center lies on a side edge.
        final float radius = getWidth();
        // Squared distance, compared with squared radii so no square root is taken.
        final float distance = (x - getCenterX()) * (x - getCenterX()) + (y - getCenterY()) * (y - getCenterY());
        if (distance > radius * radius) return false;
        if (distance < innerRadius * innerRadius) return false;
        return true;
    }

    private int getCenterX() {
        return (rightAligned ? getWidth() : 0);
    }

    private int getCenterY() {
        return getHeight() >> 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inner edge of the ring: w 300, padding 10 and item width 60 give 300 - 10 - 60 - 10 =
        // 220, so touches between 220 and 300 from the center count.
        this.innerRadius = w - extraPadding - itemWidth - extraPadding;
        layoutManager.recalculate();
    }
}
