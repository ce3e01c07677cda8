package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome of a connection attempt. The
 * sign-in errors carry a resolution, the sign-in screen, which startResolutionForResult opens.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int RESOLUTION_REQUIRED = 6;
	public static final int NETWORK_ERROR = 7;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private final int _errorCode;

	public ConnectionResult(int errorCode)
	{
		_errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return _errorCode;
	}

	public boolean hasResolution()
	{
		return _errorCode == SIGN_IN_REQUIRED || _errorCode == RESOLUTION_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		if(!hasResolution())
		{
			throw new IntentSender.SendIntentException("no resolution for error " + _errorCode);
		}
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN).putExtra("errorCode", _errorCode), requestCode);
	}
}
