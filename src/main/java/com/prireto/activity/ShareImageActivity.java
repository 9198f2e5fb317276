/*
 * Shows the final edited image taken from static fields of AddTextAndStickerActivity and shares
 * the saved file through WhatsApp, Facebook, Instagram or a system chooser. Each tile click builds
 * the same ACTION_SEND intent, carrying the file Uri and a store-page text, then either limits it
 * to one package or wraps it in a chooser. Both the back button and toolbar navigation return to
 * MyCreationActivity.
 */
package com.prireto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prireto.utils.Global;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.visualsoftware.eyecolourchanger.R;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements
		View.OnClickListener {
	private LinearLayout llWhatsapp, llFacebook, llInstagram,llShareMore;
	private Toolbar toolbar;
	private ImageView imgFinalImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_image);

		loadAd();
		bindview();

		addListner();
	}

	private void bindview() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.icon_back));
		imgFinalImg = (ImageView) findViewById(R.id.imgFinalImg);
		// Relies on the static bitmap having been set before this activity starts.
		imgFinalImg.setImageBitmap(AddTextAndStickerActivity.finalEditedImage);
		llWhatsapp = (LinearLayout) findViewById(R.id.llWhatsapp);
		llFacebook = (LinearLayout) findViewById(R.id.llFacebook);
		llInstagram = (LinearLayout) findViewById(R.id.llInstagram);
		llShareMore = (LinearLayout) findViewById(R.id.llShareMore);
		// The font goes on the layout's own title view; the action bar title is cleared so that
		// only this title shows.
		Global.setHeaderFont(getApplicationContext(), (TextView)findViewById(R.id.toolbar_title));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
	}

	/*
	 * When the hardware back button is pressed, go to MyCreationActivity.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ShareImageActivity.this,
				MyCreationActivity.class);
		// Starts MyCreationActivity with clear-top and clear-task flags, then closes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void addListner() {
		llWhatsapp.setOnClickListener(this);
		llFacebook.setOnClickListener(this);
		llInstagram.setOnClickListener(this);
		llShareMore.setOnClickListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes and starts MyCreationActivity with no flags, unlike onBackPressed.
				finish();
				startActivity(new Intent(getApplicationContext(),
						MyCreationActivity.class));

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Built once for all four tiles: the stream is the file at urlForShareImage, and the text
		// is the app name, "Try it Now" and the store page URL for this package.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(AddTextAndStickerActivity.urlForShareImage)));
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						getString(R.string.app_name)
								+ " Try it Now : "
								+ "https://play.google.com/store/apps/details?id="
								+ getPackageName());
		switch (v.getId()) {
		case R.id.llWhatsapp:
			try {
				// setPackage limits delivery to that app; if it is not installed, startActivity
				// throws ActivityNotFoundException, which is caught and shown as a toast, and the
				// Facebook and Instagram cases behave the same way.
				shareIntent.setPackage("com.whatsapp");
				startActivity(shareIntent);
			} catch (Exception e) {
				Toast.makeText(ShareImageActivity.this,
						R.string.whatsapp_doesnt_installed, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.llFacebook:

			try {
				shareIntent.setPackage("com.facebook.katana");
				startActivity(shareIntent);
			} catch (Exception e) {
				Toast.makeText(ShareImageActivity.this,
						R.string.facebook_doesnt_installed, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.llInstagram:
			try {
				shareIntent.setPackage("com.instagram.android");
				startActivity(shareIntent);
			} catch (Exception e) {
				Toast.makeText(ShareImageActivity.this,
						R.string.instagram_doesnt_installed, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.llShareMore:
			// Lets the user pick any app that accepts an image share; this call is not inside a
			// try block.
			startActivity(Intent.createChooser(shareIntent,"Share Image using"));
			break;
		default:
			break;
		}

	}

	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
