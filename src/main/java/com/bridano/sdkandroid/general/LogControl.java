/*
 * Prints an outdated-version warning to the Android log as soon as it is constructed, then repeats
 * it every N minutes. N is the latest-SDK warning delay, read once from the SettingsApp in the
 * constructor.
 */
package com.bridano.sdkandroid.general;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class LogControl {
    private final ScheduledExecutorService scheduler =
            Executors.newScheduledThreadPool(1);

    private int mDelay;

    public LogControl(SettingsApp settingsApp)
    {
        mDelay = settingsApp.getAndroidLatestVersionSDKDelay();
        loggerForAPeriod();
    }

    private void loggerForAPeriod()
    {

        final Runnable loggerScheduler = new Runnable() {
            public void run() {
                Log.w("com.bridano.sdkandroid","[WARNING] YOUR VERSION IS OUTDATED, PLEASE UPDATE IT ! FOR MORE INFORMATION VISIT ... ");
                try{
                    // The single scheduler thread sleeps here, and fixed-rate runs never overlap.
                    Thread.sleep(1000);
                }catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        };

        scheduler.scheduleAtFixedRate(loggerScheduler, 0, mDelay, TimeUnit.MINUTES);
    }
}
