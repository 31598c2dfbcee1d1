/*
 * Stand-in for the StartApp SDK's ad preferences (an ad service, not rebuilt here): keeps the age
 * and gender the app targets.
 */
package com.startapp.android.publish.model;

public class AdPreferences {
	public Integer age;
	public String gender;

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
