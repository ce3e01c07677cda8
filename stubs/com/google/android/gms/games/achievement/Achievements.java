package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Games' achievements service. It holds the achievements it is given
 * (tests fill given) and their state: unlock marks one unlocked, load answers them all. Both need
 * a connected client.
 */
public class Achievements
{
	public final List<Achievement> given = new ArrayList<Achievement>();

	public interface LoadAchievementsResult
	{
		AchievementBuffer getAchievements();
	}

	public void unlock(GoogleApiClient client, String id)
	{
		checkConnected(client);
		for(Achievement a : given)
		{
			if(a.getAchievementId().equals(id))
			{
				a.state = Achievement.STATE_UNLOCKED;
			}
		}
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		checkConnected(client);
		final AchievementBuffer buffer = new AchievementBuffer(given);
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult()
		{
			public AchievementBuffer getAchievements()
			{
				return buffer;
			}
		});
	}

	private static void checkConnected(GoogleApiClient client)
	{
		if(!client.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}
}
