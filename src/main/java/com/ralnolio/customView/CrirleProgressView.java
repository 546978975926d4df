/*
 * Draws a full background ring, then over it an arc whose sweep is progress's share of 360
 * degrees. Each setter stores its value and invalidates, so the next onDraw uses it. The view
 * starts as a 4-pixel white ring with a green stroke arc.
 */
package com.ralnolio.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring of the chapter rows: a ring in roundColor with an arc in
 * roundProgressColor covering progress out of 100, starting at the top. Style 0 draws the arc as
 * a stroke of roundWidth pixels, style 1 fills it as a pie slice.
 */
public class CrirleProgressView extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int style = STROKE;
	private float roundWidth = 4;
	private int roundColor = Color.WHITE;
	private int roundProgressColor = Color.GREEN;
	private int progress;
	private static final int MAX = 100;

	public CrirleProgressView(Context context) {
		super(context);
	}

	public CrirleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrirleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStyle(int style) {
		this.style = style;
		invalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		invalidate();
	}

	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side and is centred. Half the stroke width comes off the
		// radius so the stroke stays inside the view, and a view too small for the stroke draws
		// nothing.
		float center = Math.min(getWidth(), getHeight()) / 2f;
		float radius = center - roundWidth / 2;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

		oval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius,
				getHeight() / 2f + radius);
		paint.setColor(roundProgressColor);
		// Example: progress 25 sweeps 90 degrees, clockwise from the top (-90).
		float sweep = 360f * progress / MAX;
		if (style == FILL) {
			// Drawing through the centre with FILL_AND_STROKE makes a pie slice, and the next draw
			// resets the style to STROKE before the ring.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
	}
}
