package com.unity3d.ads.android;

import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK's UnityAdsDeviceLog: writes debug lines to the device log under
 * the tag "UnityAds".
 */
public class UnityAdsDeviceLog
{
	public static void debug(String message)
	{
		Log.d("UnityAds", message);
	}
}
