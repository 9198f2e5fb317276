/*
 * Shows the photo from the hosting FirstActivity with a lens drawable laid over the eyes, and lets
 * the user pick lens categories and variants, the eye mode, the opacity and a before/after
 * compare. The two-argument constructor builds two parallel lens tables and opens the "setting"
 * preferences. onCreateView binds the views, creates a ResultView from FirstActivity's fetched
 * image and fills the category strip; tapping a category fills the variant row, and tapping a
 * variant sets the lens on the ResultView. Camera, gallery and My photos results come back through
 * onActivityResult and are all forwarded to FirstActivity. Apply shows an interstitial ad when one
 * is loaded; otherwise it hands the result bitmap to AddTextAndStickerActivity through the static
 * FirstActivity.tempBit.
 */
package com.prireto.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prireto.adapter.PagerFragmentAdapter;
import com.prireto.utils.EyeView;
import com.prireto.utils.ResultView;
import com.prireto.utils.SavedImageInfo;
import com.prireto.widgets.VerticalSeekBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.visualsoftware.eyecolourchanger.R;

import java.io.File;

/**
 * Both getActivity() and context are cast to FirstActivity in several places, so this fragment
 * must be hosted by FirstActivity and be built with that activity as its context.
 */
public class ResultScreenFragment extends Fragment {

	/**
	 * Records which action waits for the interstitial to close. Only 101 is used: menu_ok sets it,
	 * and onAdClosed then continues to the next screen.
	 */
	private int adId;

	ImageButton eyeMode, camera, adjustEye, back, gallery, myPhotos;
	ToggleButton compare;
	LinearLayout compareLinear,eyeLencOption;
	LinearLayout eyeLenc, bottomLinear, eyeLensLinear;
	
	HorizontalScrollView horieyeLencOption;
	// VerticalSeekBar and Relative layout
	VerticalSeekBar opacityBar;
	RelativeLayout relativEditView, relEyeLense
	;
	String file_name;

	View view;
	/**
	 * The positions here match selectedItem and the cases of EyeModeClickListener: 0 is left, 1 is
	 * right, 2 is both.
	 */
	String[] items = { "Left Eye", "Right Eye", "Both Eyes" };
	int selectedItem = 2;
	/*
	 * Index of the chosen eye mode: 0--->left eye, 1--->right eye,
	 * 2--->both eyes
	 */

	public static final int START_MY_PHOTO = 6;
	/**
	 * Its string form is the preference key checked by saveObjects and the prefix of the files
	 * that method writes.
	 */
	Uri imageUri;

	Dialog photoPickerDialog, collageDialog;
	GridView collageGrid;

	/**
	 * These hold the eye bitmaps until resultView exists; init passes them on once it has created
	 * the view.
	 */
	Bitmap leftEye, rightEye;

	int lastitem = 1;
	int thumbIndex = 0;

	PagerFragmentAdapter pagerAdapter;

	/**
	 * Created in init, so it is null before onCreateView. setLeftEye and setRightEye check for
	 * that; the listeners assume it is set.
	 */
	ResultView resultView;
	// state var
	boolean saved;
	Context context;
	Toolbar toolbar_main;

	/*
	 * Lens drawables and their thumbnails
	 */
	
	int big_lenc[] = { R.drawable.big_1, R.drawable.big_2, R.drawable.big_3,
			R.drawable.big_4 };
	/**
	 * Each thumbnail array pairs with the lens array before it, with the same length and order, so
	 * big_lencthumb[1] is the thumbnail for big_lenc[1]. ThumbClickListener and LensClickListener
	 * rely on this pairing.
	 */
	int big_lencthumb[] = { R.drawable.big_1t, R.drawable.big_2t,
			R.drawable.big_3t, R.drawable.big_4t };
	
	int cat_lenc[] = { R.drawable.cat_1, R.drawable.cat_2, R.drawable.cat_3,
			R.drawable.cat_4, R.drawable.cat_5, R.drawable.cat_6 };
	int cat_lencthumb[] = { R.drawable.cat_1t, R.drawable.cat_2t,
			R.drawable.cat_3t, R.drawable.cat_4t, R.drawable.cat_5t,
			R.drawable.cat_6t };

