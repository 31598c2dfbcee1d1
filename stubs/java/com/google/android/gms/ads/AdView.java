/*
 * Stand-in for the Google Mobile Ads SDK's banner view (an ad service, not rebuilt here). It fetches
 * nothing: it shows a solid box with the word "Ad" and keeps its unit id, its last request and its
 * lifecycle state where a run can read them.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
	public String adUnitId;
	public AdRequest request;
	public boolean paused, destroyed;

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.YELLOW);
	}

	public void setAdSize(AdSize size) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.round(size.height * getResources().getDisplayMetrics().density)));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}

	public void destroy() {
		destroyed = true;
	}
}
