/*
 * A singleton that schedules the periodic init and campaign refreshes on one Handler. It posts a
 * single runnable whose delay is the shorter of the two remaining countdowns. Each run subtracts
 * the elapsed delay from both countdowns, fires whichever reached zero, resets it to its base and
 * reposts. setSetting, setBridaNoManager and both timer bases must be set before play(), because
 * each run reads them.
 */
package com.bridano.sdkandroid.general;

import android.os.Handler;

class MajThread {
	private static MajThread INSTANCE = null;

	private Handler mHandler = null;
	private Runnable mRunnable = null;

	private int mInitTimerBase = 0;
	private int mGetCampaignTimerBase = 0;

	private int mInitTimer = 0;
	private int mGetCampaignTimer = 0;

	private long mTimerDelay = 0;

	private SettingsApp mSetting = null;

	private BridaNoManager mBridaNoManager = null;

	private MajThread() {
		// Handler() binds to the calling thread's Looper, so the first getInstance call must come
		// from a thread that has one.
		mHandler = new Handler();

		mRunnable = new Runnable() {
			@Override
			public void run() {
				doAction(mTimerDelay);

				mTimerDelay = getNextMinTimer();
				mHandler.postDelayed(this, mTimerDelay);
			}
		};
	}

	public static synchronized MajThread getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MajThread();
		}
		return INSTANCE;
	}

	private void doAction(long delay) {
		// Bases are in milliseconds. With an init base of 300000 and a campaign base of 60000, the
		// first run after 60000 ms leaves init at 240000 and fetches campaigns.
		mInitTimer -= delay;
		mGetCampaignTimer -= delay;

		if (mInitTimer <= 0) {
			Logger.log(false, "com.bridano.sdkandroid", "Update init model", Logger.LOG_STATE.LOG_DEV);
			// A fresh SettingsApp is passed here, not mSetting.
			new SendInitRequest(mBridaNoManager, new SettingsApp(), mBridaNoManager);
		}

		if (mGetCampaignTimer <= 0) {
			Logger.log(false, "com.bridano.sdkandroid", "Update available campaigns", Logger.LOG_STATE.LOG_DEV);
			new FetchCampaignsTask(mBridaNoManager, mSetting.getGetCampaingLink(), mSetting, mBridaNoManager);
		}
	}

	private long getNextMinTimer() {
		if (mInitTimer <= 0) {
			mInitTimer = mInitTimerBase;
		}

		if (mGetCampaignTimer <= 0) {
			mGetCampaignTimer = mGetCampaignTimerBase;
		}

		return (mGetCampaignTimer < mInitTimer) ? mGetCampaignTimer : mInitTimer;
	}

	public synchronized void play() {
		mTimerDelay = getNextMinTimer();
		mHandler.postDelayed(mRunnable, mTimerDelay);
	}

	public synchronized void pause() {
		mHandler.removeCallbacks(mRunnable);
	}

	public synchronized void setInitTimerBase(int initTimerBase) {
		// Seconds are converted to milliseconds here. A countdown picks up a new base only after
		// it next reaches zero.
		mInitTimerBase = initTimerBase*1000;
	}

	public synchronized void setGetCampaignTimerBase(int getCampaignTimerBase) {
		mGetCampaignTimerBase = getCampaignTimerBase*1000;
	}

	public synchronized void setSetting(SettingsApp setting) {
		mSetting = setting;
	}

	public synchronized void setBridaNoManager(BridaNoManager bridaNoManager) {
		mBridaNoManager = bridaNoManager;
	}

	public synchronized void resetGetCampaignTimer() {
		mGetCampaignTimer = mGetCampaignTimerBase;
	}
}
