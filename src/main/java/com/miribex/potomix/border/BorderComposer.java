/*
 * Builds a frame bitmap for a photo of a given size from a BorderItem's four corners and four edge
 * strips. createBorder calls composeBorder, which sizes the frame with computeScale, draws the
 * corners at a scaled size, then fills each gap between two corners with a strip from
 * tileVertically or tileHorizontally. On OutOfMemoryError composeBorder frees its frame and
 * rethrows, and createBorder retries at half and then quarter size. The result pairs the bitmap
 * with the margins converted to photo pixels.
 */
package com.miribex.potomix.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 边框合成类
 * 
 *
 */
public class BorderComposer {

	/**
	 * Side of the reference square that BorderItem margins are measured against; composeBorder
	 * draws at half of it or less.
	 */
	static int canvasSize = 2048;

	/**
	 * Takes the smaller fit, so the photo plus margins stays inside the square: a 1000x500 photo
	 * with all margins 100 gives widthRate 1848/1000 = 1.848 and heightRate 1848/500 = 3.696, so
	 * 1.848.
	 */
	protected static float computeScale(int photoWidth, int photoHeight,
			BorderItem bitem) {
		float widthRate = ((float) (canvasSize - bitem.getLeftMargin() - bitem.getRightMargin())
				/ photoWidth);
		float heightRate = ((float) (canvasSize - bitem.getTopMargin() - bitem.getBottomMargin()) / photoHeight);
		if (widthRate < heightRate) {
			return widthRate;
		}
		return heightRate;
	}

	/**
	 * Rounds half up: 101 at 0.5 is 50.5, truncated to 50, and the remainder of 0.5 lifts it to
	 * 51.
	 */
	private static int scaleDimension(int dim, float scale) {
		int result = (int) (dim * scale);
		if (Math.abs(dim * scale - result) >= .5) {
			result += 1;
		}
		return result;
	}

