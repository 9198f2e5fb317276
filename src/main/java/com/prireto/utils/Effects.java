package com.prireto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Bitmap effects.
 */
public class Effects {

	/**
	 * Returns a grey RGB_565 copy of the same size, the only format FaceDetector accepts.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}
}
