package com.vungle.publisher;

/**
 * Stand-in for the Vungle ad SDK's EventListener: the ad events VunglePub reports.
 */
public interface EventListener
{
	void onAdEnd(boolean wasCallToActionClicked);

	void onAdStart();

	void onAdUnavailable(String reason);

	void onCachedAdAvailable();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
