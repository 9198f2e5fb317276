/*
 * A small working replacement for the image-cropper library, written from this app's calls only.
 * CropImage starts CropImageActivity for a picture and reads its result back.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point: CropImage.activity(uri).setFixAspectRatio(false).start(activity) opens the crop
 * screen for result with CROP_IMAGE_ACTIVITY_REQUEST_CODE; getActivityResult(data) gives the
 * cropped picture's Uri, or the error, in onActivityResult.
 */
public final class CropImage {

	/** The request code the crop screen is started with. */
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

	/** The result code when the picture could not be read or cropped. */
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

	/** Extras of the starting intent: the picture and the aspect-ratio flag. */
	static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";

	/** Extras of the result intent: the cropped file's Uri, or the error. */
	static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
	static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

	private CropImage() {
	}

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/**
	 * The result the crop screen put in its intent; null for a null intent.
	 */
	public static ActivityResult getActivityResult(Intent data) {
		if (data == null)
			return null;
		Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
		Exception error = (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
		return new ActivityResult(uri, error);
	}

	/**
	 * Collects the crop options and starts the crop screen.
	 */
	public static final class ActivityBuilder {

		private final Uri source;
		private boolean fixAspectRatio;

		private ActivityBuilder(Uri source) {
			this.source = source;
		}

		public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
			this.fixAspectRatio = fixAspectRatio;
			return this;
		}

		public Intent getIntent(Activity activity) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra(EXTRA_SOURCE, source);
			intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
			return intent;
		}

		public void start(Activity activity) {
			activity.startActivityForResult(getIntent(activity),
					CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * What the crop screen returned: the cropped picture's Uri, or the error.
	 */
	public static final class ActivityResult {

		private final Uri uri;
		private final Exception error;

		public ActivityResult(Uri uri, Exception error) {
			this.uri = uri;
			this.error = error;
		}

		public Uri getUri() {
			return uri;
		}

		public Exception getError() {
			return error;
		}
	}
}