	int checks[] = { R.drawable.checks_1, R.drawable.checks_2,
			R.drawable.checks_3, R.drawable.checks_4, R.drawable.checks_5,
			R.drawable.checks_6, R.drawable.checks_7, R.drawable.checks_8 };
	int checksthumb[] = { R.drawable.checks_1t, R.drawable.checks_2t,
			R.drawable.checks_3t, R.drawable.checks_4t, R.drawable.checks_5t,
			R.drawable.checks_6t, R.drawable.checks_7t, R.drawable.checks_8t };

	int circle_lenc[] = { R.drawable.circle_1, R.drawable.circle_2,
			R.drawable.circle_3, R.drawable.circle_4, R.drawable.circle_5 };
	int circle_lencthumb[] = { R.drawable.circle_1t, R.drawable.circle_2t,
			R.drawable.circle_3t, R.drawable.circle_4t, R.drawable.circle_5t };

	int fireworks[] = { R.drawable.fireworks_1, R.drawable.fireworks_2,
			R.drawable.fireworks_3, R.drawable.fireworks_4,
			R.drawable.fireworks_5, R.drawable.fireworks_6,
			R.drawable.fireworks_7, R.drawable.fireworks_8,
			R.drawable.fireworks_9, R.drawable.fireworks_10 };
	int fireworksthumb[] = { R.drawable.fireworks_1t, R.drawable.fireworks_2t,
			R.drawable.fireworks_3t, R.drawable.fireworks_4t,
			R.drawable.fireworks_5t, R.drawable.fireworks_6t,
			R.drawable.fireworks_7t, R.drawable.fireworks_8t,
			R.drawable.fireworks_9t, R.drawable.fireworks_10t };

	int glow_lenc[] = { R.drawable.glow_1, R.drawable.glow_2, R.drawable.glow_3,
			R.drawable.glow_4 };

	int glow_lencthumb[] = { R.drawable.glow_1t, R.drawable.glow_2t,
			R.drawable.glow_3t, R.drawable.glow_4t };

	int skin_lenc[] = { R.drawable.skin_1, R.drawable.skin_2, R.drawable.skin_3,
			R.drawable.skin_4 };

	int skin_lencthumb[] = { R.drawable.skin_1t, R.drawable.skin_2t,
			R.drawable.skin_3t, R.drawable.skin_4t };

	int sun_lenc[] = { R.drawable.sun_1, R.drawable.sun_2, R.drawable.sun_3,
			R.drawable.sun_4, R.drawable.sun_5, R.drawable.sun_6,
			R.drawable.sun_7 };
	int sun_lencthumb[] = { R.drawable.sun_1t, R.drawable.sun_2t,
			R.drawable.sun_3t, R.drawable.sun_4t, R.drawable.sun_5t,
			R.drawable.sun_6t, R.drawable.sun_7t };

	int sunray_lenc[] = { R.drawable.sunray_1, R.drawable.sunray_2,
			R.drawable.sunray_3, R.drawable.sunray_4, R.drawable.sunray_5,
			R.drawable.sunray_6, R.drawable.sunray_7, R.drawable.sunray_8,
			R.drawable.sunray_9, R.drawable.sunray_10 };
	int sunray_lencthumb[] = { R.drawable.sunray_1t, R.drawable.sunray_2t,
			R.drawable.sunray_3t, R.drawable.sunray_4t, R.drawable.sunray_5t,
			R.drawable.sunray_6t, R.drawable.sunray_7t, R.drawable.sunray_8t,
			R.drawable.sunray_9t, R.drawable.sunray_10t };

	int thunder_lenc[] = { R.drawable.thunder_1, R.drawable.thunder_2,
			R.drawable.thunder_3, R.drawable.thunder_4, R.drawable.thunder_5,
			R.drawable.thunder_6, R.drawable.thunder_7 };
	int thunder_lencthumb[] = { R.drawable.thunder_1t, R.drawable.thunder_2t,
			R.drawable.thunder_3t, R.drawable.thunder_4t, R.drawable.thunder_5t,
			R.drawable.thunder_6t, R.drawable.thunder_7t };

	int cartoon_lenc[] = { R.drawable.cartoon_1, R.drawable.cartoon_2,
			R.drawable.cartoon_3, R.drawable.cartoon_4, R.drawable.cartoon_5,
			R.drawable.cartoon_6, R.drawable.cartoon_7, R.drawable.cartoon_7 };
	int cartoon_lencthumb[] = { R.drawable.cartoon_1t, R.drawable.cartoon_2t,
			R.drawable.cartoon_3t, R.drawable.cartoon_4t, R.drawable.cartoon_5t,
			R.drawable.cartoon_6t, R.drawable.cartoon_7t, R.drawable.cartoon_7t };

