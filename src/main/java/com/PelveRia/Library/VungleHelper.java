package com.PelveRia.Library;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Forwards Vungle ad events to the Unity object "VungleManager" as UnitySendMessage calls.
 */
public class VungleHelper implements EventListener
{
	private Context _parent;
	private static final String UnityGameObject = "VungleManager";
	
	private VunglePub _vungle;
	
	/***
	 * Initialize vungle plugin.
	 * For further details about how Vungle works visit www.vungle.com.
	 */
	public VungleHelper(Context parent)
	{
		_parent = parent;
		// One shared VunglePub instance; the listener is set here and again before each ad.
		_vungle = VunglePub.getInstance();
		_vungle.setEventListener(this);
		
		Log.d("Unity", "Start vungle");
		
	}
	
	/**
	 * Initializes the vungle services with a given id.
	 * @param id (String): application id.
	 */
	public void Init(String id)
	{
		Log.d("Unity", "Start vungle: " + id);
		// PlayAd relies on the instance having been initialised here with the application id.
		_vungle.init(_parent, id);
	}
	
	/**
	 * Call this method whenever the application gets paused.
	 */
	public void OnPause()
	{
		_vungle.onPause();
	}
	
	/**
	 * Call this method everytime the application gets resumed.
	 */
	public void OnResume()
	{
		_vungle.onResume();
	}
	
	/**
	 *  Plays advertisment with standard view settings.
	 */
	public void PlayAd()
	{
		_vungle.setEventListener(this);
		_vungle.playAd();	
	}

	
	@Override
	public void onAdEnd(boolean wasCallToActionClicked) 
	{
		// Unity receives the click flag as the string "true" or "false".
		if (wasCallToActionClicked)
		{
			UnityPlayer.UnitySendMessage(UnityGameObject, "VungleWillCloseAd", "true");
		}
		else
		{
			UnityPlayer.UnitySendMessage(UnityGameObject, "VungleWillCloseAd", "false");
		}
	}

	@Override
	public void onAdStart()
	{
		UnityPlayer.UnitySendMessage(UnityGameObject, "VungleWillShowAd", "");
	}

	
	/**
	 * Unavailable ads and view progress are not reported to Unity.
	 */
	@Override
	public void onAdUnavailable(String reason){}

	@Override
	public void onCachedAdAvailable() 
	{
		UnityPlayer.UnitySendMessage(UnityGameObject, "VungleCachedAdAvailable", "");
	}
	
	@Override
	public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {}
}
