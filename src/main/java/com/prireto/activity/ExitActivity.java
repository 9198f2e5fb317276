/*
 * A confirm screen with yes and no buttons, all three texts set in the Ubuntu font from assets.
 * Yes only finishes this activity. No and Back both go through loadStartScreen, which starts
 * StartScreenActivity and finishes this one, so the dialog never stays on the back stack.
 */
package com.prireto.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.visualsoftware.eyecolourchanger.R;

/**
 * Asks whether to leave the app. StartScreenActivity has already finished when this opens, so
 * yes ends the task; no, or Back, opens the start screen again.
 */
public class ExitActivity extends AppCompatActivity implements
		View.OnClickListener {

	private Button btnYes, btnNo;
	private TextView tvExitQuestion;
	private Typeface tf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);
		bindview();
		init();
		addlistener();
	}

	private void bindview() {
		tvExitQuestion = (TextView) findViewById(R.id.tvExitQuestion);
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
	}

	private void init() {
		// A single Typeface is loaded once and shared by the question text and both buttons.
		tf = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-Regular.ttf");
		tvExitQuestion.setTypeface(tf);
		btnYes.setTypeface(tf);
		btnNo.setTypeface(tf);
	}

	private void addlistener() {
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			// Only this activity is finished; nothing else is started.
			finish();
			break;
		case R.id.btnNo:
			loadStartScreen();
			break;
		default:
			break;
		}
	}

	private void loadStartScreen() {
		Intent intent = new Intent(ExitActivity.this, StartScreenActivity.class);
		startActivity(intent);
		// Finishing after the start keeps this confirm screen from staying below the start screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		loadStartScreen();
	}
}
