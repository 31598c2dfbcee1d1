package com.brisavel.frameworkapps;

import android.app.Activity;
import android.content.Intent;

import com.frameworkapps.R;

/**
 * Lets the user recommend the app through any app that shares text.
 */
public class AppShare {
	/**
	 * Opens a chooser with a message that names the app and gives its store address.
	 */
	public static void share(Activity activity, String appName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String address = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareMessage, appName, address));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareThisApp)));
	}
}
