package com.brisavel.frameworkapps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>A class containing static methods to store user demographics used for
 * targeting ads. Currently age and gender.</p>
 */
public class DemographicTargetedAds {
	/**
	 * Age 0 and the empty gender string mean "not set"; getAge and getGender return them when
	 * nothing is stored.
	 */
	public enum Gender {MALE, FEMALE};
	static final int NO_AGE = 0;
	static final String NO_GENDER = "";
	static final String GENDER_MALE = "Male";
	static final String GENDER_FEMALE = "Female";
	private static final String AGE = "AGE";
	private static final String GENDER = "GENDER";
   
	/**
	 * Sets the age used in targeting ads to the appropriate demographic.
	 * @param context Any valid Android context.
	 * @param age Age in years.
	 */
    public static void setAge(Context context, int age) {
        // Every method uses this same preferences file name and these keys; they must stay in step
        // or stored values are not found.
        SharedPreferences prefs = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(AGE, age);
        // commit writes synchronously, so the age is stored before this method returns.
        editor.commit();
    }
   
	/**
	 * Sets the gender used in targeting ads to the appropriate demographic.
	 * 
	 * @param context Any valid Android context.
	 * @param gender Either Gender.MALE or Gender.FEMALE.
	 */
    public static void setGender(Context context, Gender gender) {
        SharedPreferences prefs = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        switch (gender) {
        case MALE:
            editor.putString(GENDER, GENDER_MALE);
            break;
        case FEMALE:
        	editor.putString(GENDER, GENDER_FEMALE);
        	break;
        // Any other value is stored as male.
        default:
        	editor.putString(GENDER, GENDER_MALE);
        }
        editor.commit();
    }
    
    static int getAge(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
    	return prefs.getInt(AGE, NO_AGE);
    }
    
    static String getGender(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DemographicTargetedAds", Context.MODE_PRIVATE);
    	return prefs.getString(GENDER, NO_GENDER);
    }
    
    /**
     * True when at least one of age or gender is set; the other may still hold its "not set"
     * value.
     */
    static boolean exists(Context context) {
    	int age = DemographicTargetedAds.getAge(context);
    	String gender = DemographicTargetedAds.getGender(context);
    	return age!=NO_AGE || !gender.equals(NO_GENDER);    	
    }
}
