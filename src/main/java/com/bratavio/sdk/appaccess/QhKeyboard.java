/*
 * Numeric PIN pad view: it inflates a layout, routes clicks from every child of four row groups to
 * one handler, and labels ten digit buttons 0 to 9, in order or shuffled. Each button's Integer
 * tag decides the action: digits append to the password field, -1 deletes, -2 submits and clears,
 * and the listener is told after each edit. A custom transformation shows only the last typed
 * digit, and a main-thread callback masks it again 1.5 seconds later by re-setting the text with
 * the refreshing flag on.
 */
package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QhKeyboard extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, Runnable {
	/**
	 * onTextChanged receives the whole current text after each edit; onSubmit receives it just
	 * before the field is cleared.
	 */
	interface KeyListener {
		void onTextChanged(String pin);

		void onSubmit(String pin);
	}

	/**
	 * The button at position i shows digits.get(i), so without shuffling the button at index 3
	 * shows 3.
	 */
	private static final Integer[] BUTTON_IDS = new Integer[] {
			R.id.btnZero,
			R.id.btnOne,
			R.id.btnTwo,
			R.id.btnThree,
			R.id.btnFour,
			R.id.btnFive,
			R.id.btnSix,
			R.id.btnSeven,
			R.id.btnEight,
			R.id.btnNine
	};

	private EditText passwordField;
	private Handler handler;
	private KeyListener listener;

	/**
	 * -1 means no limit; any value from 0 up caps how many digits onClick accepts.
	 */
	private int maxInputLength = -1;
	/**
	 * When either flag is true the transformation masks every character, including the last.
	 */
	private boolean refreshing = false;
	private boolean revealLast = false;
	private boolean shuffleKeys = false;

	public QhKeyboard(Context context) {
		this(context, null);
	}

	public QhKeyboard(Context context, AttributeSet ats) {
		this(context, ats, 0);
	}

	public QhKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QhKeyboard, defStyle, 0);
		shuffleKeys = a.getBoolean(R.styleable.QhKeyboard_shuffleNumber, false);
		a.recycle();

		// Must run after shuffleKeys is read, because bindKeyButtons uses it.
		setupViews();
	}

	void setListener(KeyListener l) {
		// Null is ignored, so a listener once set cannot be removed here.
		if (l != null) {
			listener = l;
		}
	}

	void setMaxInputLength(int length) {
		maxInputLength = length;
	}

	void setHint(String hint) {
		if (passwordField != null) {
			passwordField.setHint(hint);
		}
	}

	private void setupViews() {
		inflate(getContext(), R.layout.layout_keyboard, this);

		// Bound to the main looper so the delayed re-mask in run touches the view on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());

		passwordField = (EditText) this.findViewById(R.id.edPassword);
		passwordField.setTransformationMethod(new MaskTransformation());

		// Every child gets the click handler; onClick ignores children without an Integer tag.
		bindKeyClicks((ViewGroup) this.findViewById(R.id.vgFirstlayer));
		bindKeyClicks((ViewGroup) this.findViewById(R.id.vgSecondlayer));
		bindKeyClicks((ViewGroup) this.findViewById(R.id.vgThirdlayer));
		bindKeyClicks((ViewGroup) this.findViewById(R.id.vgFourthlayer));

		bindKeyButtons();

		((ImageView) this.findViewById(R.id.btnBack)).setOnLongClickListener(this);
	}

	private void bindKeyButtons() {
		if(BUTTON_IDS != null && BUTTON_IDS.length > 0) {
			final List<Integer> digits = buildShuffledDigits(BUTTON_IDS.length, shuffleKeys);

			for(int i = 0; i < BUTTON_IDS.length; i++) {
				final Button key = (Button) this.findViewById(BUTTON_IDS[i]);
				final String nextDigit = String.valueOf(digits.get(i));
				key.setText(nextDigit);
				key.setContentDescription(nextDigit);
				key.setTag(digits.get(i));
			}
		}
		// Special keys: -1 is backspace, -2 is enter
		((ImageView) this.findViewById(R.id.btnBack)).setTag(-1);
		((ImageView) this.findViewById(R.id.btnEnter)).setTag(-2);
	}

	/**
	 * Returns 0 to count-1, so a count of 10 gives 0 to 9, permuted when shuffle is true.
	 */
	private List<Integer> buildShuffledDigits(int count, boolean shuffle) {
		List<Integer> result = new ArrayList<Integer>(count);
		for(int i = 0; i < count; i++) {
			result.add(i);
		}
		if(shuffle) Collections.shuffle(result);
		return result;
	}


	private void bindKeyClicks(ViewGroup vgGroup) {
		int keyCount = vgGroup.getChildCount();
		View currentkv;

		for (int i = 0; i < keyCount; i++) {
			currentkv = vgGroup.getChildAt(i);
			currentkv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (null != v.getTag() && v.getTag() instanceof Integer) {
			Integer checkedResult = (Integer) v.getTag();
			// Digit keys are ignored once the maximum input length is reached
			if ((-1 < maxInputLength) && (maxInputLength <= passwordField.getText().length())
					&& (-1 != checkedResult) && (-2 != checkedResult)) {
				// With maxInputLength 4 and "1234" typed, a fifth digit stops here, while
				// backspace and enter still pass.
				return;
			}
			refreshing = false;
			// Cancels any pending re-mask so only the latest digit's timer can run.
			handler.removeCallbacks(this);
			if (-1 == checkedResult) {
				// Set during the shortening setText so the remaining text is shown fully masked,
				// then cleared.
				revealLast = true;
				if ((passwordField.getText().toString().length()) <= 0) {
					revealLast = false;
				} else {
					passwordField.setText(passwordField.getText().toString()
							.substring(0, passwordField.getText().toString().length() - 1));
					notifyTextChanged();
					revealLast = false;
				}
			} else if (-2 == checkedResult) {
				// Submits before clearing so the listener gets the entered PIN; the clearing does
				// not call onTextChanged.
				notifySubmit();
				passwordField.setText("");
			} else {
				// revealLast is false here, so the new last digit stays visible until run fires.
				passwordField.setText(passwordField.getText().toString() + String.valueOf(checkedResult));
				notifyTextChanged();
				// Mask the last typed digit again after a short delay
				handler.postAtTime(this, SystemClock.uptimeMillis() + 1500);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		revealLast = true;
		if ((passwordField.getText().toString().length()) <= 0) {
			revealLast = false;
		} else {
			passwordField.setText("");
			notifyTextChanged();
			revealLast = false;
		}
		// Returning true consumes the long press so no click follows it.
		return true;
	}

	@Override
	public void run() {
		// Re-setting the text re-applies the transformation with every character masked
		refreshing = true;
		passwordField.setText(passwordField.getText().toString());
		// Reset right after the re-set so the next edit reveals its last digit again.
		refreshing = false;
	}

	private void notifyTextChanged() {
		if (null != listener) {
			listener.onTextChanged(passwordField.getText().toString());
		}
	}

	private void notifySubmit() {
		if (null != listener) {
			listener.onSubmit(passwordField.getText().toString());
		}
	}

	private class MaskTransformation extends PasswordTransformationMethod {

		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return revealLast || refreshing
					? new MaskedText(source)
					: new MaskedSequence(source);
		}

		private class MaskedSequence implements CharSequence {
			private final CharSequence text;

			public MaskedSequence(CharSequence sequence) {
				text = sequence;
			}

			@Override
			public char charAt(int index) {
				// Every character but the last is a bullet, so "123" reads as "••3".
				return index != text.length() - 1
						? '\u2022'
						: text.charAt(index);
			}

			@Override
			public int length() {
				return text.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				// A slice that reaches the end keeps its last character visible and any other
				// slice is fully masked; for "123", (1,3) gives "•3" and (0,2) gives "••".
				return end == text.length()
						? new MaskedSequence(text.subSequence(start, end))
						: new MaskedText(text.subSequence(start, end));
			}
		}

		private class MaskedText implements CharSequence {
			private final CharSequence text;

			public MaskedText(CharSequence sequence) {
				text = sequence;
			}

			@Override
			public char charAt(int index) {
				return '\u2022';
			}

			@Override
			public int length() {
				return text.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				return new MaskedText(text.subSequence(start, end));
			}
		}
	}


	void setShuffleKeyboard(boolean shuffle) {
		shuffleKeys = shuffle;
		// Relabels and retags the digit buttons at once, leaving any text already typed as it is.
		bindKeyButtons();
	}
}
