/*
 * Shows a photo with a lens image blended into each eye, and lets the user drag it with one finger
 * and pinch-zoom it with two. The constructor loads a default lens, makes an offscreen buffer the
 * size of the photo, centers it in the view and scales it to fit its longer side. setLeftEye and
 * setRightEye are both needed before the first draw, because drawOnCanvas reads both eye bitmaps
 * and canvases. Each onDraw rebuilds the buffer from the photo and the masked eyes, then draws it
 * scaled about centerX and centerY.
 */
package com.prireto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.visualsoftware.eyecolourchanger.R;

public class ResultView extends View implements View.OnTouchListener {
	public Bitmap image;
	Bitmap fetchedImage;

	public static final int SINGLE = 0;
	public static final int LEFT_EYE_ONLY = 1;
	public static final int RIGHT_EYE_ONLY = 2;
	public static final int BOTH_EYES = 3;

	public static final int LEFT_FOUR = 4;
	public static final int LEFT_THREE = 5;
	public static final int RIGHT_TWO = 6;
	public static final int RIGHT_FOUR = 7;
	public static final int RIGHT_THREE = 8;
	public static final int LEFT_TWO = 9;
	public static final int RIGHT_EYES = 10;
	public static final int LEFT_EYES = 11;

	/**
	 * Mutable copies of the eye shapes that the lens is drawn into each frame; they are drawn onto
	 * the buffer.
	 */
	Bitmap leftEye;
	Bitmap rightEye;
	// The eye shapes as given; the lens is masked into leftEye and rightEye afresh from them.
	Bitmap leftMask;
	Bitmap rightMask;

	/**
	 * Its width sets the lens scale for each eye in drawOnCanvas.
	 */
	Bitmap selectedLens;

	/**
	 * Eye centers in photo pixels, since the eyes are drawn onto the photo-sized buffer, not onto
	 * the view.
	 */
	float leftCenterX;
	float leftCenterY;

	float rightCenterX;
	float rightCenterY;

	/**
	 * Where the photo's center sits in view pixels; drags move it and scaling is done about it.
	 */
	float centerX;
	float centerY;

	Paint maskPaint;
	/**
	 * Alpha for the eye paint, 0 to 255; it starts at 0, so eyes draw invisibly until setOpacity
	 * is called.
	 */
	int opacity;
	Paint paint;

	Canvas rightCanvas;
	Canvas leftCanvas;
	Canvas imageCanvas;

	int width;
	int height;
	Context context;

	/**
	 * An eye is drawn if its own flag or drawBothEye is set.
	 */
	boolean drawLeftEye;
	boolean drawRightEye;
	boolean drawBothEye = true;

	/**
	 * Last touch point, used to turn each move event into a drag step.
	 */
	float prevX;
	float prevY;
	float dx, dy;

	ScaleGestureDetector detector;

	int currentCollageType = SINGLE;

	float scaleFactor = 1.f;

	/**
	 * When true, the eyes are left out of the frame and only the photo shows.
	 */
	public boolean setClear;

	public ResultView(Context context, int viewWidth, int viewHeight,
			Bitmap fetchedImage) {
		super(context);
		this.context = context;
		this.fetchedImage = fetchedImage;

		width = viewWidth;
		height = viewHeight;
		selectedLens = BitmapFactory.decodeResource(getResources(),
				R.drawable.eye_1);

		maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		paint = new Paint();

		// Offscreen buffer, the size of the photo, that drawOnCanvas rebuilds on every frame.
		image = Bitmap.createBitmap(fetchedImage.getWidth(),
				fetchedImage.getHeight(), Bitmap.Config.ARGB_8888);
		imageCanvas = new Canvas(image);

		detector = new ScaleGestureDetector(context, new ScaleListener());

		setOnTouchListener(this);

		centerX = width * 0.5f;
		centerY = height * 0.5f;

		// Fits the longer side: e.g. a 2160x1440 photo in a 1080-wide view gives 1080 / 2160 =
		// 0.5.
		if (image.getWidth() >= image.getHeight()) {
			scaleFactor = width * 1.0f / image.getWidth();
		} else
			scaleFactor = height * 1.0f / image.getHeight();

		// A zero factor would draw nothing, and no pinch could grow it.
		if (scaleFactor == 0)
			scaleFactor = 1.0f;

	}

