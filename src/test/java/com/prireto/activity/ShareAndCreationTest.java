/*
 * Robolectric tests for the share screen and the gallery of saved creations, run against a real
 * folder on disk. setUp empties the app's save folder, clears the static selection list and makes
 * AsyncTask work run inline, so each test starts only from the files it writes with jpg(). Helpers
 * open the gallery and idle the main looper, lay out the RecyclerView so row views exist, and
 * click the toolbar's navigation button. Screens pass state through static fields, so tests set
 * AddTextAndStickerActivity's statics before they open ShareImageActivity.
 */
package com.prireto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prireto.utils.Global;
import com.prireto.utils.Utility;
import com.visualsoftware.eyecolourchanger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareAndCreationTest {

	/**
	 * The app's save folder, Global.appFolder followed by the app name; tests write their pictures
	 * here and the gallery lists it.
	 */
	private File dir;

	@Before
	public void setUp() {
		dir = new File(Global.appFolder + RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// listFiles gives null when the folder doesn't exist yet, so nothing is deleted in that
		// case.
		File[] old = dir.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		dir.mkdirs();
		// selected_pos_list is static and outlives each activity, so a selection left by an
		// earlier test would otherwise change the menu state.
		MyCreationActivity.selected_pos_list.clear();
		// Runs AsyncTask work on the calling thread, so background loading finishes inside the
		// call that starts it; results posted back to the main thread still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Writes a decodable 40x30 JPEG, then sets its modification time, which the gallery sorts by.
	 */
	private File jpg(String name, long modified) throws Exception {
		File f = new File(dir, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
		f.setLastModified(modified);
		return f;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MyCreationActivity openCreations() {
		// setup() drives the activity to resumed; idle then runs the listing's posted results, so
		// allImageList and the adapter are filled before any assertion.
		MyCreationActivity a = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
		idle();
		return a;
	}

	private static View item(MyCreationActivity a, int pos, int id) {
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
		// The list is measured and laid out here at 320x470 so that view holders get bound;
		// findViewHolderForAdapterPosition gives null for an unbound position, so pos must be a
		// row that fits in that area.
		rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 320, 470);
		return rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
	}

	private static void clickNavigation(Toolbar toolbar) {
		// The navigation button is an ImageButton child of the Toolbar, so each ImageButton child
		// is clicked instead of looking the button up by index.
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (toolbar.getChildAt(i) instanceof ImageButton)
				toolbar.getChildAt(i).performClick();
		idle();
	}

	/**
	 * In selection mode delete and share show and get-more hides; outside it the reverse holds.
	 */
	private static void assertMenu(MyCreationActivity a, boolean selecting) {
		assertEquals(selecting, a.delete.isVisible());
		assertEquals(selecting, a.share.isVisible());
		assertEquals(!selecting, a.getMore.isVisible());
	}

	private ShareImageActivity openShare() throws Exception {
		// ShareImageActivity reads the edited bitmap and the file path from
		// AddTextAndStickerActivity's static fields, so both must be set before the activity is
		// built.
		File f = jpg("Eye_1.jpg", 1000);
		AddTextAndStickerActivity.finalEditedImage = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		AddTextAndStickerActivity.urlForShareImage = f.getAbsolutePath();
		return Robolectric.buildActivity(ShareImageActivity.class).setup().get();
	}

	@Test
	public void shareScreenSendsPictureToEachAppAndGoesToMyCreation() throws Exception {
		ShareImageActivity a = openShare();
		ImageView img = (ImageView) a.findViewById(R.id.imgFinalImg);
		// assertSame requires the very bitmap object from the static field, not a copy or a
		// reload.
		assertSame(AddTextAndStickerActivity.finalEditedImage, ((BitmapDrawable) img.getDrawable()).getBitmap());
		Uri uri = Uri.fromFile(new File(AddTextAndStickerActivity.urlForShareImage));
		int[] ids = {R.id.llWhatsapp, R.id.llFacebook, R.id.llInstagram};
		String[] pkgs = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
		// Each share button must send ACTION_SEND with the saved file's Uri, limited by setPackage
		// to the matching package at the same index.
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent sent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("image/*", sent.getType());
			assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
			assertEquals(pkgs[i], sent.getPackage());
		}
		// The last button wraps the same send in a chooser instead of naming a package.
		a.findViewById(R.id.llShareMore).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals(uri, inner.getParcelableExtra(Intent.EXTRA_STREAM));

		// Back opens the gallery with CLEAR_TOP and CLEAR_TASK and finishes the share screen; the
		// masked compare lets other flags be set as well.
		a.onBackPressed();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(MyCreationActivity.class.getName(), back.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, back.getFlags() & flags);
		assertTrue(a.isFinishing());

		// A second share screen checks that the toolbar's up button also leads to the gallery.
		ShareImageActivity b = openShare();
		clickNavigation((Toolbar) b.findViewById(R.id.toolbar));
		assertEquals(MyCreationActivity.class.getName(),
				shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void shareWithoutTheAppShowsNotInstalledToast() throws Exception {
		ShareImageActivity a = openShare();
		// checkActivities(true) makes startActivity throw when no activity resolves, as on a
		// device without the target app; the screen must catch it, start nothing and show that
		// app's toast.
		shadowOf(a.getApplication()).checkActivities(true);
		int[] ids = {R.id.llWhatsapp, R.id.llFacebook, R.id.llInstagram};
		int[] msgs = {R.string.whatsapp_doesnt_installed, R.string.facebook_doesnt_installed,
				R.string.instagram_doesnt_installed};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			idle();
			assertEquals(a.getString(msgs[i]), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void listsJpgAndJpegInTwoColumns() throws Exception {
		// Only names ending in .jpg or .jpeg count; the png and txt files must be skipped.
		File a = jpg("a.jpg", 1000), b = jpg("b.jpeg", 2000);
		jpg("c.png", 3000);
		new File(dir, "d.txt").createNewFile();
		MyCreationActivity act = openCreations();
		// The dialog shown during loading must be gone once the list has been read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		RecyclerView rv = (RecyclerView) act.findViewById(R.id.recycler_view);
		assertEquals(View.VISIBLE, rv.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.rlNoImage).getVisibility());
		assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
		assertEquals(2, rv.getAdapter().getItemCount());
		// Compared as sets; listingIsNewestFirst checks the order.
		assertEquals(new java.util.HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
				new java.util.HashSet<>(MyCreationActivity.allImageList));
	}

	@Test
	public void emptyFolderShowsNoImageLayout() {
		MyCreationActivity act = openCreations();
		assertEquals(View.VISIBLE, act.findViewById(R.id.rlNoImage).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.recycler_view).getVisibility());
	}

	@Test
	public void listingIsNewestFirst() throws Exception {
		// Files are written out of order so the result can't just follow creation order; Eye_i
		// gets the time 1000*(i+1), e.g. Eye_5 at 6000, so newest first runs from Eye_5 down to
		// Eye_0.
		int[] order = { 3, 0, 5, 1, 4, 2 };
		for (int i : order)
			jpg("Eye_" + i + ".jpg", 1000L * (i + 1));
		// Decoys: a .png with .jpg inside its name, an upper-case .JPG and a folder named sub.jpg
		// must all be left out of the list.
		new File(dir, "x.jpg.png").createNewFile();
		new File(dir, "y.JPG").createNewFile();
		new File(dir, "sub.jpg").mkdir();
		List<String> expected = new ArrayList<>();
		for (int i = 5; i >= 0; i--)
			expected.add(new File(dir, "Eye_" + i + ".jpg").getAbsolutePath());
		openCreations();
		assertEquals(expected, MyCreationActivity.allImageList);
	}

	@Test
	public void tapOpensViewerAndBackReturns() throws Exception {
		jpg("a.jpg", 1000);
		jpg("b.jpg", 2000);
		MyCreationActivity act = openCreations();
		// Tapping row 1 opens the viewer with its path, its position and isFromMain, and finishes
		// the gallery.
		item(act, 1, R.id.gallery_image_preview_item).performClick();
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(CreationViewerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MyCreationActivity.allImageList.get(1), open.getStringExtra("img_path"));
		assertEquals(1, open.getIntExtra("id", -1));
		assertTrue(open.getBooleanExtra("isFromMain", false));
		assertTrue(act.isFinishing());

		// The viewer gets the started intent and must decode the file at img_path; 40x30 is the
		// size jpg() wrote.
		CreationViewerActivity v = Robolectric.buildActivity(CreationViewerActivity.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.imgCreation)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		v.onBackPressed();
		assertEquals(MyCreationActivity.class.getName(),
				shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertTrue(v.isFinishing());
	}

	@Test
	public void longPressSelectsSharesAndUnselectEndsSelection() throws Exception {
		jpg("a.jpg", 1000);
		jpg("b.jpg", 2000);
		jpg("c.jpg", 3000);
		MyCreationActivity act = openCreations();
		assertMenu(act, false);
		// A long press starts selection with row 0; a plain tap on row 2 then adds it instead of
		// opening the viewer, so nothing is started.
		item(act, 0, R.id.gallery_image_preview_item).performLongClick();
		item(act, 2, R.id.gallery_image_preview_item).performClick();
		assertMenu(act, true);
		assertEquals(View.VISIBLE, item(act, 2, R.id.imgbtn_select).getVisibility());
		assertNull(shadowOf(act).getNextStartedActivity());

		// Sharing a selection sends ACTION_SEND_MULTIPLE inside a chooser, with the Uris of rows 0
		// and 2 in that order.
		shadowOf(act).clickMenuItem(R.id.action_Share);
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<String> all = MyCreationActivity.allImageList;
		assertEquals(Arrays.asList(Uri.fromFile(new File(all.get(0))), Uri.fromFile(new File(all.get(2)))),
				send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		// A row's select button unselects it; the menu leaves selection mode only once the last
		// selected row, 2, is removed.
		item(act, 0, R.id.imgbtn_select).performClick();
		assertMenu(act, true);
		item(act, 2, R.id.imgbtn_select).performClick();
		assertMenu(act, false);

		// Outside selection the get-more item searches the market for the developer account.
		shadowOf(act).clickMenuItem(R.id.action_get_more);
		Intent more = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(Uri.parse("market://search?q=pub:" + Utility.DEV_ACC_NAME), more.getData());
	}

	@Test
	public void deleteAfterConfirmRemovesFilesAndRereadsList() throws Exception {
		jpg("a.jpg", 1000);
		jpg("b.jpg", 2000);
		jpg("c.jpg", 3000);
		MyCreationActivity act = openCreations();
		// Copied before the delete, because allImageList is checked afterwards against the entries
		// that remain.
		List<String> before = new ArrayList<>(MyCreationActivity.allImageList);
		item(act, 1, R.id.gallery_image_preview_item).performLongClick();
		shadowOf(act).clickMenuItem(R.id.action_Detele);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is deleted until the dialog's positive button; idle lets the delete and the
		// re-read finish.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(before.get(1)).exists());
		assertEquals(Arrays.asList(before.get(0), before.get(2)), MyCreationActivity.allImageList);
		assertEquals(2, ((RecyclerView) act.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		// The delete also clears the selection, and the menu returns to its normal state.
		assertTrue(MyCreationActivity.selected_pos_list.isEmpty());
		assertMenu(act, false);
	}

	@Test
	public void backGoesToStartScreenAndClearsSelection() throws Exception {
		jpg("a.jpg", 1000);
		MyCreationActivity act = openCreations();
		item(act, 0, R.id.gallery_image_preview_item).performLongClick();
		// Back goes to the start screen and must also empty the static selection, or it would
		// carry over into the next gallery that opens.
		act.onBackPressed();
		assertEquals(StartScreenActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		assertTrue(MyCreationActivity.selected_pos_list.isEmpty());
	}
}