	protected static Bitmap composeBorder(Context context, int photoWidth, int photoHeight,
			BorderItem bitem, int resScale) {
		// This local shadows the static field; BorderComposer.canvasSize still names the 2048
		// reference, so the long side starts at 1024.
		int canvasSize = BorderComposer.canvasSize / 2;
		
		// A retry after running out of memory (resScale 2 or 4) shrinks the long side as the
		// short side below, so the frame keeps its aspect.
		if (BorderSettings.lowMemory || resScale > 1) {
			canvasSize = BorderComposer.canvasSize / 2 / resScale;
		}
		
		// A positive maxSize replaces the long side outright, on retries as well.
		if (bitem.getMaxSize() > 0) {
			canvasSize = bitem.getMaxSize();
		}
		
		// Divisor for the short side: 2, 4 or 8, matching the long side's 2048/2/resScale.
		resScale = resScale*2;
		float scale = computeScale(photoWidth, photoHeight, bitem);
		// Figure out size fo the new bitmap

		int newWidth = 0;
		int newHeight = 0;
		// Continuing computeScale's example on the first try: newWidth 1024, newHeight (1.848*500
		// + 200)/2 = 562. A square photo takes the else branch, so its height is the long side.
		if (photoWidth > photoHeight) {
			newWidth = canvasSize;
			newHeight = (int) ((scale * photoHeight + bitem.getTopMargin() + bitem
					.getBottomMargin()) / resScale);
		} else {
			newHeight = canvasSize;
			newWidth = (int) ((scale * photoWidth + bitem.getLeftMargin() + bitem
					.getRightMargin()) / resScale);
		}

		// Factor for every piece's pixel size: 1024/2048 = 0.5 on the first try, 0.25 and 0.125 on
		// retries; with maxSize set it is maxSize/maxSize = 1, so pieces keep their natural size.
		float scale1 = (float) canvasSize / BorderComposer.canvasSize;
		if (bitem.getMaxSize() > 0) {
			scale1 = (float) canvasSize / bitem.getMaxSize();
		}
		
		Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect dst = new Rect();
		try {
			// Scaled corner sizes, used to place the edge fillers between the corners
			int topLeftWidth, topLeftHeight;
			int bottomLeftWidth, bottomLeftHeight;
			int topRightWidth, topRightHeight;
			int bottomRightWidth, bottomRightHeight;
			{
				// Draw top Left
				Bitmap topleft = bitem.getTopLeft();
				int w = topleft.getWidth();
				int h = topleft.getHeight();
				w = scaleDimension(w, scale1);
				h = scaleDimension(h, scale1);
				topLeftWidth = w;
				topLeftHeight = h;
				dst.set(0, 0, w, h);
				canvas.drawBitmap(topleft, null, dst, new Paint());
				// Recycling here is possible because each getter decodes a new bitmap, so later
				// calls are unaffected; all eight pieces must be set and decodable, as each is
				// used without a null check.
				topleft.recycle();
			}
			{
				// Draw botoom left
				Bitmap bottomleft = bitem.getBottomLeft();
				int w = bottomleft.getWidth();
				int h = bottomleft.getHeight();
				w = scaleDimension(w, scale1);
				h = scaleDimension(h, scale1);
				bottomLeftWidth = w;
				bottomLeftHeight = h;
				dst.set(0, newHeight - h, 0 + w, newHeight - h + h);
				canvas.drawBitmap(bottomleft, null, dst, null);
				bottomleft.recycle();
			}
			{
				// Draw top right
				Bitmap topright = bitem.getTopRight();
				int w = topright.getWidth();
				int h = topright.getHeight();
				w = scaleDimension(w, scale1);
				h = scaleDimension(h, scale1);
				topRightWidth = w;
				topRightHeight = h;
				dst.set(newWidth - w, 0, newWidth - w + w, 0 + h);
				canvas.drawBitmap(topright, null, dst, null);
				topright.recycle();
			}
			{
				// Draw bottom right
				Bitmap bottomright = bitem.getBottomRight();
				int w = bottomright.getWidth();
				int h = bottomright.getHeight();
				w = scaleDimension(w, scale1);
				h = scaleDimension(h, scale1);
				bottomRightWidth = w;
				bottomRightHeight = h;
				dst.set(newWidth - w, newHeight - h, newWidth - w + w,
						newHeight - h + h);
				canvas.drawBitmap(bottomright, null, dst, null);
				bottomright.recycle();
			}
			{
				// Draw middle left
				Bitmap right = bitem.getLeftEdge();
				{
					int w = right.getWidth();
					int h = right.getHeight();
					w = scaleDimension(w, scale1);
					h = scaleDimension(h, scale1);
					// The strip covers exactly the gap between the two left corners; when those
					// corners meet or overlap nothing is drawn.
					int fillerHeight = newHeight - topLeftHeight - bottomLeftHeight;

					if (fillerHeight > 0) {
						// The strip is built from tiles of the scaled size, then stretched by
						// drawBitmap into dst, whose height is exactly fillerHeight.
						Bitmap filler = tileVertically(right, fillerHeight, w, h);
						// The source is recycled only when the tiler returned a different bitmap,
						// so the one about to be drawn is not freed first.
						if (filler != right) {
							right.recycle();
						}
						dst.set(0, topLeftHeight, 0 + w,
								fillerHeight + topLeftHeight);
						canvas.drawBitmap(filler, null, dst, null);
						filler.recycle();
					}
				}
			}
			{
				// Middle Top

				Bitmap top = bitem.getTopEdge();
				int h = top.getHeight();
				int w = top.getWidth();
				int w2 = newWidth - topLeftWidth - topRightWidth;
				h = scaleDimension(h, scale1);
				w = scaleDimension(w, scale1);

				if (w2 > 0) {
					Bitmap filler = tileHorizontally(top, w2, w, h);
					if (filler != top) {
						top.recycle();
					}
					dst.set(topLeftWidth, 0, w2 + topLeftWidth, 0 + h);
					canvas.drawBitmap(filler, null, dst, null);
					filler.recycle();
				}
			}
			{
				{
					Bitmap right = bitem.getRightEdge();
					int w = right.getWidth();
					int h = right.getHeight();
					w = scaleDimension(w, scale1);
					h = scaleDimension(h, scale1);
					int fillerHeight = newHeight - topRightHeight - bottomRightHeight;

					if (fillerHeight > 0) {
						Bitmap filler = tileVertically(right, fillerHeight, w, h);
						if (filler != right) {
							right.recycle();
						}
						dst.set(newWidth - w, topRightHeight,
								newWidth - w + w, topRightHeight + fillerHeight);
						canvas.drawBitmap(filler, null, dst, null);
						filler.recycle();
					}
				}
			}
			{
				Bitmap bottom = bitem.getBottomEdge();
				int h = bottom.getHeight();
				int w = bottom.getWidth();
				int fillerWidth = newWidth - bottomLeftWidth - bottomRightWidth;
				h = scaleDimension(h, scale1);
				w = scaleDimension(w, scale1);
				if (fillerWidth > 0) {

					Bitmap top = tileHorizontally(bottom, fillerWidth, w, h);
					if (top != bottom) {
						bottom.recycle();
					}
					dst.set(bottomLeftWidth, newHeight - h, fillerWidth + bottomLeftWidth, newHeight - h + h);
					canvas.drawBitmap(top, null, dst, null);
					top.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			// Freeing the partly drawn frame before rethrowing gives createBorder's smaller retry
			// that memory back.
			if (newBitmap != null && !newBitmap.isRecycled()) {
				newBitmap.recycle();
			}
			throw e;
		}
		return newBitmap;
	}

	private static Bitmap tileVertically(Bitmap filler, int height, int w,
			int h) {
		// Chooses the whole tile count nearest the gap: height 100 with h 30 leaves 10 over and
		// 120-100 = 20 is not below 10, so 3 tiles (90 px); height 110 leaves 20 and 120-110 = 10
		// is below it, so 4 tiles (120 px), later squeezed to the gap.
		int times = height / h;

		if (height % h != 0) {
			int leftPixes = height - times * h;

			if ((times + 1) * h - height < leftPixes) {
				times++;
			}
		}

		int tiledHeight = times * h;
		// When no whole tile fits (height 10, h 30 gives times 0), the bitmap keeps the gap's
		// height and a single copy is stretched over it.
		if (tiledHeight > 0) {
			height = tiledHeight;
		}

		Bitmap newBitmap = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect dst = new Rect(0, 0, w, h);
		Rect full = new Rect(0, 0, w, height);
		if (times == 0) {
			canvas.drawBitmap(filler, null, full, null);
		} else {
			for (int i = 0; i < times; i++) {
				canvas.drawBitmap(filler, null, dst, null);

				dst.top += h;
				dst.bottom += h;
			}
		}

		return newBitmap;
	}

	public static BorderResult createBorder(Context context,int w,int h, BorderItem bitem) {

		// Attempts run at resScale 1, 2 and 4; each failed attempt has already freed its own frame
		// inside composeBorder.
		int resScale = 1;
		Bitmap bitmap = null;
		try {
			bitmap = composeBorder(context, w, h, bitem, resScale);
		} catch (OutOfMemoryError e) {
			try {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = composeBorder(context, w, h, bitem, resScale * 2);
			} catch (OutOfMemoryError e2) {
				try {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = composeBorder(context, w, h, bitem,
							resScale * 4);
				} catch (OutOfMemoryError e3) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		// Margins go back to photo pixels through the 2048 scale, whichever attempt succeeded:
		// margin 100 at scale 1.848 gives 54 after truncation.
		float scale = computeScale(w, h, bitem);
		int imagemLeft = (int) ((bitem.getLeftMargin() / scale));
		int imagemTop = (int) ((bitem.getTopMargin() / scale));
		int imagemRight = (int) ((bitem.getRightMargin() / scale));
		int imagemBottom = (int) ((bitem.getBottomMargin() / scale));
		BorderResult result =new  BorderResult(bitmap, imagemLeft, imagemTop, imagemRight, imagemBottom);
		return result;
	}

	private static Bitmap tileHorizontally(Bitmap filler, int width, int w,
			int h) {
		// Same nearest-count rule along the width: width 250 with w 60 leaves 10 and 300-250 = 50
		// is not below 10, so 4 tiles, 240 px.
		int times = width / w;

		if (width % w != 0) {
			int leftPixes = width - times * w;

			if ((times + 1) * w - width < leftPixes) {
				times++;
			}
		}

		int tiledWidth = times * w;
		if (tiledWidth > 0) {
			width = tiledWidth;
		}

		Bitmap newBitmap = Bitmap.createBitmap(width, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect dst = new Rect(0, 0, w, h);
		Rect full = new Rect(0, 0, width, h);
		if (times == 0) {
			canvas.drawBitmap(filler, null, full, null);
		} else {
			for (int i = 0; i < times; i++) {
				canvas.drawBitmap(filler, null, dst, null);

				dst.left += w;
				dst.right += w;
			}
		}

		return newBitmap;
	}

}
