package com.bridano.sdkandroid.general;

import android.app.Activity;

import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.Map;

/**
 * Process-wide singleton that delegates to the BridaNoManager created in init.
 */
public class BridaNo {
    private static BridaNo INSTANCE = null;
    private BridaNoManager mBridaNoManager = null;

    // private constructor.
    private BridaNo() { }

    public enum VCData{
        VC_DATA_STATUS_CODE,
        VC_DATA_REWARD
    }
    public enum VCStatusCode{
        VC_STATUS_CODE_SUCCESS,
        VC_STATUS_CODE_CANCEL,
        VC_STATUS_CODE_ERROR
    }
    public enum VCUserInfos{
        VC_USER_GENDER,
        VC_USER_BIRTH_YEAR,
        VC_USER_APP_ID
    }
    public enum VCUserGender{
        VC_USER_GENDER_MALE,
        VC_USER_GENDER_FEMALE,
        VC_USER_GENDER_UNDEFINED,
    }

    // Static 'instance' method
    public static synchronized BridaNo getInstance( ) {
        if (INSTANCE == null) {
            INSTANCE = new BridaNo();
        }
        return INSTANCE;
    }

    /**
     * The game id must be stored before the manager is built from Parameters. Calling init again
     * replaces the previous manager.
     */
    public void init(Activity parentActivity, String gameId){
        Parameters.getInstance().setGameId(gameId);
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        mBridaNoManager.init();
    }

    public void init(Activity parentActivity, String gameId, BridaNoCallBack bridaNoCallBack){
        Parameters.getInstance().setGameId(gameId);
        mBridaNoManager = new BridaNoManager(parentActivity, Parameters.getInstance());
        // The callback is attached before init() so events raised during init can reach it.
        mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        mBridaNoManager.init();
    }

    // Before init the callback is kept in the shared parameters
    public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack){
        if (mBridaNoManager != null){
            mBridaNoManager.setBridaNoCallBack(bridaNoCallBack);
        }
        else {
            Parameters.getInstance().setBridaNoCallBack(bridaNoCallBack);
        }
    }


    /**
     * This method, playAdForPlacement and stop need init first, because mBridaNoManager is null
     * before that and the call would throw.
     */
    public boolean videoIsAvailableForPlacement(String placementCode){
        return mBridaNoManager.videoIsAvailableForPlacement(placementCode);
    }

    public void playAdForPlacement(Activity parentActivity, String placementCode, int animation){

        mBridaNoManager.playAdForPlacement(parentActivity, placementCode, animation);
    }

    public void stop(){
        mBridaNoManager.stop();
    }
    
    /**
     * Before init the flag is kept in the shared parameters.
     */
    public void setVerboseTag(boolean value){
        if (mBridaNoManager != null){
            mBridaNoManager.setVerboseTag(value);
        }
        else {
            Parameters.getInstance().setVerboseTag(value);
        }
    }

    /**
     * Goes through BridaNoManager.getInstance() instead of the manager field. A null map is
     * ignored.
     */
    public void setUserInfos(Map<BridaNo.VCUserInfos, String> userInfosList){
        if (userInfosList != null){
            BridaNoManager.getInstance().setUserInfos(userInfosList);
        }
    }
}
