/*
 * Tests drive the library through a YetiActivity launched under Robolectric and check the calls
 * that reach the analytics, ads, games and messaging classes, as well as the messages sent to the
 * game. Each test begins with launch, which resets the static state that LibraryMain and those
 * classes keep, so one test's helpers and records do not leak into the next. Messages to the game
 * are read back from log lines under UnityPlayer.TAG. idle runs the main looper wherever the code
 * posts work to it before a result can be seen.
 */
package com.PelveRia.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryMainTest
{
	/** Clears the library's and the stand-ins' static state left by earlier tests and launches the game. */
	static ActivityController<YetiActivity> launch(String data) throws Exception
	{
		// Resetting the flag by reflection lets InitializeLibrary build new helpers. Without it, a
		// later test would keep helpers bound to an earlier test's activity, as the second half of
		// initializeLibraryMakesHelpersOnceForTheCurrentActivity shows.
		Field initialized = LibraryMain.class.getDeclaredField("_isInitialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		// A launch that carries notification data sets this helper, so it is cleared here to keep
		// the null check after launch(null) independent of test order.
		LibraryMain.NotificationHelper = null;
		FlurryAgent.records.clear();
		VunglePub.instance = new VunglePub();
		GoogleApiClient.connectErrors.clear();
		Games.Achievements.given.clear();
		// Play services report success and messaging is available by default. Tests that need a
		// failure change these values after launching.
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		GoogleCloudMessaging.available = true;
		// With null data the game gets a plain intent. setup takes the activity through its
		// create, start and resume steps.
		return Robolectric.buildActivity(YetiActivity.class, data == null ? new Intent() : notificationIntent(data)).setup();
	}

	/**
	 * Nests the text twice, as a notification would: "gift" becomes a Bundle {data: "gift"} stored
	 * under the extra "data".
	 */
	static Intent notificationIntent(String data)
	{
		Bundle b = new Bundle();
		b.putString("data", data);
		return new Intent().putExtra("data", b);
	}

	/** The messages the game received, as "Object.Method(message)". */
	static List<String> unity()
	{
		List<String> sent = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
		{
			// Only lines that start with the prefix count, and the prefix is cut off, so
			// "UnitySendMessage GameManagerAgent.X(y)" is recorded as "GameManagerAgent.X(y)".
			if(item.msg.startsWith("UnitySendMessage "))
			{
				sent.add(item.msg.substring("UnitySendMessage ".length()));
			}
		}
		return sent;
	}

	static void idle()
	{
		// Runs every task already due on the main looper, so work posted there is done before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchStoresNotificationDataAndNewIntentSendsIt() throws Exception
	{
		launch(null);
		assertNull(LibraryMain.NotificationHelper);

		// A launch with data only stores it; nothing reaches the game until it is asked for or a
		// new intent arrives.
		ActivityController<YetiActivity> game = launch("gift");
		assertEquals("gift", LibraryMain.NotificationHelper.StartupNotification);
		assertTrue(unity().isEmpty());

		// An intent that arrives while the game runs is sent to the game at once, and "gift" is
		// not sent with it.
		game.newIntent(notificationIntent("bonus"));
		assertEquals(Arrays.asList("GameManagerAgent.StartupNotificationReceived(bonus)"), unity());
	}

	@Test
	public void initializeLibraryMakesHelpersOnceForTheCurrentActivity() throws Exception
	{
		YetiActivity first = launch(null).get();
		LibraryMain.InitializeLibrary();
		Object[] helpers = {LibraryMain.FlurryHelper, LibraryMain.VungleHelper, LibraryMain.NotificationHelper, LibraryMain.GameServices};
		for(Object helper : helpers)
		{
			// Every helper must hold the activity that was current when InitializeLibrary ran.
			Field parent = helper.getClass().getDeclaredField("_parent");
			parent.setAccessible(true);
			assertSame(first, parent.get(helper));
		}

		// A second activity and a second InitializeLibrary leave the first helpers in place,
		// because the flag is already set.
		Robolectric.buildActivity(YetiActivity.class).setup();
		LibraryMain.InitializeLibrary();
		assertSame(helpers[0], LibraryMain.FlurryHelper);
		assertSame(helpers[3], LibraryMain.GameServices);
	}

	@Test
	public void flurryCallsReachFlurry() throws Exception
	{
		launch(null);
		LibraryMain.InitializeLibrary();
		FlurryHelper flurry = LibraryMain.FlurryHelper;
		// StartSession with no key, before any key is known, records nothing; the expected list
		// starts at "startSession key".
		flurry.StartSession();
		flurry.StartSession("key");
		flurry.SetUserId("yeti");
		flurry.SetAge(12);
		flurry.LogEvent("level", false);
		flurry.LogEvent("run", true);
		// The count of 2 takes only the first two pairs, so the map is {h=3, w=1} and x=9 is
		// dropped.
		flurry.LogEventWithParameters("jump", true, new String[] {"h", "w", "x"}, new String[] {"3", "1", "9"}, 2);
		flurry.EndTimedEvent("run");
		flurry.EndTimedEventWithParameters("jump", new String[] {"h"}, new String[] {"4"}, 1);
		flurry.EndSession();
		// After EndSession, the keyless StartSession reuses the key "key" remembered from the
		// earlier call.
		flurry.StartSession();
		assertEquals(Arrays.asList("startSession key", "userId yeti", "age 12", "event level", "event run timed",
				"event jump {h=3, w=1} timed", "endTimedEvent run", "endTimedEvent jump {h=4}", "endSession key",
				"startSession key"), FlurryAgent.records);
	}

	@Test
	public void genderMapsMaleFemaleElseUnknown() throws Exception
	{
		launch(null);
		LibraryMain.InitializeLibrary();
		for(String gender : new String[] {"Male", "Female", "male", null})
		{
			LibraryMain.FlurryHelper.SetGender(gender);
		}
		// Only the exact strings "Male" and "Female" map to 1 and 0. A different case or null
		// gives -1.
		assertEquals(Arrays.asList("gender 1", "gender 0", "gender -1", "gender -1"), FlurryAgent.records);
	}

	@Test
	public void lifecycleEndsAndRestartsSessionsRetriesSignInAndPausesAds() throws Exception
	{
		YetiActivity activity = launch(null).get();
		// The queued error makes the first connect fail with SIGN_IN_REQUIRED, which must start
		// the sign-in activity for a result.
		GoogleApiClient.connectErrors.add(ConnectionResult.SIGN_IN_REQUIRED);
		Games.Achievements.given.add(new Achievement("a1", "Snow", "first snow"));
		LibraryMain.InitializeLibrary();
		LibraryMain.FlurryHelper.StartSession("key");
		// The unlock is requested before any connection succeeds. It is only seen as applied after
		// onResume reconnects and the looper runs.
		LibraryMain.GameServices.UnlockAchievement("a1");
		idle();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// Pausing must also pause ads, and resuming must undo that.
		LibraryMain.onPause();
		assertTrue(VunglePub.instance.paused);
		LibraryMain.onResume();
		idle();
		assertFalse(VunglePub.instance.paused);
		assertEquals(Achievement.STATE_UNLOCKED, Games.Achievements.given.get(0).getState());

		LibraryMain.onQuit();
		// Each onPause and onQuit ends the session and onResume starts it again, giving start,
		// end, start, end.
		assertEquals(Arrays.asList("startSession key", "endSession key", "startSession key", "endSession key"), FlurryAgent.records);
	}

	@Test
	public void vungleAdsAreCachedAfterInitAndReportedToVungleManager() throws Exception
	{
		launch(null);
		LibraryMain.InitializeLibrary();
		// Before Init no ad is cached, so PlayAd sends nothing to the game.
		LibraryMain.VungleHelper.PlayAd();
		idle();
		assertTrue(unity().isEmpty());

		LibraryMain.VungleHelper.Init("app");
		idle();
		LibraryMain.VungleHelper.PlayAd();
		idle();
		VunglePub.instance.callToActionClicked = true;
		LibraryMain.VungleHelper.PlayAd();
		idle();
		String cached = "VungleManager.VungleCachedAdAvailable()";
		// Trace: Init caches an ad (cached). The first play shows it and closes with false,
		// because no call to action was clicked. The second play closes with true after the flag
		// is set. Each close is followed by a fresh cached message.
		assertEquals(Arrays.asList(cached, "VungleManager.VungleWillShowAd()", "VungleManager.VungleWillCloseAd(false)", cached,
				"VungleManager.VungleWillShowAd()", "VungleManager.VungleWillCloseAd(true)", cached), unity());
	}

	@Test
	public void startupNotificationIsSentOnce() throws Exception
	{
		launch("gift");
		LibraryMain.GetStartupNotification();
		// The second call sends nothing, so the stored notification is consumed by the first call.
		LibraryMain.GetStartupNotification();
		assertEquals(Arrays.asList("GameManagerAgent.StartupNotificationReceived(gift)"), unity());
	}

	@Test
	public void logoIntroPlaysOverTheGameAndReportsItsEnd() throws Exception
	{
		YetiActivity activity = launch(null).get();
		LibraryMain.InitializeLibrary();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The count before the intro is kept so the intro frame can be found at that index and its
		// removal checked afterwards.
		int views = content.getChildCount();
		LibraryMain.PlayLogoIntro("com.PelveRia.YetiSetGo/" + R.raw.triangle_factory_logo);
		idle();
		FrameLayout frame = (FrameLayout) content.getChildAt(views);
		VideoView video = (VideoView) frame.getChildAt(0);
		assertEquals("android.resource://com.PelveRia.YetiSetGo/" + R.raw.triangle_factory_logo, shadowOf(video).getVideoURIString());
		assertTrue(unity().isEmpty());

		// Finishing the video removes the overlay frame and tells the game the intro has finished.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(views, content.getChildCount());
		assertEquals(Arrays.asList("GameManagerAgent.IntroVideoFinished()"), unity());
	}
}
