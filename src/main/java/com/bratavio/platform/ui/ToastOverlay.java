/*
 * A Toast whose view is shown through an OverlayWindow rather than the system toast queue. The
 * factories build a toast with ToastHelper and copy its duration, gravity, offsets, margins and
 * view into a new ToastOverlay. show() gives the view window layout params built from those
 * settings, installs it in the overlay and posts a delayed dismiss. cancel() dismisses at once.
 */
package com.bratavio.platform.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.utils.ToastHelper;

public class ToastOverlay extends Toast {

    /**
     * One overlay per toast, created with the deferred default constructor. If show() runs before
     * the overlay's CreateTask, the view is stored and added when that task attaches. If it runs
     * after, setContentView re-attaches with the view.
     */
    private OverlayWindow overlay;
	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return new ToastOverlay(context, ToastHelper.createToast(text, duration));
	}
	
	public static Toast makeOverlayText(Context context, int resId, int duration) {
		return makeOverlayText(context, context.getText(resId), duration);
	}
	
	public static Toast makeOverlayText(Context context, CharSequence text, int duration) {
		return new ToastOverlay(context, ToastHelper.createCustomToast(text, duration));
	}
	
	public ToastOverlay(Context context) {
		super(context);
		overlay = new OverlayWindow(context);
	}
	
	public ToastOverlay(Context context, Toast current) {
		this(context);
		// The source toast is only read from; its own view becomes this toast's view.
		setDuration(current.getDuration());
		setGravity(current.getGravity(), current.getXOffset(), current.getYOffset());
		setMargin(current.getHorizontalMargin(), current.getVerticalMargin());
		setView(current.getView());
	}
	
	@Override
	public void show() {
	    try
	    {
	        // A toast with no view throws a NullPointerException here. It is caught and logged,
	        // and nothing is shown.
	        View view = getView();
	        // attachWindow copies these params, then replaces the type with the overlay's window
	        // type, ORs in the overlay's default flags and forces portrait.
	        view.setLayoutParams(createLayoutParams());
	        overlay.setContentView(view);
	        DismissRunnable dismiss = new DismissRunnable(overlay);
	        long duration = toDurationMillis(getDuration());
	        // A new Handler is created on each call; the timer starts now, not when the view
	        // actually attaches.
	        new Handler(overlay.getMainLooper()).postDelayed(dismiss, duration);
	    }catch(Exception ex)
	    {
	        if (LogHelper.enabled)
            {
                LogHelper.logMessage("GENERAL", 5, "Crash in ToastOverlay -> show()" + ex.getMessage());
            }
	    }
	}
	
	private long toDurationMillis(int duration) {
		switch (duration) {
			// LENGTH_SHORT becomes 2000 ms and LENGTH_LONG becomes 3500 ms. Any other value is
			// taken as milliseconds, so a duration of 5000 gives 5000 ms.
			case LENGTH_SHORT: return 2000L;
			case LENGTH_LONG: return 3500L;
			default: return (long)duration;
		}
	}
	
	@Override
	public void cancel() {
		// Posts the overlay's dismiss; the delayed DismissRunnable already posted by show() is not
		// removed.
		overlay.dismiss();
	}
	
	private LayoutParams createLayoutParams() {
		final int gravity = getGravity();
		
		final LayoutParams params = new LayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE
				 | LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = android.R.style.Animation_Toast;
		params.type = LayoutParams.TYPE_SYSTEM_ERROR;
		params.gravity = gravity;
		
		// A FILL gravity on an axis gives weight 1.0 there. For example, FILL_HORIZONTAL | BOTTOM
		// sets only horizontalWeight, stretching the toast across the width.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL)
			params.horizontalWeight = 1.0f;
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL)
			params.verticalWeight = 1.0f;
		
		params.x = getXOffset();
		params.y = getYOffset();		
		params.verticalMargin = getVerticalMargin();
		params.horizontalMargin = getHorizontalMargin();		
		return params;
	}
	
	private static final class DismissRunnable implements Runnable {

		private OverlayWindow window;
		
		public DismissRunnable(OverlayWindow window) {
			this.window = window;
		}
		
		@Override
		public void run() {
			window.dismiss();
			window = null;
		}
		
	}
	
	
}
