package com.unity3d.ads.android;

/**
 * Runnable that, only while UnityAds.c is false, logs a ready message, calls
 * UnityAds.q.onFetchCompleted() and then UnityAds.access$3500().
 */
final class e implements Runnable {

    @Override
    public final void run() {
        if(!UnityAds.c) {
            UnityAdsDeviceLog.debug("Unity Ads ready.");
            UnityAds.q.onFetchCompleted();
            UnityAds.access$3500();
        }
    }
}
