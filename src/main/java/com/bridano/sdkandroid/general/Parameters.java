/*
 * Holds process-wide SDK settings in a lazily created singleton: the game id, the callback and a
 * verbose flag, each read and written under the instance's lock. The SDK version is a constant
 * returned without locking.
 */
package com.bridano.sdkandroid.general;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

class Parameters {

	private static Parameters INSTANCE = null;
	private static final String SDK_VERSION = "1.0.0";

	private String mGameId = null;
	private BridaNoCallBack mBridaNoCallBack = null;

	// Tag de debogage
	private boolean mVerboseTag = false;

	private Parameters() {
		// Par defaut
	}

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized Parameters getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new Parameters();
		}
		return INSTANCE;
	}

	public synchronized BridaNoCallBack getBridaNoCallBack() {
		return mBridaNoCallBack;
	}

	public synchronized void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
		this.mBridaNoCallBack = bridaNoCallBack;
	}

	public synchronized String getGameId() {
		return mGameId;
	}

	public synchronized void setGameId(String gameId) {
		this.mGameId = gameId;
	}

	public synchronized boolean getVerboseTag() {
		return mVerboseTag;
	}

	public synchronized void setVerboseTag(boolean verboseTag) {
		mVerboseTag = verboseTag;
	}

	public String getSdkVersion() {
		return SDK_VERSION;
	}

}
