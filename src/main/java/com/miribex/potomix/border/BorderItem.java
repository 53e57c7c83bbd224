/*
 * Describes one border: asset paths for four corners and four edge strips, four margins and an
 * optional maximum size. Its getters decode each piece through loadAsset with the stored Context,
 * so the composer gets a fresh bitmap per call.
 */
package com.miribex.potomix.border;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 边框合成Item
 * 
 *
 */
public class BorderItem extends BorderBase {

	private String topLeft;
	private String bottomLeft;
	private String topRight;
	private String bottomRight;
	private String leftEdge;
	private String topEdge;
	private String rightEdge;
	private String bottomEdge;
	/**
	 * Margins are in units of BorderComposer's 2048 reference square: computeScale subtracts them
	 * from it, and createBorder divides them by the same scale to get photo pixels.
	 */
	private int leftMargin;
	private int topMargin;
	private int rightMargin;
	private int bottomMargin;
	private Context context;
	/**
	 * Zero by default; a positive value makes composeBorder use it as the frame's long side and
	 * draw pieces at natural size.
	 */
	private int maxSize;

	
	/**
	 * Each call decodes a new bitmap, or returns null when no path is set; the caller owns it and
	 * may recycle it, as composeBorder does after drawing.
	 */
	public Bitmap getBottomEdge() {
		if(bottomEdge != null)
		return loadAsset(context,bottomEdge);
		return null;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setLeftEdge(String leftEdge) {
		this.leftEdge = leftEdge;
	}

	public Bitmap getTopEdge() {
		
		if(topEdge != null)
		return loadAsset(context,topEdge);
		return null;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public void setRightEdge(String rightEdge) {
		this.rightEdge = rightEdge;
	}

	public Bitmap getLeftEdge() {
		if(	leftEdge !=null)
		return loadAsset(context,leftEdge);
		return null;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setTopEdge(String topEdge) {
		this.topEdge = topEdge;
	}

	public Bitmap getRightEdge() {
		if(rightEdge != null)
		return loadAsset(context,rightEdge);
		return null;
	}

	public void setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
	}

	

	public void setTopLeft(String topLeft) {
		this.topLeft = topLeft;
	}

	public Bitmap getTopLeft() {
		if(topLeft != null)
		return loadAsset(context,topLeft);
		return null;
	}

	public void setBottomLeft(String bottomLeft) {
		this.bottomLeft = bottomLeft;
	}

	public Bitmap getBottomLeft() {
		if(bottomLeft != null)
		return loadAsset(context,bottomLeft);
		return null;
	}

	public void setTopRight(String topRight) {
		this.topRight = topRight;
	}

	public Bitmap getTopRight() {
		if(topRight != null)
		return loadAsset(context,topRight);
		return null;
	}

	public void setBottomRight(String bottomRight) {
		this.bottomRight = bottomRight;
	}

	public Bitmap getBottomRight() {
		if(bottomRight!= null)
		return loadAsset(context,bottomRight);
		return null;
	}

	public void setBottomEdge(String bottomEdge) {
		this.bottomEdge = bottomEdge;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * return 0 is default size;
	 */
	public int getMaxSize() {
		return maxSize;
	}
	
	/**
	 * The Context is kept for the item's lifetime and used by every piece getter to open assets.
	 */
	public BorderItem(Context context) {
		this.context =context;
	}

}
