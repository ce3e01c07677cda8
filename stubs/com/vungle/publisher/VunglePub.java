package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Vungle ad SDK's VunglePub (the ad service is not reachable here). init caches
 * an ad for the application id; playAd shows the cached ad (start, then end) and caches
 * the next one. Before init, playAd reports the ad unavailable. Events reach
 * the listener on the main looper. Tests may replace instance and set callToActionClicked.
 */
public class VunglePub
{
	public static VunglePub instance = new VunglePub();

	/** Whether the viewer clicks the ad's call to action. */
	public boolean callToActionClicked;
	public String appId;
	public boolean paused;
	private EventListener _listener;
	private final Handler _main = new Handler(Looper.getMainLooper());

	public static VunglePub getInstance()
	{
		return instance;
	}

	public void setEventListener(EventListener listener)
	{
		_listener = listener;
	}

	public void init(Context context, String appId)
	{
		this.appId = appId;
		cacheAd();
	}

	public void onPause()
	{
		paused = true;
	}

	public void onResume()
	{
		paused = false;
	}

	public void playAd()
	{
		final EventListener listener = _listener;
		if(appId == null)
		{
			_main.post(new Runnable()
			{
				public void run()
				{
					listener.onAdUnavailable("not initialized");
				}
			});
			return;
		}
		final boolean clicked = callToActionClicked;
		_main.post(new Runnable()
		{
			public void run()
			{
				listener.onAdStart();
				listener.onAdEnd(clicked);
			}
		});
		cacheAd();
	}

	private void cacheAd()
	{
		_main.post(new Runnable()
		{
			public void run()
			{
				if(_listener != null)
				{
					_listener.onCachedAdAvailable();
				}
			}
		});
	}
}
