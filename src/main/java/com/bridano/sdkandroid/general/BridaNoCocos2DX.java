/*
 * Exposes the SDK entry points as static methods for callers that cannot hold an object. init
 * writes the game id into the shared Parameters singleton, builds a BridaNoManager from the
 * activity and those parameters, and calls its init. Later calls forward to that manager. Callback
 * and verbose settings fall back to Parameters while no manager exists, whereas availability,
 * playback and stop need an init call first.
 */
package com.bridano.sdkandroid.general;

import android.app.Activity;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.Map;

/**
 * Static counterpart of BridaNo. Its manager is held in its own static field, separate from the
 * one in BridaNo.
 */
public class BridaNoCocos2DX {
    private static BridaNoManager mBridaNoManager = null;

    public static void init(Activity parentActivity, String gameId){
        Parameters.getInstance().setGameId(gameId);
        // Each init call replaces whatever manager an earlier call left in the static field.
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        mBridaNoManager.init();
    }

    public static void init(Activity parentActivity, String gameId, BridaNoCallBack bridaNoCallBack){
        Parameters.getInstance().setGameId(gameId);
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        // Works like the two-argument init, except that the callback goes onto the new manager
        // before that manager's init is called.
        mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        mBridaNoManager.init();
    }

    // Before init the callback is kept in the shared parameters
    public static void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack){
        if (mBridaNoManager != null){
            mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        }
        else {
            Parameters.getInstance().setBridaNoCallBack(bridaNoCallBack);
        }
    }


    /**
     * Throws NullPointerException if neither init has run, since the field is still null.
     */
    public static boolean videoIsAvailableForPlacement(String placementCode){
        return mBridaNoManager.videoIsAvailableForPlacement(placementCode);
    }

    public static void playAdForPlacement(Activity parentActivity, String placementCode, int animation){

        mBridaNoManager.playAdForPlacement(parentActivity, placementCode, animation);
    }

    public static void stop(){
        mBridaNoManager.stop();
    }
    
    public static void setVerboseTag(boolean value){
        if (mBridaNoManager != null){
            mBridaNoManager.setVerboseTag(value);
        }
        else {
            Parameters.getInstance().setVerboseTag(value);
        }
    }

    /**
     * Goes through BridaNoManager.getInstance() rather than the field set by init, and silently
     * drops a null map.
     */
    public static void setUserInfos(Map<BridaNo.VCUserInfos, String> userInfosList){
        if (userInfosList != null){
            BridaNoManager.getInstance().setUserInfos(userInfosList);
        }
    }
}
