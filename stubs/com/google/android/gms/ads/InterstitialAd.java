/*
 * Stand-in for Google's full-screen ad, an ad service that is not rebuilt here: no ad ever loads,
 * so isLoaded() is false and show() is never reached. Only the members MainActivity uses.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored here; Google's class keeps the id for loading.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
