/*
 * Forwards screen-off and screen-on broadcasts to the MovieActivity given at construction, as
 * onScreenStateChange(0) and onScreenStateChange(1). Broadcasts with any other action are ignored.
 */
package com.bridano.sdkandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells MovieActivity when the screen goes off (step 0) or on (step 1).
 */
class ScreenReceiver extends BroadcastReceiver {
    private MovieActivity mActivity;

    public ScreenReceiver(MovieActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            mActivity.onScreenStateChange(0);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            mActivity.onScreenStateChange(1);
        }
    }
}
