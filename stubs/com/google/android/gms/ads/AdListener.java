/*
 * A small stand-in for Google's mobile ads SDK, written from this app's calls only. It shows no
 * ads, so none of these callbacks is ever called.
 */
package com.google.android.gms.ads;

/**
 * Ad events, for callers to override. The stand-in never calls them.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}
}
