/*
 * Builds the screen only after the remote update check passes. On success, ads and the rating
 * prompt are set up when a network is available, otherwise only the layout is set, and then the
 * registered listener is told. When the check demands a newer version, the callback never runs, so
 * neither the layout nor the listener is touched.
 */
package com.brisavel.frameworkapps;

import android.os.Bundle;

/**
 * Extends {@link AdActivity AdActivity} to handle additional stuff. Use this
 * Activity as your base Activity for your Activities to make full use of the framework.
 *
 */
public class FrameworkAppsActivity extends AdActivity {
	public interface OnInitListener {
		void onInitSuccessful();
	}

    /**
     * Read when the update callback runs, not when init is called.
     */
    OnInitListener listener;

    public void setInitListener(OnInitListener eventListener) {
	    listener = eventListener;
	}

    public void init(final Bundle savedInstanceState, final int layoutId, final int containerId, final int bannerId, final String bannerAdMobId, final String interstitialAdMobId, final String adMobTestDevice, final String startAppDeveloperId, final String startAppId, final boolean startAppSplash, final boolean startAppSlider, final String appName, final int daysUntilPromptRate, final int launchesUntilPromptRate) {
	    Update update = new Update();
	    update.setSuccessfulListener(new Update.OnUpdateListener() {
			@Override
			public void onUpdateSuccessful(String bannerProvider, String interstitialProvider) {
				// Without a network, only the layout is shown: no rating prompt and no ads.
				boolean isNetworkAvailable = Network.isNetworkAvailable(FrameworkAppsActivity.this);
				if (isNetworkAvailable) {
					AppRate.init(FrameworkAppsActivity.this, appName, daysUntilPromptRate, launchesUntilPromptRate);
					// The provider names come from the server response and are passed through
					// unchanged.
					initAd(savedInstanceState, layoutId, containerId, bannerId, bannerAdMobId, interstitialAdMobId, adMobTestDevice, startAppDeveloperId, startAppId, startAppSplash, startAppSlider, bannerProvider, interstitialProvider);
				} else {
		            setContentView(layoutId);
		 		}
				if (listener!=null) listener.onInitSuccessful();
			}
	    });
	    update.init(this);
	}
}
