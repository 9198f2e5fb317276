/*
 * Lists the app's saved .jpg/.jpeg images in a two-column grid, newest first, and lets the user
 * open, share or delete them. onCreate loads ads, binds views, then starts
 * getAllImagesFromGallery, which fills the static allImageList off the UI thread and then either
 * installs OpenMyCreationAdapter or shows the empty-state layout. itemLongPress switches mState
 * into selection mode, which swaps the toolbar items from Get More to Delete and Share. Share and
 * delete act on the indices in selected_pos_list. Opening an image through creationViewerActivity
 * may first show an interstitial, whose close listener resumes the navigation using the saved
 * position.
 */
package com.prireto.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prireto.adapter.OpenMyCreationAdapter;
import com.prireto.utils.Global;
import com.prireto.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.visualsoftware.eyecolourchanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyCreationActivity extends AppCompatActivity {

	/**
	 * Absolute image paths, held statically; indices in selected_pos_list and positions passed to
	 * openCreationViewer or creationViewerActivity refer to this list, so its order must stay
	 * fixed while a selection or pending navigation exists.
	 */
	public static ArrayList<String> allImageList;
	public static ArrayList<String> imageNames;
	private RecyclerView recyclerView;
	/**
	 * Indices into allImageList picked for share or delete; being static it outlives this activity
	 * instance, and it is cleared after a delete and on back in selection mode.
	 */
	public static ArrayList<Integer> selected_pos_list = new ArrayList<Integer>();
	private OpenMyCreationAdapter openDraftImgAdapter;
	/**
	 * Set only in onCreateOptionsMenu; changeMenuVisibility dereferences them, so it must not run
	 * before the options menu has been created.
	 */
	MenuItem delete, share, getMore;
	File[] listFile;
	/**
	 * 0 is browse mode with Get More shown; 1 is selection mode with Delete and Share shown.
	 */
	public int mState = 0;
	Toolbar toolbar_myCreation;
	private InterstitialAd interstitial;
	/**
	 * positionAdapterItem and id carry a pending navigation across the interstitial; id 101 means
	 * open the viewer at positionAdapterItem once the ad closes.
	 */
	int positionAdapterItem;
	private int id;
	RelativeLayout rlNoimage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		loadAd();
		// bindview must run before init and addlistener, since both use the toolbar and list views
		// it looks up.
		bindview();
		init();
		addlistener();

	}

	private void bindview() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		toolbar_myCreation = (Toolbar) findViewById(R.id.toolbar_myCreation);
		rlNoimage = (RelativeLayout) findViewById(R.id.rlNoImage);

	}

	private void changeMenuVisibility(int state) {
		if (state == 0) {
			delete.setVisible(false);
			share.setVisible(false);
			getMore.setVisible(true);
		} else {
			delete.setVisible(true);
			share.setVisible(true);
			getMore.setVisible(false);
		}
	}

	private void init() {
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Ubuntu-Regular.ttf");
		toolbar_myCreation.setTitle("My Creation");
		toolbar_myCreation.setTitleTextColor(getResources().getColor(
				R.color.white));
		toolbar_myCreation.setNavigationIcon(getResources().getDrawable(
				R.drawable.icon_back));
		// setTitle above gives the toolbar its title TextView, so this loop runs after it to apply
		// the Ubuntu font to that child.
		for (int i = 0; i < toolbar_myCreation.getChildCount(); i++) {
			final View view = toolbar_myCreation.getChildAt(i);
			if (view instanceof TextView) {
				final TextView textView = (TextView) view;
				textView.setTypeface(tf);
			}
		}
		
		setSupportActionBar(toolbar_myCreation);

		// A new list replaces any left in the static field by an earlier instance, so old paths
		// are not shown twice.
		allImageList = new ArrayList<String>();
		allImageList.clear();
		// The grid is configured only in onPostExecute, after the scan finishes.
		new getAllImagesFromGallery().execute();

	}

	private void addlistener() {
		toolbar_myCreation.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.multi_select_option, menu);
		delete = menu.findItem(R.id.action_Detele);
		share = menu.findItem(R.id.action_Share);
		getMore = menu.findItem(R.id.action_get_more);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local id shadows the field id used by the interstitial close listener.
		int id = item.getItemId();
		if (id == R.id.action_Detele) {
			showDeleteDialog();
		} else if (id == R.id.action_Share) {
			shareMultipleImages();
		} else if (id == R.id.action_get_more) {
			loadGetMore();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MyCreationActivity.this, R.style.AppDialogMain);
		builder.setTitle("Delete");
		builder.setMessage("Are you sure you want to Delete?");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				manageDeleteSelection();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void shareMultipleImages() {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");

		// One file Uri per selected index, in selection order; an empty selection still opens the
		// chooser, with an empty stream list.
		ArrayList<Uri> files = new ArrayList<Uri>();

		for (int i = 0; i < selected_pos_list.size(); i++) {
			File fileName = new File(allImageList.get(selected_pos_list.get(i)));
			Uri uri = Uri.fromFile(fileName);
			files.add(uri);
		}

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		startActivity(Intent.createChooser(intent, "Share Image using"));
	}

	/**
	 * Deletes each selected file that still exists on disk, then rebuilds allImageList from a
	 * fresh folder scan, so the grid reflects the files actually left.
	 */
	private void manageDeleteSelection() {
		Log.d("SSS", "B SIZ = " + allImageList.size());
		for (int i = 0; i < selected_pos_list.size(); i++) {

			File deletePath = new File(allImageList.get(selected_pos_list
					.get(i)));
			if (deletePath.exists()) {

				deletePath.delete();
				allImageList.remove(selected_pos_list.get(i));
				Log.d("SSS", "DELETE");
			}

		}
		// The rescan runs synchronously on the calling UI thread here, unlike the initial load.
		selected_pos_list.clear();
		allImageList.clear();
		getAllImage();
		openDraftImgAdapter = null;
		openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this,
				allImageList);
		recyclerView.setVisibility(View.VISIBLE);
		// With no images left, the empty layout replaces the grid and the adapter built above is
		// not attached.
		if(allImageList.size() == 0 && rlNoimage.getVisibility() == View.GONE){
			rlNoimage.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		// Otherwise the new adapter is attached; the grid layout manager set in onPostExecute is
		// kept.
		if (allImageList.size() > 0) {
			if(rlNoimage.getVisibility() == View.VISIBLE){
				rlNoimage.setVisibility(View.GONE);
			}
			
			recyclerView.setAdapter(openDraftImgAdapter);
			
		}
		// Returns to browse mode so the menu shows Get More again.
		manageDeselect();
		Log.d("SSS", "A SIZ = " + allImageList.size());

	}

	/**
	 * Opens the viewer directly without an ad, passing the path and its index; finish drops this
	 * screen from the back stack.
	 */
	public void openCreationViewer(int pos) {
		Intent intent = new Intent(MyCreationActivity.this,
				CreationViewerActivity.class);
		intent.putExtra("img_path", allImageList.get(pos));
		intent.putExtra("id", pos);
		intent.putExtra("isFromMain", true);
		startActivity(intent);

		finish();

	}

	/**
	 * Scans the image folder behind a non-cancelable progress dialog; view changes happen only in
	 * onPostExecute, on the main thread.
	 */
	public class getAllImagesFromGallery extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(MyCreationActivity.this);
			pDialog.setTitle("Please wait");
			pDialog.setMessage("Preparing for Images");
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Runs on a worker thread and appends to the static allImageList.
			getAllImage();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d("Size", "=>" + allImageList.size());
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.cancel();
			}
			// Two columns per row; the empty and non-empty visibility rules match those in
			// manageDeleteSelection.
			openDraftImgAdapter = new OpenMyCreationAdapter(MyCreationActivity.this,
					allImageList);
			RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(
					MyCreationActivity.this, 2);
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setVisibility(View.VISIBLE);
			if(allImageList.size() == 0 && rlNoimage.getVisibility() == View.GONE){
				rlNoimage.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			if (allImageList.size() > 0) {
				if(rlNoimage.getVisibility() == View.VISIBLE){
					rlNoimage.setVisibility(View.GONE);
				}
				
				recyclerView.setAdapter(openDraftImgAdapter);
				
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Adds absolute paths of the .jpg and .jpeg files in the app folder to allImageList. The suffix
	 * match is case-sensitive. If the folder is missing or unreadable, listFiles returns null and
	 * nothing is added.
	 */
	private void getAllImage() {
		// Folder is Global.appFolder with the app_name string appended directly, with no separator
		// added.
		String ExternalStorageDirectoryPath = Global.appFolder
				+ getResources().getString(R.string.app_name);
		File file = new File(ExternalStorageDirectoryPath);
		File[] imageList = file.listFiles();
		if (imageList != null) {
			for (int i = 0; i < imageList.length; i++) {
				if (imageList[i].isFile()
						&& (imageList[i].getName().endsWith(".jpg") || imageList[i]
								.getName().endsWith(".jpeg"))) {
					String absoluteFilePath = imageList[i].getAbsolutePath();

					allImageList.add(absoluteFilePath);

				}
			}
			// newest first
			Collections.sort(allImageList, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					// Comparing b before a sorts by descending lastModified: with a at 1000 and b
					// at 2000, the result is positive, so b comes first.
					return Long.compare(new File(b).lastModified(), new File(a).lastModified());
				}
			});

		}
	}

	/**
	 * Only enters selection mode; pos is logged, and selected_pos_list is not touched here.
	 */
	public void itemLongPress(int pos) {
		Log.d("LLL", "Hello from Activity POS = " + pos);
		if (mState != 1) {
			mState = 1;
			changeMenuVisibility(mState);

		}
	}

	/**
	 * Resets the mode and menu but leaves selected_pos_list as is; callers clear it themselves.
	 */
	public void manageDeselect() {
		mState = 0;
		changeMenuVisibility(mState);
	}

	@Override
	public void onBackPressed() {
		// Clears any selection, then always starts StartScreenActivity and finishes, whatever the
		// mode.
		if (mState == 1) {
			selected_pos_list.clear();
			manageDeselect();
		}
		Intent intent = new Intent(MyCreationActivity.this,
				StartScreenActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	/**
	 * Loads a banner and preloads an interstitial; the close listener below drives the deferred
	 * navigation.
	 */
	private void loadAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(MyCreationActivity.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest interstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialRequest);

		interstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				// 101 is set by creationViewerActivity; any other value, including the field's
				// default 0, only reloads the ad.
				switch (id) {
				case 101:
					creationViewerActivity(positionAdapterItem);
					break;

				default:
					break;
				}
				// Preloads the next interstitial after every close.
				requestNewInterstitial();

			}
		});

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	/**
	 * Stores the position and id before showing the ad so that onAdClosed can resume; if no ad is
	 * loaded, it opens the viewer at once with the same extras as openCreationViewer.
	 */
	public void creationViewerActivity(int position) {
		this.positionAdapterItem = position;
		this.id = 101;
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else {
			Intent intent = new Intent(MyCreationActivity.this,
					CreationViewerActivity.class);
			intent.putExtra("img_path", allImageList.get(position));
			intent.putExtra("id", position);
			intent.putExtra("isFromMain", true);
			startActivity(intent);
			finish();
		}

	}
	
	// get more click when tool bar menu is selected show other app option
		private void loadGetMore() {

			// Opens a store search for the publisher named by Utility.DEV_ACC_NAME; if no app
			// handles the market scheme, startActivity throws ActivityNotFoundException and a
			// toast is shown instead.
			Intent intentG = new Intent(Intent.ACTION_VIEW);
			intentG.setData(Uri
					.parse("market://search?q=pub:" + Utility.DEV_ACC_NAME));
			try {
				startActivity(intentG);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
			}

		}

}
