/*
 * A seek bar that is drawn and touched vertically: it swaps width and height when measuring,
 * rotates the canvas before drawing and turns a touch's y coordinate into progress. AbsSeekBar
 * keeps the thumb, the seekable flag, the touch offset and the drag-claim method private, so the
 * code reaches them by reflection on the superclass. Each reflective step prints its exception and
 * carries on if it fails. Touch events drive the tracking listener: start on down, a progress
 * callback on each update, and stop on up or cancel.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VerticalSeekBar extends AbsSeekBar {
	/**
	 * May be null; every callback checks it first.
	 */
	private TrackingListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(TrackingListener listener) {
		this.listener = listener;
	}

	void onStartTracking() {
		if (listener != null) {
			listener.onStartTrackingTouch(this);
		}
	}

	void onStopTracking() {
		if (listener != null) {
			listener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Moves the thumb to the given fraction of the track and then reports getProgress to the
	 * listener. Callers set the progress before calling this, so the reported value is the new
	 * one. If the reflective read fails, thumb stays null and the catch in layoutThumb absorbs the
	 * resulting exception.
	 */
	void setProgressFraction(float fraction, boolean fromUser) {
		Drawable thumb = null;
		try {
			Field field = getClass().getSuperclass().getDeclaredField("mThumb");
			field.setAccessible(true);
			thumb = (Drawable) field.get(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Integer.MIN_VALUE tells layoutThumb to keep the thumb's current top and bottom.
		layoutThumb(getWidth(), thumb, fraction, Integer.MIN_VALUE);
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	/**
	 * The canvas is rotated, so the track length along the thumb's axis is the view height minus
	 * top and bottom padding. Example: height 200, paddings 10 each, thumb width 20, thumb offset
	 * 0 and scale 0.5 give thumbPos = 0.5 * (180 - 20) = 80, so the bounds run from 80 to 100.
	 */
	private void layoutThumb(int parentWidth, Drawable thumb, float scale, int gap) {
		try {
			int padding = getPaddingTop();
			int paddingBottom = getPaddingBottom();
			int width = getHeight() - padding - paddingBottom;
			int thumbWidth = thumb.getIntrinsicWidth();
			int thumbHeight = thumb.getIntrinsicHeight();
			int thumbPos = (int) (scale * (width - thumbWidth + 2 * getThumbOffset()));
			int top, bottom;
			if (gap == Integer.MIN_VALUE) {
				Rect oldBounds = thumb.getBounds();
				top = oldBounds.top;
				bottom = oldBounds.bottom;
			} else {
				top = gap;
				bottom = gap + thumbHeight;
			}
			thumb.setBounds(thumbPos, top, thumbPos + thumbWidth, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 宽高互换，使进度条竖直排列
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	// 旋转画布，按竖直方向绘制
	protected void onDraw(Canvas c) {
		// A point at x in the superclass's horizontal drawing ends up at (y, height - x). Progress
		// therefore starts at the bottom of this view and grows upward.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The new sizes are passed swapped so the superclass lays out its track for the rotated
		// shape.
		super.onSizeChanged(h, w, oldw, oldh);
	}

	/**
	 * Returns false when the bar isn't seekable or is disabled, which leaves the event to other
	 * views. Otherwise every action is consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// 读取父类的mIsUserSeekable，读取失败时视为可拖动
		boolean isSeekable = true;
		try {
			Field field = getClass().getSuperclass().getDeclaredField("mIsUserSeekable");
			field.setAccessible(true);
			isSeekable = field.getBoolean(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isSeekable || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// Tracking starts before the first progress update, so the listener sees start before any
		// change.
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			onStartTracking();
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			// Calls the superclass's private method that asks the parent not to intercept the rest
			// of the drag.
			try {
				Method method = getClass().getSuperclass().getDeclaredMethod("attemptClaimDrag");
				method.setAccessible(true);
				method.invoke(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event);
			onStopTracking();
			setPressed(false);
			invalidate();
			break;
		// Cancel ends tracking without a final progress update.
		case MotionEvent.ACTION_CANCEL:
			onStopTracking();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	// 根据触摸点的纵坐标计算进度
	protected void setProgressFromTouch(MotionEvent event) {
		final int height = getHeight();
		final int available = height - getPaddingLeft() - getPaddingRight();
		// y is measured up from the bottom edge, so a touch near the bottom gives progress near 0.
		int y = (int) (height - event.getY());
		float scale;
		float touchProgressOffset = 0;
		// Touches inside the bottom or top padding clamp to 0 or 1, and the superclass touch
		// offset is added only between them. Example: height 200, left and right padding 10 and a
		// touch at event y 110 give y 90 and scale 80/180 ≈ 0.44. With max 100, progress is about
		// 44.
		if (y < getPaddingLeft()) {
			scale = 0.0f;
		} else if (y > height - getPaddingRight()) {
			scale = 1.0f;
		} else {
			scale = (float) (y - getPaddingLeft()) / (float) available;
			try {
				Field field = getClass().getSuperclass().getDeclaredField("mTouchProgressOffset");
				field.setAccessible(true);
				touchProgressOffset = field.getFloat(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		float max = getMax();
		float verProgress = scale * max;
		verProgress += touchProgressOffset;
		// 通过反射调用ProgressBar的setProgress(int, boolean)
		try {
			// The method is looked up two classes up, where ProgressBar declares it. The int cast
			// truncates toward zero.
			Method method = getClass().getSuperclass().getSuperclass().getDeclaredMethod("setProgress", int.class, boolean.class);
			method.setAccessible(true);
			method.invoke(this, (int) verProgress, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The thumb is placed from the unrounded scale, not from the truncated progress.
		setProgressFraction(scale, true);
	}

}
