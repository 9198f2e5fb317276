/*
 * Lets the user fit an iris circle and two eyelid curves over a crop of a photo, and turns them
 * into a mask. setCx, setCy and setEyeDistance give the eye centre and size in source image
 * pixels; setBitmaps must run next, since it cuts the crop, rebases the centre to crop pixels,
 * picks the scale sf and creates the four lid points that onDraw and onTouch read. The crop is
 * drawn centred and scaled by sf, so the centre and radius live in crop pixels while the red
 * points live in view pixels, converted through getImageLeft, getImageTop and sf. A touch down
 * picks one handle into currentTouch, later moves drag it, and with drawDemo set onDraw shows
 * getEyeMask instead.
 */
package com.prireto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class EyeView extends View implements View.OnTouchListener {
	/**
	 * Values of currentTouch naming the handle being dragged; 0 means none.
	 */
	public static final int CENTER_TOUCH = 1;
	public static final int INCREASE_RADIUS = 2;

	public static final int POINT_TOUCH_1 = 3;
	public static final int POINT_TOUCH_2 = 4;
	public static final int POINT_TOUCH_3 = 5;
	public static final int POINT_TOUCH_4 = 6;

	/**
	 * Before setBitmaps cX and cY are in source image pixels; after it they are in crop pixels,
	 * like eyeRadius.
	 */
	public float eyeDistance;
	public float eyeRadius;
	public float cX;
	public float cY;
	/**
	 * Given in dp here and turned into pixels once by the constructor.
	 */
	public int greenRadius = 8;
	public int pointRadius = 8;

	/**
	 * Lid handles in view pixels: 1 and 2 end the upper curve, 3 and 4 the lower one.
	 */
	public CPointF point1;
	public CPointF point2;
	public CPointF point3;
	public CPointF point4;
	public Bitmap eyeBitmap;

	Paint greenPaint;
	Paint greenFillPaint;
	Paint redPaint;
	Paint redFillPaint;

	int currentTouch = 0;
	/**
	 * View pixels per crop pixel, set by setBitmaps.
	 */
	float sf = 1;
	RectF oval = new RectF();

	// eye view info
	int width;
	int height;
	Bitmap image;
	/**
	 * Last accepted touch position, the origin of the next move delta.
	 */
	float preX;
	float preY;
	/**
	 * Top-left corner of the crop in source image pixels.
	 */
	public float imageCx;
	public float imageCy;

	/**
	 * When set, onDraw shows only the mask from getEyeMask.
	 */
	boolean drawDemo;
	Canvas eyeCanvas;

	// temp
	float dx;
	float dy;

	public EyeView(Context context, int width, int height, Bitmap image) {
		super(context);
		setOnTouchListener(this);

		this.width = width;
		this.height = height;
		this.image = image;

		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStrokeWidth(10);
		redPaint.setStyle(Paint.Style.STROKE);

		redFillPaint = new Paint();
		redFillPaint.setColor(Color.RED);

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setStrokeWidth(5);
		greenPaint.setStyle(Paint.Style.STROKE);

		greenFillPaint = new Paint();
		greenFillPaint.setColor(Color.GREEN);

		// Converted once here; a second call would multiply them by the density again.
		pointRadius = dpToPx(pointRadius);
		greenRadius = dpToPx(greenRadius);
	}

	public int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 8 dp at density 1.33 is 10.64, giving
		// 11.
		return (int) (dp * density + 0.5);
	}

	public float getCx() {
		return cX;
	}

	public float getCy() {
		return cY;
	}

	public float getEyeDistance() {
		return eyeDistance;
	}

	/**
	 * Builds an iris-sized disc, then keeps only the part of the crop covered by the eyelid shape.
	 * Points are converted to crop pixels as (p - imageLeft) / sf. The lids curve 24 view pixels
	 * out, as onDraw draws them.
	 */
	public Bitmap getEyeMask() {
		// Same control point offset as onDraw, applied in view pixels before the divide by sf so
		// both curves match.
		int eps = 24;
		// A blank bitmap the size of the crop that only receives the lid shape; this local shadows
		// the field.
		Bitmap eyeBitmap = Bitmap.createBitmap(this.eyeBitmap.getWidth(),
				this.eyeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(eyeBitmap);
		// The output is the iris square, 2 * eyeRadius crop pixels wide, truncated to int;
		// createBitmap rejects a size of 0, which an eyeRadius under 0.5 would give.
		Bitmap mask = Bitmap.createBitmap((int) (2 * eyeRadius),
				(int) (2 * eyeRadius), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);

		Paint blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);

		Paint greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);

		// A disc filling the square marks the iris.
		canvas.drawCircle(0.5f * mask.getWidth(), 0.5f * mask.getHeight(),
				0.5f * mask.getWidth(), greenPaint);
		Path path = new Path();

		// Outline: upper curve from point1 to point2, down to point4, lower curve back to point3,
		// then closed at point1.
		path.moveTo((point1.x - getImageLeft()) / sf, (point1.y - getImageTop())
				/ sf);
		path.quadTo(((point2.x + point1.x) / 2 - getImageLeft()) / sf,
				(((point2.y - eps) + (point1.y - eps)) / 2 - getImageTop())
						/ sf, (point2.x - getImageLeft()) / sf,
				(point2.y - getImageTop()) / sf);
		path.lineTo((point4.x - getImageLeft()) / sf, (point4.y - getImageTop())
				/ sf);
		path.quadTo(((point3.x + point4.x) / 2 - getImageLeft()) / sf,
				(((point3.y + eps) + (point4.y + eps)) / 2 - getImageTop()) / sf,
				(point3.x - getImageLeft()) / sf,
				(point3.y - getImageTop()) / sf);
		path.lineTo((point1.x - getImageLeft()) / sf, (point1.y - getImageTop())
				/ sf);

		// The default fill style fills the closed lid region with opaque black.
		tempCanvas.drawPath(path, blackPaint);
		Paint p = new Paint();
		// SRC_IN keeps source pixels only where the destination has alpha, so the result is black
		// where the lid region overlaps the disc and transparent elsewhere.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Offset so the crop point (cX, cY) lands on the mask centre, lining the lid shape up with
		// the disc.
		canvas.drawBitmap(eyeBitmap, 0.5f * mask.getWidth() - cX,
				0.5f * mask.getHeight() - cY, p);

		return mask;
	}

	/**
	 * Edges of the crop on screen, drawn centred and scaled by sf. With sf = width / crop width
	 * from setBitmaps, the left edge is 0 and the right edge is width.
	 */
	float getImageBottom() {
		return 0.5f * height + 0.5f * eyeBitmap.getHeight() * sf;
	}

	float getImageLeft() {
		return 0.5f * width - 0.5f * eyeBitmap.getWidth() * sf;
	}

	public float getImageRight() {
		return 0.5f * width + 0.5f * eyeBitmap.getWidth() * sf;
	}

	public float getImageTop() {
		return 0.5f * height - 0.5f * eyeBitmap.getHeight() * sf;
	}

	/**
	 * Converts a view-pixel point back to crop pixels.
	 */
	public CPointF getPoint(CPointF p) {
		return new CPointF((p.x - getImageLeft()) / sf, (p.y - getImageTop())
				/ sf);
	}

	/**
	 * The hit box is centred on the iris centre and eyeRadius * sf wide, half the drawn circle's
	 * diameter.
	 */
	boolean isEyeTouch(float x, float y) {
		float l = getImageLeft() + cX * sf - eyeRadius * sf * 0.5f;
		float t = getImageTop() + cY * sf - eyeRadius * sf * 0.5f;
		float r = l + eyeRadius * sf;
		float b = t + eyeRadius * sf;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		// Stored as the origin for the drag deltas in onTouch.
		preX = x;
		preY = y;
		return true;
	}

	/**
	 * Hit box 4 * pointRadius wide, twice the drawn dot's diameter, centred on the point; the
	 * other three point tests use the same box.
	 */
	boolean isPoint1Touched(float x, float y) {
		float l = point1.x - pointRadius * 2;
		float t = point1.y - pointRadius * 2;
		float r = l + pointRadius * 4;
		float b = t + pointRadius * 4;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		preX = x;
		preY = y;
		return true;
	}

	boolean isPoint2Touched(float x, float y) {
		float l = point2.x - pointRadius * 2;
		float t = point2.y - pointRadius * 2;
		float r = l + pointRadius * 4;
		float b = t + pointRadius * 4;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		preX = x;
		preY = y;
		return true;
	}

	boolean isPoint3Touched(float x, float y) {
		float l = point3.x - pointRadius * 2;
		float t = point3.y - pointRadius * 2;
		float r = l + pointRadius * 4;
		float b = t + pointRadius * 4;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		preX = x;
		preY = y;
		return true;
	}

	boolean isPoint4Touched(float x, float y) {
		float l = point4.x - pointRadius * 2;
		float t = point4.y - pointRadius * 2;
		float r = l + pointRadius * 4;
		float b = t + pointRadius * 4;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		preX = x;
		preY = y;
		return true;
	}

	/**
	 * Centred on the radius handle drawn at the circle's right edge, on the centre's row.
	 */
	boolean isRadiusMeasureTouch(float x, float y) {
		float l = getImageLeft() + cX * sf + eyeRadius * sf - pointRadius * 2;
		float t = getImageTop() + cY * sf - pointRadius * 2;
		float r = l + pointRadius * 4;
		float b = t + pointRadius * 4;
		if (x < l || x > r || y < t || y > b) {
			return false;
		}
		preX = x;
		preY = y;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Crop, circle and centre dot are drawn in crop pixels under a canvas scaled by sf about
		// the view centre; the handle, points and curves come afterwards in plain view pixels.
		if (!drawDemo) {
			canvas.save();
			canvas.scale(sf, sf, 0.5f * width, 0.5f * height);

			canvas.drawBitmap(eyeBitmap, 0.5f * width - 0.5f
					* eyeBitmap.getWidth(), 0.5f * height - 0.5f
					* eyeBitmap.getHeight(), null);
			// Circle centre in unscaled canvas space: the crop's left edge plus cX.
			float startCx = 0.5f * width - 0.5f * eyeBitmap.getWidth() + cX;
			float startCy = 0.5f * height - 0.5f * eyeBitmap.getHeight() + cY;
			canvas.drawCircle(startCx, startCy, eyeRadius, greenPaint);
			// Dividing by sf keeps the dot greenRadius pixels wide on screen after scaling.
			canvas.drawCircle(startCx, startCy, greenRadius / sf,
					greenFillPaint);
			canvas.restore();
			canvas.save();
			canvas.drawCircle(getImageLeft() + cX * sf + eyeRadius * sf,
					getImageTop() + cY * sf, greenRadius, greenFillPaint);

			// draw touch point
			canvas.drawCircle(point1.x, point1.y, pointRadius, redFillPaint);
			canvas.drawCircle(point2.x, point2.y, pointRadius, redFillPaint);
			canvas.drawCircle(point3.x, point3.y, pointRadius, redFillPaint);
			canvas.drawCircle(point4.x, point4.y, pointRadius, redFillPaint);

			// draw line
			Path p12 = new Path();
			p12.moveTo(point1.x, point1.y);
			// The control point sits 24 px above the chord midpoint, so the curve's middle bulges
			// 12 px, half the offset, as a quadratic curve does.
			p12.quadTo((point2.x + point1.x) / 2,
					((point2.y - 24) + (point1.y - 24)) / 2, point2.x, point2.y);
			canvas.drawPath(p12, redPaint);
			Path p34 = new Path();
			p34.moveTo(point3.x, point3.y);
			// Same for the lower lid, bulging downward.
			p34.quadTo((point4.x + point3.x) / 2,
					((point4.y + 24) + (point3.y + 24)) / 2, point4.x, point4.y);
			canvas.drawPath(p34, redPaint);
		} else {
			// The mask is rebuilt on every draw and centred in the view at scale sf.
			Bitmap mask = getEyeMask();
			canvas.save();
			canvas.scale(sf, sf, 0.5f * width, 0.5f * height);
			canvas.drawBitmap(mask, 0.5f * width - 0.5f * mask.getWidth(),
					0.5f * height - 0.5f * mask.getHeight(), null);
			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size given to the constructor overrides the parent's measure specs.
		setMeasuredDimension(this.width, this.height);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// Handles are tested in this order and the first hit wins, so where boxes overlap the iris
		// centre beats the radius handle, which beats the points.
		case MotionEvent.ACTION_DOWN:
			// do touch calculating
			if (isEyeTouch(event.getX(), event.getY())) {
				currentTouch = CENTER_TOUCH;
				return true;
			}
			if (isRadiusMeasureTouch(event.getX(), event.getY())) {
				currentTouch = INCREASE_RADIUS;
				return true;
			}
			if (isPoint1Touched(event.getX(), event.getY())) {
				currentTouch = POINT_TOUCH_1;
				return true;
			}
			if (isPoint2Touched(event.getX(), event.getY())) {
				currentTouch = POINT_TOUCH_2;
				return true;
			}
			if (isPoint3Touched(event.getX(), event.getY())) {
				currentTouch = POINT_TOUCH_3;
				return true;
			}
			if (isPoint4Touched(event.getX(), event.getY())) {
				currentTouch = POINT_TOUCH_4;
				return true;
			}
			// Nothing hit: the down is not consumed.
			break;
		case MotionEvent.ACTION_UP:
			currentTouch = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			switch (currentTouch) {
			case CENTER_TOUCH:
				// Deltas are in view pixels; cX and cY are in crop pixels so they take dx / sf,
				// while the points take dx as is.
				dx = event.getX() - preX;
				cX += dx / sf;
				preX = event.getX();
				dy = event.getY() - preY;
				cY += dy / sf;
				preY = event.getY();

				// point 1 2 3 4
				point1.x += dx;
				point1.y += dy;
				point2.x += dx;
				point2.y += dy;
				point3.x += dx;
				point3.y += dy;
				point4.x += dx;
				point4.y += dy;
				break;
			case INCREASE_RADIUS:
				dx = event.getX() - preX;
				// Only horizontal drag counts. The radius must stay above the centre dot's size in
				// crop pixels; a rejected move leaves preX unchanged, so the delta is measured
				// from the last accepted spot.
				if (eyeRadius + dx / sf > greenRadius / sf) {
					eyeRadius += dx / sf;
					preX = event.getX();
					// Each point moves diagonally away from the centre by dx: with sf 10.8, dx
					// 10.8 adds 1 crop pixel of radius, 10.8 px on screen, and moves each point
					// 10.8 px on both axes.
					point1.x -= dx;
					point1.y -= dx;
					point2.x += dx;
					point2.y -= dx;
					point3.x -= dx;
					point3.y += dx;
					point4.x += dx;
					point4.y += dx;
				}
				break;
			case POINT_TOUCH_1:
				// Vertical only; the upper points stay between the circle's top and its centre
				// row, in view pixels.
				dy = event.getY() - preY;
				if (point1.y + dy >= getImageTop() + cY * sf - eyeRadius * sf
						&& point1.y + dy <= getImageTop() + cY * sf) {
					point1.y += dy;
					preY = event.getY();
				}
				break;
			case POINT_TOUCH_2:
				dy = event.getY() - preY;
				if (point2.y + dy >= getImageTop() + cY * sf - eyeRadius * sf
						&& point2.y + dy <= getImageTop() + cY * sf) {
					point2.y += dy;
					preY = event.getY();
				}
				break;
			case POINT_TOUCH_3:
				dy = event.getY() - preY;
				// The lower points stay between the centre row and the circle's bottom.
				if (point3.y + dy >= getImageTop() + cY * sf
						&& point3.y + dy <= getImageTop() + cY * sf + eyeRadius
								* sf) {
					point3.y += dy;
					preY = event.getY();
				}
				break;
			case POINT_TOUCH_4:
				dy = event.getY() - preY;
				if (point4.y + dy >= getImageTop() + cY * sf
						&& point4.y + dy <= getImageTop() + cY * sf + eyeRadius
								* sf) {
					point4.y += dy;
					preY = event.getY();
				}
				break;
			default:
				break;
			}
			// Redraws after every move, even with no handle held.
			invalidate();
			return true;
		}
		return false;
	}

	public void setBitmaps() {
		imageCx = cX - eyeDistance * 0.3f;
		imageCy = cY - eyeDistance * 0.15f;
		// Crop of 0.5 by 0.3 eyeDistance with the eye centre 0.3 and 0.15 eyeDistance from its
		// top-left. For eyeDistance 200 at (500, 400): origin (440, 370), size 100 x 60, new
		// centre (60, 30). createBitmap throws if the rectangle leaves the image.
		eyeBitmap = Bitmap.createBitmap(image, (int) (cX - eyeDistance * 0.3f),
				(int) (cY - eyeDistance * 0.15f), (int) (0.5f * eyeDistance),
				(int) (eyeDistance * 0.3f));
		cX = eyeDistance * 0.3f;
		cY = eyeDistance * 0.15f;
		// Scale that fills the view width: width 1080 over a 100 px crop gives 10.8.
		sf = (float) width / eyeBitmap.getWidth();

		// 20 crop pixels for eyeDistance 200.
		eyeRadius = 0.1f * eyeDistance;
		// The circle is drawn on a canvas scaled by sf, so this keeps its stroke 5 px wide on
		// screen.
		greenPaint.setStrokeWidth(5f / sf);

		// Points start on the corners of the circle's bounding square, in view pixels.
		point1 = new CPointF(getImageLeft() + cX * sf - eyeRadius * sf,
				getImageTop() + cY * sf - eyeRadius * sf);
		point2 = new CPointF(getImageLeft() + cX * sf + eyeRadius * sf,
				getImageTop() + cY * sf - eyeRadius * sf);
		point3 = new CPointF(getImageLeft() + cX * sf - eyeRadius * sf,
				getImageTop() + cY * sf + eyeRadius * sf);
		point4 = new CPointF(getImageLeft() + cX * sf + eyeRadius * sf,
				getImageTop() + cY * sf + eyeRadius * sf);
	}

	public void setCx(float cx) {
		this.cX = cx;
	}

	public void setCy(float cy) {
		this.cY = cy;
	}

	public void setEyeDistance(float eyeDistance) {
		this.eyeDistance = eyeDistance;
	}

}
