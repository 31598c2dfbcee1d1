/*
 * Sets up an activity's ads from two SDKs, AdMob or StartApp, chosen separately for the banner
 * slot and the interstitial slot. initAd sets the content view and creates the ad objects. The
 * lifecycle overrides and showInterstitial act only on ad objects that initAd created, so before
 * initAd runs they do no more than the Activity defaults. Each ad load reads the demographics
 * saved by DemographicTargetedAds and turns them into StartApp preferences or an AdMob request.
 */
package com.brisavel.frameworkapps;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.model.AdPreferences;

import java.util.Calendar;

public class AdActivity extends Activity {
	private AdView adView;
	private InterstitialAd interstitial;
	private StartAppAd startAppAd;
	private Banner startAppBanner;
	/**
	 * Provider names are matched exactly and case-sensitively against initAd's provider arguments.
	 * A value that is neither name creates no ad for that slot.
	 */
	private final String ADMOB="admob";
	private final String STARTAPP="startapp";
	/**
	 * Kept in a field because every later request uses it, including the interstitial reloads
	 * after each close.
	 */
	private String adMobTestDeviceId;
	
	/**
	 * The adView null check skips a repeat call only when the banner is AdMob. With a StartApp
	 * banner, adView stays null and each call runs the setup again. bannerId must name a ViewGroup
	 * inside contentView.
	 */
	void initAd(Bundle savedInstanceState, int contentView, int containerId, int bannerId, String bannerAdMobId, String interstitialAdMobId, String adMobTestDevice, String startAppDeveloperId, String startAppId, boolean startAppSplash, boolean startAppSlider, String bannerProvider, String interstitialProvider) {
		if (adView == null) {
			// Defaults when the provider is null or empty: the banner uses AdMob and the
			// interstitial uses StartApp.
			if (bannerProvider==null || bannerProvider.isEmpty()) {
				bannerProvider=ADMOB;
			}
			if (interstitialProvider==null || interstitialProvider.isEmpty()) {
				interstitialProvider=STARTAPP;
			}
			if (bannerProvider.equals(STARTAPP) || interstitialProvider.equals(STARTAPP)) {
	            // Runs once when either slot uses StartApp, and before setContentView, so the
	            // splash can be shown first.
	            StartAppAd.init(this, startAppDeveloperId, startAppId);
				if (startAppSplash) {
					AdPreferences adPreferences = startAppGetAdPreferences();
					if (adPreferences!=null) {
			            StartAppAd.showSplash(this, savedInstanceState, adPreferences);
					} else {
			            StartAppAd.showSplash(this, savedInstanceState);
					}
				}
			}
            // Must come before the findViewById calls below, which look up views in this layout.
            setContentView(contentView);
			if ((bannerProvider.equals(STARTAPP) || interstitialProvider.equals(STARTAPP)) && startAppSlider) {
	            StartAppAd.showSlider(this);
			}
			if (bannerProvider.equals(STARTAPP)) {
				AdPreferences adPreferences = startAppGetAdPreferences();
				if (adPreferences!=null) {
					startAppBanner = new Banner(this, adPreferences);
				} else {
					startAppBanner = new Banner(this);
				}
				// containerId must be the direct parent of bannerId. Otherwise the loop finds no
				// match and the StartApp banner is never added.
				ViewGroup containerView = (ViewGroup) findViewById(containerId);
				ViewGroup bannerView = (ViewGroup) findViewById(bannerId);
	            RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            // Insert the StartApp banner at the position of the banner placeholder
	            int max = containerView.getChildCount();
	            // If the placeholder sits at index 2, the banner is inserted at index 2 and the
	            // placeholder moves to index 3, so the banner appears just before it.
	            for (int i=0; i<max; i++) {
	            	if (containerView.getChildAt(i)==bannerView) {
	            		containerView.addView(startAppBanner,i,bannerParameters);
	            		break;
	            	}
	            }
			}
			if (interstitialProvider.equals(STARTAPP)) {
				startAppAd = new StartAppAd(this);
			}
			// Stored before the adMobGetAdRequest calls below, which read it.
			adMobTestDeviceId = adMobTestDevice;
			if (bannerProvider.equals(ADMOB)) {
				adView = new AdView(this);
			    adView.setAdSize(AdSize.SMART_BANNER);
			    adView.setAdUnitId(bannerAdMobId);
			    ViewGroup bannerView = (ViewGroup) findViewById(bannerId);
			    // The AdMob banner goes inside the placeholder. The StartApp banner is placed
			    // beside it instead.
			    bannerView.addView(adView);
			    AdRequest adRequest = adMobGetAdRequest();
			    adView.loadAd(adRequest);
			}
			if (interstitialProvider.equals(ADMOB)) {
				interstitial = new InterstitialAd(this);
			    interstitial.setAdUnitId(interstitialAdMobId);
		        // Reloading on close means a later showInterstitial finds a loaded ad again.
		        interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						adMobLoadInterstitial();
					}
		        });
			    adMobLoadInterstitial();
			}
		}
	}
	
	private void adMobLoadInterstitial() {
	    AdRequest adRequest = adMobGetAdRequest();
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * Returns null when no demographics are stored, and callers then use the overloads that take
	 * no preferences. An unset age or gender is left out of the preferences.
	 */
	private AdPreferences startAppGetAdPreferences() {
		AdPreferences adPreferences = null;
		if (DemographicTargetedAds.exists(this)) {
			adPreferences = new AdPreferences();
			int age = DemographicTargetedAds.getAge(this);
			if (age!=DemographicTargetedAds.NO_AGE) {
				adPreferences.setAge(age);
			}
			String gender = DemographicTargetedAds.getGender(this);
			if (!gender.equals(DemographicTargetedAds.NO_GENDER)) {
				adPreferences.setGender(gender);
			}
		}
		return adPreferences;
	}
	
	/**
	 * Every request marks the emulator as a test device. A saved age of 30 becomes a birthday of
	 * today minus 30 years. Once any demographic exists, every gender other than female, unset
	 * included, is sent as male.
	 */
	private AdRequest adMobGetAdRequest() {
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
	    if (adMobTestDeviceId!=null && !adMobTestDeviceId.equals("")) {
	    	adRequestBuilder.addTestDevice(adMobTestDeviceId);
	    }
	    if (DemographicTargetedAds.exists(this)) {
			int age = DemographicTargetedAds.getAge(this);
			if (age!=DemographicTargetedAds.NO_AGE) {
		        Calendar cal = Calendar.getInstance();
		        cal.add(Calendar.YEAR, -age);
			    adRequestBuilder.setBirthday(cal.getTime());
			}
			if (DemographicTargetedAds.getGender(this).equals(DemographicTargetedAds.GENDER_FEMALE)) {
		        adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
			} else {
		        adRequestBuilder.setGender(AdRequest.GENDER_MALE);
			}
	    }
	    return adRequestBuilder.build();
	}
	
	@Override
	public void onResume() {
    	super.onResume();
    	if (adView!=null) adView.resume();
    	if (startAppAd!=null) startAppAd.onResume();
	}
	
	@Override
	public void onPause() {
    	// The AdMob view is paused before the Activity's own pause, just as it is resumed after
    	// super.onResume.
    	if (adView!=null) adView.pause();
    	super.onPause();
	}

	@Override
	public void onDestroy() {
    	if (adView!=null) adView.destroy();
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
    	// StartApp gets the back event before the default handling finishes the activity.
    	if (startAppAd!=null) startAppAd.onBackPressed();
		super.onBackPressed();
	}

    /**
     * initAd creates at most one of interstitial and startAppAd, because a single provider string
     * picks between them. An AdMob ad that has not finished loading is skipped without notice. For
     * StartApp, the next ad is loaded right after the current one is shown.
     */
    public void showInterstitial() {
	    if (interstitial!=null && interstitial.isLoaded()) {
        	interstitial.show();
	    }
	    if (startAppAd!=null) {
	    	startAppAd.showAd();
	    	AdPreferences adPreferences = startAppGetAdPreferences();
			if (adPreferences!=null) {
				startAppAd.loadAd(adPreferences);
			} else {
				startAppAd.loadAd();
			}
	    }
	}
}
