/*
 * Runs the eye-editing screens. The layout has three frames, and their visibility decides which
 * screen shows: the result fragment, the face-detection screen where eye markers are placed, or
 * the eye screen with two EyeViews. The activity starts on a bundled model picture with fixed eye
 * centres. A newly picked picture waits in tempUri and tempBit while it passes through cropping
 * and face detection. f_next turns the detected eyes into EyeViews, and s_next commits the picture
 * to a new ResultScreenFragment and records its URI in preferences. getSavedImage reopens a
 * recorded picture from that URI list and the per-picture files holding its eye info.
 */
package com.prireto.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prireto.utils.CPointF;
import com.prireto.utils.EyeView;
import com.prireto.utils.FaceDetectorView;
import com.prireto.utils.LoadImage;
import com.prireto.utils.SavedImageInfo;
import com.prireto.widgets.Image;
import com.theartofdev.edmodo.cropper.CropImage;
import com.visualsoftware.eyecolourchanger.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * fragmentsFrame holds the result fragment, faceDetectionFrame the marker screen and eyesFrame
	 * the two eye views; the code shows one and hides or invisibles the others.
	 */
	FrameLayout fragmentsFrame, faceDetectionFrame, eyesFrame;
	Button firstNext, secondNext;
	ImageButton help1, help2;
	RelativeLayout faceDetectionRelative;
	LinearLayout leftEyeLinear, rightEyeLinear;
	public EyeView leftEyeView;
	EyeView rightEyeView;
	/**
	 * Picture that showEyeView builds its eye views from; onDestroy recycles it.
	 */
	public Bitmap fetchedImage;
	Uri imageUri;
	ResultScreenFragment resultFragment;
	public static final String RESULT_SCREEN_FRAGMENT_TAG = "result_screen_fragment_tag";
	/**
	 * Eye centres in picture pixels, set by init for the model picture and by getSavedImage from
	 * saved info; rightx - leftx is the eye distance given to both EyeViews.
	 */
	float leftx, rightx, lefty, righty;
	/**
	 * Screen size in pixels, read in bindview; the face screen uses 80% of the height and each eye
	 * view half of that.
	 */
	int height;
	int width;
	SharedPreferences sharedRead;
	SharedPreferences.Editor editor;
	/**
	 * Preference keys whose value stays 0 until the help dialog for the face screen or the eye
	 * screen has been shown once.
	 */
	static String first_dector_view = "first_dector_view";
	static String first_eye_view = "first_eye_view";
	Uri tempUri;
	/**
	 * Static, so every instance of the activity shares it; it holds the picture chosen but not yet
	 * committed by s_next.
	 */
	static Bitmap tempBit;
	/**
	 * Preference key for the list of picked URIs, each followed by FIRST_TOKEN, so two pictures
	 * read "a!b!".
	 */
	public static final String URI_PATH = "uri_path";
	public static final String FIRST_TOKEN = "!";
	public static final String SECOND_TOKEN = ":";
	Dialog helpDialog;
	ImageView imageView;
	Image image;
	FaceDetectorView view;
	View.OnClickListener clickListener;
	/**
	 * Request codes that activityResult switches on.
	 */
	public static final int FETCH_FROM_GALLERY = 1;
	public static final int FETCH_FROM_CAMERA = 2;
	public static final int FETCH_FROM_SOCIAL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// init builds the result fragment anew, so the old one is not restored: only the
		// three-argument constructor of ResultScreenFragment gives it what it needs.
		super.onCreate(null);
		// bindview must run before init and addlistener, which both use the views it finds.
		setContentView(R.layout.firstactivity_main);
		bindview();
		init();
		addlistener();

	}

	private void bindview() {
		sharedRead = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// Screen metrics decide every view size and the scaling in getPhoto.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		faceDetectionFrame = (FrameLayout) findViewById(R.id.face_detection);
		eyesFrame = (FrameLayout) findViewById(R.id.eyes_view_frame);
		faceDetectionRelative = (RelativeLayout) findViewById(R.id.face_detection_view);
		leftEyeLinear = (LinearLayout) findViewById(R.id.left_eye);
		rightEyeLinear = (LinearLayout) findViewById(R.id.right_eye);
		firstNext = (Button) findViewById(R.id.f_next);
		secondNext = (Button) findViewById(R.id.s_next);
		help1 = (ImageButton) findViewById(R.id.help_button1);
		help2 = (ImageButton) findViewById(R.id.help_button2);
		fragmentsFrame = (FrameLayout) findViewById(R.id.fragments_frame);
	}

	private void init() {
		fragmentsFrame.setVisibility(View.VISIBLE);
		Bitmap leftBm = BitmapFactory.decodeResource(getResources(), R.drawable.left_eye_mask);
		// The masks are scaled to fixed sizes that fit the 600 x 875 model picture, in whose
		// pixels the fixed eye centres below are given.
		leftBm = Bitmap.createScaledBitmap(leftBm, 27, 23, false);
		Bitmap rightBm = BitmapFactory.decodeResource(getResources(), R.drawable.right_eye_mask);
		rightBm = Bitmap.createScaledBitmap(rightBm, 27, 22, false);
		fetchedImage = Bitmap
				.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_model), 600, 875, false);
		// tempBit starts as the model picture, so s_next still has a bitmap to commit if nothing
		// has been picked.
		tempBit = fetchedImage;
		leftx = 213f;
		rightx = 372f;
		lefty = 390f;
		righty = 387f;
		resultFragment = new ResultScreenFragment(this, width, height);
		resultFragment.setLeftEye(leftBm, leftx, lefty);
		resultFragment.setRightEye(rightBm, rightx, righty);
		// Put on the back stack so a back press can pop it.
		getSupportFragmentManager().beginTransaction().add(R.id.fragments_frame, resultFragment, RESULT_SCREEN_FRAGMENT_TAG)
				.addToBackStack(null).commit();
		// One untitled help dialog serves both screens; imageView is given help1 or help2 before
		// it shows.
		helpDialog = new Dialog(this);
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		helpDialog.setContentView(R.layout.help_dialog);
		imageView = (ImageView) helpDialog.findViewById(R.id.help_image);
	}

	private void addlistener() {
		firstNext.setOnClickListener(this);
		secondNext.setOnClickListener(this);
		help1.setOnClickListener(this);
		help2.setOnClickListener(this);
	}

	/**
	 * Builds both eye views from fetchedImage and the stored centres; each is full width and 0.4
	 * of the screen height, so a 1920 pixel screen gives 768.
	 */
	void showEyeView() {
		faceDetectionFrame.setVisibility(View.GONE);
		eyesFrame.setVisibility(View.VISIBLE);
		leftEyeView = new EyeView(this, width, (int) (height * .8f * .5f), fetchedImage);
		leftEyeView.setCx(leftx);
		leftEyeView.setCy(lefty);
		leftEyeView.setEyeDistance(rightx - leftx);
		leftEyeView.setBitmaps();
		// Emptied first so each eye frame holds only the newest view.
		if (leftEyeLinear.getChildCount() > 0)
			leftEyeLinear.removeAllViews();
		leftEyeLinear.addView(leftEyeView);
		rightEyeView = new EyeView(this, width, (int) (height * .8f * .5f), fetchedImage);
		rightEyeView.setCx(rightx);
		rightEyeView.setCy(righty);
		rightEyeView.setEyeDistance(rightx - leftx);
		rightEyeView.setBitmaps();
		if (rightEyeLinear.getChildCount() > 0)
			rightEyeLinear.removeAllViews();
		rightEyeLinear.addView(rightEyeView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results do nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
				CropImage.ActivityResult result = CropImage.getActivityResult(data);
				if (resultCode == RESULT_OK) {
					Uri resultUri = result.getUri();
					tempUri = resultUri;
					// The cropped picture is decoded at screen-width scale and held until s_next
					// commits it.
					tempBit = getPhoto(tempUri);
				} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
					result.getError();
				}
				break;
			}

			// START_MY_PHOTO loads a saved image through getSavedImage and skips face detection. A
			// request started by the fragment carries the fragment's index in the upper 16 bits.
			if ((requestCode & 0xffff) != ResultScreenFragment.START_MY_PHOTO) {

				Log.d("Test", "!6");
				fragmentsFrame.setVisibility(View.INVISIBLE);
				faceDetectionFrame.setVisibility(View.VISIBLE);
				// The face-screen help shows only the first time, then the flag is stored as 1.
				if (sharedRead.getInt(first_dector_view, 0) == 0) {
					helpDialog.show();
					imageView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.help1);
					editor.putInt(first_dector_view, 1);
					editor.commit();
				}

				// The picture view and the marker view over it share full width and 80% of the
				// height; any older marker view is removed before the new one is added.
				image = new Image(this, width, (int) (height * .8f), tempBit);
				view = new FaceDetectorView(this, width, (int) (height * .8f), image);
				if (faceDetectionRelative.getChildCount() > 0)
					faceDetectionRelative.removeAllViews();
				faceDetectionRelative.addView(view);
			}
		}
	}

	/**
	 * Handles the pickers' results. Gallery and camera pictures go to the cropper, whose result
	 * returns through onActivityResult; social pictures are decoded at once without cropping.
	 */
	protected void activityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled START_MY_PHOTO does nothing.
		if (resultCode == RESULT_CANCELED && requestCode == ResultScreenFragment.START_MY_PHOTO) {

		} else if (resultCode == RESULT_OK) {

			// Copies the fragment's URI before tempUri changes below.
			imageUri = resultFragment.imageUri;

			switch (requestCode) {
			case FETCH_FROM_GALLERY:
				Log.d("Test", "Gallary");
				if (data != null) {
					tempUri = data.getData();
					CropImage.activity(tempUri).setFixAspectRatio(false).start(this);
				}
				break;
			case FETCH_FROM_CAMERA:
				Log.d("Test", "Camera");
				// The camera case sets no URI itself and relies on tempUri already pointing at the
				// captured picture.
				if (tempUri != null) {
					CropImage.activity(tempUri).setFixAspectRatio(false).start(this);
				}
				break;
			case FETCH_FROM_SOCIAL:
				Log.d("Test", "Social");
				if (data != null) {
					Uri selectedImage = data.getData();
					tempUri = data.getData();
					if (selectedImage != null)
						tempBit = getPhoto(selectedImage);
				}
				break;
			case ResultScreenFragment.START_MY_PHOTO:
				Log.d("Test", "6");
				// The extras give the index of the chosen picture in the saved URI list.
				Bundle bundle = data.getExtras();
				int num = bundle.getInt(MyPhotosFragmentActivity.CONFIRM_IMAGE);
				getSavedImage(num);
				break;
			}
		}
	}

	/**
	 * Reads only the picture's bounds first, then decodes it so that its longer side is no wider
	 * than the screen. For example, 3000 x 4000 on a 1080 wide screen gives sf 0.27 and asks for
	 * 810 x 1080; smaller pictures keep sf 1.
	 */
	Bitmap getPhoto(Uri selectedImage) {
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, o);
		int imageH = o.outHeight;
		int imageW = o.outWidth;
		try {
			// The decode below opens its own stream.
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		float sf = 1.f;
		// Portrait pictures are scaled by their height, the others by their width, always against
		// the screen width.
		if (imageW < imageH) {
			if (imageH > width) {
				sf = 1.0f * width / imageH;
			}
		} else {
			if (imageW > width) {
				sf = 1.0f * width / imageW;
			}
		}

		// LoadImage decodes the URI again with the scaled size as its target.
		return LoadImage.decodeSampledBitmapFromResource(this, selectedImage, (int) (sf * imageW),
				(int) (sf * imageH));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only once, and only if it exists.
		if (fetchedImage != null && !fetchedImage.isRecycled())
			fetchedImage.recycle();
		System.gc();
	}

	/**
	 * Shows the eye screen and builds the eye views only if either frame is empty, so adjustments
	 * already made are kept.
	 */
	void adjustEyeView() {
		eyesFrame.setVisibility(View.VISIBLE);
		fragmentsFrame.setVisibility(View.GONE);
		if (leftEyeLinear.getChildCount() < 1 || rightEyeLinear.getChildCount() < 1)
			showEyeView();
	}

	void getSavedImage(int num) {
		String[] path = sharedRead.getString(URI_PATH, "").split(FIRST_TOKEN);
		String pathString = path[num];
		pathString = pathString.replace(File.separator, "");
		SavedImageInfo leftSavedImageInfo, rightSavedImageInfo;
		leftSavedImageInfo = rightSavedImageInfo = null;
		try {
			// Each eye's SavedImageInfo is a serialized object in an app-private file named prefix
			// + "left.txt" or prefix + "right.txt".
			ObjectInputStream is = new ObjectInputStream((openFileInput(pathString + "left.txt")));
			leftSavedImageInfo = (SavedImageInfo) is.readObject();
			is.close();
		} catch (Exception e) {
			// Without its eye marks the picture can't be reopened, and the current one stays with
			// its eye views.
			e.printStackTrace();
			return;
		}
		try {
			ObjectInputStream is = new ObjectInputStream((openFileInput(pathString + "right.txt")));
			rightSavedImageInfo = (SavedImageInfo) is.readObject();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// So too when the picture itself can't be read.
		Bitmap photo = getPhoto(Uri.parse(path[num]));
		if (photo == null)
			return;
		// The old eye views are cleared so adjustEyeView rebuilds them from the reopened picture.
		leftEyeLinear.removeAllViews();
		rightEyeLinear.removeAllViews();
		fetchedImage = photo;
		tempBit = fetchedImage;
		tempUri = Uri.parse(path[num]);
		// A saved centre is the image offset plus the eye's own offset, the same sum s_next passes
		// to the fragment.
		leftx = leftSavedImageInfo.imageCx + leftSavedImageInfo.cX;
		rightx = rightSavedImageInfo.imageCx + rightSavedImageInfo.cX;
		lefty = leftSavedImageInfo.imageCy + leftSavedImageInfo.cY;
		righty = rightSavedImageInfo.imageCy + rightSavedImageInfo.cY;
		// A new fragment replaces the old one, taking the reopened URI and rebuilt eye masks.
		resultFragment = new ResultScreenFragment(this, width, height);
		resultFragment.imageUri = Uri.parse(path[num]);
		Bitmap leftBm = getEyeMask(leftSavedImageInfo.radius, leftSavedImageInfo.getPointF1(), leftSavedImageInfo.getPointF2(),
				leftSavedImageInfo.getPointF3(), leftSavedImageInfo.getPointF4(), leftSavedImageInfo.bitmapWidth,
				leftSavedImageInfo.bitmapHeight, leftSavedImageInfo.cX, leftSavedImageInfo.cY);
		resultFragment.setLeftEye(leftBm, leftx, lefty);
		Bitmap rightBm = getEyeMask(rightSavedImageInfo.radius, rightSavedImageInfo.getPointF1(), rightSavedImageInfo.getPointF2(),
				rightSavedImageInfo.getPointF3(), rightSavedImageInfo.getPointF4(), rightSavedImageInfo.bitmapWidth,
				rightSavedImageInfo.bitmapHeight, rightSavedImageInfo.cX, rightSavedImageInfo.cY);
		resultFragment.setRightEye(rightBm, rightx, righty);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragments_frame, resultFragment, RESULT_SCREEN_FRAGMENT_TAG).addToBackStack(null).commit();
	}

	// Draws a circle of the given radius and keeps only the part inside the eyelid outline.
	Bitmap getEyeMask(float radius, CPointF pf1, CPointF pf2, CPointF pf3, CPointF pf4, int bw, int bh, float cx, float cy) {
		// The lid outline is drawn black into a mask the size of the saved crop, bw x bh.
		Bitmap mask = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(mask);
		// A green disc fills a square bitmap 2 * radius on a side; radius 20 gives 40 x 40.
		Bitmap circularBitmap = Bitmap.createBitmap((int) (2 * radius), (int) (2 * radius), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circularBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		Paint greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		canvas.drawCircle(circularBitmap.getWidth() * .5f, circularBitmap.getHeight() * .5f, .5f * circularBitmap.getWidth(),
				greenPaint);
		// The outline runs pf1 to pf2 along the upper lid, down to pf4, back to pf3 along the
		// lower lid, and closes at pf1.
		Path lpath = new Path();
		lpath.moveTo(pf1.x, pf1.y);
		// The eye screen draws the lids 24 of its pixels out, which are 24 * bw / width crop
		// pixels, since it fits the bw wide crop to the screen width.
		float eps = 24.0f * bw / width;
		// Upper lid: pf1 to pf2, curved through a control point eps above their midpoint. For
		// example, y values 100 and 110 and an eps of 24 give a control y of 81.
		lpath.quadTo((pf2.x + pf1.x) / 2.0f, (pf2.y - eps + pf1.y - eps) / 2.0f, pf2.x,
				pf2.y);
		lpath.lineTo(pf4.x, pf4.y);
		// Lower lid: pf4 to pf3, with the control point eps below their midpoint, since (eps + eps
		// + y3 + y4) / 2 = mid + eps.
		lpath.quadTo((pf3.x + pf4.x) / 2.0f,
				(eps + (eps + pf3.y + pf4.y)) / 2.0f, pf3.x, pf3.y);
		lpath.lineTo(pf1.x, pf1.y);
		// The mask's opaque area becomes the eyelid shape that SRC_IN keeps below.
		maskCanvas.drawPath(lpath, paint);
		Paint paintTransparent = new Paint();
		// SRC_IN keeps the disc only where the mask is opaque, so the iris is clipped by the lids.
		paintTransparent.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offset puts mask point (cx, cy) at the disc centre; with radius 20 and cx 50 the
		// mask is drawn 30 pixels left of the bitmap.
		canvas.drawBitmap(mask, .5f * circularBitmap.getWidth() - cx, .5f * circularBitmap.getHeight() - cy, paintTransparent);
		return circularBitmap;
	}

	@Override
	public void onBackPressed() {

		// Back presses are handled in order: face screen, eye screen, lens options, then the exit
		// prompt.
		if (faceDetectionFrame.getVisibility() == View.VISIBLE) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppDialogMain);
			alertDialogBuilder.setTitle(R.string.adjust_markers);
			alertDialogBuilder.setMessage(R.string.adjust_markers_and_press_next);
			alertDialogBuilder.setPositiveButton(R.string.go_back, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Going back from face detection returns to the result fragment and drops the
					// markers.
					fragmentsFrame.setVisibility(View.VISIBLE);
					faceDetectionFrame.setVisibility(View.GONE);
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.show();
		} else if (eyesFrame.getVisibility() == View.VISIBLE) {
			// lastitem 1 sends the eye screen back to face detection; anything else returns to the
			// result fragment.
			if (resultFragment.lastitem == 1) {
				eyesFrame.setVisibility(View.GONE);
				faceDetectionFrame.setVisibility(View.VISIBLE);
			} else {
				eyesFrame.setVisibility(View.GONE);
				fragmentsFrame.setVisibility(View.VISIBLE);
			}
		} else if (resultFragment.relEyeLense != null && resultFragment.relEyeLense.getVisibility() == View.VISIBLE) {
			resultFragment.showEyeLencOption();
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppDialogMain);
			alertDialogBuilder.setTitle(R.string.alert_);
			alertDialogBuilder.setMessage(R.string.are_you_sure_want_to_exit_without_saving_);
			alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Leaving starts the start screen and finishes this activity.
					Intent intent = new Intent(FirstActivity.this, StartScreenActivity.class);
					startActivity(intent);
					finish();
					dialog.dismiss();
				}
			});
			alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.s_next:
			// Commits the picked picture; if tempBit is null the current picture stays.
			if (tempBit != null) {
				fetchedImage = tempBit;
			}
			imageUri = tempUri;
			System.gc();
			// The old fragment is removed before its replacement is built.
			getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
			resultFragment = new ResultScreenFragment(this, width, height);
			resultFragment.imageUri = tempUri;
			// A picked picture joins the My photos list once, and its flag lets saveObjects keep
			// its eye marks.
			String uris = sharedRead.getString(URI_PATH, "");
			// Splitting "a!b!" on "!" gives a and b, so a URI already in the list is not added
			// twice.
			if (tempUri != null && !Arrays.asList(uris.split(FIRST_TOKEN)).contains(tempUri.toString())) {
				editor.putString(URI_PATH, uris + tempUri + FIRST_TOKEN);
				editor.putBoolean(tempUri.toString(), true);
				editor.commit();
			}
			eyesFrame.setVisibility(View.GONE);
			fragmentsFrame.setVisibility(View.VISIBLE);
			// Each centre passed on is the eye view's image offset plus its own centre, in picture
			// pixels.
			resultFragment.setLeftEye(leftEyeView.getEyeMask(), leftEyeView.imageCx + leftEyeView.getCx(),
					leftEyeView.imageCy + leftEyeView.getCy());
			resultFragment.setRightEye(rightEyeView.getEyeMask(), rightEyeView.imageCx + rightEyeView.getCx(),
					rightEyeView.imageCy + rightEyeView.getCy());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragments_frame, resultFragment, RESULT_SCREEN_FRAGMENT_TAG).addToBackStack(null).commit();
			// saveObjects runs after the replace is committed, once the fragment holds both eyes
			// and its URI.
			resultFragment.saveObjects();
			// The face detector's bitmaps are freed once the eyes have been passed on.
			if (view != null && view.faceDetection != null)
				view.faceDetection.removeBitmaps();
			break;
		case R.id.f_next:
			faceDetectionFrame.setVisibility(View.GONE);
			eyesFrame.setVisibility(View.VISIBLE);
			// The eye-screen help shows only once, like the face-screen one.
			if (sharedRead.getInt(first_eye_view, 0) == 0) {
				helpDialog.show();
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.help2);
				editor.putInt(first_eye_view, 1);
				editor.commit();
			}
			// The eye views use the face detector's original bitmap and its eye centres, not
			// fetchedImage; both take the first entry of the distance array.
			leftEyeView = new EyeView(this, width, (int) (height * .8f * .5f), view.faceDetection.image.getOriginalBitmap());
			leftEyeView.setCx(view.faceDetection.getLeftCx());
			leftEyeView.setCy(view.faceDetection.getLeftCy());
			leftEyeView.setEyeDistance(view.faceDetection.getEye_distance()[0]);
			leftEyeView.setBitmaps();
			if (leftEyeLinear.getChildCount() > 0)
				leftEyeLinear.removeAllViews();
			leftEyeLinear.addView(leftEyeView);
			rightEyeView = new EyeView(this, width, (int) (height * .8f * .5f), view.faceDetection.image.getOriginalBitmap());
			rightEyeView.setCx(view.faceDetection.getRightCx());
			rightEyeView.setCy(view.faceDetection.getRightCy());
			rightEyeView.setEyeDistance(view.faceDetection.getEye_distance()[0]);
			rightEyeView.setBitmaps();
			if (rightEyeLinear.getChildCount() > 0)
				rightEyeLinear.removeAllViews();
			rightEyeLinear.addView(rightEyeView);
			break;
		// Both help buttons open the same help pager.
		case R.id.help_button1:
			Intent intent1 = new Intent(this, HelpScreenFragmentActivity.class);
			startActivity(intent1);
			break;

		case R.id.help_button2:
			Intent intent2 = new Intent(this, HelpScreenFragmentActivity.class);
			startActivity(intent2);
			break;
		}
	}
}
