/*
 * A small stand-in for Google's mobile ads SDK, written from this app's calls only. It shows no
 * ads: a request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * An ad request, made with new AdRequest.Builder().build().
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
