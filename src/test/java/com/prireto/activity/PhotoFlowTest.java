/*
 * Follows a picture from the gallery or camera through the crop screen, the face markers and the
 * eye adjustment into the result screen. It then checks saving and sharing, the My Photos list,
 * and a few loaders, under Robolectric. Test pictures are blank images written to the cache
 * directory with ImageIO, so only their sizes matter. Results of started activities are fed back
 * by hand with receiveResult, and idle drains posted work after each step. The "setting"
 * preferences are read to check what the flow stores between pictures.
 */
package com.prireto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prireto.utils.Cache;
import com.prireto.utils.EyeView;
import com.prireto.utils.FaceDetectorView;
import com.prireto.utils.Global;
import com.prireto.utils.SavedImageInfo;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.visualsoftware.eyecolourchanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {
	FirstActivity a;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
		// Static fields keep their values across tests in one process, so they are reset before
		// the activity is built.
		FirstActivity.tempBit = null;
		AddTextAndStickerActivity.finalEditedImage = null;
		AddTextAndStickerActivity.urlForShareImage = null;
		a = Robolectric.buildActivity(FirstActivity.class).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File png(String name, int w, int h) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	ShadowActivity.IntentForResult click(int id) {
		// Clicks a view inside the result fragment and returns the next startActivityForResult
		// call, or null if none was made.
		a.resultFragment.view.findViewById(id).performClick();
		idle();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	Intent pick(Uri uri) {
		// The gallery button must send ACTION_PICK. The picked Uri comes back as the result's
		// data, and FirstActivity must answer it by starting the crop screen.
		Intent pick = click(R.id.gallery).intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
		return crop.intent;
	}

	CropImageActivity crop(Intent in, boolean drag) {
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, in).setup().get();
		// A down at (20, 60) and an up at (300, 200) change the crop rectangle, so the crop
		// differs from the whole picture.
		if (drag) {
			c.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
			c.cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 200, 0));
		}
		// A null crop button is skipped; whatever result the crop screen has set is forwarded to
		// FirstActivity either way.
		if (c.cropButton != null)
			c.cropButton.performClick();
		shadowOf(a).receiveResult(in, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		idle();
		return c;
	}

	void eyes() {
		// Dismisses the first-time help, then steps past the markers and the eye screen to reach
		// the result.
		a.helpDialog.dismiss();
		a.firstNext.performClick();
		a.secondNext.performClick();
		idle();
	}

	static void size(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	static void fitted(int w, int h, Bitmap b) {
		// The longer side is brought down to 320 when it is larger, and never scaled up; e.g.
		// 1000x800 gives 0.32 and 320x256.
		float sf = Math.max(w, h) > 320 ? 320f / Math.max(w, h) : 1f;
		size((int) (sf * w), (int) (sf * h), b);
	}

	@Test
	public void galleryPictureGoesThroughCropMarkersAndEyesToResult() throws Exception {
		CropImageActivity c = crop(pick(Uri.fromFile(png("a", 1000, 800))), true);
		int w = c.cropRect.width(), h = c.cropRect.height();
		// The drag leaves a crop wider than 320 but smaller than the 1000x800 source, so the
		// fitting step has work to do.
		assertTrue(w > 320 && w < 1000 && h < 800);
		// The crop is written to tempUri at crop size, while tempBit holds the fitted copy.
		size(w, h, BitmapFactory.decodeFile(a.tempUri.getPath()));
		fitted(w, h, FirstActivity.tempBit);
		assertEquals(View.VISIBLE, a.faceDetectionFrame.getVisibility());
		assertTrue(a.faceDetectionRelative.getChildAt(0) instanceof FaceDetectorView);
		assertTrue(a.helpDialog.isShowing());
		// The first visit to the markers shows help and records it once in preferences.
		assertEquals(1, prefs.getInt("first_dector_view", 0));
		a.helpDialog.dismiss();
		a.firstNext.performClick();
		assertEquals(View.VISIBLE, a.eyesFrame.getVisibility());
		assertTrue(a.leftEyeLinear.getChildAt(0) instanceof EyeView);
		assertTrue(a.rightEyeLinear.getChildAt(0) instanceof EyeView);
		assertTrue(a.helpDialog.isShowing());
		assertEquals(1, prefs.getInt("first_eye_view", 0));
		a.secondNext.performClick();
		idle();
		assertEquals(View.VISIBLE, a.fragmentsFrame.getVisibility());
		fitted(w, h, a.resultFragment.resultView.image);
	}

	@Test
	public void cameraPictureOpensCropScreen() throws Exception {
		ShadowActivity.IntentForResult cam = click(R.id.camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		// The camera is asked to write to tempUri, a file Uri, so the test can put the picture
		// there itself.
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(a.tempUri, out);
		assertEquals("file", out.getScheme());
		// A 240x180 JPEG is written at the output path before RESULT_OK arrives with no data, as
		// from a camera app that wrote to EXTRA_OUTPUT.
		ImageIO.write(new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		idle();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop screen is given the same Uri and loads the picture at its full 240x180.
		assertEquals(out, in.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
		size(240, 180, Robolectric.buildActivity(CropImageActivity.class, in).setup().get().bitmap);
	}

	@Test
	public void applySavesJpegAndOpensShareScreen() {
		// menu_ok hands the result bitmap itself to tempBit, opens AddTextAndStickerActivity and
		// finishes the editor.
		shadowOf(a).clickMenuItem(R.id.menu_ok);
		assertSame(a.resultFragment.resultView.image, FirstActivity.tempBit);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AddTextAndStickerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		AddTextAndStickerActivity add = Robolectric.buildActivity(AddTextAndStickerActivity.class, next).setup().get();
		add.findViewById(R.id.save).performClick();
		// Saving leaves a non-empty .jpg in the creations folder, and the share screen shows the
		// very same bitmap object.
		File saved = new File(AddTextAndStickerActivity.urlForShareImage);
		assertEquals(new File(Global.appFolder + add.getString(R.string.app_name)), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".jpg") && saved.length() > 0);
		assertSame(FirstActivity.tempBit, AddTextAndStickerActivity.finalEditedImage);
		next = shadowOf(add).getNextStartedActivity();
		assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(add.isFinishing());
		ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, next).setup().get();
		ImageView img = (ImageView) share.findViewById(R.id.imgFinalImg);
		assertSame(AddTextAndStickerActivity.finalEditedImage, ((BitmapDrawable) img.getDrawable()).getBitmap());
	}

	@Test
	public void myPhotosReopensFirstPictureWithSavedEyes() throws Exception {
		// With no history the My Photos button is hidden; one finished picture makes it visible.
		assertEquals(View.GONE, a.resultFragment.view.findViewById(R.id.my_photos).getVisibility());
		crop(pick(Uri.fromFile(png("a", 300, 200))), false);
		eyes();
		assertEquals(View.VISIBLE, a.resultFragment.view.findViewById(R.id.my_photos).getVisibility());
		Uri uriA = a.tempUri;
		// History is a "!"-terminated list of Uris, plus a boolean preference keyed by each Uri.
		assertEquals(uriA + "!", prefs.getString("uri_path", ""));
		assertTrue(prefs.getBoolean(uriA.toString(), false));
		// Each picture's eye data is serialised into two private files named after its Uri with
		// every "/" removed; for example, file:/a/b.png gives file:ab.pngleft.txt.
		String key = uriA.toString().replace("/", "");
		SavedImageInfo left = (SavedImageInfo) new ObjectInputStream(a.openFileInput(key + "left.txt")).readObject();
		SavedImageInfo right = (SavedImageInfo) new ObjectInputStream(a.openFileInput(key + "right.txt")).readObject();
		// The clock is moved on so the second pick happens at a later time than the first.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		crop(pick(Uri.fromFile(png("b", 200, 300))), false);
		eyes();
		ShadowActivity.IntentForResult my = click(R.id.my_photos);
		assertEquals(MyPhotosFragmentActivity.class.getName(), my.intent.getComponent().getClassName());
		ActivityController<MyPhotosFragmentActivity> photos = Robolectric.buildActivity(MyPhotosFragmentActivity.class, my.intent).setup();
		// The list screen is recreated to check that its two pages survive a restore.
		photos.recreate();
		MyPhotosFragmentActivity m = photos.get();
		assertEquals(2, m.myPhotoPager.getAdapter().getCount());
		android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) m.myPhotoPager.getAdapter().instantiateItem(m.myPhotoPager, 0);
		assertNotNull(page.getView().findViewById(R.id.current_image));
		m.findViewById(R.id.confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// Confirming page 0 returns its index as "confirm_image".
		assertEquals(0, shadowOf(m).getResultIntent().getIntExtra("confirm_image", -1));
		shadowOf(a).receiveResult(my.intent, Activity.RESULT_OK, shadowOf(m).getResultIntent());
		idle();
		// The first picture is reopened unscaled at 300x200. Its eye centres are rebuilt as image
		// offset plus crop centre from the saved files, the markers are skipped, and tempUri
		// points back to it.
		size(300, 200, a.resultFragment.resultView.image);
		assertEquals(left.imageCx + left.cX, a.resultFragment.leftCenterX, 0.01f);
		assertEquals(right.imageCy + right.cY, a.resultFragment.rightCenterY, 0.01f);
		assertEquals(View.GONE, a.faceDetectionFrame.getVisibility());
		assertSame(a.fetchedImage, FirstActivity.tempBit);
		assertEquals(uriA, a.tempUri);
	}

	@Test
	public void myPhotosKeepsCurrentPictureWhenTheChosenOnesEyeMarksAreGone() throws Exception {
		crop(pick(Uri.fromFile(png("a", 300, 200))), false);
		eyes();
		ResultScreenFragment result = a.resultFragment;
		Bitmap picture = a.fetchedImage;
		// With one eye file gone, choosing that entry must leave the current fragment, picture and
		// eye view untouched.
		assertTrue(a.deleteFile(a.tempUri.toString().replace("/", "") + "left.txt"));
		ShadowActivity.IntentForResult my = click(R.id.my_photos);
		shadowOf(a).receiveResult(my.intent, Activity.RESULT_OK, new Intent().putExtra("confirm_image", 0));
		idle();
		assertSame(result, a.resultFragment);
		assertSame(picture, a.fetchedImage);
		assertEquals(1, a.leftEyeLinear.getChildCount());
	}

	@Test
	public void cacheClosesEveryStreamItOpens() throws Exception {
		Uri uri = Uri.parse("content://photos/a");
		byte[] png = Files.readAllBytes(png("a", 40, 30).toPath());
		int[] opened = new int[2];
		// Every stream the resolver opens for this Uri is counted in opened[0], and every close in
		// opened[1].
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			opened[0]++;
			return new ByteArrayInputStream(png) {
				@Override
				public void close() {
					opened[1]++;
				}
			};
		});
		// A 1 MiB cache asked for 320x470 must return a bitmap and close as many streams as it
		// opened.
		assertNotNull(new Cache(1 << 20, a, 320, 470).getBitmap(uri.toString()));
		assertEquals(opened[0], opened[1]);
	}

	@Test
	public void myPhotosDeleteDropsCurrentEntryAndClosesAtOne() throws Exception {
		String paths = "";
		// Three Uris joined with trailing "!" are stored directly, so the list has entries that
		// the editor never created.
		for (String n : new String[] { "a", "b", "c" })
			paths += Uri.fromFile(png(n, 40, 30)) + "!";
		String[] p = paths.split("!");
		prefs.edit().putString("uri_path", paths).commit();
		View myPhotos = a.resultFragment.view.findViewById(R.id.my_photos);
		ShadowActivity.IntentForResult my = click(R.id.my_photos);
		MyPhotosFragmentActivity m = Robolectric.buildActivity(MyPhotosFragmentActivity.class, my.intent).setup().get();
		m.myPhotoPager.setCurrentItem(1);
		// Deleting page 1 drops the middle Uri; the pager stays on index 1, now the third picture,
		// and the list stays open.
		m.findViewById(R.id.delete).performClick();
		assertEquals(p[0] + "!" + p[2] + "!", prefs.getString("uri_path", ""));
		assertEquals(2, m.myPhotoPager.getAdapter().getCount());
		assertFalse(m.isFinishing());
		m.findViewById(R.id.delete).performClick();
		assertEquals(p[0] + "!", prefs.getString("uri_path", ""));
		assertTrue(m.isFinishing());
		// The button was hidden at setUp, when the list was empty; performClick still fires on a
		// hidden view, and only the returned result refreshes its visibility.
		assertEquals(View.GONE, myPhotos.getVisibility());
		shadowOf(a).receiveResult(my.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(View.VISIBLE, myPhotos.getVisibility());
		my = click(R.id.my_photos);
		m = Robolectric.buildActivity(MyPhotosFragmentActivity.class, my.intent).setup().get();
		// Deleting the last entry empties the list, so the result hides the button again.
		m.findViewById(R.id.delete).performClick();
		assertEquals("", prefs.getString("uri_path", ""));
		assertTrue(m.isFinishing());
		shadowOf(a).receiveResult(my.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals(View.GONE, myPhotos.getVisibility());
	}

	@Test
	public void getPhotoFitsLongerSideToWidthAndNeverUpscales() throws Exception {
		// A 100x80 picture stays as it is; 800x600 and 600x800 have their longer side of 800
		// brought to 320, giving 320x240 and 240x320.
		size(100, 80, a.getPhoto(Uri.fromFile(png("s", 100, 80))));
		size(320, 240, a.getPhoto(Uri.fromFile(png("l", 800, 600))));
		size(240, 320, a.getPhoto(Uri.fromFile(png("p", 600, 800))));
	}

	@Test
	public void unreadablePickReturnsCropErrorAndKeepsPicture() throws Exception {
		Bitmap before = FirstActivity.tempBit;
		// A file that does not exist makes the crop screen return its error code with an error
		// object, and the editor keeps both its picture and its marker view.
		Intent in = pick(Uri.fromFile(new File(a.getCacheDir(), "missing.png")));
		FaceDetectorView markers = a.view;
		CropImageActivity c = crop(in, false);
		assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(c).getResultCode());
		assertNotNull(CropImage.getActivityResult(shadowOf(c).getResultIntent()).getError());
		assertSame(before, FirstActivity.tempBit);
		assertSame(markers, a.view);
	}
}
