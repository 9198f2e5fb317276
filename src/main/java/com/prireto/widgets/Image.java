/*
 * Holds a photo, its center on screen and its zoom, and draws eye markers over it on each frame.
 * Center and bounds are in view pixels; the bounds are the bitmap size times the scale, split
 * evenly about the center. isTouch hit-tests and records the touch point for dragging. onImageDraw
 * rebuilds a working copy from the unmarked original, draws both eyes' markers from the
 * FaceDetection, then draws the copy scaled about the center.
 */
package com.prireto.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.prireto.utils.FaceDetection;

public class Image {
	private Bitmap bitmap;
	private Bitmap originalBitmap;
	private Canvas bitmapCanvas;
	private float scaleFactor = 1f;
	private float cX;
	private float cY;
	private float prevX, prevY;

	Context context;

	public Image(Context context, int width, int height, Bitmap original) {
		this.context = context;
		originalBitmap = original;
		// A separate working copy, so markers never touch originalBitmap and can be redrawn from
		// it.
		bitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);
		cX = width * 0.5f;
		cY = height * 0.5f;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * E.g. cY 960, height 1200, scale 0.5 gives 960 + 300 = 1260.
	 */
	public float getBottom() {
		return cY + ((0.5f * bitmap.getHeight()) * scaleFactor);
	}

	public float getLeft() {
		return cX - ((0.5f * bitmap.getWidth()) * scaleFactor);
	}

	public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}

	public float getPrevX() {
		return prevX;
	}

	public float getPrevY() {
		return prevY;
	}

	public float getRight() {
		return cX + ((0.5f * bitmap.getWidth()) * scaleFactor);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getTop() {
		return cY - ((0.5f * bitmap.getHeight()) * scaleFactor);
	}

	public float getcX() {
		return cX;
	}

	public float getcY() {
		return cY;
	}

	/**
	 * Uses the same bounds as getLeft to getBottom; on a hit the point is kept as the drag start.
	 */
	public boolean isTouch(float x, float y) {
		double leftX = cX - (bitmap.getWidth() * scaleFactor) / 2;
		double rightX = cX + (bitmap.getWidth() * scaleFactor) / 2;
		double topY = cY - (bitmap.getHeight() * scaleFactor) / 2;
		double bottomY = cY + (bitmap.getHeight() * scaleFactor) / 2;

		boolean isTouched = false;
		if (leftX <= x && x <= rightX) {
			if (topY <= y && y <= bottomY) {
				isTouched = true;
				prevX = x;
				prevY = y;
			}
		}
		return isTouched;
	}

	public void onImageDraw(Canvas canvas, FaceDetection faceDetection) {
		// Clearing and redrawing the original each frame stops markers from an earlier position
		// from staying.
		bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bitmapCanvas.drawBitmap(originalBitmap, 0, 0, null);
		faceDetection.eye1.onDrawMarker(bitmapCanvas);
		faceDetection.eye2.onDrawMarker(bitmapCanvas);

		canvas.save();
		// Scaling about the center keeps the center fixed on screen while zooming.
		canvas.scale(scaleFactor, scaleFactor, cX, cY);
		canvas.drawBitmap(bitmap, cX - bitmap.getWidth() * 0.5f, cY
				- bitmap.getHeight() * 0.5f, null);
		canvas.restore();
	}

	public void setBitmap(Bitmap bitmap) {
		// Markers are drawn into the new bitmap from now on.
		this.bitmap = bitmap;
		bitmapCanvas.setBitmap(bitmap);
	}

	public void setPrevX(float prevX) {
		this.prevX = prevX;
	}

	public void setPrevY(float prevY) {
		this.prevY = prevY;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setcX(float cX) {
		this.cX = cX;
	}

	public void setcY(float cY) {
		this.cY = cY;
	}

}
