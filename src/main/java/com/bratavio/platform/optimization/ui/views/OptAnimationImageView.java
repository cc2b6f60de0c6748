/*
 * Draws a frame-by-frame icon animation straight onto the canvas, decoding one drawable per draw
 * and scheduling the next draw with postInvalidateDelayed. setup must run first: it fills the
 * 19-entry frame table, chooses the normal or reversed end frames and takes the intrinsic size
 * from a final frame. startAnimation plays the start frames and then loops the middle frames until
 * showResults switches to the finish state. That state plays the end frames through to the last
 * one, draws the two result strings onto it and notifies the listener. In reversed mode the end
 * frames are shifted left and the result text is padded the other way.
 */
package com.bratavio.platform.optimization.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.optimization.R;

public class OptAnimationImageView extends View {

	/**
	 * 1. State static 2. State start (f1) loop (f2, .. f11) [repeat loop
	 * until results are shown] 3. Results shown end (f13, .. f19) State
	 * 
	 */

	private static final int FRAME_DURATION = 60;

	/**
	 * startAnimation sets INITIAL only for a moment before prepareStart replaces it, and onDraw
	 * acts only on START (keep looping) and FINISH (play to the end).
	 */
	private static final int ANIMATION_INITIAL_STATE = 0;
	private static final int ANIMATION_START_STATE = 1;
	private static final int ANIMATION_FINISH_STATE = 2;

	private int animationState;

	/**
	 * Reference width for right-aligning the wider reversed end frames and for indenting the
	 * result text.
	 */
	private int loopFrameWidth;

	private boolean reversed = false;

	/**
	 * Drawable IDs indexed by frame: 0 is static, 1 is start, 2–11 loop and 12–18 end. The table
	 * is null until setup runs.
	 */
	private int frameIds[];

	/**
	 * Set by showResults; composeResultFrame reads indexes 0 and 1.
	 */
	private String[] resultTexts;

	private AnimationListener listener = null;

	private boolean animating;

	/**
	 * Intrinsic size for onMeasure, taken from the non-reversed last end frame in both modes, and
	 * zero until setup runs.
	 */
	private int frameWidth;
	private int bitmapHeight;
	/**
	 * Frame number onDraw last used, before clamping. It reaches 19 only after the last frame, and
	 * that value ends the finish state.
	 */
	private int frameIndex = -1;

	/**
	 * Drawing origin of the loop frames in view pixels; reversed end frames are drawn left of
	 * startX.
	 */
	private int startX;
	private int startY;

	public OptAnimationImageView(Context context) {
		super(context);
	}

