/*
 * A small stand-in for Google's mobile ads SDK, written from this app's calls only. It shows no
 * ads: no interstitial ever loads, as with no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads. isLoaded() answers false, so callers take their no-ad branch
 * and move on at once; show() does nothing.
 */
public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Nothing loads here.
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
		// Never loaded, so there is nothing to show.
	}
}
