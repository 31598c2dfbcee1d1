/*
 * Stand-in for the StartApp SDK's entry point and interstitial (an ad service, not rebuilt here).
 * It shows nothing and fetches nothing: it keeps the ids, the splash and slider calls, the
 * preferences of each load and the number of ads shown where a run can read them.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.model.AdPreferences;

public class StartAppAd {
	public static String developerId, appId;
	/** The preferences the splash was shown with; null without them. */
	public static AdPreferences splashPreferences;
	public static int splashes, sliders;

	public AdPreferences loadPreferences;
	public int loads, shown, resumes, backPresses;

	public StartAppAd(Context context) {
	}

	public static void init(Activity activity, String developerId, String appId) {
		StartAppAd.developerId = developerId;
		StartAppAd.appId = appId;
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		showSplash(activity, savedInstanceState, null);
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, AdPreferences adPreferences) {
		splashPreferences = adPreferences;
		splashes++;
	}

	public static void showSlider(Activity activity) {
		sliders++;
	}

	public void loadAd() {
		loadAd(null);
	}

	public void loadAd(AdPreferences adPreferences) {
		loadPreferences = adPreferences;
		loads++;
	}

	public boolean showAd() {
		shown++;
		return true;
	}

	public void onResume() {
		resumes++;
	}

	public void onBackPressed() {
		backPresses++;
	}
}
