/*
 * Draws the view's bitmap warped by a four-corner perspective mapping in which one edge of the
 * image is pulled in or pushed out, and can render the same warp into a new bitmap of bounded
 * size. onDraw and createSkewedBitmap both build the same corner arrays from mode and delta and
 * load them into the shared matrix with setPolyToPoly.
 */
package com.miribex.potomix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A View that displays an image with skew. Use
 * {@link #createSkewedBitmap(int)} to get the skewed bitmap.
 */
public class AngleAdjustView extends ImageView {
	/**
	 * Bit 1 picks the axis: clear moves the left or right edge vertically, set moves the top or
	 * bottom edge horizontally. Bit 0 picks the direction: clear shrinks the edge toward its
	 * midpoint, set stretches it outward.
	 */
	private int mode = 0;
	/**
	 * Fraction of the edge length that each moved corner shifts by; its sign picks which of the
	 * two edges on the chosen axis moves, and 0 leaves the rectangle unchanged.
	 */
	private float delta = 0F;
	/**
	 * Reset by every setPolyToPoly call, so the postTranslate in onDraw does not pile up across
	 * frames.
	 */
	private Matrix matrix;
	private Paint paint;

	public AngleAdjustView(Context context) {
		this(context, null);
	}

	public AngleAdjustView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AngleAdjustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		matrix = new Matrix();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Create the final bitmap result.
	 * 
	 * @param TARGET_MAX_SIZE
	 *            The max size of the bitmap will be created.
	 * @return Return the skewed bitmap.
	 */
	public Bitmap createSkewedBitmap(int TARGET_MAX_SIZE) {

		// A drawable must be set, since getDrawable() is dereferenced here without a check.
		float originW = getDrawable().getIntrinsicWidth(), originH = getDrawable()
				.getIntrinsicHeight();

		float newW;
		float newH;

		// Scales so the longer side equals TARGET_MAX_SIZE; for example, 2000 x 1000 with 1000
		// gives 1000 x 500. Square images take the width branch, and images already within the
		// limit keep their size.
		if (originW < originH && originH > TARGET_MAX_SIZE) {
			newW = originW * TARGET_MAX_SIZE / originH;
			newH = TARGET_MAX_SIZE;

		} else if (originW >= originH && originW > TARGET_MAX_SIZE) {
			newW = TARGET_MAX_SIZE;
			newH = originH * TARGET_MAX_SIZE / originW;
		} else {
			newW = originW;
			newH = originH;
		}

		Bitmap bitmap = Bitmap.createBitmap((int) newW, (int) newH,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Corners go top-left, bottom-left, bottom-right, top-right as x,y pairs, so index 1 is
		// the top-left y, 5 the bottom-right y and 6 the top-right x.
		float src[] = new float[] { 0, 0, 0, originH, originW, originH,
				originW, 0 };
		float desc[] = new float[] { 0, 0, 0, newH, newW, newH, newW, 0 };
		// Indexed by the axis bit, then by the delta sign, giving the two slots to overwrite:
		// {5,7} right edge, {3,1} left edge, {6,0} top edge, {4,2} bottom edge.
		int[][][] reverse = { { { 5, 7 }, { 3, 1 } }, { { 6, 0 }, { 4, 2 } } };
		// The first slot becomes length*(1 - s*|delta|) and the second s*|delta|*length, where s
		// is +1 or -1 from mode bit 0. With mode 0, newH 100 and delta 0.2, the right edge runs
		// from y 20 to y 80; at |delta| 0.5 it collapses to its midpoint.
		desc[reverse[(mode >> 1) & 1][delta > 0 ? 0 : 1][0]] = (mode & 2) == 0 ? newH
				* (1F - (((mode & 1) == 0 ? 1 : -1) * Math.abs(delta)))
				: newW * (1F - (((mode & 1) == 0 ? 1 : -1) * Math.abs(delta)));
		desc[reverse[(mode >> 1) & 1][delta > 0 ? 0 : 1][1]] = (mode & 2) == 0 ? ((mode & 1) == 0 ? 1
				: -1) * Math.abs(delta) * newH
				: ((mode & 1) == 0 ? 1 : -1) * Math.abs(delta) * newW;
		matrix.setPolyToPoly(src, 0, desc, 0, 4);
		canvas.setMatrix(matrix);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));
		getDrawable().draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = null;
		// Only a bitmap drawable that is not recycled gets the warped drawing; anything else falls
		// back to plain ImageView drawing.
		if (getDrawable() instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			float bitmapW = getDrawable().getIntrinsicWidth();
			float bitmapH = getDrawable().getIntrinsicHeight();

			// The target is the whole padded content area, so the bitmap is stretched to fill it
			// whatever its aspect ratio.
			float newW = getWidth() - getPaddingLeft() - getPaddingRight();
			float newH = getHeight() - getPaddingTop() - getPaddingBottom();
			float src[] = new float[] { 0, 0, 0, bitmapH, bitmapW, bitmapH,
					bitmapW, 0 };
			float desc[] = new float[] { 0, 0, 0, newH, newW, newH, newW, 0 };
			int[][][] reverse = { { { 5, 7 }, { 3, 1 } }, { { 6, 0 }, { 4, 2 } } };
			desc[reverse[(mode >> 1) & 1][delta > 0 ? 0 : 1][0]] = (mode & 2) == 0 ? newH * (1F - (((mode & 1) == 0 ? 1 : -1) * Math.abs(delta)))
					: newW
							* (1F - (((mode & 1) == 0 ? 1 : -1) * Math
									.abs(delta)));
			desc[reverse[(mode >> 1) & 1][delta > 0 ? 0 : 1][1]] = (mode & 2) == 0 ? ((mode & 1) == 0 ? 1
					: -1) * Math.abs(delta) * newH
					: ((mode & 1) == 0 ? 1 : -1) * Math.abs(delta) * newW;
			matrix.setPolyToPoly(src, 0, desc, 0, 4);
			// The corners above start at 0; the padding moves them all to the content area.
			matrix.postTranslate(getPaddingLeft(), getPaddingTop());
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(bitmap, matrix, paint);

		} else {
			super.onDraw(canvas);
		}
	}

	public void setDelta(float d) {
		delta = d;
		invalidate();
	}

	/**
	 * Does not invalidate, so the new mode shows on the next redraw, such as the one a later
	 * setDelta triggers.
	 */
	public void setMode(int m) {
		mode = m;
	}
}
