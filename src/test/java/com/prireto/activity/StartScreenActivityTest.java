/*
 * Robolectric tests for the app's start screen: its buttons, options menu and spinning app icons,
 * and the exit screen that back leads to. setUp builds the activity and drains any intent started
 * while it opened, so getNextStartedActivity then shows only what a test's own taps start. click()
 * idles the main looper after a tap so posted work runs, and menu() asserts that the item was
 * handled. Tests that need storage permission grant it through the shadow application first.
 */
package com.prireto.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.prireto.utils.Utility;
import com.visualsoftware.eyecolourchanger.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartScreenActivityTest {

	/**
	 * The four app-icon views; each carries its store package id as its view tag.
	 */
	private static final int[] APPS = { R.id.imgApp1, R.id.imgApp2, R.id.imgApp3, R.id.imgApp4 };
	private StartScreenActivity activity;
	private ShadowActivity shadow;
	private String pkg;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
		shadow = shadowOf(activity);
		pkg = activity.getPackageName();
		// Discards whatever the screen started during setup so it isn't mistaken for the result of
		// a click.
		shadow.getNextStartedActivity();
	}

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadow.getNextStartedActivity();
	}

	private Intent menu(int id) {
		assertTrue(shadow.clickMenuItem(id));
		return shadow.getNextStartedActivity();
	}

	/**
	 * Grants the permission in the shadow application, so later permission checks pass and the
	 * guarded actions go ahead.
	 */
	private void grant() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void assertView(Intent i, String uri) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(uri), i.getData());
	}

	@Test
	public void opensWithButtonsRotatingIconsAndBanner() {
		for (int id : new int[] { R.id.ivBtnStartCreation, R.id.ivBtnCreation, R.id.ivBtnShare, R.id.ivBtnRateUs, R.id.ivBtnMore })
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		// Each app icon must spin with an endless RotateAnimation that has not ended.
		for (int id : APPS) {
			Animation a = activity.findViewById(id).getAnimation();
			assertTrue(a instanceof RotateAnimation);
			assertEquals(Animation.INFINITE, a.getRepeatCount());
			assertFalse(a.hasEnded());
		}
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar_mainscreen);
		// The title is the toolbar's first child, a TextView that must use the same typeface
		// object as the start button.
		TextView title = (TextView) bar.getChildAt(0);
		assertEquals(activity.getString(R.string.app_name), title.getText().toString());
		assertSame(((TextView) activity.findViewById(R.id.ivBtnStartCreation)).getTypeface(), title.getTypeface());
	}

	@Test
	public void startCreationOpensEditorOnlyWithPermission() {
		// Without permission the tap starts nothing, requests storage permission (seen as a new
		// request object) and leaves the screen open.
		ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
		assertNull(click(R.id.ivBtnStartCreation));
		assertNotSame(before, shadow.getLastRequestedPermission());
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadow.getLastRequestedPermission().requestedPermissions);
		assertFalse(activity.isFinishing());
		grant();
		assertEquals(FirstActivity.class.getName(), click(R.id.ivBtnStartCreation).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void myCreationOpensCreations() {
		grant();
		assertEquals(MyCreationActivity.class.getName(), click(R.id.ivBtnCreation).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareButtonAndMenuSendStoreLink() {
		// The app name and "Try it Now" are joined with no separator between them.
		String text = activity.getString(R.string.app_name) + "Try it Now : "
				+ "https://play.google.com/store/apps/details?id=" + pkg;
		// The button and the menu item must send the same text.
		for (Intent i : new Intent[] { click(R.id.ivBtnShare), menu(R.id.otvShare) }) {
			assertEquals(Intent.ACTION_SEND, i.getAction());
			assertEquals("text/plain", i.getType());
			assertEquals(text, i.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void rateOpensMarketOrToastsWithoutIt() {
		assertView(click(R.id.ivBtnRateUs), "market://details?id=" + pkg);
		assertView(menu(R.id.otvRateus), "market://details?id=" + pkg);
		// From here on no activity resolves, so the market intent fails and the screen must show a
		// toast instead of starting anything.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(click(R.id.ivBtnRateUs));
		assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreAppsSearchesPublisher() {
		assertView(click(R.id.ivBtnMore), "market://search?q=pub:" + Utility.DEV_ACC_NAME);
		assertView(menu(R.id.otvMoreapp), "market://search?q=pub:" + Utility.DEV_ACC_NAME);
	}

	@Test
	public void appIconsOpenTheirStorePages() {
		Set<String> ids = new HashSet<>();
		for (int id : APPS) {
			String tag = (String) activity.findViewById(id).getTag();
			assertView(click(id), "market://details?id=" + tag);
			ids.add(tag);
		}
		// Four different tags, so no two icons lead to the same store page.
		assertEquals(4, ids.size());
	}

	@Test
	public void privacyMenuOpensPolicy() {
		assertView(menu(R.id.action_main_screen_privacy),
				"https://docs.google.com/document/d/e/PRIVACY_POLICY_DOC_ID/pub");
	}

	@Test
	public void backAsksToExitAndExitScreenLeavesOrReturns() {
		activity.onBackPressed();
		Intent exit = shadow.getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(flags, exit.getFlags() & flags);
		assertTrue(activity.isFinishing());
		// Three fresh exit screens are built from the same intent: yes finishes with nothing
		// started, while no and back each return to the start screen.
		for (int step = 0; step < 3; step++) {
			ExitActivity e = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
			if (step == 2)
				e.onBackPressed();
			else
				e.findViewById(step == 0 ? R.id.btnYes : R.id.btnNo).performClick();
			Intent next = shadowOf(e).getNextStartedActivity();
			assertTrue(e.isFinishing());
			if (step == 0)
				assertNull(next);
			else
				assertEquals(StartScreenActivity.class.getName(), next.getComponent().getClassName());
		}
	}
}
