/*
 * Custom view for picking a range. It draws a grey track, a coloured segment between the thumbs
 * and two round thumbs. Both thumbs are stored as fractions from 0 to 1 and converted to screen
 * x-coordinates when drawn. When read, they are converted back to values of the same boxed type as
 * absoluteMin. Touch events move whichever thumb was nearer at the down event and keep min at or
 * below max.
 */
package com.obbera.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs selecting a min and a max value between absoluteMin and absoluteMax.
 * The listener is called when a drag ends.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Kept only so that valueOf can tell which Number subtype to return.
	 */
	private final T absoluteMin;
	/**
	 * Bounds as doubles, so interpolation works the same for every Number type.
	 */
	private final double absoluteMinValue;
	private final double absoluteMaxValue;
	// Thumb positions, 0 = absoluteMin, 1 = absoluteMax.
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private boolean draggingMin;
	private final float thumbRadius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		absoluteMinValue = absoluteMin.doubleValue();
		absoluteMaxValue = absoluteMax.doubleValue();
		// Thumb radius of 12 dp in pixels; at density 2.0 that is 24 px, and the track ends are
		// inset by this amount.
		thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return valueOf(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return valueOf(normalizedMax);
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// Linear interpolation. For example, with bounds 0 and 100 and a fraction of 0.25, v is
		// 25.0; an Integer bar returns 25, and 24.6 would round to 25.
		double v = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		}
		if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		}
		if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		}
		// Any other Number type, such as Short, falls through to Double, so the unchecked cast to
		// T may not match the caller's type.
		return (T) Double.valueOf(v);
	}

	private float toScreen(double normalized) {
		// Maps a fraction into the track between the two insets. With a width of 200 and a radius
		// of 10, a fraction of 0.5 gives 10 + 0.5 * 180 = 100.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalized(float x) {
		double width = getWidth() - 2 * thumbRadius;
		// Before layout the width is 0, which would divide by zero, so every touch maps to the
		// minimum.
		if (width <= 0) {
			return 0d;
		}
		// Clamps touches outside the track to its ends; for example, x = 5 with a radius of 10
		// gives 0.
		return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width it is offered and a fixed height of four thumb radii, which leaves room
		// above and below the thumbs.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (thumbRadius * 4));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track, the segment and the thumbs are all centred on the view's vertical middle.
		float y = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.parseColor("#FF6600"));
		canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
		canvas.drawCircle(toScreen(normalizedMin), y, thumbRadius, paint);
		canvas.drawCircle(toScreen(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		double value = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb nearer the touch is dragged; on a tie the max thumb moves right and the
			// min thumb moves left.
			draggingMin = Math.abs(value - normalizedMin) < Math.abs(value - normalizedMax)
					|| (normalizedMin == normalizedMax && value < normalizedMin);
			// Stops a scrolling parent from taking over the gesture while a thumb is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			move(value);
			break;
		case MotionEvent.ACTION_MOVE:
			move(value);
			break;
		// The listener is called only once the gesture ends or is cancelled, not on each move.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			move(value);
			getParent().requestDisallowInterceptTouchEvent(false);
			if (listener != null) {
				listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
			}
			break;
		}
		return true;
	}

	private void move(double value) {
		if (draggingMin) {
			// The dragged min thumb stops at the max thumb and never passes it; the max thumb
			// below likewise stops at the min thumb.
			normalizedMin = Math.min(value, normalizedMax);
		} else {
			normalizedMax = Math.max(value, normalizedMin);
		}
		invalidate();
	}
}
