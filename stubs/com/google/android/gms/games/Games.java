package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

/**
 * Stand-in for Google Play services' Games entry point: the API and scope a client asks for, and
 * the achievements service (tests give it the game's achievements).
 */
public final class Games
{
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final Achievements Achievements = new Achievements();
}
