package com.bratavio.platform.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.Field;

public class QhViewPager extends ViewPager {

    private boolean swipeEnabled = true;
    private boolean slowScrollNext = false;

	public QhViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        // On API 21 and 22 no page transformer is installed, so pages slide without the depth
        // effect.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            setPageTransformer(true, new DepthPageTransformer());
        }
	}

    /**
     * Replaces the ViewPager's scroller with a FixedSpeedScroller
     */
    public void setupScroller() {
        FixedSpeedScroller scroller = null;
        try {
            // setup default scroller
            Field scroller1 = ViewPager.class.getDeclaredField("mScroller");
            scroller1.setAccessible(true);
            //get an instance of default interpolator
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // create and set custom scroller
            scroller = new FixedSpeedScroller(getContext(),
                    (Interpolator) interpolator.get(null));
            scroller1.set(this, scroller);
        } catch (NoSuchFieldException e2) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("DASHBOARD_UI", 1, "no method to assign scroller", e2);
            }
        } catch (IllegalArgumentException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("DASHBOARD_UI", 1, "arguments are invalid to assign scroller", e);
            }
        } catch (IllegalAccessException e) {
            if (LogHelper.enabled) {
                LogHelper.logWithThrowable("DASHBOARD_UI", 1, "Failed to access scroller", e);
            }
        }
    }

    /**
     * Handles the touch event on the view
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With swipe disabled, both touch and intercept return false, so the pager never starts a
        // drag.
        return swipeEnabled && super.onTouchEvent(event);
    }

    /**
     * Used to intercept the events on the view
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * Marks the next scroll as a slow one.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Only this overload requests the slow scroll. The single-argument setCurrentItem keeps
        // the normal duration.
        slowScrollNext = true;
        super.setCurrentItem(item, smoothScroll);
        slowScrollNext = false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * called to enable / disable swipe
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            final int w = view.getWidth();

            // Outside [-1, 1] only alpha is set. Translation and scale keep whatever was last
            // applied.
            if (position < -1) {
                // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 0) {
                // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) {
                // (0,1]
                view.setAlpha(1);
                // Cancels the page's own slide so it stays in place while scaling. For example, w
                // = 1080 and position 0.5 gives -540.
                view.setTranslationX(w * -position);
                // Scale runs from 1 at position 0 to 0.75 at position 1. Position 0.5 gives 0.75 +
                // 0.25 × 0.5 = 0.875.
                final float scale = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                view.setScaleX(scale);
                view.setScaleY(scale);
            } else {
                // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    };

	private class FixedSpeedScroller extends Scroller {

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

        /**
         * Starts scroll between pages with the given duration, or the slow one if requested
         */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A requested slow scroll takes 1500 ms once. The flag is then cleared, and later
            // scrolls use the caller's duration.
            super.startScroll(startX, startY, dx, dy,
                    slowScrollNext ? 1500 : duration);
            slowScrollNext = false;
		}

        /**
         * Starts scroll between pages with a fixed duration, or the slow one if requested
         */
		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
            // Without a duration, scrolls take 250 ms, or 1500 ms once when a slow scroll is
            // pending.
            super.startScroll(startX, startY, dx, dy,
                    slowScrollNext ? 1500 : 250);
            slowScrollNext = false;
		}

	}
}