	/**
	 * Keeps the given shape as the mask and draws into a mutable ARGB_8888 copy, so the mask stays
	 * unchanged between frames.
	 */
	public void setLeftEye(Bitmap left, float leftCenterX, float leftCenterY) {
		leftMask = left;
		leftEye = left.copy(Bitmap.Config.ARGB_8888, true);
		this.leftCenterX = leftCenterX;
		this.leftCenterY = leftCenterY;

		leftCanvas = new Canvas(leftEye);
		invalidate();
	}

	public void setRightEye(Bitmap right, float rightCenterX, float rightCenterY) {
		rightMask = right;
		rightEye = right.copy(Bitmap.Config.ARGB_8888, true);
		this.rightCenterX = rightCenterX;
		this.rightCenterY = rightCenterY;
		rightCanvas = new Canvas(rightEye);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The opacity is applied on each draw, so a change only needs a redraw.
		paint.setAlpha(opacity);
		drawOnCanvas(imageCanvas);

		canvas.save();
		canvas.scale(scaleFactor, scaleFactor, centerX, centerY);
		canvas.drawBitmap(image,
				centerX - (image.getWidth() * 0.5f),
				centerY - (image.getHeight() * 0.5f), null);
		canvas.restore();
	}

	void drawOnCanvas(Canvas canvas) {

		// The buffer is cleared first so transparent areas of the photo do not keep the last
		// frame.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		if (fetchedImage != null && !fetchedImage.isRecycled())
			canvas.drawBitmap(fetchedImage, 0, 0, null);

		// Scales the lens to the eye's width, e.g. a 120-pixel eye and a 400-pixel lens give 0.3;
		// scaling about the eye center with the lens drawn centered keeps it centered after
		// scaling.
		float s = leftEye.getWidth() * 1.0f / selectedLens.getWidth();

		// The eye shape is drawn again first, so the lens is masked by it and not by the last frame.
		leftCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		leftCanvas.drawBitmap(leftMask, 0, 0, null);
		leftCanvas.save();
		leftCanvas.scale(s, s, leftEye.getWidth() * 0.5f,
				leftEye.getHeight() * 0.5f);
		// SRC_IN keeps lens pixels only where the eye shape already has alpha, cutting the lens to
		// the eye.
		leftCanvas.drawBitmap(selectedLens,
				leftEye.getWidth() * 0.5f - selectedLens.getWidth() * 0.5f,
				leftEye.getHeight() * 0.5f - selectedLens.getHeight() * 0.5f,
				maskPaint);
		leftCanvas.restore();

		s = rightEye.getWidth() * 1.0f / selectedLens.getWidth();

		rightCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		rightCanvas.drawBitmap(rightMask, 0, 0, null);
		rightCanvas.save();
		rightCanvas.scale(s, s, rightEye.getWidth() * 0.5f,
				rightEye.getHeight() * 0.5f);
		rightCanvas.drawBitmap(selectedLens,
				rightEye.getWidth() * 0.5f - selectedLens.getWidth() * 0.5f,
				(rightEye.getHeight() * 0.5f - selectedLens.getHeight() * 0.5f),
				maskPaint);
		rightCanvas.restore();

		// The eye bitmaps are still rebuilt above, so clearing and then choosing a lens needs no
		// extra setup.
		if (!setClear) {
			if (drawLeftEye || drawBothEye)
				canvas.drawBitmap(leftEye, leftCenterX
						- (leftEye.getWidth() * 0.5f), leftCenterY
						- (leftEye.getHeight() * 0.5f), paint);

			if (drawRightEye || drawBothEye)
				canvas.drawBitmap(rightEye, rightCenterX
						- (rightEye.getWidth() * 0.5f), rightCenterY
						- (rightEye.getHeight() * 0.5f), paint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width follows the parent's spec, but height is always the one given to the constructor.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

	}

	public void setSelectedLens(int drawableId) {

		// Choosing a lens also undoes setClearLens.
		setClear = false;
		// The old lens is recycled before the new one is decoded, so only one lens bitmap is held.
		selectedLens.recycle();
		selectedLens = null;
		selectedLens = BitmapFactory.decodeResource(getResources(), drawableId);

		invalidate();

	}

	public void setClearLens() {
		setClear = true;
		invalidate();
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
		invalidate();
	}

	/**
	 * LEFT_EYE_ONLY, RIGHT_EYE_ONLY and BOTH_EYES set which eyes get the lens; other modes keep the
	 * current flags.
	 */
	public void setEyeMode(int mode) {
		switch (mode) {
		case LEFT_EYE_ONLY:
			drawLeftEye = true;
			drawRightEye = false;
			drawBothEye = false;
			break;

		case RIGHT_EYE_ONLY:
			drawLeftEye = false;
			drawRightEye = true;
			drawBothEye = false;
			break;

		case BOTH_EYES:
			drawLeftEye = false;
			drawRightEye = false;
			drawBothEye = true;
			break;
		}

		invalidate();
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * No redraw is requested here; the new scale shows on the next invalidate.
	 */
	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false only for a single-finger down outside the drawn image; all other events
		// are taken.
		boolean isInside = false;

		if (event.getPointerCount() == 1) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				if (isImageTouched(event.getX(), event.getY())) {
					isInside = true;
				}

				break;

			case MotionEvent.ACTION_MOVE:

				dx = event.getX() - prevX;
				dy = event.getY() - prevY;
				// The center is in view pixels, so it moves with the finger at any scale.
				centerX += dx;
				centerY += dy;

				// Keeps the photo center inside the view: with width 1080, 1100 becomes 1080 and
				// -5 becomes 0.
				if (centerX < 0 || centerX > width)
					centerX = (centerX > 0) ? width : 0;

				if (centerY < 0 || centerY > height)
					centerY = (centerY > 0) ? height : 0;

				prevX = event.getX();
				prevY = event.getY();

				invalidate();

				isInside = true;

				break;

			default:

				isInside = true;
				break;
			}

		} else {
			// With two or more fingers, only the scale detector acts; the center is not moved.
			detector.onTouchEvent(event);
			// A finger that stays down after a pinch drags on from where it is.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			prevX = event.getX(keep);
			prevY = event.getY(keep);
			isInside = true;
		}

		return isInside;
	}

