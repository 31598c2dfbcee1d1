/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not rebuilt here). It keeps
 * what the app puts in the request (test devices, birthday, gender) where a run can read it.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	public final List<String> testDevices;
	public final Date birthday;
	/** 0 while no gender is set. */
	public final int gender;

	private AdRequest(Builder builder) {
		testDevices = builder.testDevices;
		birthday = builder.birthday;
		gender = builder.gender;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();
		private Date birthday;
		private int gender;

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder setBirthday(Date birthday) {
			this.birthday = birthday;
			return this;
		}

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
