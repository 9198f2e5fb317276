/*
 * Displays one saved picture, decoded from the file path given in the "img_path" extra, and
 * returns to MyCreationActivity on Back or on the toolbar arrow. The other extras are not read
 * here. onCreate calls bindview before init, because init draws into the image view that bindview
 * finds.
 */
package com.prireto.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireto.utils.Global;
import com.visualsoftware.eyecolourchanger.R;

/**
 * Shows one saved creation. MyCreationActivity opens it with the extras "img_path" (the file),
 * "id" (its position in the list) and "isFromMain"; it shows the file.
 */
public class CreationViewerActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private ImageView imgCreation;
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creation_viewer);
		bindview();
		init();
		addlistener();
	}

	private void bindview() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.icon_back));
		imgCreation = (ImageView) findViewById(R.id.imgCreation);
		Global.setHeaderFont(getApplicationContext(),
				(TextView) findViewById(R.id.toolbar_title));
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(null);
	}

	private void init() {
		imgPath = getIntent().getStringExtra("img_path");
		// The file is decoded at full resolution. If the path is missing or the file can't be
		// decoded, decodeFile returns null and the view stays empty.
		imgCreation.setImageBitmap(BitmapFactory.decodeFile(imgPath));
	}

	private void addlistener() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Starts a new MyCreationActivity instead of relying on the back stack, then finishes so
		// this viewer is not left behind it.
		Intent intent = new Intent(CreationViewerActivity.this,
				MyCreationActivity.class);
		startActivity(intent);
		finish();
	}
}
