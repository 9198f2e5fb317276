/*
 * A small stand-in for Google's mobile ads SDK, written from this app's calls only. It shows no
 * ads: the banner is an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner view that layouts hold. It draws nothing and loadAd shows nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void loadAd(AdRequest request) {
		// No ads here.
	}
}
