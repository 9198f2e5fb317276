/*
 * Places two eye markers on a photo and draws a magnified preview of the area under the marker
 * being dragged. The constructor loads the marker, mask and boundary drawables. It then calls
 * setImagedetect, which runs face detection on the bitmap and puts both markers either side of the
 * first face's midpoint, or around the image centre when no face is found. A touch view sets
 * cMarker and the touch point through setmX and setmY, and displayPreview reads them on each draw
 * to crop the original bitmap around the marker, mask the crop and draw it above the finger. After
 * removeBitmaps frees the decoded and preview bitmaps, displayPreview draws nothing.
 */
package com.prireto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;

import com.prireto.widgets.Image;
import com.visualsoftware.eyecolourchanger.R;

public class FaceDetection {

    /**
     * Uses SRC_IN, set in the constructor, so the eye patch drawn through it keeps only the pixels
     * where the mask drawn beforehand has alpha.
     */
    Paint paint = new Paint();

    public Image image;

    private boolean touchUp;

    /**
     * Last touch point relative to the image's left and top edges, set by the view; displayPreview
     * positions the preview from it.
     */
    private float mX;
    private float mY;

    private int no_of_face_detected;
    /**
     * Midpoint x, midpoint y and eye distance of each detected face, indexed by face; when no face
     * is found, each holds one entry for the centre fallback.
     */
    private float[] coordX1;
    private float[] coordY1;
    private float[] eye_distance;

    Bitmap bitmap;

    public Bitmap eyeMarker;
    public Bitmap eyeMask;
    Bitmap eyeBoundry;


    public EyeMarker eye1;
    public EyeMarker eye2;

    Bitmap crop;

    /**
     * Preview the size of the boundary drawable, cleared and redrawn on each displayPreview call.
     */
    Bitmap transPreview;
    Canvas transPreviewCanvas;

    /**
     * Scratch bitmap the size of the marker, holding the crop before it is scaled into
     * transPreview.
     */
    Bitmap eyePatch;
    Canvas eyePatchCanvas;



    /**
     * Marker being dragged, set by the touch view; while it is null no preview is drawn.
     */
    public EyeMarker cMarker;



