/*
 * Shows a card whose background color reflects a state, with a frame-by-frame drawable animation
 * drawn over it at low opacity and decoded on a worker thread. setAnimationCategory must run
 * first: it picks the frame set, reads the first frame's size, sets the starting color and starts
 * a worker that shows that frame and then waits while animationState is 0. startAnimation lets the
 * worker loop between loopStartIndex and loopEndIndex. stopAnimation makes it play on to the last
 * frame while fading the background to the final color, then notify the listener. The UI thread
 * and the worker share the view's fields, and the pause handshake uses the worker's monitor.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ui.R.color;
import com.bratavio.platform.ui.R.drawable;

import java.lang.ref.WeakReference;

public class CardAnimationView extends View {

	/**
	 * Worker that decodes and swaps frames; replaced by each setAnimationCategory and set to null
	 * on detach, which is what startAnimation checks.
	 */
	private AnimationThread animationThread;
	/**
	 * Full resource name of the frame set with its frame number and state suffix trimmed off; null
	 * in edit mode.
	 */
	private String drawableBaseName;
	/**
	 * Frames are numbered 0 to frameCount - 1, and reaching the last one ends a stopping
	 * animation.
	 */
	private int frameCount;
	/**
	 * Milliseconds the worker sleeps after each frame; also used to time the listener callback.
	 */
	private int frameDuration;
	/**
	 * While running, frames loopStartIndex to loopEndIndex repeat; lower frames take startSuffix
	 * in their names and higher ones endSuffix.
	 */
	private int loopStartIndex;
	private int loopEndIndex;
	// Bit flags: 1 left, 2 right, 4 top, 8 bottom
	private int alignment;
	private Paint paint;
	private int drawableResId;
	private String startSuffix;
	private String endSuffix;
	/**
	 * Frame drawn by onDraw; written by the worker, which swaps it with its spare buffer each
	 * frame.
	 */
	public Bitmap currentBitmap;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set by updateScale; onDraw translates by the offsets in view pixels, then scales.
	 */
	private float scale;
	private float offsetX;
	private float offsetY;
	// 0 waiting to start, 1 stopping, 2 running, 3 stopped
	private int animationState;
	/**
	 * Kept so setInitialState can rebuild the same frame set.
	 */
	private int animationCategory;
	public AnimationListener listener;
	/**
	 * Milliseconds before the last frame at which the listener should run.
	 */
	private long startDelay;
	/**
	 * With finalStateColor, the two ends of the background fade over the last four frames of a
	 * stop.
	 */
	private int currentStateColor;
	private int finalStateColor;
	/**
	 * Filled behind the frame on every draw; set directly or by the worker's fade.
	 */
	private int backgroundColor;
	private int colorState;

	public interface AnimationListener {

		void onAnimationCompleted(CardAnimationView animation);

	}

	public CardAnimationView(Context context) {
		this(context, null);
	}

	public CardAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		drawableBaseName = null;
		// -1 marks the frame values as not chosen yet; setAnimationCategory replaces them.
		frameCount = -1;
		frameDuration = 200;

		loopStartIndex = -1;
		loopEndIndex = -1;
		alignment = 0;
		drawableResId = -1;
		startSuffix = null;
		endSuffix = null;
		currentBitmap = null;
		imageWidth = 0;
		imageHeight = 0;
		scale = 1;
		offsetX = 0;
		offsetY = 0;
		animationState = 0;
		animationThread = null;
		listener = null;
		startDelay = 0;
		colorState = 0;

		init(context);

	}

	private void init(Context context) {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (!isInEditMode()) {
			backgroundColor = context.getResources().getColor(
					color.card_state_low);
		} else {
			// Layout editors get a fixed opaque color instead of a resource lookup.
			backgroundColor = 0xffd90202;
		}

	}

	public void setAnimationCategory(int animationCategory, int initialColor) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: set animation category: cat="
							+ animationCategory + ", initail state="
							+ initialColor);
		}

		this.animationCategory = animationCategory;
		// Each category chooses the starting drawable by state (0 an l frame, 1 an o frame, 2 or 3
		// the last g frame) and trims it to a base name. anim_optimize14g loses three characters
		// ("14g") to leave the anim_optimize base, while the 0l and 0o names lose two.
		switch (this.animationCategory) {

		case 1:

			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_optimize0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_optimize0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_optimize14g;
				drawableBaseName = getResourceBaseName(drawableResId, 3);
				break;
			}
			// Alignment 0 centres the image on both axes.
			alignment = 0;
			frameCount = 15;
			loopStartIndex = 5;
			loopEndIndex = 9;
			break;

		case 2:
			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_battery0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_battery0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_battery13g;
				drawableBaseName = getResourceBaseName(drawableResId, 3);
				break;
			}
			// Flag 8 pins the image's bottom edge to the view's bottom.
			alignment = 8;
			frameCount = 14;
			loopStartIndex = 4;
			loopEndIndex = 9;
			break;

		case 3:
			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_storage0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_storage0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_storage15g;
				drawableBaseName = getResourceBaseName(drawableResId, 3);
				break;
			}
			alignment = 8;
			frameCount = 16;
			loopStartIndex = 4;
			loopEndIndex = 10;
			break;

		case 4:
			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_data0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_data0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_data13g;
				drawableBaseName = getResourceBaseName(drawableResId, 3);
				break;
			}
			alignment = 8;
			frameCount = 13;
			loopStartIndex = 4;
			loopEndIndex = 9;
			break;

		case 5:
			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_privacy_0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_privacy_0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_privacy_11g;
				drawableBaseName = getResourceBaseName(drawableResId, 3);
				break;
			}
			// Flag 4 pins the image's top edge to the view's top.
			alignment = 4;
			frameCount = 12;
			loopStartIndex = 4;
			loopEndIndex = 7;
			break;

		default:
			switch (initialColor) {
			case 0:
				drawableResId = drawable.anim_security0l;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 1:
				drawableResId = drawable.anim_security0o;
				// remove frame index and suffix from the name
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			case 2:
			case 3:
				drawableResId = drawable.anim_security8g;
				// Only one digit comes before the suffix here, so two characters are trimmed.
				drawableBaseName = getResourceBaseName(drawableResId, 2);
				break;
			}
			alignment = 0;
			frameCount = 9;
			loopStartIndex = 1;
			loopEndIndex = 6;
			break;
		}

		// Get image dimensions to identify scale factor
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding returns no pixels and only fills outWidth and
		// outHeight, which size both buffers the worker allocates.
		options.inSampleSize = 1;
		options.inScaled = false;
		options.inJustDecodeBounds = true;

		decodeBitmap(drawableResId, options);
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;

		colorState = initialColor;

		// Set the initial state color and suffix
		switch (colorState) {
		case 0:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_low);
			startSuffix = "l";
			break;
		case 1:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_ok);
			startSuffix = "o";
			break;
		case 2:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_good);
			startSuffix = "o";
			break;
		case 3:
			currentStateColor = getContext().getResources().getColor(
					color.card_promotional);
			startSuffix = "o";
			break;
		}
		backgroundColor = currentStateColor;

		// Returns early if the view is not laid out yet; onSizeChanged repeats it.
		updateScale();
		animationState = 0;

		// The old worker is marked terminated and exits at its next runState check; the new one
		// starts waiting because animationState was reset to 0.
		if (animationThread != null) {
			animationThread.stopThread();
		}

		animationThread = new AnimationThread(this);
		animationThread.startThread();

	}

	public void setFrameDuration(int frameDuration) {
		this.frameDuration = frameDuration;
	}

	/**
	 * Lets the paused thread leave its wait loop. It throws until setAnimationCategory has run,
	 * and again after the view is detached.
	 */
	public void startAnimation() {

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: start animation");
		}
		// Set before resuming because resumeThread only acts on a paused worker: one that has not
		// reached its wait loop yet sees 2 and skips the wait.
		animationState = 2;
		if (animationThread == null) {
			throw new RuntimeException(
					"You must call setAnimationCategory() before calling this method.");
		}
		animationThread.resumeThread();

	}

	public int getAnimationState() {
		return animationState;
	}

	public void stopAnimation(int colorState) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: stop animation with final state = "
							+ colorState);
		}

		// Only endSuffix matters for the frames, because frames above loopEndIndex use it. For
		// example, state 2 makes frame 14 of category 1 resolve to anim_optimize14g.
		switch (colorState) {
		case 0:
			finalStateColor = getContext().getResources().getColor(
					color.card_state_low);
			endSuffix = "o";
			break;
		case 1:
			finalStateColor = getContext().getResources().getColor(
					color.card_state_ok);
			endSuffix = "o";
			break;
		case 2:
			finalStateColor = getContext().getResources().getColor(
					color.card_state_good);
			endSuffix = "g";
			break;
		case 3:
			finalStateColor = getContext().getResources().getColor(
					color.card_promotional);
			endSuffix = "g";
			break;
		}

		// State 1 makes the worker stop wrapping and count up to frameCount - 1.
		animationState = 1;

		if (animationThread == null
				|| 3 == animationThread.getRunState()) {
			// Handle the case where the animation hasn't been initialized or it
			// has already been terminated
			animationState = 3;
			backgroundColor = finalStateColor;
			postInvalidate();

			// On this path the listener runs at once on the caller's thread and its exceptions are
			// logged, not rethrown.
			if (listener != null) {

				try {
					listener.onAnimationCompleted(this);
				} catch (Exception e) {
					if (LogHelper.enabled) {
						LogHelper
								.logWithThrowable(
										"UI",
										5,
										"CardAnimationView: Error in calling animation completed listener",
										e);
					}
				}
			}
		}

	}

	/**
	 * Rebuilding stops the current worker and returns animationState to 0, so startAnimation must
	 * be called again.
	 */
	public void setInitialState(int initialState) {
		setAnimationCategory(animationCategory, initialState);
	}

	/**
	 * Only the background changes; the frames keep their suffixes, and a fade in progress on the
	 * worker can overwrite this color.
	 */
	public void setStateImmediately(int colorState) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: Immediately change state to "
							+ colorState);
		}

		this.colorState = colorState;
		switch (this.colorState) {
		case 0:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_low);
			break;
		case 1:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_ok);
			break;
		case 2:
			currentStateColor = getContext().getResources().getColor(
					color.card_state_good);
			break;
		case 3:
			currentStateColor = getContext().getResources().getColor(
					color.card_promotional);
			break;
		}
		backgroundColor = currentStateColor;
		postInvalidate();
	}

	public void setAnimationCompletedListener(final AnimationListener listener,
			long startDelay) {
		this.listener = listener;
		this.startDelay = startDelay;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: on size changed=" + imageWidth + ","
							+ imageHeight);
		}

		// Update offset and scale in case of change in size
		if (imageWidth != 0) {
			updateScale();
		}
	}

	/**
	 * Scales to cover: the larger ratio fills both axes and crops the overflow. For a 300x200 view
	 * and a 100x100 image, scaleX is 3 and scaleY is 2, so scale is 3 and the image is 300x300
	 * with offsetY -50. Flag 8 changes offsetY to -100, so the bottom edges meet and the top is
	 * cropped.
	 */
	private void updateScale() {

		if (getWidth() == 0 || imageWidth == 0) {
			return;
		}

		// Update offset and scale values to ensure that the image fills the
		// entire view
		float contWidth = getWidth();
		float contHeight = getHeight();
		float bmpWidth = imageWidth;
		float bmpHeight = imageHeight;
		float scaleY = contHeight / bmpHeight;
		float scaleX = contWidth / bmpWidth;
		scale = Math.max(scaleY, scaleX);
		float scaledWidth = scale * bmpWidth;
		float scaledHeight = scale * bmpHeight;
		// Calculate offset relative to top left
		// Offset will be 0 if scaled height/width is exactly equal to
		// container width/height
		offsetX = (contWidth - scaledWidth) / 2;
		offsetY = (contHeight - scaledHeight) / 2;

		// Check alignment and make adjustment to offset
		if ((alignment & 1) != 0) {
			offsetX = 0;
		} else if ((alignment & 2) != 0) {
			offsetX = contWidth - scaledWidth;
		}

		if ((alignment & 4) != 0) {
			offsetY = 0;
		} else if ((alignment & 8) != 0) {
			offsetY = contHeight - scaledHeight;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawColor(backgroundColor);

		// Before the first decode, or after a decode returned null, only the color is shown.
		if (currentBitmap == null) {
			return;
		}

		canvas.translate(offsetX, offsetY);
		canvas.scale(scale, scale);
		// Alpha 60 of 255 draws the frame at about a quarter opacity over the color.
		paint.setAlpha(60);
		canvas.drawBitmap(currentBitmap, 0, 0, paint);

	}

	/**
	 * getResourceName returns the package:type/entry form, so the trimmed name stays complete
	 * enough for getIdentifier with null type and package.
	 */
	private String getResourceBaseName(int resId, int suffixLength) {

		String name = null;

		if (!this.isInEditMode()) {
			name = getResources().getResourceName(resId);

			name = name.substring(0, name.length() - suffixLength);
		}

		return name;
	}

	private int getDrawableResId(int index) {
		// Get image id

		int id = 0;

		if (drawableBaseName == null) {
			if (LogHelper.enabled) {
				LogHelper.logMessage("UI", 1,
						"CardAnimationView: Drawable name is null in getFrawable res id");
			}
		} else {

			String suffix = "";
			// With loop 5 to 9, startSuffix l and endSuffix g: index 3 gives base+"3l", index 7
			// gives base+"7" and index 12 gives base+"12g".
			if (index < loopStartIndex) {
				suffix = startSuffix;
			} else if (index > loopEndIndex) {
				suffix = endSuffix;
			}

			id = getContext().getResources().getIdentifier(
					drawableBaseName + index + suffix, null, null);

			if (id == 0) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("UI",
							5,
							"CardAnimationView: error inflating drawable with name="
									+ drawableBaseName + index + suffix);
				}
			}
		}

		// 0 means not found, and decodeBitmap treats 0 as nothing to decode.
		return id;

	}

	private Bitmap loadFrame(int index, BitmapFactory.Options options) {

		int id = getDrawableResId(index);
		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 1,
					"CardAnimationView: inflating drawable with id = " + id);
		}

		return decodeBitmap(id, options);

	}

	/**
	 * Returns null for id 0, for a bounds-only decode, or when decoding runs out of memory;
	 * callers go on with that null.
	 */
	private Bitmap decodeBitmap(int drawableId, BitmapFactory.Options options) {

		Bitmap out = null;
		if (drawableId == 0) {
			if (LogHelper.enabled) {
				LogHelper
						.logMessage(
								"UI",
								1,
								"CardAnimationView: drawable resource id is 0. Cannot inflate drawable with res id 0.");
			}
		} else {

			try {
				out = BitmapFactory.decodeResource(getResources(), drawableId,
						options);
			} catch (OutOfMemoryError e) {
				if (LogHelper.enabled) {
					LogHelper.logWithThrowable("UI",
							5,
							"CardAnimationView: Failed to create bitmap", e);
				}
			}
		}

		return out;

	}

	/**
	 * Runs the frame loop off the UI thread. It holds the view only through a WeakReference, so it
	 * does not keep a dropped view alive. Once that reference is cleared, the next viewRef.get()
	 * use throws the NullPointerException caught at the end of run, which ends the thread.
	 */
	private static class AnimationThread extends Thread {

		private final WeakReference<CardAnimationView> viewRef;
		// 0 new, 1 running, 2 paused, 3 terminated
		private int runState;
		Bitmap bitmap;

		/**
		 * Posted to the view so the listener runs on the view's thread; the view is fetched again
		 * because it may be gone by then.
		 */
		final Runnable notifyListenersTask = new Runnable() {

			@Override
			public void run() {

				CardAnimationView view = viewRef.get();
				if (view != null && view.listener != null) {
					if (LogHelper.enabled) {
						LogHelper
								.logMessage(
										"UI",
										1,
										"CardAnimationView: Calling listeners animation completed()");
					}
					view.listener.onAnimationCompleted(viewRef.get());
				}

			}
		};

		public AnimationThread(CardAnimationView view) {
			this.runState = 0;
			this.bitmap = null;
			viewRef = new WeakReference<>(view);
		}

		/**
		 * Blends two colors together.
		 *
		 * @param fraction
		 *            The fraction between the ends, 0-1.
		 * @param color1
		 *            The first color.
		 * @param color2
		 *            The second color.
		 * @return The blended color.
		 */
		private static int blendColor(float fraction, int color1, int color2) {
			int alpha1 = (color1 >> 24) & 0xFF;
			int red1 = (color1 >> 16) & 0xFF;
			int green1 = (color1 >> 8) & 0xFF;
			int blue1 = color1 & 0xFF;

			int alpha2 = (color2 >> 24) & 0xFF;
			int red2 = (color2 >> 16) & 0xFF;
			int green2 = (color2 >> 8) & 0xFF;
			int blue2 = color2 & 0xFF;

			// Fraction 0 yields color1 and 1 yields color2; each channel moves by the truncated
			// share of its difference, so 0.5 between 0 and 255 gives 127.
			int newAlpha = alpha1 + (int) (fraction * (alpha2 - alpha1));
			int newRed = red1 + (int) (fraction * (red2 - red1));
			int newGreen = green1 + (int) (fraction * (green2 - green1));
			int newBlue = blue1 + (int) (fraction * (blue2 - blue1));

			return (newAlpha << 24) | (newRed << 16) | (newGreen << 8)
					| newBlue;
		}

		@Override
		public void run() {

			if (LogHelper.enabled) {
				LogHelper.logMessage("UI", 1,
						"CardAnimationView: Animation thread run");
			}
			int index = 0;
			boolean listenerCalled = false;

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inScaled = false;

				// If this frame-sized buffer cannot be made, the thread ends at once with runState
				// 3, so a later stopAnimation completes without waiting.
				try {
					viewRef.get().currentBitmap = Bitmap.createBitmap(
							viewRef.get().imageWidth, viewRef.get().imageHeight,
							Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					if (LogHelper.enabled) {
						LogHelper
								.logWithThrowable(
										"UI",
										5,
										"CardAnimationView: failed to allocate memory for 1st bitmap. Exiting.",
										e);
					}
					runState = 3;
					System.gc();
					return;
				}

				options.inJustDecodeBounds = false;

				// The category's starting frame is decoded into a new bitmap that replaces the
				// buffer and is shown before the animation starts.
				viewRef.get().currentBitmap = viewRef.get().decodeBitmap(
						viewRef.get().drawableResId, options);

				viewRef.get().postInvalidate();

				// Wait until the animation is started
				while (viewRef.get().animationState == 0
						&& 3 != runState) {

					// Pause the thread until it is resumed
					synchronized (this) {
						// Checked again under the lock so a start or stop that landed after the
						// loop test is not missed.
						if (viewRef.get().animationState != 0 || runState == 3) {
							break;
						}
						// Setting 2 is what lets resumeThread, which only acts on 2, wake this
						// wait.
						runState = 2;
					}

					// A visibility or screen resume can wake this while animationState is still 0;
					// the outer loop then waits again.
					while (getRunState() == 2) {

						synchronized (this) {

							try {
								// Tested inside the lock so a notifyAll sent just before wait is
								// not lost.
								if (runState == 2) {
									wait();
								}
							} catch (InterruptedException e) {
								// stopThread sets 3 before interrupting; an interrupt without it
								// just waits again.
								if (getRunState() == 3) {
									break;
								}
							}

						}

					}

				}

				try {
					// Spare buffer the next frame is decoded into; if it cannot be made, inBitmap
					// stays null and each frame gets a new bitmap.
					bitmap = Bitmap.createBitmap(viewRef.get().imageWidth,
							viewRef.get().imageHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					if (LogHelper.enabled) {
						LogHelper
								.logWithThrowable(
										"UI",
										5,
										"CardAnimationView: failed to allocate memory for 2nd bitmap",
										e);
					}
				}

				// Runs while stopping (1) or running (2); ends when the worker is stopped or the
				// last frame sets the state to 3.
				while (getRunState() != 3
						&& viewRef.get().animationState != 0
						&& viewRef.get().animationState != 3) {

					// Reset the current position if necessary
					if (1 == viewRef.get().animationState) {
						// Stopping only counts up, so the loop is left and the end frames play
						// through.
						index++;
					} else if (index == viewRef.get().loopEndIndex) {
						// Category 1 therefore plays frames 1 to 9 once, then 5 to 9 repeatedly;
						// frame 0 is the one decoded before the start.
						index = viewRef.get().loopStartIndex;
					} else {
						index++;
					}

					if (LogHelper.enabled) {
						LogHelper.logMessage("UI",
								1,
								"CardAnimationView: current index=" + index);
					}

					// Load the current image
					options.inBitmap = bitmap;
					long time1 = System.currentTimeMillis();
					try {
						bitmap = viewRef.get().loadFrame(index, options);
					} catch (Exception e) {
						if (LogHelper.enabled) {
							LogHelper
									.logWithThrowable(
											"UI",
											1,
											"CardAnimationView: Error inflating bitmap",
											e);
						}
					}
					long duration = System.currentTimeMillis() - time1;
					// The sleep is the full frameDuration whatever the decode took, so each frame
					// lasts the decode time plus frameDuration.
					long delay = viewRef.get().frameDuration;

					if (LogHelper.enabled) {
						LogHelper.logMessage("UI",
								1,
								"CardAnimationView: time taken to load image="
										+ duration);
					}
					if (getRunState() == 3) {
						break;
					}

					if (1 == viewRef.get().animationState) {
						// Fade while stopping: 4 frames left shows currentStateColor and 0 shows
						// finalStateColor. With frameCount 15, index 12 leaves 2, so the color is
						// halfway.
						int framesLeft = viewRef.get().frameCount - 1 - index;
						if (framesLeft <= 4) {
							viewRef.get().backgroundColor = blendColor(
									framesLeft / 4.0F,
									viewRef.get().finalStateColor,
									viewRef.get().currentStateColor);
						}
					}

					// The new frame becomes current and the old one becomes the spare for the next
					// decode; a decode that returned null leaves only the color drawn this cycle.
					Bitmap temp = viewRef.get().currentBitmap;
					viewRef.get().currentBitmap = bitmap;

					bitmap = temp;
					viewRef.get().postInvalidate();

					// The callback is arranged once per run, and only while stopping.
					if (viewRef.get().listener != null
							&& 1 == viewRef.get().animationState
							&& !listenerCalled) {

						if (index == viewRef.get().frameCount - 1) {
							viewRef.get().post(notifyListenersTask);
							listenerCalled = true;
						} else {
							// How long it will take to get to the last frame
							int framesLeft = viewRef.get().frameCount - 1
									- index;
							long timeToLastFrame = framesLeft
									* viewRef.get().frameDuration;

							// Scheduled at the first frame where waiting one more frame would be
							// too late, aiming startDelay before the last frame. With
							// frameDuration 200 and startDelay 500, 3 frames left passes (500 >=
							// 400) and fires after 600 - 500 = 100 ms. With startDelay 0 it is set
							// one frame before the end, 200 ms later.
							if (viewRef.get().startDelay >= (viewRef.get().frameDuration * (framesLeft - 1))) {
								long timeToStart = Math.max(0, timeToLastFrame
										- viewRef.get().startDelay);
								viewRef.get().postDelayed(notifyListenersTask,
										timeToStart);
								listenerCalled = true;
							}

						}
					}

					// State 3 both ends this loop and tells getAnimationState callers that the
					// animation is complete.
					if (1 == viewRef.get().animationState
							&& index == viewRef.get().frameCount - 1) {
						viewRef.get().animationState = 3;
						break;
					}

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// An interrupt without a stop only shortens this frame.
						if (getRunState() == 3) {
							break;
						}
					}

					// Pause point: visibility and screen-off pauses take effect here, after the
					// current frame's sleep.
					while (getRunState() == 2) {

						synchronized (this) {

							try {
								if (runState == 2) {
									wait();
								}
							} catch (InterruptedException e) {
								if (getRunState() == 3) {
									break;
								}
							}
						}

					}
				}

			} catch (NullPointerException e) {
				if (LogHelper.enabled) {
					LogHelper
							.logWithThrowable(
									"UI",
									1,
									"CardAnimationView: null pointer exception in thread.run()",
									e);
				}
			}

			if (LogHelper.enabled) {
				LogHelper.logMessage("UI", 1,
						"CardAnimationView: Thread exiting");
			}
			// Set after each exit from the loop, so a later stopAnimation sees 3 and completes at
			// once.
			runState = 3;
			bitmap = null;
			System.gc();

		}

		/**
		 * Only a new worker starts; later calls do nothing.
		 */
		public synchronized void startThread() {

			if (runState == 0) {

				runState = 1;
				start();

			}

		}

		/**
		 * Acts only on a paused worker; notifyAll wakes the waits in run.
		 */
		public synchronized void resumeThread() {

			if (2 == runState) {
				runState = 1;
				notifyAll();
			}

		}

		/**
		 * The worker only notices this at its next pause point.
		 */
		public synchronized void pauseThread() {

			if (1 == runState) {
				runState = 2;
			}

		}

		/**
		 * runState 3 is set before the interrupt, so each catch in run that checks it leaves.
		 */
		public synchronized void stopThread() {

			runState = 3;
			interrupt();

		}

		/**
		 * Synchronized so the worker's reads see values the UI thread set through these methods.
		 */
		public synchronized int getRunState() {

			return runState;

		}

	}

	/**
	 * Pausing stops frame decoding while the window is hidden; a resume does nothing unless the
	 * worker is paused.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);

		// Make the thread wait if the view is invisible
		if (animationThread != null) {
			if (visibility == View.VISIBLE) {
				if (LogHelper.enabled) {
					LogHelper.logMessage("UI",
							5,
							"CardAnimationView: Window visible. Resuming thread.");
				}
				animationThread.resumeThread();
			} else {
				if (LogHelper.enabled) {
					LogHelper.logMessage("UI",
							5,
							"CardAnimationView: Window invisible. Pausing thread.");
				}
				animationThread.pauseThread();
			}
		}

	}

	/**
	 * The thread is dropped, and setAnimationCategory must run again before startAnimation.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (LogHelper.enabled) {
			LogHelper.logMessage("UI", 5,
					"CardAnimationView: Detached from window");
		}
		if (animationThread != null) {

			if (LogHelper.enabled) {
				LogHelper.logMessage("UI",
						5,
						"CardAnimationView: Stopping Animtion thread");
			}
			// The interrupt wakes any wait or sleep, so the worker exits promptly.
			animationThread.stopThread();

			animationThread = null;
		}

	}

	/**
	 * Same pause and resume as for window visibility, driven by the screen turning off and on.
	 */
	@Override
	public void onScreenStateChanged(int screenState) {

		// Pause the animation thread while the screen is off
		if (animationThread != null) {
			if (SCREEN_STATE_ON == screenState) {

				if (LogHelper.enabled) {
					LogHelper
							.logMessage("UI", 1,
									"CardAnimationView: Screen state on");
				}
				animationThread.resumeThread();
			} else {
				if (LogHelper.enabled) {
					LogHelper
							.logMessage("UI", 1,
									"CardAnimationView: Screen state off");
				}
				animationThread.pauseThread();

			}
		}

	}

}
