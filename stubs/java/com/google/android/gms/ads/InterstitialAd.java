/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not rebuilt here). A load
 * makes it ready at once, with no network; show() counts the showing and ends as a closed ad does,
 * through the listener's onAdClosed.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public String adUnitId;
	public AdRequest request;
	public int shown;
	private boolean loaded;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		shown++;
		if (listener != null) listener.onAdClosed();
	}
}
