/*
 * Drives FirstActivity's editing screens under Robolectric. It checks the result view, the lens
 * category and lens grids, the eye-mode dialog, the opacity bar, compare and clear, the
 * face-marker and eye-adjust screens, the help screen and the Back confirmations. setUp builds the
 * activity through its full lifecycle and drains the main looper, so posted work has run before
 * fragment and resultView are captured. Private state is read by reflection through get. The touch
 * helpers build single- or multi-pointer MotionEvents and dispatch them straight to a view. Most
 * actions are followed by idle so posted callbacks finish before assertions.
 */
package com.prireto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.prireto.utils.EyeView;
import com.prireto.utils.FaceDetection;
import com.prireto.utils.ResultView;
import com.visualsoftware.eyecolourchanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	ActivityController<FirstActivity> controller;
	FirstActivity activity;
	ResultScreenFragment fragment;
	ResultView result;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(FirstActivity.class).setup();
		activity = controller.get();
		idle();
		// The fragment and its view are read only after idle, because they are set up by posted
		// work.
		fragment = activity.resultFragment;
		result = fragment.resultView;
	}

	private void idle() {
		// Runs every task queued on the main looper now, so clicks and dialog answers take full
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private int vis(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private ViewGroup group(int id) {
		return (ViewGroup) activity.findViewById(id);
	}

	/**
	 * getDeclaredField only sees fields declared on the runtime class itself, not on its
	 * superclasses.
	 */
	private Object get(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private int lensRes() throws Exception {
		// Reports which drawable resource the currently selected lens bitmap was decoded from.
		return shadowOf((Bitmap) get(result, "selectedLens")).getCreatedFromResId();
	}

	private void openMarkers() {
		// Delivers a successful gallery result with no data straight to onActivityResult; the
		// tests then expect the face-marker screen to be open.
		activity.onActivityResult(FirstActivity.FETCH_FROM_GALLERY, Activity.RESULT_OK, null);
		idle();
	}

	private void back() {
		activity.onBackPressed();
		idle();
	}

	private void answerBack(int button) {
		// Back on these screens opens an AlertDialog; the latest dialog's button is pressed to
		// answer it.
		back();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private void touch(View v, int action, float x, float y) {
		// A single-pointer event at time 0 with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void touch(View v, int action, float[]... fingers) {
		// Each finger is an {x, y} pair, and its pointer id is its index in the argument list.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = fingers[i][0];
			at[i].y = fingers[i][1];
		}
		// Passes pointer count, ids and coordinates, with precision 1 and no device, edge or
		// source flags.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Two fingers 200 px apart on the line y spread to 240 and then to 260 px. */
	private void pinchOut(View v, float y) {
		touch(v, MotionEvent.ACTION_DOWN, 60, y);
		// Pointer index 1 in the index bits marks the second finger going down while the first
		// stays pressed.
		touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { 60, y }, new float[] { 260, y });
		// The tests expect a total zoom of 260/240, so the zoom is measured from the 240 px span
		// of this first move, not from the 200 px at pointer down.
		touch(v, MotionEvent.ACTION_MOVE, new float[] { 40, y }, new float[] { 280, y });
		touch(v, MotionEvent.ACTION_MOVE, new float[] { 30, y }, new float[] { 290, y });
		touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { 30, y }, new float[] { 290, y });
		touch(v, MotionEvent.ACTION_UP, 30, y);
	}

	@Test
	public void opensOnModelWithDefaultLensOnBothEyes() throws Exception {
		assertEquals(View.VISIBLE, vis(R.id.fragments_frame));
		assertEquals(result, group(R.id.edit_view).getChildAt(0));
		assertEquals(600, result.image.getWidth());
		assertEquals(875, result.image.getHeight());
		assertEquals(R.drawable.eye_1, lensRes());
		assertTrue((Boolean) get(result, "drawBothEye"));
		assertEquals(213f, (Float) get(result, "leftCenterX"), 0);
		assertEquals(390f, (Float) get(result, "leftCenterY"), 0);
		assertEquals(372f, (Float) get(result, "rightCenterX"), 0);
		assertEquals(387f, (Float) get(result, "rightCenterY"), 0);

		// recreate destroys and rebuilds the activity, so activity must be fetched again and the
		// looper drained.
		controller.recreate();
		activity = controller.get();
		idle();
		// Exactly one child shows that the restored fragment is not added a second time.
		assertEquals(1, group(R.id.fragments_frame).getChildCount());
		assertEquals(600, activity.resultFragment.resultView.image.getWidth());
		assertEquals(21, group(R.id.eyes_lenc_option).getChildCount());
	}

	@Test
	public void resultViewPansWithTheFingerAndZoomsInFromAFittedScale() throws Exception {
		// Scale and centre are captured before any gesture so the changes can be checked.
		float scale = result.getScaleFactor(), x = (Float) get(result, "centerX"), y = (Float) get(result, "centerY");
		// The 600x875 image starts fitted below half size, so the pinch has room to zoom in.
		assertTrue(scale < 0.5f);
		pinchOut(result, 100);
		assertEquals(scale * 260 / 240, result.getScaleFactor(), 0.001);
		// Touching at the image centre and moving by +12, -8 must shift the centre by exactly that
		// amount, so panning follows the finger one to one.
		touch(result, MotionEvent.ACTION_DOWN, x, y);
		touch(result, MotionEvent.ACTION_MOVE, x + 12, y - 8);
		assertEquals(x + 12, (Float) get(result, "centerX"), 0.01);
		assertEquals(y - 8, (Float) get(result, "centerY"), 0.01);
	}

	@Test
	public void lensChoice() throws Exception {
		ViewGroup categories = group(R.id.eyes_lenc_option);
		// There are 21 categories; the fifth holds 6 lenses and the first holds 7.
		assertEquals(21, categories.getChildCount());
		assertEquals(View.GONE, vis(R.id.rel_eye_lenc));
		categories.getChildAt(4).performClick();
		idle();
		assertEquals(View.GONE, vis(R.id.horizontal_eye_option));
		assertEquals(View.VISIBLE, vis(R.id.rel_eye_lenc));
		ViewGroup lenses = group(R.id.eyes_lenc);
		assertEquals(6, lenses.getChildCount());
		// Compare is switched on first, so the check below shows that picking a lens turns compare
		// and setClear off.
		click(R.id.compare);
		lenses.getChildAt(2).performClick();
		idle();
		assertEquals(R.drawable.cat_3, lensRes());
		assertFalse(((ToggleButton) activity.findViewById(R.id.compare)).isChecked());
		assertFalse(result.setClear);
		// Both the on-screen back button and the activity's Back leave the lens grid for the
		// category row.
		click(R.id.back);
		assertEquals(View.VISIBLE, vis(R.id.horizontal_eye_option));
		assertEquals(View.GONE, vis(R.id.rel_eye_lenc));
		categories.getChildAt(0).performClick();
		idle();
		assertEquals(7, lenses.getChildCount());
		// Back from the lens grid returns to the category row instead of leaving the result
		// screen.
		back();
		assertEquals(View.VISIBLE, vis(R.id.horizontal_eye_option));
		assertEquals(View.GONE, vis(R.id.rel_eye_lenc));
		assertEquals(View.VISIBLE, vis(R.id.fragments_frame));
	}

	@Test
	public void eyeModeDialog() throws Exception {
		String[] names = { "Left Eye", "Right Eye", "Both Eyes" };
		boolean[][] expected = { { true, false, false }, { false, true, false }, { false, false, true } };
		// The dialog is opened afresh for each choice; picking item i must set exactly one of the
		// three draw flags.
		for (int i = 0; i < 3; i++) {
			click(R.id.mode);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(names[i], dialog.getListView().getAdapter().getItem(i));
			dialog.getListView().performItemClick(null, i, i);
			idle();
			assertFalse(dialog.isShowing());
			assertEquals(expected[i][0], get(result, "drawLeftEye"));
			assertEquals(expected[i][1], get(result, "drawRightEye"));
			assertEquals(expected[i][2], get(result, "drawBothEye"));
		}
	}

	@Test
	public void opacityBar() throws Exception {
		SeekBar bar = (SeekBar) activity.findViewById(R.id.opacity_bar);
		// The bar starts at 200 and writes its value straight into the view's opacity, down to 0.
		assertEquals(200, bar.getProgress());
		assertEquals(200, get(result, "opacity"));
		bar.setProgress(90);
		assertEquals(90, get(result, "opacity"));
		bar.setProgress(0);
		assertEquals(0, get(result, "opacity"));
	}

	@Test
	public void compareAndClear() throws Exception {
		click(R.id.compare);
		assertTrue(result.setClear);
		click(R.id.compare);
		assertFalse(result.setClear);
		// Tapping the compare_linear container also flips the ToggleButton, keeping it in step
		// with setClear.
		click(R.id.compare_linear);
		assertTrue(((ToggleButton) activity.findViewById(R.id.compare)).isChecked());
		assertTrue(result.setClear);
		click(R.id.compare_linear);
		assertFalse(result.setClear);
		// clickMenuItem returns true when the menu item was handled; menu_clear turns setClear on.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear));
		assertTrue(result.setClear);
		// Picking any lens turns setClear off again.
		group(R.id.eyes_lenc_option).getChildAt(0).performClick();
		group(R.id.eyes_lenc).getChildAt(0).performClick();
		assertFalse(result.setClear);
	}

	@Test
	public void adjustEyes() {
		// From the eye screen, Back returns to the markers; confirming the dialog there leaves the
		// markers for the result screen.
		openMarkers();
		click(R.id.f_next);
		back();
		assertEquals(View.GONE, vis(R.id.eyes_view_frame));
		assertEquals(View.VISIBLE, vis(R.id.face_detection));
		answerBack(DialogInterface.BUTTON_POSITIVE);

		// adjust_eyes opens the eye views from the result screen. Back there returns straight to
		// the result, skipping the markers.
		click(R.id.adjust_eyes);
		assertEquals(View.VISIBLE, vis(R.id.eyes_view_frame));
		assertEquals(View.GONE, vis(R.id.fragments_frame));
		assertTrue(group(R.id.left_eye).getChildAt(0) instanceof EyeView);
		assertTrue(group(R.id.right_eye).getChildAt(0) instanceof EyeView);
		back();
		assertEquals(View.GONE, vis(R.id.eyes_view_frame));
		assertEquals(View.GONE, vis(R.id.face_detection));
		assertEquals(View.VISIBLE, vis(R.id.fragments_frame));
	}

	@Test
	public void helpButtons() throws Exception {
		openMarkers();
		// The markers' help button and, after next, the eye screen's help button both start
		// HelpScreenFragmentActivity.
		click(R.id.help_button1);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpScreenFragmentActivity.class.getName(), help.getComponent().getClassName());
		click(R.id.f_next);
		click(R.id.help_button2);
		assertEquals(help.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

		ActivityController<HelpScreenFragmentActivity> helpScreen = Robolectric.buildActivity(HelpScreenFragmentActivity.class, help).setup();
		idle();
		// The help screen is recreated to check that its pager and indicator survive a restore.
		helpScreen.recreate();
		HelpScreenFragmentActivity screen = helpScreen.get();
		idle();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.help_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(screen.findViewById(R.id.indicator));
		int[] pictures = { R.drawable.help1, R.drawable.help2 };
		for (int i = 0; i < 2; i++) {
			// instantiateItem creates the page fragment so its image background can be checked.
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
			View image = page.getView().findViewById(R.id.current_image);
			assertEquals(pictures[i], shadowOf(image.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void backAsksOnMarkersAndOnResult() {
		// On the markers, the negative answer keeps the screen and the positive one returns to the
		// result.
		openMarkers();
		answerBack(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.VISIBLE, vis(R.id.face_detection));
		answerBack(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.GONE, vis(R.id.face_detection));
		assertEquals(View.VISIBLE, vis(R.id.fragments_frame));

		// On the result screen, the negative answer starts nothing, while the positive one starts
		// StartScreenActivity and finishes the editor.
		answerBack(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		answerBack(DialogInterface.BUTTON_POSITIVE);
		assertEquals(StartScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lensTableRowsMatch() {
		// The two tables must have the same shape, and each thumbnail's entry name is its lens
		// name with "t" appended, e.g. cat_3 and cat_3t.
		int[][] thumbs = fragment.lensTypeThumb, lenses = fragment.lensType;
		assertEquals(thumbs.length, lenses.length);
		for (int i = 0; i < thumbs.length; i++) {
			assertEquals(thumbs[i].length, lenses[i].length);
			for (int j = 0; j < thumbs[i].length; j++)
				assertEquals(activity.getResources().getResourceEntryName(lenses[i][j]) + "t",
						activity.getResources().getResourceEntryName(thumbs[i][j]));
		}
	}

	@Test
	public void noFaceMarkersAroundCentre() {
		openMarkers();
		FaceDetection detection = activity.view.faceDetection;
		// With no face found, the markers sit on the picture's mid-height (875 / 2 = 437.5), and
		// the right one is the left plus the distance: 201 + 198 = 399.
		assertEquals(0, detection.getNo_of_face_detected());
		assertEquals(198f, detection.getEye_distance()[0], 0.01);
		assertEquals(201f, detection.getLeftCx(), 0.01);
		assertEquals(399f, detection.getRightCx(), 0.01);
		assertEquals(437.5f, detection.getLeftCy(), 0);
		assertEquals(437.5f, detection.getRightCy(), 0);
		View markers = activity.view;
		touch(markers, MotionEvent.ACTION_DOWN, 61, 188);
		// After this drag of 250 px across and 10 px down, the left marker is expected at the
		// right marker's old position, 399, with its y unchanged. The right marker is expected to
		// move by 52 and 10.
		touch(markers, MotionEvent.ACTION_MOVE, 311, 198);
		assertEquals(399f, detection.getLeftCx(), 0.01);
		assertEquals(437.5f, detection.getLeftCy(), 0.01);
		assertEquals(451f, detection.getRightCx(), 0.01);
		assertEquals(447.5f, detection.getRightCy(), 0.01);
		touch(markers, MotionEvent.ACTION_UP, 311, 198);

		pinchOut(markers, 350);
		// On the marker screen the image starts at scale 1, so the pinch leaves exactly 260/240.
		assertEquals(260 / 240f, activity.image.getScaleFactor(), 0.001);
		float x = activity.image.getcX(), y = activity.image.getcY();
		// Panning on the marker screen moves the image centre one to one with the finger.
		touch(markers, MotionEvent.ACTION_DOWN, 160, 300);
		touch(markers, MotionEvent.ACTION_MOVE, 172, 292);
		assertEquals(x + 12, activity.image.getcX(), 0.01);
		assertEquals(y - 8, activity.image.getcY(), 0.01);
	}

	@Test
	public void eyeViewCropAndDragLimits() {
		// The left eye crop is taken from the result picture at an offset of the 159 px eye
		// spacing (372 - 213). Its origin is 213 - 47.7 = 165.3 and 390 - 23.85 = 366.15,
		// truncated to 165 and 366.
		click(R.id.adjust_eyes);
		EyeView eye = activity.leftEyeView;
		assertEquals(79, eye.eyeBitmap.getWidth());
		assertEquals(47, eye.eyeBitmap.getHeight());
		assertEquals(213 - 159 * 0.3f, eye.imageCx, 0.01);
		assertEquals(390 - 159 * 0.15f, eye.imageCy, 0.01);
		assertEquals(165, shadowOf(eye.eyeBitmap).getCreatedFromX());
		assertEquals(366, shadowOf(eye.eyeBitmap).getCreatedFromY());

		// r is the side of the marker square, from its top-left corner point1 to its bottom-right
		// point4.y.
		float x = eye.point1.x, y = eye.point1.y, r = eye.point4.y - y;
		touch(eye, MotionEvent.ACTION_DOWN, x, y);
		// A move of 5 px up from the top-left corner is rejected, 20 px down is accepted, and a
		// move past half of r is rejected, leaving the corner at y + 20.
		touch(eye, MotionEvent.ACTION_MOVE, x, y - 5);
		assertEquals(y, eye.point1.y, 0.01);
		touch(eye, MotionEvent.ACTION_MOVE, x, y + 20);
		assertEquals(y + 20, eye.point1.y, 0.01);
		touch(eye, MotionEvent.ACTION_MOVE, x, y + r * 0.5f + 1);
		assertEquals(y + 20, eye.point1.y, 0.01);
		touch(eye, MotionEvent.ACTION_UP, x, y);

		eye = activity.rightEyeView;
		x = eye.point1.x;
		y = eye.point1.y;
		float cx = eye.cX;
		// Grabbing the square's middle moves the whole square; all four corner points shift by the
		// finger's +10, +6.
		touch(eye, MotionEvent.ACTION_DOWN, x + r * 0.5f, y + r * 0.5f);
		touch(eye, MotionEvent.ACTION_MOVE, x + r * 0.5f + 10, y + r * 0.5f + 6);
		// The eye centre in bitmap pixels moves by the screen movement times 79 / 320, the crop
		// width over the view width.
		assertEquals(cx + 10 * 79 / 320f, eye.cX, 0.01);
		assertEquals(x + 10, eye.point1.x, 0.01);
		assertEquals(y + 6, eye.point1.y, 0.01);
		assertEquals(x + r + 10, eye.point4.x, 0.01);
		assertEquals(y + r + 6, eye.point4.y, 0.01);
		assertEquals(x + 10, eye.point3.x, 0.01);
		assertEquals(y + 6, eye.point2.y, 0.01);
	}
}
