/*
 * Splits the view's height into 27 equal bands and maps a touch's y position to one of them. The
 * index choose is shared by touch handling, setChoose and onDraw: touches and setChoose write it,
 * and onDraw paints that letter bold in chooseColor. The listener and the overlay are both
 * optional and are skipped while null.
 */
package com.jaldaren.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jaldaren.R;

/**
 * Vertical index bar of the letters A to Z and #. Touching a letter reports it and shows it on
 * the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textView;
	/** Index of the highlighted letter, -1 for none. A touch highlights until the finger lifts. */
	private int choose = -1;
	private int textColor = Color.rgb(0x66, 0x66, 0x66);
	private int chooseColor = Color.rgb(0x33, 0x99, 0xff);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.alphabet_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * The overlay that shows the touched letter.
	 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	/**
	 * Highlights the letter at index (0 is A). Values outside the letters are ignored.
	 */
	public void setChoose(int index) {
		if (index >= 0 && index < LETTERS.length) {
			choose = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets an equal slice of the height, whatever the text size.
		float singleHeight = getHeight() / (float) LETTERS.length;
		Paint.FontMetrics metrics = paint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? chooseColor : textColor);
			paint.setFakeBoldText(i == choose);
			// Centres the text's ascent-to-descent box in its slice: ascent is negative, so with a
			// slice of 40, ascent -30 and descent 8 the baseline is 40 * i + (40 + 30 - 8) / 2 =
			// 40 * i + 31.
			float y = singleHeight * i + (singleHeight - metrics.ascent - metrics.descent) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A height of 540 gives bands of 20 pixels; y = 205 gives 205 / 540 * 27 = 10.25, so index
		// 10, K. A y less than one band above the top truncates to 0 (A); farther out the index
		// falls outside 0 to 26 and the default branch ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting clears the highlight, also one set through setChoose.
			choose = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			// The listener fires only when the band changes, so dragging within one letter reports
			// it once; a touch on the letter already set by setChoose is reported only after
			// another letter is touched.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				invalidate();
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// Returning true for every event keeps the whole gesture on this bar, up to the lift that
		// hides the overlay.
		return true;
	}
}
