/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (an ad service, not rebuilt here): the one size
 * AdActivity asks for, the full width at the height of a phone banner.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	/** Height in dp. */
	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