	int disco_lenc[] = { R.drawable.disco_1, R.drawable.disco_2,
			R.drawable.disco_3, R.drawable.disco_4, R.drawable.disco_5,
			R.drawable.disco_6 };
	int disco_lencthumb[] = { R.drawable.disco_1t, R.drawable.disco_2t,
			R.drawable.disco_3t, R.drawable.disco_4t, R.drawable.disco_5t,
			R.drawable.disco_6t };

	int dream_lenc[] = { R.drawable.dream_1, R.drawable.dream_2,
			R.drawable.dream_3, R.drawable.dream_4, R.drawable.dream_5,
			R.drawable.dream_6 };
	int dream_lencthumb[] = { R.drawable.dream_1t, R.drawable.dream_2t,
			R.drawable.dream_3t, R.drawable.dream_4t, R.drawable.dream_5t,
			R.drawable.dream_6t };

	int flower[] = { R.drawable.flower_1, R.drawable.flower_2,
			R.drawable.flower_3, R.drawable.flower_4, R.drawable.flower_5,
			R.drawable.flower_6, R.drawable.flower_7, R.drawable.flower_8,
			R.drawable.flower_9, R.drawable.flower_10 };
	int flowerthumb[] = { R.drawable.flower_1t, R.drawable.flower_2t,
			R.drawable.flower_3t, R.drawable.flower_4t, R.drawable.flower_5t,
			R.drawable.flower_6t, R.drawable.flower_7t, R.drawable.flower_8t,
			R.drawable.flower_9t, R.drawable.flower_10t };
	int flower2_lenc[] = { R.drawable.flower2_1, R.drawable.flower2_2,
			R.drawable.flower2_3, R.drawable.flower2_4, R.drawable.flower2_5,
			R.drawable.flower2_6 };
	int flower2_lencthumb[] = { R.drawable.flower2_1t, R.drawable.flower2_2t,
			R.drawable.flower2_3t, R.drawable.flower2_4t, R.drawable.flower2_5t,
			R.drawable.flower2_6t };

	int furr_lenc[] = { R.drawable.furr_1, R.drawable.furr_2, R.drawable.furr_3,
			R.drawable.furr_4, R.drawable.furr_5, R.drawable.furr_6,
			R.drawable.furr_5, R.drawable.furr_6 };
	int furr_lencthumb[] = { R.drawable.furr_1t, R.drawable.furr_2t,
			R.drawable.furr_3t, R.drawable.furr_4t, R.drawable.furr_5t,
			R.drawable.furr_6t, R.drawable.furr_5t, R.drawable.furr_6t };

	int lizard_lenc[] = { R.drawable.lizard_1, R.drawable.lizard_2,
			R.drawable.lizard_3 };
	int lizard_lencthumb[] = { R.drawable.lizard_1t, R.drawable.lizard_2t,
			R.drawable.lizard_3t };

	int mist_lenc[] = { R.drawable.mist_1, R.drawable.mist_2, R.drawable.mist_3,
			R.drawable.mist_4, R.drawable.mist_5, R.drawable.mist_6,
			R.drawable.mist_7 };
	int mist_lencthumb[] = { R.drawable.mist_1t, R.drawable.mist_2t,
			R.drawable.mist_3t, R.drawable.mist_4t, R.drawable.mist_5t,
			R.drawable.mist_6t, R.drawable.mist_7t };

	int spikes_lenc[] = { R.drawable.spikes_1, R.drawable.spikes_2,
			R.drawable.spikes_3, R.drawable.spikes_4, R.drawable.spikes_5,
			R.drawable.spikes_6, R.drawable.spikes_7, R.drawable.spikes_8 };
	int spikes_lencthumb[] = { R.drawable.spikes_1t, R.drawable.spikes_2t,
			R.drawable.spikes_3t, R.drawable.spikes_4t, R.drawable.spikes_5t,
			R.drawable.spikes_6t, R.drawable.spikes_7t, R.drawable.spikes_8t };

