package com.ralnolio.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture cut to a circle (avatars). While an upload runs
 * (setUp(true)) a dark veil covers the circle, a white arc grows with setProgress (0 to 100) and
 * the percentage is written in the middle.
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final RectF arcRect = new RectF();
	private Drawable shownDrawable;
	private Bitmap shownBitmap;
	private boolean up;
	private int progress;

	public CircleImageView(Context context) {
		super(context);
		initPaints();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		coverPaint.setColor(Color.argb(128, 0, 0, 0));
		arcPaint.setColor(Color.WHITE);
		arcPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * true shows the upload veil and starts the progress at 0; false takes the veil away.
	 */
	public void setUp(boolean up) {
		this.up = up;
		progress = 0;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int diameter = Math.min(width, height);
		if (drawable == null || diameter <= 0) {
			return;
		}
		float radius = diameter / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		Bitmap bitmap = getBitmap(drawable, diameter);
		if (bitmap != null) {
			// Centre-crop the picture onto the circle.
			float scale = Math.max(diameter / (float) bitmap.getWidth(), diameter / (float) bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, bitmapPaint);
		}

		if (up) {
			canvas.drawCircle(cx, cy, radius, coverPaint);
			float stroke = diameter / 20f;
			arcPaint.setStrokeWidth(stroke);
			arcRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
			canvas.drawArc(arcRect, -90, 360f * progress / 100, false, arcPaint);
			textPaint.setTextSize(diameter / 5f);
			canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}

	/**
	 * The drawable as a bitmap; drawables that are not bitmaps are drawn once into one of the
	 * circle's size and kept until the drawable changes.
	 */
	private Bitmap getBitmap(Drawable drawable, int size) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable != shownDrawable || shownBitmap == null || shownBitmap.getWidth() != size) {
			shownBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shownBitmap);
			drawable.setBounds(0, 0, size, size);
			drawable.draw(canvas);
			shownDrawable = drawable;
		}
		return shownBitmap;
	}
}
