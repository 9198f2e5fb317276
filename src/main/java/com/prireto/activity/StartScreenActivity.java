/*
 * Runs the start screen: it asks for permissions through Utility, starts a banner ad and an
 * interstitial ad, styles and animates the views, and sends taps to onClick or the options menu.
 * The two main buttons open FirstActivity or MyCreationActivity. When an interstitial is loaded it
 * is shown first, and the field id remembers the destination so the ad listener can open it once
 * the ad is closed. Share, rate, more apps and the four promoted app images build view or send
 * intents. Store links go through startMarket, so a missing store app gives a toast instead of a
 * crash.
 */
package com.prireto.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prireto.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.visualsoftware.eyecolourchanger.R;

public class StartScreenActivity extends AppCompatActivity implements
		View.OnClickListener {

	private Button btnStartCreation, btnCreation;
	private ImageButton ivBtnShare, ivBtnRateus, ivBtnMore;
	private InterstitialAd interstitial;
	private Intent intent;
	private Animation rotateAnim;
	private String tag;
	Toolbar tbMainScreen;
	private Typeface tf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		// The result is ignored here; both main buttons check again before opening any screen.
		Utility.checkPermission(StartScreenActivity.this);
		// Ads are set up before bindview, so the interstitial object exists before any click
		// listener can read it.
		loadAd();
		// bindview must run before init and addlistener, which use the views and the typeface that
		// it assigns.
		bindview();
		init();
		addlistener();

	}

	private void bindview() {
		btnStartCreation = (Button) findViewById(R.id.ivBtnStartCreation);
		btnCreation = (Button) findViewById(R.id.ivBtnCreation);
		ivBtnShare = (ImageButton) findViewById(R.id.ivBtnShare);
		ivBtnRateus = (ImageButton) findViewById(R.id.ivBtnRateUs);
		ivBtnMore = (ImageButton) findViewById(R.id.ivBtnMore);

		tbMainScreen = (Toolbar) findViewById(R.id.toolbar_mainscreen);
		tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/Ubuntu-Regular.ttf");

		// Only the TextView children the toolbar already has at this point get the asset font.
		for (int i = 0; i < tbMainScreen.getChildCount(); i++) {
			final View view = tbMainScreen.getChildAt(i);
			if (view instanceof TextView) {
				final TextView textView = (TextView) view;
				textView.setTypeface(tf);
			}
		}

		// Makes the toolbar the action bar, so onCreateOptionsMenu inflates its menu into it.
		setSupportActionBar(tbMainScreen);
	}

	private void init() {
		btnStartCreation.setTypeface(tf);
		btnCreation.setTypeface(tf);
		// One Animation object is started on all four promoted app images.
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_my);

		findViewById(R.id.imgApp1).startAnimation(rotateAnim);
		findViewById(R.id.imgApp2).startAnimation(rotateAnim);
		findViewById(R.id.imgApp3).startAnimation(rotateAnim);
		findViewById(R.id.imgApp4).startAnimation(rotateAnim);
	}

	private void addlistener() {
		btnCreation.setOnClickListener(this);
		btnStartCreation.setOnClickListener(this);
		ivBtnShare.setOnClickListener(this);
		ivBtnRateus.setOnClickListener(this);
		ivBtnMore.setOnClickListener(this);
		findViewById(R.id.imgApp1).setOnClickListener(this);
		findViewById(R.id.imgApp2).setOnClickListener(this);
		findViewById(R.id.imgApp3).setOnClickListener(this);
		findViewById(R.id.imgApp4).setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_screen_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not matched below fall through to the superclass, and its answer is returned.
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_main_screen_privacy) {
			loadPrivacy();
		} else if (id == R.id.otvShare) {
			loadShare();
		} else if (id == R.id.otvRateus) {
			loadRateUs();
		} else if (id == R.id.otvMoreapp) {
			loadGetMore();
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	private void loadPrivacy() {
		Intent intentR = new Intent(Intent.ACTION_VIEW);
		intentR.setData(Uri
				.parse("https://docs.google.com/document/d/e/PRIVACY_POLICY_DOC_ID/pub"));
		startActivity(intentR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBtnStartCreation:
			if (Utility.checkPermission(StartScreenActivity.this)) {
				// Records the destination for onAdClosed; 101 means FirstActivity. Nothing happens
				// when checkPermission returns false.
				id = 101;
				// When the interstitial is shown, navigation happens once it is closed
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					loadFirstActivity();
			}

			break;
		case R.id.ivBtnCreation:
			if (Utility.checkPermission(StartScreenActivity.this)) {
				// 102 means MyCreationActivity, read later by onAdClosed if an interstitial is
				// shown.
				id = 102;
				if (interstitial != null && interstitial.isLoaded())
					interstitial.show();
				else
					loadMyCreationActivity();
			}
			break;
		case R.id.ivBtnShare:
			loadShare();
			break;
		case R.id.ivBtnRateUs:
			loadRateUs();
			break;
		case R.id.ivBtnMore:
			loadGetMore();
			break;
		case R.id.imgApp1:
		case R.id.imgApp2:
		case R.id.imgApp3:
		case R.id.imgApp4:
			tag = (String) v.getTag();
			// This local variable hides the field of the same name, which is left untouched.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + tag));
			startMarket(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Finishes this screen after starting the next one, so it is not left underneath it.
	 */
	private void loadMyCreationActivity() {
		startActivity(new Intent(StartScreenActivity.this,
				MyCreationActivity.class));
		StartScreenActivity.this.finish();
	}

	private void loadFirstActivity() {
		startActivity(new Intent(StartScreenActivity.this,
				FirstActivity.class));
		StartScreenActivity.this.finish();
	}

	private void loadAd() {
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);
		// The interstitial is loaded once here, then again by requestNewInterstitial after each
		// close.
		interstitial = new InterstitialAd(StartScreenActivity.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// id is 0 until a main button is tapped, and any value other than 101 or 102 opens
				// nothing.
				switch (id) {
				case 101:
					loadFirstActivity();
					break;
				case 102:
					loadMyCreationActivity();
					break;
				}
				// Loads the next ad even when a branch above has already finished this activity.
				requestNewInterstitial();
			}
		});
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void loadRateUs() {
		Uri uri = Uri
				.parse("market://details?id=" + this.getPackageName());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		startMarket(myAppLinkToMarket);
	}

	/**
	 * Opens a store link, or says so when no store app can open it.
	 */
	private void startMarket(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void loadGetMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		// Searches the store by the publisher name held in Utility.DEV_ACC_NAME.
		intentG.setData(Uri.parse("market://search?q=pub:"
				+ Utility.DEV_ACC_NAME));
		startMarket(intentG);
	}

	/**
	 * Pending destination after an interstitial: 101 for FirstActivity, 102 for
	 * MyCreationActivity. It is declared here but used by onClick and onAdClosed above.
	 */
	private int id;

	private void loadShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The text joins the app name, a prompt and a store web link built from this package name.
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						this.getString(R.string.app_name)
								+ "Try it Now : "
								+ "https://play.google.com/store/apps/details?id=" + this.getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}
	@Override
	public void onBackPressed() {
		// Back does not simply close: it opens ExitActivity and finishes this screen.
		Intent intent = new Intent(StartScreenActivity.this, ExitActivity.class
		);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		StartScreenActivity.this.finish();

	}
}
