package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: reports whether Play services are
 * on the device, as the status tests set (a ConnectionResult code, SUCCESS by default).
 */
public class GooglePlayServicesUtil
{
	public static int status = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context)
	{
		return status;
	}
}
