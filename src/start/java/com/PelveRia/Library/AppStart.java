/*
 * Robolectric test of the launch path. It starts the ad and account servers, builds YetiActivity
 * from a launcher intent and makes the calls the game scripts make at start-up. It then waits for
 * a video for one placement and prints the messages sent to the game. It asserts nothing, so it
 * passes whenever no exception escapes.
 */
package com.PelveRia.Library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import accountserver.AccountServer;
import adserver.AdServer;

import com.bridano.sdkandroid.general.BridaNo;
import com.bridano.unitybridge.VCUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (see README): starts the stand-in servers, launches
 * YetiActivity with the launcher intent, plays the Unity engine's part at start-up and prints
 * what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	private static final String GAME_ID = "YETISETGO";
	private static final String PLACEMENT = "PLC_ITEM";

	@Test
	public void start() throws Exception
	{
		AdServer adServer = AdServer.start().pointSdkHere();
		AccountServer accountServer = AccountServer.start();
		try
		{
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			launcher.setClassName("com.PelveRia.YetiSetGo", YetiActivity.class.getName());
			// setup() takes the activity through create, start and resume before the library is
			// initialised.
			YetiActivity activity = Robolectric.buildActivity(YetiActivity.class, launcher).setup().get();
			System.out.println("Started " + activity.getComponentName().flattenToShortString());

			// What the Unity scripts call at start-up.
			LibraryMain.InitializeLibrary();
			VCUnityBridge.InitializeInstance();
			BridaNo.getInstance().init(UnityPlayer.currentActivity, GAME_ID, VCUnityBridge.GetInstance());

			long deadline = System.currentTimeMillis() + 60000;
			// Idling the main looper runs posted callbacks. The loop stops at the first available
			// video or after 60 s, and the result is printed either way.
			while (!BridaNo.getInstance().videoIsAvailableForPlacement(PLACEMENT) && System.currentTimeMillis() < deadline)
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("Video available for " + PLACEMENT + ": " + BridaNo.getInstance().videoIsAvailableForPlacement(PLACEMENT));
			System.out.println("What the game received:");
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
			{
				if (item.msg.startsWith("UnitySendMessage"))
				{
					System.out.println("  " + item.msg);
				}
			}
		}
		finally
		{
			// Both servers are stopped even when start-up throws.
			adServer.stop();
			accountServer.stop();
		}
	}
}
