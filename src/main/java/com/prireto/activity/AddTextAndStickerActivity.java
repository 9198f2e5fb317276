/*
 * Shows the bitmap held in FirstActivity.tempBit. On Save it compresses that bitmap at full JPEG
 * quality into a timestamped file under Global.appFolder plus the app name. Only after the write
 * succeeds does it set both static fields and start ShareImageActivity, finishing itself. Back and
 * the toolbar arrow go to StartScreenActivity instead. onCreate must run bindview before init and
 * addlistener, since both use the views bindview looks up.
 */
package com.prireto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireto.utils.Global;
import com.visualsoftware.eyecolourchanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the edited picture that ResultScreenFragment left in FirstActivity.tempBit. Save writes it
 * as a JPEG into the creations folder and opens ShareImageActivity with it.
 */
public class AddTextAndStickerActivity extends AppCompatActivity implements
		View.OnClickListener {

	// Read by ShareImageActivity: the picture it shows and the file it shares.
	public static Bitmap finalEditedImage;
	public static String urlForShareImage;

	private Toolbar toolbar;
	private ImageView imgEdited;
	private Button btnSave;
	/**
	 * The same Bitmap object as FirstActivity.tempBit at onCreate, not a copy; the flow test
	 * checks this with assertSame.
	 */
	private Bitmap editedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_text_and_sticker);
		bindview();
		init();
		addlistener();
	}

	private void bindview() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.icon_back));
		imgEdited = (ImageView) findViewById(R.id.imgEdited);
		btnSave = (Button) findViewById(R.id.save);
		Global.setHeaderFont(getApplicationContext(),
				(TextView) findViewById(R.id.toolbar_title));
		Global.setHeaderFont(getApplicationContext(), btnSave);
		setSupportActionBar(toolbar);
		// The title is cleared after the toolbar becomes the action bar, so only the toolbar_title
		// view shows text.
		getSupportActionBar().setTitle(null);
	}

	private void init() {
		editedBitmap = FirstActivity.tempBit;
		imgEdited.setImageBitmap(editedBitmap);
	}

	private void addlistener() {
		btnSave.setOnClickListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the save button is handled; any other id falls through and does nothing.
		switch (v.getId()) {
		case R.id.save:
			saveImage();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the picture with a new name into Global.appFolder + app_name, the folder that
	 * MyCreationActivity lists, then opens the share screen.
	 */
	private void saveImage() {
		File folder = new File(Global.appFolder + getString(R.string.app_name));
		if (!folder.exists())
			folder.mkdirs();
		// The millisecond timestamp gives each save its own file, so earlier creations in the
		// folder are not overwritten.
		File file = new File(folder, "Eye_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A quality of 100 keeps as much detail as JPEG allows; compress writes straight into
			// the open stream.
			editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error, returning here leaves both static fields unchanged and opens no
			// share screen; a partly written file may remain.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// These are set only after the stream is closed, so ShareImageActivity gets a complete
		// file.
		finalEditedImage = editedBitmap;
		urlForShareImage = file.getAbsolutePath();
		startActivity(new Intent(AddTextAndStickerActivity.this,
				ShareImageActivity.class));
		// Finishing here means Back from the share screen does not return to this screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always starts a fresh StartScreenActivity rather than returning to whatever opened
		// this screen.
		Intent intent = new Intent(AddTextAndStickerActivity.this,
				StartScreenActivity.class);
		startActivity(intent);
		finish();
	}
}
