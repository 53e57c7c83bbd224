/*
 * Draws a crop frame: a rectangle split by a three-by-three grid, with a corner handle image
 * centered on each corner and, when enabled, edge handle images at the middle of each side. The
 * overridden setBounds(Rect) grows the given area by half a corner handle on each side, and draw
 * shrinks it back by the same amount. This puts the frame lines on the rectangle the caller passed
 * while the handles hang outside it. Handle drawables are loaded once in the constructor, and
 * their intrinsic sizes drive all the insets.
 */
package com.miribex.potomix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CropFrameDrawable extends Drawable {

	private Drawable cornerHandle;
	private Drawable horizontalHandle;
	private Drawable verticalHandle;
	/**
	 * Read on every draw; edge handles are drawn only while this is true, corner handles always.
	 */
	private boolean  showHandles = false;
	private Paint framePaint = new Paint();
	private Context context;
	
	public CropFrameDrawable(Context context) {
		framePaint.setARGB(200, 50, 50, 50);
		
		framePaint.setStrokeWidth(1);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setAntiAlias(true);
		framePaint.setColor(Color.WHITE);
		this.context =context;
		
		// Must run here, because the getters, draw and setBounds all read the handle drawables and
		// would throw on null before this.
		loadHandles();
	}
	
	private void loadHandles(){
		cornerHandle = context.getResources().getDrawable(R.drawable.ui_crop_clip_point);
		horizontalHandle = context.getResources().getDrawable(R.drawable.ui_crop_clip_hpoint);
		verticalHandle = context.getResources().getDrawable(R.drawable.ui_crop_clip_vpoint);
	}
	
	public int getHorizontalHandleWidth(){
		return horizontalHandle.getIntrinsicWidth();
	}
	public void setShowHandles(boolean showHandles){
		this.showHandles = showHandles;
	}
	
	public int getHorizontalHandleHeight(){
		return horizontalHandle.getIntrinsicHeight();
	}
	
	public int getCornerHandleWidth(){
		return cornerHandle.getIntrinsicWidth();
	}
	
	public int getCornerHandleHeight(){
		return cornerHandle.getIntrinsicHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		int left = getBounds().left;    
		int top = getBounds().top;  
		int right = getBounds().right;
		int bottom = getBounds().bottom;	
		int center_x,center_y;
		
		// Insetting by half a corner handle puts the frame edges through the handle centers.
		// Example: bounds 0 to 130 wide with a 30 px handle give left 15, right 115, width 100,
		// and grid lines at 48 and 81.
		left += cornerHandle.getIntrinsicWidth()/2;
		top +=cornerHandle.getIntrinsicHeight()/2;
		right -= cornerHandle.getIntrinsicWidth()/2;
		bottom -= cornerHandle.getIntrinsicHeight()/2;
		int width = right - left;
		int height = bottom - top;
		//DrawFrame
		Rect frameRect = new Rect(left, top, right, bottom);
		canvas.drawRect(frameRect, framePaint);
		
		//Draw Cell
		canvas.drawLine(left + width/3, top, left+width/3, bottom, framePaint);
		canvas.drawLine(left + 2*width/3, top, left +2*width/3, bottom, framePaint);
		
		canvas.drawLine(left, top+height/3, right, top+height/3 , framePaint);
		canvas.drawLine(left, top+2*height/3, right, top+2*height/3, framePaint);
		
		//Draw CornerHandle
		cornerHandle.setBounds(getBounds().left, getBounds().top, getBounds().left+cornerHandle.getIntrinsicWidth(), getBounds().top+cornerHandle.getIntrinsicHeight());
		cornerHandle.draw(canvas);

		cornerHandle.setBounds(getBounds().right-cornerHandle.getIntrinsicWidth(), getBounds().top, getBounds().right, getBounds().top+cornerHandle.getIntrinsicHeight());
		cornerHandle.draw(canvas);

		cornerHandle.setBounds(getBounds().left, getBounds().bottom-cornerHandle.getIntrinsicHeight(), getBounds().left+cornerHandle.getIntrinsicWidth(), getBounds().bottom);
		cornerHandle.draw(canvas);

		cornerHandle.setBounds(getBounds().right-cornerHandle.getIntrinsicWidth(), getBounds().bottom-cornerHandle.getIntrinsicHeight(), getBounds().right, getBounds().bottom);
		cornerHandle.draw(canvas);
		
		if(showHandles){
			center_x=(left+right)/2;
			center_y=(top+bottom)/2;
			
			// Dividing by three draws edge handles at two thirds of their intrinsic size; a 60 by
			// 30 handle gets a 40 by 20 box centered on the edge midpoint. The vertical handles
			// reuse these numbers with width and height swapped.
			int  halfWidth = getHorizontalHandleWidth()/3;
			int  halfHeight = getHorizontalHandleHeight()/3;
			
			horizontalHandle.setBounds(center_x-halfWidth, top-halfHeight, center_x+halfWidth, top+halfHeight);
			horizontalHandle.draw(canvas);
			
			horizontalHandle.setBounds(center_x-halfWidth, bottom-halfHeight, center_x+halfWidth, bottom+halfHeight);
			horizontalHandle.draw(canvas);
			
			verticalHandle.setBounds(left-halfHeight, center_y-halfWidth, left+halfHeight, center_y+halfWidth);
			verticalHandle.draw(canvas);
			
			verticalHandle.setBounds(right-halfHeight, center_y-halfWidth, right+halfHeight, center_y+halfWidth);
			verticalHandle.draw(canvas);
		}
	
	
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	/**
	 * Only this Rect overload grows the area; calling setBounds with four ints sets the bounds
	 * exactly as given.
	 */
	@Override
	public void setBounds(Rect bounds) {
		// Grow the bounds by half a corner handle so the handles fit around the frame
		super.setBounds(new Rect(bounds.left-getCornerHandleWidth()/2,bounds.top-getCornerHandleHeight()/2,bounds.right+getCornerHandleWidth()/2,bounds.bottom+getCornerHandleHeight()/2));
	}

	public boolean isShowHandles() {
		return showHandles;
	}

}
