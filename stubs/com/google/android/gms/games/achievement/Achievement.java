package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play Games' Achievement: one achievement of the game and its state.
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String _id;
	private final String _name;
	private final String _description;
	int state = STATE_REVEALED;

	public Achievement(String id, String name, String description)
	{
		_id = id;
		_name = name;
		_description = description;
	}

	public String getAchievementId()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public int getState()
	{
		return state;
	}
}
