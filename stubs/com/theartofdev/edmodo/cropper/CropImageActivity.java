/*
 * A small working replacement for the image-cropper library, written from this app's calls only.
 * This is its crop screen; it builds its views in code because it has no resources of its own.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture from CropImage.EXTRA_SOURCE. A drag across it sets cropRect (in bitmap
 * pixels); without a drag the whole picture is kept. "Crop" writes the cropped pixels as a JPEG
 * into the cache folder and returns RESULT_OK with that file's Uri. A picture that can't be read
 * returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error; Back returns RESULT_CANCELED.
 * The proportions are free, as the app asks for no fixed ratio.
 */
public class CropImageActivity extends Activity {

	/** The picture being cropped, as decoded. */
	public Bitmap bitmap;

	/** The crop rectangle in bitmap pixels, set by a drag; null means the whole picture. */
	public Rect cropRect;

	/** The view showing the picture; drags on it set cropRect. */
	public CropView cropView;

	/** The button that crops and returns. */
	public Button cropButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			bitmap = loadBitmap((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
		} catch (Exception e) {
			setErrorResult(e);
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);

		cropButton = new Button(this);
		cropButton.setText("Crop");
		cropButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cropAndFinish();
			}
		});
		root.addView(cropButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		cropView = new CropView(this);
		cropView.setImageBitmap(bitmap);
		root.addView(cropView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(root);
	}

	/**
	 * Decodes the picture through the content resolver; throws when it can't be read.
	 */
	private Bitmap loadBitmap(Uri source) throws IOException {
		InputStream is = getContentResolver().openInputStream(source);
		Bitmap decoded = BitmapFactory.decodeStream(is);
		is.close();
		if (decoded == null)
			throw new IOException("Cannot decode " + source);
		return decoded;
	}

	/**
	 * Sets cropRect from two points of a drag given in the crop view's coordinates. The points are
	 * mapped to bitmap pixels and the rectangle is kept inside the picture.
	 */
	public void setCropRectFromView(float x1, float y1, float x2, float y2) {
		float[] p1 = viewToBitmap(x1, y1);
		float[] p2 = viewToBitmap(x2, y2);
		int left = Math.round(Math.min(p1[0], p2[0]));
		int top = Math.round(Math.min(p1[1], p2[1]));
		int right = Math.round(Math.max(p1[0], p2[0]));
		int bottom = Math.round(Math.max(p1[1], p2[1]));
		Rect rect = new Rect(left, top, right, bottom);
		if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
			rect.setEmpty();
		cropRect = rect;
		cropView.invalidate();
	}

	/**
	 * The picture is shown centred and scaled to fit the view (ImageView's FIT_CENTER); this
	 * inverts that placement. Before layout the view counts as the picture's own size.
	 */
	private float[] viewToBitmap(float x, float y) {
		RectF shown = shownBitmapRect();
		float scale = shown.width() / bitmap.getWidth();
		return new float[] { (x - shown.left) / scale, (y - shown.top) / scale };
	}

	private RectF shownBitmapRect() {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		int vw = cropView.getWidth();
		int vh = cropView.getHeight();
		if (vw <= 0 || vh <= 0)
			return new RectF(0, 0, bw, bh);
		float scale = Math.min((float) vw / bw, (float) vh / bh);
		float left = (vw - bw * scale) / 2f;
		float top = (vh - bh * scale) / 2f;
		return new RectF(left, top, left + bw * scale, top + bh * scale);
	}

	/**
	 * Crops to cropRect (the whole picture when there is none), writes it as a JPEG into the cache
	 * folder and returns its Uri.
	 */
	void cropAndFinish() {
		Rect rect = cropRect;
		if (rect == null || rect.isEmpty())
			rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		FileOutputStream out = null;
		try {
			Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top,
					rect.width(), rect.height());
			File file = new File(getCacheDir(), "cropped_"
					+ System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.flush();
			Intent result = new Intent();
			result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			setErrorResult(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		finish();
	}

	private void setErrorResult(Exception e) {
		Intent result = new Intent();
		result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
		setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Shows the picture and the crop rectangle; a drag sets the rectangle.
	 */
	public class CropView extends ImageView {

		private final Paint paint = new Paint();
		private float downX, downY;

		public CropView(Context context) {
			super(context);
			setScaleType(ScaleType.FIT_CENTER);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			paint.setColor(Color.WHITE);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				setCropRectFromView(downX, downY, event.getX(), event.getY());
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (cropRect == null || cropRect.isEmpty())
				return;
			RectF shown = shownBitmapRect();
			float scale = shown.width() / bitmap.getWidth();
			canvas.drawRect(shown.left + cropRect.left * scale, shown.top
					+ cropRect.top * scale, shown.left + cropRect.right * scale,
					shown.top + cropRect.bottom * scale, paint);
		}
	}
}
