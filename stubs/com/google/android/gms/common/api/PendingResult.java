package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' PendingResult: hands its result to the callback on the main
 * looper, as the service's answers arrive.
 */
public class PendingResult<R>
{
	private final R _result;

	public PendingResult(R result)
	{
		_result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				callback.onResult(_result);
			}
		});
	}
}
