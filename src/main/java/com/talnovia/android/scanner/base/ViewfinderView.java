package com.talnovia.android.scanner.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ViewfinderView extends View {

	protected static final long LASER_DELAY = 100L;
	/**
	 * Eight alpha steps at LASER_DELAY each, so one full pulse takes 800 ms.
	 */
	protected static final int[] LASER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };

	protected final Paint paint;
	protected final int maskColor;
	protected final int laserColor;
	protected int width;
	protected int height;
	protected final Rect frame;
	protected int laserAlpha;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Colors
		maskColor = 0x60000000;
		laserColor = 0xFFFF0015;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// Width and height of the screen
		width = display.getWidth();
		height = display.getHeight();

		/*
		 * Set up our frame rectangle to cover the middle third vertically, the
		 * full width.
		 */
		int verticalThird = height / 3;
		// For example, height 1920 gives a third of 640, so the frame spans y 640 to 1280 at full
		// width.
		frame = new Rect(0, verticalThird, width, height - verticalThird);

		paint = new Paint();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (frame == null) {
			return;
		}

		// Set up our laser
		paint.setColor(laserColor);
		paint.setAlpha(LASER_ALPHA[laserAlpha]);
		// Steps to the next alpha each frame and wraps after index 7.
		laserAlpha = (laserAlpha + 1) % LASER_ALPHA.length;

		// Draw laser
		int middle = (frame.height() / 2) + frame.top;
		int middleHorizontal = frame.width() / 2;

		// Three 2-px-high segments with gaps around the centre, plus a vertical tick. For width
		// 1080 the segments span 0–504, 522–557 and 576–1080, and the tick reaches ±17 px from the
		// middle.
		canvas.drawRect(frame.left, middle - 1, width * 7 / 15, middle + 1, paint);
		canvas.drawRect(width * 15 / 31, middle - 1, width * 16 / 31, middle + 1, paint);
		canvas.drawRect(width * 8 / 15, middle - 1, frame.right, middle + 1, paint);

		canvas.drawRect(middleHorizontal - 1, middle - width / 62, middleHorizontal + 1, middle + width / 62, paint);

		// Only draw the laser animation. The viewfinder does not animate aside
		// from the laser.
		postInvalidateDelayed(LASER_DELAY, 0, 0, width - 1, height - 1);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
