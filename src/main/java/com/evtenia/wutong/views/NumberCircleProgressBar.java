/*
 * Draws a circular progress indicator. setProgress clamps a value into 0 to 100 and invalidates
 * the view. onDraw paints a filled circle, a full ring, an arc from the top covering the finished
 * share, and the number with a percent sign centred inside. All paints are set up once in the
 * constructor.
 */
package com.evtenia.wutong.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar that draws the done part as an arc and the percentage in its middle.
 */
public class NumberCircleProgressBar extends View {

	private static final int MAX = 100;

	private int progress;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths and text size are given in dp and turned into pixels here; for example, 3
		// dp is 6 px at density 2.
		float density = getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.parseColor("#80000000"));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(Color.parseColor("#CCCCCC"));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setColor(Color.parseColor("#3399FF"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * density);
	}

	/** Sets the done part, 0 to 100. */
	public void setProgress(int progress) {
		// Clamping keeps the arc within one full circle: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public boolean isFinished() {
		return progress >= MAX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		// Subtracting the stroke keeps the ring inside the view, since half of the stroke is drawn
		// outside the oval. For example, a 100 by 80 view with a 6 px stroke gives a 74 px circle
		// with left 13 and top 3.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawOval(oval, fillPaint);
		canvas.drawOval(oval, ringPaint);
		// -90 degrees starts the arc at the top, and it sweeps clockwise 3.6 degrees per percent,
		// so 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, arcPaint);
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline down
		// and centres the text vertically.
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
	}
}
