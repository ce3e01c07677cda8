/*
 * Listens for volume change broadcasts and sends the campaign's mute or unmute trackers when the
 * music stream crosses zero. It remembers the last volume it saw, so it fires only on a transition
 * to or from zero and not on every change.
 */
package com.bridano.sdkandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

class VolumeReceiver extends BroadcastReceiver {
    private Campaign mCampaign;
    private SettingsApp mSetting;
    /**
     * -1 means no volume has been seen yet, so a first broadcast at 0 counts as a mute and a first
     * broadcast above 0 sends nothing.
     */
    private int mOldVolume = -1;

    public VolumeReceiver(Campaign inCampaign, SettingsApp inSettingsApp){
        mCampaign = inCampaign;
        mSetting = inSettingsApp;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        int newVolume = (Integer) intent.getExtras().get("android.media.EXTRA_VOLUME_STREAM_VALUE");
        // Only the stream the video plays on counts.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != AudioManager.STREAM_MUSIC)
            return;

        // Example: 5 then 0 sends mute, 0 then 0 sends nothing, 0 then 3 sends unmute, and 3 then
        // 4 sends nothing.
        if (newVolume == 0 && mOldVolume != 0){
            Tracker vTracker = new Tracker();
            vTracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeMute), mCampaign), VolumeReceiver.class.getSimpleName());
        }
        else if (newVolume != 0 && mOldVolume == 0){
            Tracker vTracker = new Tracker();
            vTracker.sendTracker(BridaNoManager.getInstance().getActivity(), mSetting.replaceParameters(mCampaign.getTrackerURLFromName(Campaign.TrackersType.AdVideoVolumeUnmute), mCampaign), VolumeReceiver.class.getSimpleName());
        }

        // Updated only for music stream broadcasts, since the others return before reaching this
        // line.
        mOldVolume = newVolume;
    }
}