	int smooth_lenc[] = { R.drawable.smooth_1, R.drawable.smooth_2,
			R.drawable.smooth_3, R.drawable.smooth_4, R.drawable.smooth_5,
			R.drawable.smooth_6, R.drawable.smooth_7, R.drawable.smooth_8,
			R.drawable.smooth_9, R.drawable.smooth_10, R.drawable.smooth_11 };
	int smooth_lencthumb[] = { R.drawable.smooth_1t, R.drawable.smooth_2t,
			R.drawable.smooth_3t, R.drawable.smooth_4t, R.drawable.smooth_5t,
			R.drawable.smooth_6t, R.drawable.smooth_7t, R.drawable.smooth_8t,
			R.drawable.smooth_9t, R.drawable.smooth_10t, R.drawable.smooth_11t };

	int storm_lenc[] = { R.drawable.storm_1, R.drawable.storm_2,
			R.drawable.storm_3, R.drawable.storm_4, R.drawable.storm_5,
			R.drawable.storm_6, R.drawable.storm_7 };
	int storm_lencthumb[] = { R.drawable.storm_1t, R.drawable.storm_2t,
			R.drawable.storm_3t, R.drawable.storm_4t, R.drawable.storm_5t,
			R.drawable.storm_6t, R.drawable.storm_7t };

	/**
	 * One params object, wrap_content with margins of 2 and 4, is shared by every category and
	 * variant thumbnail added below.
	 */
	LinearLayout.LayoutParams layout;

	/**
	 * Opened on the private "setting" preferences in the two-argument constructor.
	 * showMyPhotosIfSaved and saveObjects read from it.
	 */
	SharedPreferences sharedRead;
	SharedPreferences.Editor editor;

	/**
	 * The size this fragment lays out against: the opacity bar takes 40% of height and the
	 * ResultView takes 80%.
	 */
	int width, height;

	/**
	 * Sets only lensType and click_listener. Context, preferences, size, layout params and
	 * lensTypeThumb keep their default values, and lensType here uses a different category order
	 * from the two-argument constructor.
	 */
	public ResultScreenFragment() {
		// Field initializers run before the constructor body, so every lens array is already
		// filled when it is gathered here.
		lensType = new int[][] { cat_lenc, checks, circle_lenc, fireworks,
				glow_lenc, skin_lenc, sun_lenc, sunray_lenc, thunder_lenc,
				cartoon_lenc, disco_lenc, dream_lenc, flower, flower2_lenc,
				furr_lenc, lizard_lenc, mist_lenc, spikes_lenc, smooth_lenc,
				storm_lenc, big_lenc };
		click_listener = new DialogueAddPic();
	}

