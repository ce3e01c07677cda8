package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads SDK's UnityAds class, holding only what its ready report (e) uses:
 * c, whether the ready report was made; q, the game's listener; access$3500, which marks the
 * report made.
 */
public class UnityAds
{
	public interface Listener
	{
		void onFetchCompleted();
	}

	public static boolean c;
	public static Listener q;

	public static void access$3500()
	{
		c = true;
	}
}
