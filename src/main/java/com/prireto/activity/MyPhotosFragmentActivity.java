/*
 * Pages through photos whose paths are stored in the "setting" preferences under uri_path, as one
 * "!"-separated string, and lets the user delete the shown photo or confirm it. Delete rewrites
 * that string without the current path and rebuilds the pager from it. Confirm returns the current
 * page index to the caller in the CONFIRM_IMAGE extra with RESULT_OK.
 */
package com.prireto.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.prireto.adapter.PagerFragmentAdapter;
import com.visualsoftware.eyecolourchanger.R;

public class MyPhotosFragmentActivity extends FragmentActivity implements View.OnClickListener {

	ViewPager myPhotoPager;
	/**
	 * Result extra key holding the confirmed page index.
	 */
	public final static String CONFIRM_IMAGE = "confirm_image";
	FragmentManager fm;
	int width;
	int height;
	SharedPreferences sharedRead;
	SharedPreferences.Editor editor;
	Button deleteButton, confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photos_layout);
		bindview();
		addlistener();
		
	}

	private void bindview() {
		sharedRead = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		editor = getSharedPreferences("setting", Context.MODE_PRIVATE)
				.edit();
		// Screen size in pixels, passed to the pager adapter.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		fm = getSupportFragmentManager();
		myPhotoPager = (ViewPager) findViewById(R.id.my_photo_pager);
		// For example, "a.jpg!b.jpg!" splits to two pages, because String.split drops the trailing
		// empty string.
		myPhotoPager.setAdapter(new PagerFragmentAdapter(this, fm, sharedRead
				.getString("uri_path", "").split("!"), width, height));
		deleteButton = (Button) findViewById(R.id.delete);
		confirmButton = (Button) findViewById(R.id.confirm);
	}
	
	private void addlistener() {
		deleteButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Re-read from preferences so page indices line up with the stored order.
			String[] uri = sharedRead.getString("uri_path", "").split("!");
			int deleteposition = myPhotoPager.getCurrentItem();
			String pathToDelete = uri[deleteposition];

			String uriPath = "";
			// Every entry equal to the current path is dropped, duplicates included; each kept
			// entry gets a trailing "!".
			for (int i = 0; i < uri.length; i++) {
				if (!uri[i].equals(pathToDelete)) {
					uriPath += uri[i] + "!";
				}
			}
			editor.putString("uri_path", uriPath);
			editor.commit();
			String[] remainedUrl = uriPath.split("!");
			// For example, "a!b!c!" with page 1 deleted becomes "a!c!", which splits to 2 entries,
			// so the pager is rebuilt and page 1 now shows c. With one entry or none left the
			// activity finishes instead, since "".split("!") still yields one element.
			if (remainedUrl.length > 1) {
				myPhotoPager.setAdapter(new PagerFragmentAdapter(this,
						getSupportFragmentManager(), remainedUrl, width, height));
				myPhotoPager.setCurrentItem(deleteposition);
			} else {
				finish();
			}
			break;
		case R.id.confirm:
			Intent intent = new Intent();
			// Index into the split uri_path list, not a path.
			intent.putExtra(CONFIRM_IMAGE, myPhotoPager.getCurrentItem());
			setResult(RESULT_OK, intent);
			finish();
			break;
		
		default:
			break;
		}
		
	}
}