	// initialization
	public ResultScreenFragment(Context ct, int wid, int hght) {
		// Category i in this thumbnail table pairs with category i in lensType below. Both tables
		// hold 21 categories in the same order, starting with storm, so a category tag is valid in
		// either table.
		lensTypeThumb = new int[][] { storm_lencthumb, smooth_lencthumb,
				furr_lencthumb, lizard_lencthumb, cat_lencthumb, checksthumb,
				circle_lencthumb, fireworksthumb, glow_lencthumb,
				skin_lencthumb, sun_lencthumb, sunray_lencthumb,
				thunder_lencthumb, cartoon_lencthumb, disco_lencthumb,
				dream_lencthumb, flowerthumb, flower2_lencthumb, mist_lencthumb,
				spikes_lencthumb, big_lencthumb };

		lensType = new int[][] {  storm_lenc, smooth_lenc, furr_lenc,
				lizard_lenc, cat_lenc, checks, circle_lenc, fireworks,
				glow_lenc, skin_lenc, sun_lenc, sunray_lenc, thunder_lenc,
				cartoon_lenc, disco_lenc, dream_lenc, flower, flower2_lenc,
				mist_lenc, spikes_lenc, big_lenc
	};

		// One listener instance serves every bottom-bar button and tells them apart by view id.
		click_listener = new DialogueAddPic();
		context = ct;
		// sharedRead and editor point at the same private "setting" preferences file.
		sharedRead = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE).edit();
		width = wid;
		height = hght;
		// Applied to each thumbnail ImageView when it is added to a row.
		layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(2, 4, 2, 4);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.result_screen_fragment, container,
				false);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		// The ad starts loading here so that it may be ready by the time the user taps Apply.
		loadAd();
		// bindview must run before init and addlistener, because both of them use the view fields
		// it fills.
		bindview();
		init();
		addlistener();
		// This listener only logs the compare area's height when its focus changes.
		View.OnFocusChangeListener focusListener =new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.getId() == R.id.compare_linear)
					Log.d("Size",""+v.getHeight());
			}
		};
		compareLinear.setOnFocusChangeListener(focusListener);
		return view;
	}

	
	
	@Override
	public void onAttach(Activity activity) {
	super.onAttach(activity);
	}
	/**
	 * Can be called before or after onCreateView. Before it, the values are only cached and init
	 * pushes them into the new ResultView. After it, they go to the view right away.
	 */
	void setLeftEye(Bitmap bmp, float cx, float cy) {
		leftEye = bmp;
		leftCenterX = cx;
		leftCenterY = cy;
		if (resultView != null)
			resultView.setLeftEye(leftEye, leftCenterX, leftCenterY);
	}

	/**
	 * Mirrors setLeftEye for the right eye. The cached values are reused each time init builds a
	 * ResultView.
	 */
	void setRightEye(Bitmap bmp, float cx, float cy) {
		rightEye = bmp;
		rightCenterX = cx;
		rightCenterY = cy;
		if (resultView != null)
			resultView.setRightEye(rightEye, rightCenterX, rightCenterY);
	}


	/**
	 * Looks up every widget of the inflated layout and keeps it in a field. The casts assume each
	 * id maps to the widget type given.
	 */
	private void bindview() {
		bottomLinear = (LinearLayout) view.findViewById(R.id.bottom_view);
		eyeLensLinear = (LinearLayout) view.findViewById(R.id.eye_lenc_linear);
		toolbar_main=(Toolbar)view.findViewById(R.id.toolbar_main);
		opacityBar=(VerticalSeekBar)view.findViewById(R.id.opacity_bar);
		relativEditView = (RelativeLayout) view.findViewById(R.id.edit_view);
		adjustEye = (ImageButton) view.findViewById(R.id.adjust_eyes);
		eyeMode = (ImageButton) view.findViewById(R.id.mode);

		camera = (ImageButton) view.findViewById(R.id.camera);
		gallery = (ImageButton) view.findViewById(R.id.gallery);
		myPhotos = (ImageButton) view.findViewById(R.id.my_photos);
		compare = (ToggleButton) view.findViewById(R.id.compare);
		compareLinear = (LinearLayout) view.findViewById(R.id.compare_linear);
		eyeLenc = (LinearLayout) view.findViewById(R.id.eyes_lenc);
		eyeLencOption = (LinearLayout) view
				.findViewById(R.id.eyes_lenc_option);
		relEyeLense = (RelativeLayout) view.findViewById(R.id.rel_eye_lenc);
		
		horieyeLencOption=(HorizontalScrollView)view.findViewById(R.id.horizontal_eye_option);
		back = (ImageButton) view.findViewById(R.id.back);

	}
	private void init() {
	
		
		toolbar_main.setTitle("Eye Color Changer");
		toolbar_main.setTitleTextColor(getResources().getColor(
				R.color.white));
		// The font is applied only to TextView children that the toolbar already has at this
		// point, which is where it keeps its title text.
		Typeface t = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Ubuntu-Regular.ttf");

		for (int i = 0; i < toolbar_main.getChildCount(); i++) {
			View v = toolbar_main.getChildAt(i);

			if (v instanceof TextView) {
				TextView myTextView = ((TextView) v);
				myTextView.setTypeface(t);
			}
		}
		((AppCompatActivity) getActivity())
		.setSupportActionBar(toolbar_main);

		// For example, with height 1000 the bar is 400 pixels tall and the ResultView below is 800
		// pixels.
		opacityBar.getLayoutParams().height=(int)(height*0.4f);
		
		opacityBar.setThumbOffset(-1);
		// The base image comes from FirstActivity.fetchedImage, and the opacity starts at the
		// bar's current progress.
		resultView = new ResultView(context,width,(int)(height*0.8f),((FirstActivity)getActivity()).fetchedImage);
		resultView.setOpacity(opacityBar.getProgress());
		resultView.setLeftEye(leftEye, leftCenterX, leftCenterY);
		resultView.setRightEye(rightEye, rightCenterX, rightCenterY);
		// Clears the container only when it holds more than one child before the new ResultView is
		// added.
		if(relativEditView.getChildCount()>1)
			relativEditView.removeAllViews();
		relativEditView.addView(resultView);
		// The variant row starts hidden, so only the category strip shows until a category is
		// tapped.
		relEyeLense.setVisibility(View.GONE);
		
		// thumbIndex is a field that is never reset. The strip is filled only on the first init of
		// this instance; later calls find it already equal to lensTypeThumb.length, which is 21.
		while (thumbIndex < lensTypeThumb.length) {
			ImageView imageview = new ImageView(getActivity());
			// The first thumbnail of each category stands for the whole category in the strip.
			imageview.setBackgroundDrawable(getResources().getDrawable(
					lensTypeThumb[thumbIndex][0]));
			// The tag carries the category index that ThumbClickListener reads back to find which
			// variants to list.
			imageview.setTag(thumbIndex);
			
			eyeLencOption.addView(imageview, layout);
			imageview.setOnClickListener(new ThumbClickListener());
			thumbIndex++;
		}

	}

	// add click listener to each button
	private void addlistener() {

	
		// All six of these share click_listener, which switches on the clicked view's id.
		adjustEye.setOnClickListener(click_listener);
		eyeMode.setOnClickListener(click_listener);
		camera.setOnClickListener(click_listener);
		gallery.setOnClickListener(click_listener);
		myPhotos.setOnClickListener(click_listener);
		compareLinear.setOnClickListener(click_listener);

		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress values above 255 never reach the view; for example, 300 leaves the last
				// opacity in place.
				if (progress <= 255)
					resultView.setOpacity(progress);
				
			}
		});

		

		compare
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked shows the photo without a lens; unchecked turns setClear back
						// off and redraws, which restores the lens.
						if (isChecked) {
							resultView.setClearLens();
						} else {
							resultView.setClear = false;
							resultView.invalidate();
						}

					}
				});
		String temp = sharedRead.getString("uri_path", "");
		String[] eyeInfo = temp.split("!");
		// Decides at startup whether the My photos button is visible; onActivityResult checks
		// again.
		showMyPhotosIfSaved();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns from the variant row to the category strip, the same steps that
				// showEyeLencOption performs.
				relEyeLense.setVisibility(View.GONE);
				horieyeLencOption.setVisibility(View.VISIBLE);
			}

		});

	}

	// bottom bar click listener class
	class DialogueAddPic implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			Intent intent;

			// Ids not listed in the cases are ignored.
			switch (v.getId()) {

			case R.id.camera:
				pickImageFromCamera();

				break;

			case R.id.gallery:

				// Opens the system picker for images from shared external storage.
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Both the gallery's and the camera's results are forwarded to FirstActivity in
				// onActivityResult.
				startActivityForResult(intent, FirstActivity.FETCH_FROM_GALLERY);

				break;

			case R.id.my_photos:
				// The result returns with code 6, which onActivityResult uses to decide whether to
				// refresh the My photos button.
				startActivityForResult(new Intent(getActivity(), MyPhotosFragmentActivity.class), START_MY_PHOTO);
				break;

			case R.id.adjust_eyes:

				// Hands control to FirstActivity, which shows its eye adjustment view.
				lastitem = 2;
				((FirstActivity) context).adjustEyeView();

				break;

			case R.id.mode:

				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());

				ad.setTitle("Apply Eye Mode");

				// selectedItem is passed as the checked position, so the dialog opens with the
				// current mode already selected.
				ad.setSingleChoiceItems(items, selectedItem, new EyeModeClickListener());
				ad.show();
				break;
			case R.id.compare_linear:
				// Flipping the toggle in code also fires its OnCheckedChangeListener, so tapping
				// the area behaves like tapping the toggle itself.
				compare.setChecked(!compare.isChecked());
				break;
			}

		}

		class EyeModeClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each item sets the eye mode it names. Other positions leave the mode unchanged and
				// the dialog open.
				switch (which) {
				case 0:
					selectedItem = 0;
					resultView.setEyeMode(ResultView.LEFT_EYE_ONLY);
					dialog.dismiss();
					break;
				case 1:
					selectedItem = 1;
					resultView.setEyeMode(ResultView.RIGHT_EYE_ONLY);
					dialog.dismiss();
					break;
				case 2:
					selectedItem = 2;
					resultView.setEyeMode(ResultView.BOTH_EYES);
					dialog.dismiss();
					break;

				}

			}

		}
	}

	/*
	 * Show each thumbnails to apply eye lens
	 */

	int[][] lensType;
	/**
	 * A second index, the variant's position within its category, picks one drawable, for example
	 * lensTypeThumb[4][2] in this table and lensType[4][2] for the full lens.
	 */
	int lensTypeThumb[][];

	ImageButton mode, adjustEyes;
	ImageButton closeButton, collage;
	/**
	 * Set in both constructors, so the listener exists before addlistener attaches it.
	 */
	View.OnClickListener click_listener;

	/**
	 * Eye centers as passed to setLeftEye and setRightEye, kept so that init can pass them to a
	 * newly created ResultView.
	 */
	float leftCenterX, leftCenterY, rightCenterX, rightCenterY;

	/**
	 * Asks a camera app to write its photo to a fresh path under the .temp folder. The path is
	 * stored in FirstActivity.tempUri so the activity can read the picture when the result
	 * arrives.
	 */
	void pickImageFromCamera() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File photo;
			try {
				// Creating the file is only a way to get a unique name; the file itself is deleted
				// right after.
				photo = this.createTemporaryFile("picture", ".jpg");
				((FirstActivity) getActivity()).tempUri = Uri.fromFile(photo);
				// The path is freed so that the camera app creates the file there itself. tempUri
				// keeps pointing at that path.
				photo.delete();
			} catch (Exception e) {

				e.printStackTrace();
				// When no file can be created, no capture intent is launched and nothing is shown
				// to the user.
				return;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, ((FirstActivity) getActivity()).tempUri);
			startActivityForResult(intent, FirstActivity.FETCH_FROM_CAMERA);

		} catch (Exception e) {
			// Catches failures to start the capture, for example when no app handles
			// ACTION_IMAGE_CAPTURE; the error is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new empty file in ".temp" under external storage, creating that folder first if it
	 * is missing. Any failure is thrown to the caller.
	 */
	private File createTemporaryFile(String prefix, String suffix)
			throws Exception {
		File tempDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/.temp/");
		if (!tempDir.exists()) {
			// mkdir creates only the last folder, so this relies on the storage root already
			// existing.
			tempDir.mkdir();
		}
		// createTempFile puts a generated part between prefix and suffix, for example
		// picture123.jpg, and throws if the folder cannot be written.
		return File.createTempFile(prefix, suffix, tempDir);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The mask keeps the low 16 bits, where the support library carries the request code given
		// to startActivityForResult, so 6 matches either way. Every result, including My photos,
		// is then forwarded unchanged to FirstActivity.
		super.onActivityResult(requestCode, resultCode, data);
		// My photos may have deleted the last saved picture.
		if ((requestCode & 0xffff) == START_MY_PHOTO)
			showMyPhotosIfSaved();

		((FirstActivity) context).activityResult(requestCode, resultCode, data);
	}

	// The My photos button shows only while a picture is saved.
	void showMyPhotosIfSaved() {
		// Looks only at the part before the first "!". An empty or missing preference splits to a
		// single empty string, so the button is hidden; "abc!x" shows it; "!x" hides it.
		myPhotos.setVisibility(sharedRead.getString("uri_path", "").split("!")[0].isEmpty() ? View.GONE : View.VISIBLE);
	}

	// Save current object (left and right) as a one template object
	void saveObjects() {
		// Writes nothing unless imageUri is set and the preference keyed by its string is true.
		if (imageUri != null
				&& sharedRead.getBoolean(imageUri.toString(), false)) {

			// The eye shapes are read from FirstActivity's live eye views, not from this
			// fragment's bitmaps.
			EyeView leftEye = ((FirstActivity) context).leftEyeView;
			EyeView rightEye = ((FirstActivity) context).rightEyeView;

			// The bitmap's height is passed before its width, in the order SavedImageInfo's
			// constructor takes them.
			SavedImageInfo leftimageInfo = new SavedImageInfo(context,
					leftEye.eyeRadius, leftEye.imageCx, leftEye.imageCy,
					leftEye.eyeBitmap.getHeight(), leftEye.eyeBitmap.getWidth(),
					leftEye.cX, leftEye.cY);
			leftimageInfo.setPointF1(leftEye.getPoint(leftEye.point1));
			leftimageInfo.setPointF2(leftEye.getPoint(leftEye.point2));
			leftimageInfo.setPointF3(leftEye.getPoint(leftEye.point3));
			leftimageInfo.setPointF4(leftEye.getPoint(leftEye.point4));
			// Each eye goes to its own file named after the image URI, with "left.txt" or
			// "right.txt" added to it.
			leftimageInfo.saveObject(imageUri.toString() + "left.txt");

			SavedImageInfo rightimageInfo = new SavedImageInfo(context,
					rightEye.eyeRadius, rightEye.imageCx, rightEye.imageCy,
					rightEye.eyeBitmap.getHeight(),
					rightEye.eyeBitmap.getWidth(), rightEye.cX, rightEye.cY);
			rightimageInfo.setPointF1(rightEye.getPoint(rightEye.point1));
			rightimageInfo.setPointF2(rightEye.getPoint(rightEye.point2));
			rightimageInfo.setPointF3(rightEye.getPoint(rightEye.point3));
			rightimageInfo.setPointF4(rightEye.getPoint(rightEye.point4));

			rightimageInfo.saveObject(imageUri.toString() + "right.txt");

		}

	}

	/**
	 * Swaps the category strip for a row with every variant of the tapped category. The row is
	 * emptied first so that variants never pile up across taps.
	 */
	class ThumbClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			horieyeLencOption.setVisibility(View.GONE);
			if(eyeLenc.getChildCount()>0)
				eyeLenc.removeAllViews();
			relEyeLense.setVisibility(View.VISIBLE);
			// This is the category index set as the tag in init.
			int num = (Integer) v.getTag();
			// One thumbnail per variant. The loop bound comes from the thumbnail table, which
			// always has the same length as the matching lens array.
			for (int j = 0; j < lensTypeThumb[num].length; j++) {
				ImageView image = new ImageView(getActivity());
				image.setBackgroundDrawable(getResources().getDrawable(
						lensTypeThumb[num][j]));
				image.setTag(j);
				eyeLenc.addView(image, layout);
				// Each listener remembers the category index, and the variant index travels in the
				// image's tag.
				image.setOnClickListener(new LensClickListener(num));

				
			}
		}

		/**
		 * Picks the full lens drawable for a tapped variant thumbnail.
		 */
		class LensClickListener implements View.OnClickListener {
			private final int lensIndex;

			LensClickListener(int i) {
				lensIndex = i;
			}

			@Override
			public void onClick(View v) {
				// For example, category 4 (cat) and tag 2 select cat_lenc[2], the drawable cat_3.
				resultView.setSelectedLens(
						lensType[lensIndex][(Integer) v.getTag()]);

				// If compare is on, it is turned off, and its listener then redraws with the new
				// lens visible.
				if (compare.isChecked())
					compare.setChecked(false);

			}

		}

	}

	// hides the lens list and shows the lens category options again

	void showEyeLencOption() {
		// Shows the category strip again and hides the variant row, the same steps as the back
		// button.
		relEyeLense.setVisibility(View.GONE);
		horieyeLencOption.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// R.menu.main holds the menu_clear and menu_ok items handled below.
		inflater.inflate(R.menu.main, menu);
	}

	/**
	 * Handles the Apply and Clear items on the action bar.
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Clear and Apply report the event as handled; any other item goes to the superclass.
		boolean returnValue = true;
		int id = item.getItemId();
		Log.d("Id", "=>" + id);
		// Removes the lens from the view, as the compare toggle does when it is checked.
		if (id == R.id.menu_clear) {
			resultView.setClearLens();

		} else if (id == R.id.menu_ok) {
			// Set before the ad shows, so that onAdClosed knows to go on to the next screen.
			adId = 101;
			// If an ad is loaded, moving on waits until it closes. If none is loaded, the move
			// happens at once in the else branch.
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else {
				// The edited bitmap is handed over through a static field, since it is not put
				// into the intent. The activity then finishes, so going back does not return here.
				FirstActivity.tempBit = resultView.image;
				startActivity(new Intent(getActivity(),
						AddTextAndStickerActivity.class));
				getActivity().finish();
			}

		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * Created in loadAd during onCreateView; it can only be shown after the ad has finished
	 * loading.
	 */
	private InterstitialAd interstitial;

	/**
	 * Builds the interstitial with the unit id from resources and starts the first load. The
	 * listener is attached after the load request.
	 */
	private void loadAd() {
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				// With adId still at 0, closing an ad only starts a reload.
				switch (adId) {
				case 101: {
					FirstActivity.tempBit = resultView.image;
					startActivity(new Intent(getActivity(),
							AddTextAndStickerActivity.class));
					getActivity().finish();
					break;
				}

				}
				// An interstitial is shown once, so a new one is requested for the next time it is
				// needed.
				requestNewInterstitial();

			}
		});
	}

	/**
	 * Loads another ad into the same interstitial object with a fresh, empty request.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
}