    public FaceDetection(Context context, Bitmap bitmap, Image image) {


        this.image = image;
        this.bitmap = bitmap;

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        eyeMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
        eyeMask = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_mask_eye);
        eyeBoundry = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_preview_eyeboundry);

        eye1 = new EyeMarker(image, eyeMarker);
        eye2 = new EyeMarker(image, eyeMarker);

        // Detection must run after eye1 and eye2 exist, because it writes their positions.
        setImagedetect(bitmap);

        transPreview = Bitmap.createBitmap(eyeBoundry.getWidth(), eyeBoundry.getHeight(), Bitmap.Config.ARGB_8888);
        transPreviewCanvas = new Canvas(transPreview);

        eyePatch = Bitmap.createBitmap(eyeMarker.getWidth(), eyeMarker.getHeight(), Bitmap.Config.ARGB_8888);
        eyePatchCanvas = new Canvas(eyePatch);
    }

    public void displayPreview(Canvas canvas) {

        if (cMarker != null) {

            if (eyeMask != null && eyeBoundry != null) {

                // Clearing first stops the previous preview from showing through; the mask drawn
                // next becomes the destination that the SRC_IN paint clips against.
                transPreviewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                transPreviewCanvas.drawBitmap(eyeMask, 0, 0, null);

                // The black fill shows wherever the cropped patch does not cover eyePatch, as when
                // the marker sits at an image edge.
                eyePatchCanvas.drawColor(Color.BLACK);

                // Ratio of boundary width to marker width; a 300 px boundary over a 100 px marker
                // magnifies the patch 3 times.
                float previewScale = (float) eyeBoundry.getWidth() / eyeMarker.getWidth();

                int x = 0, y = 0, width = 0, height = 0;

                float mx = 0, my = 0;

                // Builds a marker-sized crop window centred on the marker and clamps it to the
                // bitmap on each axis; mx and my shift the crop inside eyePatch so it stays where
                // the unclamped window would put it. With a 100 px marker and cx 30, the window
                // would start at -20, so x is 0, width 80 and mx 20; at cx 480 in a 500 px wide
                // image, x is 430, width 70 and mx 0.
                if (cMarker.getCx() - (0.5f * eyeMarker.getWidth()) <= 0) {

                    x = 0;
                    width = (int) (cMarker.getCx() + (0.5f * eyeMarker.getWidth()));
                    mx = eyeMarker.getWidth() - width;

                } else if (cMarker.getCx() + (0.5f * eyeMarker.getWidth()) >= image.getOriginalBitmap().getWidth()) {

                    x = (int) (cMarker.getCx() - (0.5f * eyeMarker.getWidth()));
                    width = (int) ((image.getOriginalBitmap().getWidth() - cMarker.getCx()) + (0.5f * eyeMarker.getWidth()));
                    mx = 0;
                } else {

                    x = (int) (cMarker.getCx() - (0.5f * eyeMarker.getWidth()));
                    width = eyeMarker.getWidth();
                    mx = eyeMarker.getWidth() - width;
                }

                // Same clamping as for x, on the vertical axis.
                if (cMarker.getCy() - (0.5f * eyeMarker.getHeight()) <= 0) {

                    y = 0;
                    height = (int) (cMarker.getCy() + (0.5f * eyeMarker.getHeight()));
                    my = eyeMarker.getHeight() - height;
                } else if (cMarker.getCy() + (0.5f * eyeMarker.getHeight()) >= image.getOriginalBitmap().getHeight()) {

                    y = (int) (cMarker.getCy() - (0.5f * eyeMarker.getHeight()));
                    height = (int) ((image.getOriginalBitmap().getHeight() - cMarker.getCy()) + (0.5f * eyeMarker.getHeight()));
                    my = 0;
                } else {

                    y = (int) (cMarker.getCy() - (0.5f * eyeMarker.getHeight()));
                    height = eyeMarker.getHeight();
                    my = eyeMarker.getHeight() - height;
                }

                // createBitmap requires x, y, width and height to stay inside the original bitmap.
                crop = Bitmap.createBitmap(image.getOriginalBitmap(), x, y, width, height);

                transPreviewCanvas.save();
                // Scaling about the preview centre magnifies the patch without moving its centre;
                // save and restore keep the scale off the boundary drawn afterwards.
                transPreviewCanvas.scale(previewScale, previewScale, 0.5f * transPreview.getWidth(), 0.5f * transPreview.getHeight());


                eyePatchCanvas.drawBitmap(crop, mx, my, null);

                transPreviewCanvas.drawBitmap(eyePatch, (0.5f * transPreview.getWidth()) - (0.5f * eyePatch.getWidth()), (0.5f * transPreview.getHeight()) - (0.5f * eyePatch.getHeight()), paint);

                transPreviewCanvas.restore();
                transPreviewCanvas.drawBitmap(eyeBoundry, (0.5f * transPreview.getWidth()) - (0.5f * eyeBoundry.getWidth()), (0.5f * transPreview.getHeight()) - (0.5f * eyeBoundry.getHeight()), null);

                // Centres the preview horizontally on the touch point with its bottom edge at that
                // point; adding the image's left and top turns image-relative coordinates into
                // view coordinates.
                canvas.drawBitmap(transPreview, mX + image.getLeft() - (0.5f * eyeBoundry.getWidth()), mY + image.getTop() - (eyeBoundry.getHeight()), null);

                // Centres the marker in the preview, whose middle lies half a boundary height
                // above the touch point.
                canvas.drawBitmap(eyeMarker, mX + image.getLeft() - (0.5f * eyeMarker.getWidth()), mY + image.getTop() - (0.5f * eyeBoundry.getHeight()) - (0.5f * eyeMarker.getHeight()), null);
            }
        }
    }

    public float[] getCoordX1() {
        return coordX1;
    }

    public float[] getCoordY1() {
        return coordY1;
    }

    public float[] getEye_distance() {
        return eye_distance;
    }

    /**
     * The marker with the smaller cx counts as left. On a tie, eye1 is left and eye2 is right, and
     * all four side getters use the same test, so their results pair up.
     */
    public float getLeftCx() {

        if (eye1.getCx() <= eye2.getCx()) {

            return eye1.getCx();
        } else {
            return eye2.getCx();
        }
    }

    public float getLeftCy() {

        if (eye1.getCx() <= eye2.getCx()) {

            return eye1.getCy();
        } else {
            return eye2.getCy();
        }
    }

    public int getNo_of_face_detected() {
        return no_of_face_detected;
    }

    public float getRightCx() {

        if (eye1.getCx() <= eye2.getCx()) {

            return eye2.getCx();
        } else {
            return eye1.getCx();
        }

    }

    public float getRightCy() {

        if (eye1.getCx() <= eye2.getCx()) {

            return eye2.getCy();
        } else {
            return eye1.getCy();
        }

    }


    /**
     * Afterwards this instance cannot draw previews; displayPreview checks eyeMask and eyeBoundry
     * and skips drawing.
     */
    public void removeBitmaps() {

        if (eyeMarker != null) {
            eyeMarker.recycle();
        }
        eyeMarker = null;
        if (eyeMask != null) {
            eyeMask.recycle();
        }
        eyeMask = null;
        if (eyeBoundry != null) {
            eyeBoundry.recycle();
        }
        eyeBoundry = null;
        if (transPreview != null) {
            transPreview.recycle();
        }
        transPreview = null;
        if (eyePatch != null) {
            eyePatch.recycle();
        }
        eyePatch = null;

        for (int i = 0; i < 10; i++) {
            System.gc();
        }
    }

    public void setImagedetect(Bitmap b) {
        no_of_face_detected = 0;
        Bitmap grayscale = Effects.toGrayscale(b);
        FaceDetector.Face[] faces = new FaceDetector.Face[10];
        // findFaces fills at most 10 entries of faces and returns how many it filled.
        FaceDetector faceDetector = new FaceDetector(grayscale.getWidth(), grayscale.getHeight(), 10);
        no_of_face_detected = faceDetector.findFaces(grayscale, faces);
        PointF pt = new PointF();

        // Sized to the number of faces found, so with no face the arrays are empty until the
        // fallback below replaces them.
        coordX1 = new float[no_of_face_detected];
        coordY1 = new float[no_of_face_detected];
        eye_distance = new float[no_of_face_detected];


        grayscale = null;
        System.gc();

        if (no_of_face_detected != 0) {
            for (int i = 0; i < no_of_face_detected; i++) {


                FaceDetector.Face face = faces[i];
                face.getMidPoint(pt);


                eye_distance[i] = face.eyesDistance();
                coordX1[i] = pt.x;
                coordY1[i] = pt.y;

                // Markers always come from face 0, half the eye distance left and right of its
                // midpoint at the same height; for example, midpoint (300, 200) and distance 80
                // give cx 260 and 340. Each pass of the loop writes the same values.
                eye1.cx = coordX1[0] - (0.5f * eye_distance[0]);
                eye1.cy = coordY1[0];

                eye2.cx = coordX1[0] + (0.5f * eye_distance[0]);
                eye2.cy = coordY1[0];
            }

        } else {

            // No face found: place both markers around the image centre
            coordX1 = new float[1];
            coordY1 = new float[1];
            eye_distance = new float[1];

            // For a 600 by 400 bitmap this gives a distance of 198 and centre (300, 200), so
            // eye1.cx is 201 and eye2.cx is 399.
            eye_distance[0] = b.getWidth() * 0.33f;
            coordX1[0] = b.getWidth() * 0.5f;
            coordY1[0] = b.getHeight() * 0.5f;

            eye1.cx = coordX1[0] - (0.5f * eye_distance[0]);
            eye1.cy = coordY1[0];

            eye2.cx = coordX1[0] + (0.5f * eye_distance[0]);
            eye2.cy = coordY1[0];
        }
    }

    public void setTouchUp(boolean touchUp) {
        this.touchUp = touchUp;
    }

    public void setmX(float mX) {
        this.mX = mX;
    }

    public void setmY(float mY) {
        this.mY = mY;
    }

}
