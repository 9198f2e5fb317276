/*
 * A SeekBar turned vertical: width and height are swapped when measuring and resizing, drawing is
 * rotated by -90 degrees, and touch height is mapped to progress with the top as maximum.
 */
package com.prireto.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(final Canvas c) {
		// Rotating about the origin moves the bar above the view; shifting by the height brings it
		// back into it.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back so the view is tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		// The parent is told the swapped size so the track is laid out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// E.g. max 100, height 500, touch at 100 gives 100 - 20 = 80; a touch below the bar
			// gives a negative value, which SeekBar clamps to 0.
			setProgress(getMax()
					- (int) (getMax() * event.getY() / getHeight()));
			// Runs the swapped size handling again after the progress change so the bar is laid
			// out afresh.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// While enabled, every event is taken, including ones this switch ignores.
		return true;
	}
}
