/*
 * These tests check what MainActivity builds at start from the config string each test sets before
 * start(). If the required version is above the installed one, an update dialog appears instead of
 * the main layout. Otherwise the banner and interstitial providers choose AdMob or StartApp
 * objects, which are read through their public fields and through AdActivity's private fields by
 * field(). A stopped server and a missing network are each checked to change which ads appear.
 * Lifecycle calls go through controller, and the options menu's first item opens the trademark
 * notice.
 */
package com.brisavel.telegramprofilepictwocropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavel.frameworkapps.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: the update check, the ads that the config asks for, and the options menu. */
public class StartTest extends AppTestCase {

	@Test
	public void requiredVersionAboveInstalledAsksForUpdate() {
		// Both providers are empty, so no ads; requiredVersion 2 triggers the update dialog, and
		// lastApp is the link its positive button opens.
		config = "{\"bannerProvider\":\"\",\"interstitialProvider\":\"\",\"requiredVersion\":2,\"lastApp\":\"market://details?id=last\",\"updateAppMessage_en\":\"Please update\"}";
		MainActivity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please update", shadowOf(dialog).getMessage());
		// The main layout is never set while the update dialog waits.
		assertNull(activity.findViewById(R.id.main));
		// The negative button ends the activity without opening anything.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(activity.isFinishing());

		activity = start();
		// A fresh start shows the dialog again; the positive button opens lastApp's market link
		// and also finishes.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=last", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void admobAdsAsConfigured() throws Exception {
		// Both the banner and the interstitial are asked from AdMob.
		config = String.format(PROVIDERS, "admob", "admob");
		MainActivity activity = start();
		ViewGroup adView = activity.findViewById(R.id.adView);
		// The AdMob banner is added as the first child of the adView container.
		AdView banner = (AdView) adView.getChildAt(0);
		assertEquals("YOUR_AD_UNIT_ID_1", banner.adUnitId);
		// The request lists the emulator id first, then one test device.
		assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "YOUR_TEST_DEVICE_ID"), banner.request.testDevices);
		// Pausing and resuming the activity are passed on to the banner.
		controller.pause();
		assertTrue(banner.paused);
		controller.resume();
		assertFalse(banner.paused);

		// Set as shows the interstitial, which is loaded again once closed.
		InterstitialAd interstitial = field(activity, AdActivity.class, "interstitial");
		assertEquals("YOUR_AD_UNIT_ID_2", interstitial.adUnitId);
		click(activity.findViewById(R.id.button_setAs));
		assertEquals(1, interstitial.shown);
		assertTrue(interstitial.isLoaded());
		// With AdMob alone, no StartApp interstitial is created.
		assertNull(field(activity, AdActivity.class, "startAppAd"));
		// Set as still needs a photo: after the ad, the no-photo toast appears.
		assertEquals(activity.getString(R.string.noPhotoSelected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startAppBannerTakesThePlaceholdersPlace() throws Exception {
		config = String.format(PROVIDERS, "startapp", "startapp");
		MainActivity activity = start();
		LinearLayout main = activity.findViewById(R.id.main);
		// The StartApp banner is placed before the adView placeholder, which stays empty.
		assertTrue(main.getChildAt(0) instanceof Banner);
		assertEquals(R.id.adView, main.getChildAt(1).getId());
		assertEquals(0, ((ViewGroup) main.getChildAt(1)).getChildCount());
		// The id passed to StartAppAd.init is the static developerId.
		assertEquals("YOUR_PRO_PRODUCT_ID", StartAppAd.developerId);

		StartAppAd startAppAd = field(activity, AdActivity.class, "startAppAd");
		click(activity.findViewById(R.id.button_setAs));
		// One Set as gives one showing and, over the whole run, one load.
		assertEquals(1, startAppAd.shown);
		assertEquals(1, startAppAd.loads);
		// The back press is passed on to the StartApp ad, which counts it.
		activity.onBackPressed();
		assertEquals(1, startAppAd.backPresses);
	}

	@Test
	public void serverDownStartsWithDefaults() throws Exception {
		// With the server stopped before start, the defaults give an AdMob banner and a StartApp
		// interstitial together, and the main layout still shows.
		server.stop(0);
		MainActivity activity = start();
		assertTrue(((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
		assertNotNull(field(activity, AdActivity.class, "startAppAd"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main).getVisibility());
	}

	@Test
	public void withoutNetworkOnlyTheLayout() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the layout appears but no ads are made and no dialog is shown.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = start();
		assertNotNull(activity.findViewById(R.id.gallery_image));
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
		assertNull(field(activity, AdActivity.class, "startAppAd"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuShowsTrademarkNotice() {
		MainActivity activity = start();
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu fills the empty RoboMenu; its first item opens the notice.
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.getItem(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The notice is the first child of the dialog's content, and its second child holds the
		// text formatted with the app name.
		ViewGroup notice = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String text = activity.getString(R.string.NoticeOfOwnershipOfTrademarkText, activity.getString(R.string.app_name));
		assertEquals(text, ((TextView) notice.getChildAt(1)).getText().toString());
	}
}
