package com.jaldaren.custom.JGesturLock;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 3x3 grid of dots. A finger drawn over the dots selects each one once and joins them with lines.
 * When the finger lifts, the key (one digit 1-9 per selected dot, in order, numbered row by row)
 * goes to OnJGesturLockOver.Over and the grid resets.
 */
public class JGestureLock extends View {
	private Bitmap selectedDot, normalDot;
	private OnJGesturLockOver onJGesturLockOver;
	private ArrayList<Integer> selected = new ArrayList<Integer>();
	private float touchX, touchY;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public JGestureLock(Context context) {
		super(context);
		init();
	}

	public JGestureLock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JGestureLock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		linePaint.setStrokeWidth(8);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setBitmap(Bitmap selectedDot, Bitmap normalDot) {
		this.selectedDot = selectedDot;
		this.normalDot = normalDot;
		invalidate();
	}

	public void setOnJGesturLockOver(OnJGesturLockOver onJGesturLockOver) {
		this.onJGesturLockOver = onJGesturLockOver;
	}

	/** Side of one of the nine square cells; the grid is centred in the view. */
	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int dot) {
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (dot % 3 + 0.5f);
	}

	private float centerY(int dot) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (dot / 3 + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1), to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		if (!selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			Bitmap dot = selected.contains(i) ? selectedDot : normalDot;
			canvas.drawBitmap(dot, centerX(i) - dot.getWidth() / 2f, centerY(i) - dot.getHeight() / 2f, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A dot is hit within a third of a cell from its centre.
			for (int i = 0; i < 9; i++) {
				if (!selected.contains(i)
						&& Math.hypot(touchX - centerX(i), touchY - centerY(i)) < cellSize() / 3) {
					selected.add(i);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			StringBuilder key = new StringBuilder();
			for (int dot : selected) {
				key.append(dot + 1);
			}
			selected.clear();
			invalidate();
			if (onJGesturLockOver != null && key.length() > 0) {
				onJGesturLockOver.Over(key.toString());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			selected.clear();
			invalidate();
			break;
		}
		return true;
	}
}
