/*
 * Relays SDK events to a Unity scene and passes user details from Unity into the SDK. Each of the
 * four interface methods logs under the "BridaNo" tag and sends one message. The two view methods
 * turn the map's status-code and reward strings into integers, and the other two send a fixed
 * placeholder string. One shared instance is created lazily by GetInstance or InitializeInstance.
 * The static UpdateUserInfos translates Unity gender names before handing a user-info map to
 * BridaNo.getInstance().
 */
package com.bridano.unitybridge;

import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.bridano.sdkandroid.general.BridaNo;
import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards SDK callbacks to the Unity GameObject "BridaNo" through UnitySendMessage, with JSON
 * string payloads.
 */
public class VCUnityBridge implements BridaNoCallBack
{

  public static VCUnityBridge INSTANCE = null;

  /**
   * Creates the shared instance on first use and returns the same object afterwards.
   */
  public static VCUnityBridge GetInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new VCUnityBridge();
    }
    return INSTANCE;
  }

  /**
   * Does the same lazy creation as GetInstance but returns nothing, only logging that the bridge
   * exists.
   */
  public static void InitializeInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new VCUnityBridge();
    }

    Log.i("BridaNo", "Bridge instance is ready");
  }

  @Override
  public void bridaNoCampaignsUpdate()
  {
    Log.i("BridaNo","OnCampaignsUpdate Triggered");
    // Unity receives the literal "emptyForNow" as the argument.
    UnityPlayer.UnitySendMessage("BridaNo", "TriggerOnCampaignsUpdate", "emptyForNow");
  }

  @Override
  public void bridaNoDidValidateView(SimpleArrayMap<BridaNo.VCData, String> map)
  {
    Log.i("BridaNo","DidValidateView Triggered");
      JSONObject res = new JSONObject();
    String tmpStatusCode = map.get(BridaNo.VCData.VC_DATA_STATUS_CODE);
    int statusCode;
    try {

      // A numeric status string is passed on unchanged, so "5" becomes 5.
      statusCode = Integer.parseInt(tmpStatusCode);
    } catch (NumberFormatException e) {
      // Named codes map to 1 for success and 2 for error; any other name also becomes 2.
      if (tmpStatusCode.equals("VC_STATUS_CODE_SUCCESS")) {
        statusCode = 1;
      } else if (tmpStatusCode.equals("VC_STATUS_CODE_ERROR")) {
        statusCode = 2;
      } else {
        statusCode = 2;
      }
    }

    String tmpReward = map.get(BridaNo.VCData.VC_DATA_REWARD);
    int rewardValue = 0;

    try {
      // A missing or non-numeric reward leaves rewardValue at 0, because parseInt throws
      // NumberFormatException for both.
      rewardValue = Integer.parseInt(tmpReward);
    }
    catch (NumberFormatException e) {
    }

    try {
      // On this fresh object, accumulate simply stores each key, giving for example
      // {"statusCode":1,"reward":50}.
      res.accumulate("statusCode", statusCode);
      res.accumulate("reward", rewardValue);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    UnityPlayer.UnitySendMessage("BridaNo", "TriggerOnDidValidateView", res.toString());
  }

  @Override
  public void bridaNoViewDidDisappearWithViewInformation(SimpleArrayMap<BridaNo.VCData, String> map)
  {
    Log.i("BridaNo","ViewDidDisapperWithViewInformation Triggered");
    JSONObject res = new JSONObject();
    String tmpStatusCode = map.get(BridaNo.VCData.VC_DATA_STATUS_CODE);
    int statusCode;
    try {
      // Same mapping as in bridaNoDidValidateView, plus "VC_STATUS_CODE_CANCEL" maps to 3.
      statusCode = Integer.parseInt(tmpStatusCode);
    } catch (NumberFormatException e) {
      if (tmpStatusCode.equals("VC_STATUS_CODE_SUCCESS")) {
        statusCode = 1;
      } else if (tmpStatusCode.equals("VC_STATUS_CODE_ERROR")) {
        statusCode = 2;
      } else if (tmpStatusCode.equals("VC_STATUS_CODE_CANCEL")) {
        statusCode = 3;
      } else {
        statusCode = 2;
      }

    }
    String tmpReward = map.get(BridaNo.VCData.VC_DATA_REWARD);
    int rewardValue = 0;

    try {
      rewardValue = Integer.parseInt(tmpReward);
    }
    catch (NumberFormatException e) {
    }

    try {
      res.accumulate("statusCode", statusCode);
      res.accumulate("reward", rewardValue);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    UnityPlayer.UnitySendMessage("BridaNo", "TriggerOnViewDidDisappear", res.toString());
  }

  @Override
  public void bridaNoViewWillAppear()
  {
    Log.i("BridaNo","ViewWillAppear Triggered");
    UnityPlayer.UnitySendMessage("BridaNo", "TriggerOnViewWillAppear", "emptyForNow");
  }


  public static void UpdateUserInfos(String usergameId, String birthYear, String tmpGender)
  {
    String gender;

    // Only the exact strings "MALE" and "FEMALE" are translated to SDK names; any other value,
    // such as "OTHER", is passed through as is.
    if (tmpGender.equals("MALE"))
    {
      gender = "VC_USER_GENDER_MALE";
    } else if (tmpGender.equals("FEMALE"))
    {
      gender = "VC_USER_GENDER_FEMALE";
    } else
    {
      gender = tmpGender;
    }

    Map<BridaNo.VCUserInfos , String> userInfosMap = new HashMap<>();
    userInfosMap.put(BridaNo.VCUserInfos.VC_USER_APP_ID, usergameId);
    userInfosMap.put(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR     , birthYear);
    userInfosMap.put(BridaNo.VCUserInfos.VC_USER_GENDER         , gender     );
    // The map holds exactly three entries: app id, birth year and the translated gender.
    BridaNo.getInstance().setUserInfos(userInfosMap);
  }
}
