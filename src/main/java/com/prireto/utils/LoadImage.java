package com.prireto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picture from a Uri at a requested size without loading more pixels than needed.
 */
public class LoadImage {

	/**
	 * Reads the bounds first, decodes with the largest power-of-two inSampleSize that keeps the
	 * picture at least reqWidth x reqHeight, and returns it scaled to exactly that size. Returns
	 * null when the Uri can't be read.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Context context,
			Uri uri, int reqWidth, int reqHeight) {
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			if (is == null)
				return null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			is = null;

			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			// The bounds pass consumed the first stream, so it is opened again.
			is = context.getContentResolver().openInputStream(uri);
			if (is == null)
				return null;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			if (bitmap == null)
				return null;
			if (reqWidth <= 0 || reqHeight <= 0
					|| (bitmap.getWidth() == reqWidth && bitmap.getHeight() == reqHeight))
				return bitmap;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, reqWidth,
					reqHeight, true);
			if (scaled != bitmap)
				bitmap.recycle();
			return scaled;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size. For example,
	 * 4000x3000 asked at 1000x750 gives 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;
		while ((height / (inSampleSize * 2)) >= reqHeight
				&& (width / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
