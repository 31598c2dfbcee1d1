/*
 * Stand-in for the StartApp SDK's banner (an ad service, not rebuilt here). It fetches nothing: a
 * solid box with the word "Ad" that keeps the preferences it was given.
 */
package com.startapp.android.publish.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.model.AdPreferences;

public class Banner extends TextView {
	public final AdPreferences adPreferences;

	public Banner(Activity activity) {
		this(activity, null);
	}

	public Banner(Activity activity, AdPreferences adPreferences) {
		super(activity);
		this.adPreferences = adPreferences;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.BLUE);
		setMinHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
	}
}
