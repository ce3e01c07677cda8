/*
 * Keeps the SDK's per-install records in a private SharedPreferences file. It records the last SDK
 * version seen and a first-launch flag, and each write is reported through analytics. The
 * singleton keeps the Context of the first getInstance call, which the private constructor needs;
 * later contexts are ignored.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.content.SharedPreferences;

class SDKUser {
	private static SDKUser INSTANCE = null;
	private static final String PREFS_NAME = "com.bridano.sdkandroid";
	private static final String PREFS_SDK_FIRST_LAUNCH = "com.bridano.sdkandroid.firstlaunch";
	private static final String PREFS_SDK_VERSION = "com.bridano.sdkandroid.sdkversion";
	
	private static Context mContext;
	private SharedPreferences mSharedPrefs;
	
	private SDKUser() {
		// Reads the static context, so getInstance must set it before construction.
		mSharedPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static synchronized SDKUser getInstance(Context context) {
		if (null == INSTANCE) {
			mContext = context;
			
			INSTANCE = new SDKUser();
		}
		return INSTANCE;
	}
	
	public void setSdkVersion(String gameId, String sdkVersion, String appName, final BridaNoManager bridaNoManager) {
		// The default NONE makes the first call count as a version change, unless the version
		// passed is itself NONE.
		String oldVersion = mSharedPrefs.getString(PREFS_SDK_VERSION, "NONE");
		
		if (oldVersion.compareTo(sdkVersion) != 0) {
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putString(PREFS_SDK_VERSION, sdkVersion);
			// apply writes to disk in the background; the new value can be read back at once.
			editor.apply();
			
			new Analytics().sendAnalytics(bridaNoManager, Analytics.EventType.ERROR, Analytics.EventCategory.Info, "9501 : Update launch",
					new StringBuilder(SDKUser.class.getSimpleName()).append(" - ").append(gameId).append(" - ").append(sdkVersion).toString(),
					appName);
		}
	}
	
	public void firstLaunch(String gameId, String sdkVersion, String appName, BridaNoManager bridaNoManager) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		// After this, isAlreadyLaunched returns true; before any write it returns false by
		// default.
		editor.putBoolean(PREFS_SDK_FIRST_LAUNCH, true);
		editor.apply();
		
		new Analytics().sendAnalytics(bridaNoManager, Analytics.EventType.ERROR, Analytics.EventCategory.Info, "9500 : First launch",
				new StringBuilder(SDKUser.class.getSimpleName()).append(" - ").append(gameId).append(" - ").append(sdkVersion).toString(),
				appName);
	}
	
	public boolean isAlreadyLaunched() {
		return mSharedPrefs.getBoolean(PREFS_SDK_FIRST_LAUNCH, false);
	}
}
