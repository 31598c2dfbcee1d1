package com.brisavel.frameworkapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.frameworkapps.R;

/**
 * Asks the user to rate the app once it has been used for long enough, and opens its store page.
 */
public class AppRate {
	private static final String PREFS_NAME = "AppRate";
	private static final String DONT_SHOW_AGAIN = "dontShowAgain";
	private static final String LAUNCH_COUNT = "launchCount";
	private static final String FIRST_LAUNCH = "firstLaunch";
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Counts this launch and keeps the date of the first one. The prompt shows once both the days
	 * and the launches are reached, unless the user rated the app or said no before.
	 */
	public static void init(Activity activity, String appName, int daysUntilPromptRate, int launchesUntilPromptRate) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) return;
		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);
		long now = System.currentTimeMillis();
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = now;
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}
		editor.commit();
		if (launchCount >= launchesUntilPromptRate && now >= firstLaunch + daysUntilPromptRate * DAY) {
			showRateDialog(activity, appName, prefs);
		}
	}

	/**
	 * Opens the app's page in the store.
	 */
	public static void rate(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	private static void showRateDialog(final Activity activity, String appName, final SharedPreferences prefs) {
		new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.rateTitle, appName))
			.setMessage(activity.getString(R.string.rateMessage, appName))
			.setPositiveButton(activity.getString(R.string.rateYes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					rate(activity);
				}
			})
			// Later starts both counts again from this launch.
			.setNeutralButton(activity.getString(R.string.rateLater), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
				}
			})
			.setNegativeButton(activity.getString(R.string.rateNo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}
}
