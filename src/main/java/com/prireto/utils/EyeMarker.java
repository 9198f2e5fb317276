/*
 * Holds a marker bitmap and its centre (cx, cy), draws it centred there and hit-tests touches
 * using the image's scale factor and left/top offset. A hit is stored in preX and preY, and the
 * setters let callers move the centre.
 */
package com.prireto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.prireto.widgets.Image;

public class EyeMarker {

	Image image;
	public float cx;
	public float cy;
	float preX;
	float preY;

	Bitmap eyeMarker;

	public EyeMarker(Image image, Bitmap eyeMarker) {
		this.image = image;
		this.eyeMarker = eyeMarker;
	}

	public float getCx() {
		return cx;
	}

	public void setCx(float cx) {
		this.cx = cx;
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.cy = cy;
	}

	public float getPreX() {
		return preX;
	}

	public void setPreX(float preX) {
		this.preX = preX;
	}

	public float getPreY() {
		return preY;
	}

	public void setPreY(float preY) {
		this.preY = preY;
	}

	public void onDrawMarker(Canvas canvas){
		// Half the bitmap size is subtracted so (cx, cy) is the marker's centre.
		canvas.drawBitmap(eyeMarker, cx - 0.5f * eyeMarker.getWidth(), cy - 0.5f * eyeMarker.getHeight(), null);
	}

	/**
	 * Checks whether the given touch point lies on the marker and, if so,
	 * remembers it relative to the image.
	 */
	public boolean isMarkerTouched(float x, float y) {
		// Half the marker size around the centre, all times the scale factor; the vertical bounds
		// also use the width. Example: cx 100, width 40, factor 2 gives 160 to 240.
		double l = cx * image.getScaleFactor() - 0.5f * eyeMarker.getWidth() * image.getScaleFactor();
		double r = cx * image.getScaleFactor() + 0.5f * eyeMarker.getWidth() * image.getScaleFactor();
		double t = cy * image.getScaleFactor() - 0.5f * eyeMarker.getWidth() * image.getScaleFactor();
		double b = cy * image.getScaleFactor() + 0.5f * eyeMarker.getWidth() * image.getScaleFactor();
		if (l > x - image.getLeft() || x - image.getLeft() > r || t > y - image.getTop() || y - image.getTop() > b) {
			return false;
		}
		// Kept relative to the image's left and top, but not divided by the scale factor.
		preX = x - image.getLeft();
		preY = y - image.getTop();
		return true;
	}

}