	/**
	 * Hit-tests the photo's scaled bounds in view pixels, e.g. centerX 540, width 2160, scale 0.5
	 * gives 0 to 1080. A hit also stores the point, so the first move step starts from where the
	 * finger went down.
	 */
	boolean isImageTouched(float x, float y) {

		float left = centerX - (image.getWidth() * 0.5f * scaleFactor);
		float right = left + (image.getWidth() * scaleFactor);
		float top = centerY - (image.getHeight() * 0.5f * scaleFactor);
		float bottom = top + (image.getHeight() * scaleFactor);
		boolean touched = false;

		if (x >= left && x <= right && y >= top && y <= bottom) {
			touched = true;
			prevX = x;
			prevY = y;
		}
		return touched;
	}

	class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector) {
			// A zoom-in step is always applied; a zoom-out step only if the scale stays at or above
			// about 0.5; e.g. width 1000 needs at least 500 scaled pixels. Steps below that are
			// dropped, not clamped.
			if (detector.getScaleFactor() >= 1 || ((scaleFactor * detector.getScaleFactor() * image.getWidth())) >= (image.getWidth() / 2)) {
				scaleFactor *= detector.getScaleFactor();
				invalidate();
			}

			// Returning true makes the detector measure the next factor from the current span, so
			// each factor is a step to multiply in.
			return true;
		}
	}

}
