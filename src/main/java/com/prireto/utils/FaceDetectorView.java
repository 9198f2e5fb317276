/*
 * Shows the photo with its two eye markers and turns touches into panning, marker dragging or
 * pinch zoom. A one-finger touch that starts on a marker moves that marker in bitmap pixels and
 * shows FaceDetection's magnified preview; a touch elsewhere on the image pans it. Two or more
 * fingers feed a ScaleGestureDetector, whose running scale is passed to the image. onDraw draws
 * the image first and the preview on top, and moves, releases and scale steps call invalidate to
 * redraw.
 */
package com.prireto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.prireto.widgets.Image;

public class FaceDetectorView extends View implements View.OnTouchListener {

    int width;
    int height;

    /**
     * Cumulative zoom, multiplied by each scale step, so steps of 1.2 and 1.5 give 1.8. Marker
     * dragging uses it to convert finger movement into bitmap pixels.
     */
    float scaleFactor = 1.0f;

    public FaceDetection faceDetection;
    ScaleGestureDetector detector;

    /**
     * Values for currentAction: IS_LEFT_EYE means eye1 is dragged and IS_RIGHT_EYE means eye2,
     * whichever side each sits on; 3 means panning.
     */
    public static final int IS_LEFT_EYE = 1;
    public static final int IS_RIGHT_EYE = 2;
    int currentAction = 3;

    /**
     * Marker being dragged; it is read only while currentAction is not 3.
     */
    EyeMarker touchedMarker;
    Image image;

    public FaceDetectorView(Context context, int width, int height, Image image) {
        super(context);

        this.image = image;

        this.width = width;
        this.height = height;

        setOnTouchListener(this);

        // FaceDetection runs face detection in its constructor, so building the view also places
        // the markers.
        faceDetection = new FaceDetection(context, image.getBitmap(), image);
        detector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        image.onImageDraw(canvas, faceDetection);
        faceDetection.displayPreview(canvas);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            image.setScaleFactor(scaleFactor);
            invalidate();
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Takes the sizes offered by the parent whatever the spec mode; the width and height
        // fields play no part here.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Single-finger gestures; with a second finger, events go to pinch handling below.
        if (event.getPointerCount() < 2) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    faceDetection.setTouchUp(false);

                    if (image.isTouch(event.getX(), event.getY())) {

                        // eye1 is tested first, so where the two markers overlap, eye1 is picked.
                        if (faceDetection.eye1.isMarkerTouched(event.getX(), event.getY())) {
                            currentAction = IS_LEFT_EYE;
                            touchedMarker = faceDetection.eye1;
                            faceDetection.cMarker = touchedMarker;
                            return true;
                        } else if (faceDetection.eye2.isMarkerTouched(event.getX(), event.getY())) {
                            currentAction = IS_RIGHT_EYE;
                            touchedMarker = faceDetection.eye2;
                            faceDetection.cMarker = touchedMarker;
                            return true;
                        }

                        // A touch on the image but off both markers records the point, hides any
                        // preview and switches to panning.
                        faceDetection.setmX(event.getX() - image.getLeft());
                        faceDetection.setmY(event.getY() - image.getTop());

                        currentAction = 3;
                        faceDetection.cMarker = null;

                        return true;
                    }

                    break;

                case MotionEvent.ACTION_UP:

                    // Clearing cMarker hides the preview on the next draw.
                    faceDetection.cMarker = null;

                    faceDetection.setTouchUp(true);

                    invalidate();

                    return true;

                case MotionEvent.ACTION_MOVE:

                    if (currentAction == 3) {


                        // The image centre is in view pixels, so it moves with the finger at any
                        // zoom.
                        image.setcX((event.getX() - image.getPrevX()) + image.getcX());
                        image.setcY((event.getY() - image.getPrevY()) + image.getcY());

                        image.setPrevX(event.getX());
                        image.setPrevY(event.getY());

                        invalidate();

                        return true;

                    } else {


                        // Movement since the last applied point is in view pixels and is divided
                        // by the zoom to get bitmap pixels; at scale 2, a 10 px finger move shifts
                        // the marker 5 px.
                        float x = ((event.getX() - image.getLeft()) - touchedMarker.getPreX()) / scaleFactor;
                        float y = ((event.getY() - image.getTop()) - touchedMarker.getPreY()) / scaleFactor;

                        // Each axis moves only if the result stays between 0 and the original
                        // bitmap's size. preX and preY are updated only when the move is applied,
                        // so a blocked move keeps measuring from the old point until it fits.
                        if ((touchedMarker.getCx() + x <= image.getOriginalBitmap().getWidth()) && (touchedMarker.getCx() + x >= 0)) {

                            touchedMarker.setCx(touchedMarker.getCx() + x);
                            touchedMarker.setPreX((event.getX() - image.getLeft()));
                        }

                        if ((touchedMarker.getCy() + y <= image.getOriginalBitmap().getHeight()) && (touchedMarker.getCy() + y >= 0)) {

                            touchedMarker.setCy(touchedMarker.getCy() + y);
                            touchedMarker.setPreY((event.getY() - image.getTop()));

                        }

                        faceDetection.setmX(event.getX() - image.getLeft());
                        faceDetection.setmY(event.getY() - image.getTop());

                        invalidate();

                        return true;

                    }
                default:
                    break;
            }
        } else {
            detector.onTouchEvent(event);
            // A finger that stays down after a pinch pans on from where it is.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            image.setPrevX(event.getX(keep));
            image.setPrevY(event.getY(keep));
        }

        // Reached for a press outside the image and for multi-finger events.
        return false;
    }
}
