package com.PelveRia.Library;

import android.app.Activity;

import com.PelveRia.Library.Notifications.NotificationHelper;
import com.unity3d.player.UnityPlayer;

/**
 * This class is used to access java code much easier through the "Higher" Unity interface.
 * It can also be used for the initialization of the Library.
 */
public class LibraryMain 
{
	public static String LogTag =  "PelveRiaLibrary";
	public static String UnityObject = "GameManagerAgent";
	private static boolean _isInitialized = false;
	
	public static FlurryHelper FlurryHelper;
	public static VungleHelper VungleHelper;
	public static NotificationHelper NotificationHelper;
	public static GooglePlayGameServiceHelper GameServices;
	
	private static VideoHelper _videoHelper;
	
	/**
	 * Intialize all classes and helpers from this library.
	 */
	public static void InitializeLibrary()
	{
		// Repeated calls do nothing; helpers are bound to the activity current at the first call.
		if(_isInitialized == false)
		{
			Activity context = UnityPlayer.currentActivity;
			
			// initialize all helpers
			FlurryHelper = new FlurryHelper(context);
			VungleHelper = new VungleHelper(context);
			NotificationHelper = new NotificationHelper(context);
			GameServices = new GooglePlayGameServiceHelper(context);
			_videoHelper = new VideoHelper(context);
			
			_isInitialized = true;
		}
	}
	
	public static void GetStartupNotification()
	{
		NotificationHelper.GetStartupNotification();
	}

	/**
	 * Gets called whenever the application gets paused. 
	 */
	public static void onPause()
	{
		// Helpers are null until InitializeLibrary runs, so these lifecycle calls need it first.
		FlurryHelper.EndSession();
		VungleHelper.OnPause();
	}
	
	/**
	 * Gets called each time the application gets resumed.
	 */
	public static void onResume()
	{
		FlurryHelper.StartSession();
		// Gives a first connection interrupted by the sign-in dialog its second try.
		GameServices.ActivityResumed();
		VungleHelper.OnResume();
	}
	
	/**
	 * Gets called whenever the application gets closed.
	 */
	public static void onQuit()
	{
		FlurryHelper.EndSession();
		
	}
	
	public static void PlayLogoIntro(String videoPath)
	{
		_videoHelper.Play(videoPath);
	}
}
