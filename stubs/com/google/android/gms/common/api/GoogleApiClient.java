package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (the sign-in service is not reachable here).
 * connect() answers on the main looper: each attempt takes the next error code from
 * connectErrors, which tests fill, and reports that failure; with none left it connects.
 */
public class GoogleApiClient
{
	public static final List<Integer> connectErrors = new ArrayList<Integer>();

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final ConnectionCallbacks _callbacks;
		private final OnConnectionFailedListener _failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			_callbacks = callbacks;
			_failedListener = failedListener;
		}

		/**
		 * Ignores the api and returns the builder unchanged, unlike Play services, whose builder
		 * records each requested API for the client to connect.
		 */
		public Builder addApi(String api)
		{
			return this;
		}

		public Builder addScope(String scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(_callbacks, _failedListener);
		}
	}

	private final ConnectionCallbacks _callbacks;
	private final OnConnectionFailedListener _failedListener;
	private boolean _connecting;
	private boolean _connected;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		_callbacks = callbacks;
		_failedListener = failedListener;
	}

	public void connect()
	{
		if(_connecting || _connected)
		{
			return;
		}
		_connecting = true;
		// Each attempt's outcome comes from connectErrors, not from Play services.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				_connecting = false;
				if(connectErrors.isEmpty())
				{
					_connected = true;
					_callbacks.onConnected(null);
				}
				else
				{
					_failedListener.onConnectionFailed(new ConnectionResult(connectErrors.remove(0)));
				}
			}
		});
	}

	public boolean isConnected()
	{
		return _connected;
	}
}
