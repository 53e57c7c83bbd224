/*
 * Draws like an ImageView but catches anything thrown while drawing, so a failed frame is logged
 * instead of propagating out of onDraw.
 */
package com.miribex.potomix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	
	private String location,name;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		// Exceptions are caught first; the Throwable branch then takes errors as well, and only
		// that branch also logs the view id.
		try {
			super.onDraw(canvas);
		} catch (java.lang.Exception ex) {
			// Nothing is logged here unless setName was given a non-empty name; the location is
			// appended when it is also non-empty.
			if(name != null && !name.isEmpty()){
				if(location != null && !location.isEmpty()){
					Log.i("SquareMaker", "ImageView_Recycle_Error:" + name + ",location:" + location);                 
				}else{
					Log.i("SquareMaker", "ImageView_Recycle_Error:" + name);
				}
			}
		} catch (java.lang.Throwable e) {
			if(name != null && !name.isEmpty()){
				if(location != null && !location.isEmpty()){
					Log.i("SquareMaker", "ImageView_Recycle_Error:" + name + ",location:" + location);                 
				}else{
					Log.i("SquareMaker", "ImageView_Recycle_Error:" + name);
				}
			}
			Log.i("SquareMaker", "ImageView_Recycle_Error:" + this.getId());
		}
	}
	
	/**
	 * Optional extra detail for the failure log.
	 */
	public void setLocation(String location){
		this.location = location;
	}
	
	public void setName(String name){
		this.name = name;
	}
}
