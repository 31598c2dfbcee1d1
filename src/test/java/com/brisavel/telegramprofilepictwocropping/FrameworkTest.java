/*
 * Exercises the shared library through MainActivity. It covers AppRate's prompt timing and its No
 * button, and the store and share intents the rate and share buttons fire. It also checks how an
 * age and gender stored through DemographicTargetedAds reach the ad requests of either banner
 * provider. Each test runs against AppTestCase's loopback config, changing it when another
 * provider is wanted.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brisavel.frameworkapps.DemographicTargetedAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The library's rate prompt, share and rate buttons and demographic targeting. */
public class FrameworkTest extends AppTestCase {
	/**
	 * The application whose shared preferences the app writes, so the test can edit AppRate's
	 * stored first-launch time.
	 */
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void ratePromptAfterSevenLaunchesAndADay() {
		// The seventh launch reaches the count, but firstLaunch is still today, so the days
		// condition fails and no dialog appears.
		for (int launch = 1; launch <= 7; launch++) start();
		assertNull(ShadowDialog.getLatestDialog());

		// A day after the first launch the 8th launch asks; No stops it for good.
		long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
		// Moving firstLaunch two days back makes now at least firstLaunch plus one day, so the
		// next launch meets both conditions.
		context.getSharedPreferences("AppRate", Context.MODE_PRIVATE).edit().putLong("firstLaunch", twoDaysAgo).commit();
		MainActivity activity = start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rateTitle, activity.getString(R.string.app_name)), shadowOf(prompt).getTitle().toString());
		// No sets dontShowAgain, so init returns at once on every later launch.
		click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
		start();
		// The prompt is the only dialog shown; the launch after No added none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateAndShareButtons() {
		MainActivity activity = start();
		click(activity.findViewById(R.id.button_rate));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.brisavel.telegramprofilepictwocropping", store.getDataString());

		click(activity.findViewById(R.id.button_share));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.shareThisApp), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		// The share text is only checked for naming the app, not for its exact wording.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
	}

	@Test
	public void demographicsReachTheAdRequests() {
		// Only an age: the birthday follows from it and the gender sent is male.
		DemographicTargetedAds.setAge(context, 30);
		MainActivity activity = start();
		// With the default config's banner provider, the first child of the ad container is an
		// AdView whose last request is read.
		AdRequest request = ((AdView) ((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0)).request;
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(request.birthday);
		// The birth year is the current year minus the age, so an age of 30 gives a year 30 before
		// this one.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, birthday.get(Calendar.YEAR));
		assertEquals(AdRequest.GENDER_MALE, request.gender);

		DemographicTargetedAds.setGender(context, DemographicTargetedAds.Gender.FEMALE);
		// Switches the banner provider for the next start, since the server reads config on each
		// request.
		config = String.format(PROVIDERS, "startapp", "startapp");
		activity = start();
		// This provider's banner is the first child of the main layout rather than of the ad
		// container.
		Banner banner = (Banner) ((LinearLayout) activity.findViewById(R.id.main)).getChildAt(0);
		// The age set earlier still holds, and the newly set gender reaches the banner as
		// "Female".
		assertEquals(Integer.valueOf(30), banner.adPreferences.age);
		assertEquals("Female", banner.adPreferences.gender);
	}
}
