package com.bratavio.platform.dashboard.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bratavio.platform.ui.R.drawable;

/**
 * Draws one unselected dot per adapter page, then draws the selected dot for currentPage over its
 * slot.
 */
public class DashboardPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener pageChangeListener;

	private int currentPage;

	/**
	 * Never assigned here, so it keeps the default 0, which equals LinearLayout.HORIZONTAL.
	 */
	private int orientation;

	public DashboardPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DashboardPageIndicator(Context context) {
		super(context);
	}

	/*
	 * This method is used to bind the pager widget with view pager widget.
	 * Register the interface action listener and callback methods.
	 */
	public void setViewPager(ViewPager viewPager) {
		// A null pager is ignored and any earlier binding is kept.
		if (viewPager != null) {
			// onDraw reads the adapter's count, so a pager without an adapter is rejected up
			// front.
			if (viewPager.getAdapter() == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			} else {
				this.viewPager = viewPager;
				// This replaces any listener already on the pager. Other listeners go through
				// setOnPageChangeListener and are forwarded.
				this.viewPager.setOnPageChangeListener(this);
				invalidate();
			}
		}
	}

	/*
	 * This function is used to set the page index as currently selected item.
	 */
	public void setCurrentItem(int position) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		} else {
			viewPager.setCurrentItem(position);
			currentPage = position;
			invalidate();
		}
	}

	/*
	 * This function is used to set the on page change listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/*
	 * This function is used to pass the page scrolled listener action to the
	 * main callback interface method.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	/*
	 * This function is used to pass the page selected listener action to the
	 * main callback interface method.
	 */
	@Override
	public void onPageSelected(int arg0) {
		currentPage = arg0;
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(arg0);
		}
	}

	/*
	 * This function is used to pass the page scroll state changed listener
	 * action to the main callback interface method.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		invalidate();
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(arg0);
		}
	}

	/*
	 * This function is used to draw the graphics into canvas space and based
	 * the graphics on page scrolling, items be drawed in it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager != null) {
			int count = viewPager.getAdapter().getCount();
			// With no pages nothing is drawn, not even the selected dot.
			if (count == 0) {
				return;
			}
			int x = 0;
			int y = 0;
			// Draw all the positions
			// with the help of pageIndicatorDrawable
			// and move it to x
			Bitmap pageIndicatorResId = BitmapFactory.decodeResource(getResources(), drawable.ic_indicator_not_selected);
			int width = pageIndicatorResId.getWidth();
			for (int iCount = 0; iCount < count; iCount++) {
				// Dots sit side by side: with a 20px bitmap, page 2 starts at x 40, a quarter of
				// the height down. Vertical mode swaps the axes.
				x = iCount * width;
				y = 0;
				if (orientation == LinearLayout.HORIZONTAL) {
					y = (getHeight() / 4);
				} else {
					y = x;
					x = (getHeight() / 4);
				}
				// The current slot is skipped so the selected bitmap is not drawn on top of an
				// unselected one.
				if (iCount != currentPage) {
					canvas.drawBitmap(pageIndicatorResId, x, y, null);
				}
			}
			// The bitmap is decoded on every draw and not used again, so it is recycled at once.
			pageIndicatorResId.recycle();
			
			// Draw the selected position
			// with the help of currentPageIndicatorDrawable.
			pageIndicatorResId = BitmapFactory.decodeResource(getResources(), drawable.ic_indicator_selected);
			x = (currentPage * pageIndicatorResId.getWidth());
			if (orientation == LinearLayout.HORIZONTAL) {
				y = (getHeight() / 4);
			} else {
				y = x;
				x = (getHeight() / 4);
			}
			canvas.drawBitmap(pageIndicatorResId, x, y, null);
			pageIndicatorResId.recycle();

		}
	}
}
