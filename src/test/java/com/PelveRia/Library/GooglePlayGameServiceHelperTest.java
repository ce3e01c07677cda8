/*
 * Robolectric tests of the game services helper. The lists Games.Achievements.given and
 * GoogleApiClient.connectErrors set what each test starts from. The first test checks that unlocks
 * requested right after InitializeLibrary take effect once the helper is idle, and that
 * GetAchievements sends one message to the game. The second test checks that a failing connection
 * asks for sign-in once and leaves achievements untouched.
 */
package com.PelveRia.Library;

import static com.PelveRia.Library.LibraryMainTest.idle;
import static com.PelveRia.Library.LibraryMainTest.launch;
import static com.PelveRia.Library.LibraryMainTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGameServiceHelperTest
{
	@Test
	public void unlocksQueuedBeforeConnectionAreReplayedAndAchievementsLoaded() throws Exception
	{
		launch(null);
		List<Achievement> given = Games.Achievements.given;
		given.addAll(Arrays.asList(new Achievement("a1", "Snow", "first snow"), new Achievement("a2", "Ice", "slide"),
				new Achievement("a3", "Peak", "top")));
		LibraryMain.InitializeLibrary();
		GooglePlayGameServiceHelper games = LibraryMain.GameServices;
		games.UnlockAchievement("a1");
		games.UnlockAchievement("a3");
		idle();
		// a2 has not been unlocked yet, so it stays revealed.
		assertEquals(Achievement.STATE_UNLOCKED, given.get(0).getState());
		assertEquals(Achievement.STATE_REVEALED, given.get(1).getState());
		assertEquals(Achievement.STATE_UNLOCKED, given.get(2).getState());

		games.UnlockAchievement("a2");
		games.GetAchievements();
		idle();
		// Each achievement is written as id;name;description;state and followed by "|". After all
		// three are unlocked, every state reads 0.
		assertEquals(Arrays.asList("GameManagerAgent.AchievementsResult(id:a1;name:Snow;description:first snow;state:0|"
				+ "id:a2;name:Ice;description:slide;state:0|id:a3;name:Peak;description:top;state:0|)"), unity());
	}

	@Test
	public void failedConnectionIsFinal() throws Exception
	{
		ShadowActivity activity = shadowOf(launch(null).get());
		Games.Achievements.given.add(new Achievement("a1", "Snow", "first snow"));
		// RESOLUTION_REQUIRED is expected to start the sign-in intent checked below, and
		// NETWORK_ERROR is left for the later attempt.
		GoogleApiClient.connectErrors.addAll(Arrays.asList(ConnectionResult.RESOLUTION_REQUIRED, ConnectionResult.NETWORK_ERROR));
		LibraryMain.InitializeLibrary();
		LibraryMain.GameServices.UnlockAchievement("a1");
		idle();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, activity.getNextStartedActivityForResult().intent.getAction());

		// Resuming twice after the failure must not unlock a1, because the connection stays
		// failed.
		for(int resume = 0; resume < 2; resume++)
		{
			LibraryMain.GameServices.ActivityResumed();
			idle();
		}
		assertEquals(Achievement.STATE_REVEALED, Games.Achievements.given.get(0).getState());

		// An error with no resolution fails at once: no sign-in and no second try.
		activity = shadowOf(launch(null).get());
		GoogleApiClient.connectErrors.add(ConnectionResult.NETWORK_ERROR);
		LibraryMain.InitializeLibrary();
		idle();
		LibraryMain.GameServices.ActivityResumed();
		idle();
		assertNull(activity.getNextStartedActivityForResult());
		// The queued error was taken, so one connect attempt was made.
		assertEquals(0, GoogleApiClient.connectErrors.size());
		LibraryMain.GameServices.GetAchievements();
		idle();
		// With no connection, GetAchievements sends nothing to the game.
		assertEquals(0, unity().size());
	}
}
