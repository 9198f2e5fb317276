/*
 * Holds an image's center, size, a circle's center and radius, and four points, and writes itself
 * with Java serialization to an app-private file. The context is transient and is not written;
 * saveObject needs it to open the file.
 */
package com.prireto.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SavedImageInfo implements Serializable {
	transient public Context context;
	public float imageCx;
	public float imageCy;

	public int bitmapHeight;
	public int bitmapWidth;

	public float cX;
	public float cY;
	public float radius;

	/**
	 * Null until set; writeObject succeeds only if CPointF is serializable.
	 */
	CPointF PointF1, PointF2, PointF3, PointF4;

	public SavedImageInfo(Context context, float radius, float imageCx, float imageCy, int bitmapHeight,
			int bitmapWidth, float cX, float cY) {
		this.context = context;
		this.imageCx = imageCx;
		this.imageCy = imageCy;
		this.bitmapHeight = bitmapHeight;
		this.bitmapWidth = bitmapWidth;
		this.cX = cX;
		this.cY = cY;
		this.radius = radius;
	}

	public CPointF getPointF1() {
		return PointF1;
	}

	public void setPointF1(CPointF pointF1) {
		PointF1 = pointF1;
	}

	public CPointF getPointF2() {
		return PointF2;
	}

	public void setPointF2(CPointF pointF2) {
		PointF2 = pointF2;
	}

	public CPointF getPointF3() {
		return PointF3;
	}

	public void setPointF3(CPointF pointF3) {
		PointF3 = pointF3;
	}

	public CPointF getPointF4() {
		return PointF4;
	}

	public void setPointF4(CPointF pointF4) {
		PointF4 = pointF4;
	}

	public void saveObject(String key) {
		// Separators are stripped because openFileOutput takes a bare file name, not a path.
		key = key.replace(File.separator, "");

		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					context.openFileOutput(key, Context.MODE_PRIVATE));
			oos.writeObject(this);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
