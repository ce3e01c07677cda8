package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play Games' AchievementBuffer: the loaded achievements, held until closed.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> _achievements;

	AchievementBuffer(List<Achievement> achievements)
	{
		_achievements = new ArrayList<Achievement>(achievements);
	}

	public Iterator<Achievement> iterator()
	{
		return _achievements.iterator();
	}

	public void close()
	{
		_achievements.clear();
	}
}
