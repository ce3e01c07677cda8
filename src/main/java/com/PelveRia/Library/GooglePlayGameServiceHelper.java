/*
 * Connects to Google Play Games as soon as the helper is built and tracks the connection in
 * _state. While the client is not connected, UnlockAchievement and GetAchievements only record the
 * request, and onConnected replays both. If the first attempt fails, it may start the sign-in
 * resolution; ActivityResumed then retries once, and a failure on that retry ends in FAILED.
 * Loaded achievements come back through onResult and are sent to Unity as one string.
 */
package com.PelveRia.Library;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

public class GooglePlayGameServiceHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Achievements.LoadAchievementsResult> {

	private Activity _parent;
	private GoogleApiClient _apiClient;
	/**
	 * Ids waiting for a connection, joined with ';', or null when none are pending.
	 */
	private String _unlockAchievements = null;
	private int _state = CREATED;
	/**
	 * Set when achievements were requested before connecting; cleared once onConnected reissues
	 * the request.
	 */
	private boolean _getAchievements;

	
	/**
	 * Connection states; only the constructor, ActivityResumed, onConnected and onConnectionFailed
	 * change _state.
	 */
	private static final int CREATED = 0;
	private static final int CONNECTING = 1;
	private static final int SECOND_CONNECTION_TRY = 2;
	private static final int CONNECTED = 3;
	private static final int FAILED = 4;

	public GooglePlayGameServiceHelper(Activity parent)
	{
		_parent = parent;
		
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(parent, this, this);
		builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		_apiClient = builder.build();

		// connect() is asynchronous; the outcome arrives through onConnected or
		// onConnectionFailed.
		_state = CONNECTING;
		_apiClient.connect();
	}
	
	public void ActivityResumed()
	{

		// Only a first attempt still pending, as left by a started sign-in resolution, is retried;
		// CONNECTED and FAILED are left alone.
		if(_state == CONNECTING)
		{
			_state = SECOND_CONNECTION_TRY;
			_apiClient.connect();
		}
	}
	
	public void UnlockAchievement(String id)
	{
		if(_apiClient.isConnected() == false)
		{
			if(_unlockAchievements == null)
			{
				_unlockAchievements = id;
			}
			else
			{
				// E.g. unlocking "a" then "b" while offline stores "a;b", which onConnected splits
				// back into two unlocks.
				_unlockAchievements += ";" + id;
			}
		}
		else
		{
			Games.Achievements.unlock(_apiClient, id);
		}
	}
	
	public void GetAchievements()
	{
		if(_apiClient.isConnected() == false)
		{
			_getAchievements = true;
		}
		else
		{
			Games.Achievements.load(_apiClient, false).setResultCallback(this);
		}
	}

	/*
	 * ConnectionCallbacks Interface
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		_state = CONNECTED;
		
		// The client reports connected here, so GetAchievements sends the load directly instead of
		// setting the flag again.
		if(_getAchievements)
		{
			GetAchievements();
			_getAchievements = false;
		}
		if(_unlockAchievements != null)
		{
			String[] ids = _unlockAchievements.split(";");
			
			for(int i = 0; i < ids.length; i++)
			{
				UnlockAchievement(ids[i]);
			}
			_unlockAchievements = null;
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {}

	/*
	 * OnConnectionFailedListener Interface
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		if(_state == SECOND_CONNECTION_TRY)
		{
			_state = FAILED;
		}
		else
		{
			// Sign-in problems are handed to the platform's resolution screen; returning keeps
			// _state at CONNECTING so the next resume retries.
			if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) 
			{
				try 
				{
					result.startResolutionForResult(_parent, 0);
					return;
				} 
				catch (IntentSender.SendIntentException e) 
				{
					e.printStackTrace();
				}
			}
			
			_state = FAILED;
		}
	}


	/*
	 * ResultCallback<LoadAchievementsResult>
	 */
	@Override
	public void onResult(Achievements.LoadAchievementsResult achievementsResult) 
	{
		String result = "";

		AchievementBuffer aBuffer = achievementsResult.getAchievements();
		
		Iterator<Achievement> aIterator = aBuffer.iterator();
		Achievement ach;
		
		while(aIterator.hasNext())
		{
			ach = aIterator.next();
			
			// Each achievement adds one record ending in '|', e.g.
			// "id:x;name:First;description:Win;state:0|"; no achievements leaves an empty string.
			result += "id:" + ach.getAchievementId() + ";name:" + ach.getName() + ";description:" + ach.getDescription() + ";state:" + ach.getState() + "|";	
		}

		// The buffer holds platform data and is released once it has been read.
		aBuffer.close();
		
		UnityPlayer.UnitySendMessage(LibraryMain.UnityObject, "AchievementsResult", result);
	}
}