	public OptAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptAnimationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setup(Context context, boolean reverse, int startX, int startY) {
		this.frameIndex = 0;

		this.frameIds = new int[19];

		this.frameIds[0] = R.drawable.icon_static_state;
		this.frameIds[1] = R.drawable.icon_start_f1;
		this.frameIds[2] = R.drawable.icon_loop_f2_12;
		this.frameIds[3] = R.drawable.icon_loop_f3;
		this.frameIds[4] = R.drawable.icon_loop_f4;
		this.frameIds[5] = R.drawable.icon_loop_f5;
		this.frameIds[6] = R.drawable.icon_loop_f6;
		this.frameIds[7] = R.drawable.icon_loop_f7;
		this.frameIds[8] = R.drawable.icon_loop_f8;
		this.frameIds[9] = R.drawable.icon_loop_f9;
		this.frameIds[10] = R.drawable.icon_loop_f10;
		this.frameIds[11] = R.drawable.icon_loop_f11;

		this.frameIds[12] = R.drawable.icon_end_f13;
		this.frameIds[13] = R.drawable.icon_end_f14_16;
		this.frameIds[14] = R.drawable.icon_end_f15;
		this.frameIds[15] = R.drawable.icon_end_f14_16;

		this.reversed = reverse;

		if (!reverse) {
			this.frameIds[16] = R.drawable.icon_end_f17;
			this.frameIds[17] = R.drawable.icon_end_f18;
			this.frameIds[18] = R.drawable.icon_end_f19;
		} else {
			this.frameIds[16] = R.drawable.icon_end_f17_reverse;
			this.frameIds[17] = R.drawable.icon_end_f18_reverse;
			this.frameIds[18] = R.drawable.icon_end_f19_reverse;
		}

		this.startX = startX;
		this.startY = startY;

		// Decoded only to read its size, then recycled at once.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_end_f19);
		this.frameWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		bitmap.recycle();

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_loop_f2_12);
		this.loopFrameWidth = bitmap.getWidth();
		bitmap.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isInEditMode()) {
			// The index is incremented and then clamped, so when the stored 18 becomes 19, frame
			// 18 is still drawn. The last frame therefore appears on two draws, and the stored 19
			// marks completion.
			int frameIndex = this.frameIndex;

			if (this.frameIndex < 19)
				frameIndex = ++this.frameIndex;
			if (this.frameIndex >= 19)
				frameIndex = 18;

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					this.frameIds[frameIndex]);

			// Only the last frame carries the result text. It is composed into a new bitmap that
			// is recycled right after drawing, as is the decoded frame.
			if (frameIndex == 18) {
				Bitmap resultText = composeResultFrame(getContext(), bitmap,
						R.layout.icon_result_text_layout);
				canvas.drawBitmap(resultText, this.startX
						- getFrameOffset(frameIndex), this.startY, null);
				resultText.recycle();

			} else {
				canvas.drawBitmap(bitmap, this.startX
						- getFrameOffset(frameIndex), this.startY, null);
			}

			bitmap.recycle();

			if (this.animationState == ANIMATION_START_STATE) {
				// After frame 11 the index goes back to 2, and the next draw increments it to 3.
				// The first pass therefore shows frames 1–11, and then 3–11 repeat until
				// showResults.
				if (this.frameIndex == 11) {
					this.frameIndex = 2;
				}
				postInvalidateDelayed(FRAME_DURATION);
			} else if (this.animationState == ANIMATION_FINISH_STATE) {
				// Playback continues from whichever loop frame is current through frames 12–18.
				// Once the index reaches 19 no redraw is scheduled, animating is cleared and the
				// listener is called once.
				if (this.frameIndex < 19) {
					postInvalidateDelayed(FRAME_DURATION);
				} else if (this.frameIndex >= 19) {
					this.animating = false;
					if (this.listener != null)
						this.listener.onAnimationEnd();
				}
			}
		}

	}

	private int getFrameOffset(int frameIndex) {
		int offset = 0;

		// Reversed end frames are drawn at startX minus their extra width over the loop frame, so
		// their right edges line up. For example, a 200 px frame against a 150 px loop frame is
		// drawn 50 px further left.
		if (this.reversed && frameIndex >= 12) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					this.frameIds[frameIndex]);
			offset = bitmap.getWidth() - this.loopFrameWidth;
			bitmap.recycle();
		}

		return offset;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int intrinsicWidth = this.frameWidth;
		int intrinsicHeight = this.bitmapHeight;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// EXACTLY takes the given size, AT_MOST caps the intrinsic size, and UNSPECIFIED uses the
		// intrinsic size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(intrinsicWidth, widthSize);
		} else {
			width = intrinsicWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(intrinsicHeight, heightSize);
		} else {
			height = intrinsicHeight;
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Restarts at frame 0 in the start state, so the first scheduled draw shows frame 1.
	 */
	public void startAnimation() {
		this.animationState = ANIMATION_INITIAL_STATE;
		this.frameIndex = 0;
		this.animating = true;
		prepareStart();
		postInvalidateDelayed(FRAME_DURATION);
	}

	private void prepareStart() {
		this.animationState = ANIMATION_START_STATE;
	}

	/**
	 * Triggers no redraw itself; the running postInvalidateDelayed chain picks up the finish state
	 * on its next frame. results needs at least two entries.
	 */
	public void showResults(String[] results, AnimationListener listener) {
		this.listener = listener;
		this.resultTexts = results;
		this.animationState = ANIMATION_FINISH_STATE;
	}

	private Bitmap composeResultFrame(Context context, Bitmap frame, int layoutId) {
		int width = frame.getWidth();
		int height = frame.getHeight();

		// Mutable copy so the text can be drawn over the frame.
		Bitmap bitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);

		View layout = LayoutInflater.from(context).inflate(layoutId, null);
		TextView tvResultOne = (TextView) layout
				.findViewById(R.id.tvResultOne);
		TextView tvResultTwo = (TextView) layout
				.findViewById(R.id.tvResultTwo);
		tvResultOne.setText(this.resultTexts[0]);
		tvResultTwo.setText(this.resultTexts[1]);

		Bitmap loopFrame = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_loop_f2_12);
		int loopWidth = loopFrame.getWidth();
		loopFrame.recycle();

		View textContainer = layout.findViewById(R.id.llParent);
		// The text indent is the loop width divided by 1.3, so 130 px gives 100. In reversed mode
		// the left padding is negative, which moves the text leftward.
		int x = (int) (loopWidth / 1.3);

		if (this.reversed) {
			textContainer.setPadding(-x, 0, 0, 0);
		} else {
			textContainer.setPadding(x, 0, 0, 0);
		}

		// This first layout pass only gives the view bounds, so getWidth and getHeight return the
		// frame size that the exact measure and the second layout then use.
		layout.layout(0, 0, width, height);
		width = layout.getWidth();
		height = layout.getHeight();
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		layout.layout(0, 0, layout.getMeasuredWidth(),
				layout.getMeasuredHeight());

		// The text is drawn into its own layer and then stacked onto the frame copy, which the
		// caller recycles.
		Bitmap textLayer = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(textLayer);
		layout.draw(layerCanvas);

		canvas.drawBitmap(textLayer, 0, 0, null);
		return bitmap;
	}

	/**
	 * Animation listener interface definition
	 * 
	 */
	public interface AnimationListener {
		public void onAnimationEnd();
	}

}
