/*
 * Holds the app settings that the SDK reads, with built-in defaults that server-supplied values
 * replace through the setters. Integer setters ignore -1 and string setters ignore null, so a
 * missing value keeps the current one. The link setters put the game id from BridaNoManager in
 * place of the placeholder token. The dictionary of interface texts accepts updates only for keys
 * it already has. replaceParameters fills tracker URL tokens with the timestamp, ANDROID_ID, game
 * id, placement and campaign codes before the URLs are sent.
 */
package com.bridano.sdkandroid.general;

import android.provider.Settings;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsApp implements Serializable {
    /**
     * Each integer default here stays in place whenever its setter receives -1.
     */
    private int mInitTTL = 120;
    private int mGetCampaignDelay = 45;
    private int mMaxCampaign = 3;
    private boolean mChecksumActive = true;
    private String mAndroidLatestVersionSDK = "0";
    private int mAndroidLatestVersionSDKDelay = 5;
    private String mAnalyticsViewLogCode = "UA-00000000-0";
    private String mAnalyticsErrorLogCode = "UA-00000000-0";
    private String mAnalyticsInfoLogCode = "UA-00000000-0";
    /**
     * replaceParameters searches tracker URLs for these tokens. Each can be changed by its setter,
     * and a null argument keeps the current token.
     */
    private String mTrackerTimestamp = "[TIMESTAMP]";
    private String mTrackerUuid = "[UUID]";
    private String mTrackerGameCode = "[GAMECODE]";
    private String mTrackerPlacementCode = "[PLACEMENTCODE]";
    private String mTrackerCampaignCode = "[CAMPAIGNCODE]";
    /**
     * The host can come from the bridano.server system property, which is read when the object is
     * built. The other links always use the fixed host.
     */
    private String mInitLink = System.getProperty("bridano.server", "https://adserver.adnetwork.example") + "/v1/init/[GAME_CODE]";
    private String mGetCampaingLink = "https://adserver.adnetwork.example/v1/delivery/[GAME_CODE]/get_campaigns";
    private String mStartView = "https://adserver.adnetwork.example/v1/view/start";
    private String mCompleteView = "https://adserver.adnetwork.example/v1/view/complete";
    /**
     * This token is what getInitLink and the link setters replace with the game id.
     */
    private String mPlaceHolderCode = "[GAME_CODE]";
    private int mPlayerAutoHideControlsDelay = 5;
    /**
     * Holds only http and https after the constructor runs; setWebViewSupportedProtocols replaces
     * the whole list.
     */
    private LinkedList<String> mWebViewSupportedProtocols = new LinkedList<>();

    /**
     * Stays false until setStatus receives ACTIVE.
     */
    private boolean mStatus = false;
    /**
     * Set after a differing SDK version has been reported, so LogControl is built once per run of
     * mismatching values.
     */
    private boolean mBadSDKVersion = false;
    private Map<String, String> mDictionnary = new HashMap<>(10);

    public SettingsApp () {
        // These keys are the full set; setDictionnary can change their texts but cannot add new
        // keys.
        mDictionnary = new HashMap<>();
        mDictionnary.put("android_player_label_watch", "Watch the video");
        mDictionnary.put("android_player_button_continue", "Continue");
        mDictionnary.put("android_player_label_continue", "Click continue to access your content");

        mDictionnary.put("android_landing_label_header_access", "You can access your content!");
        mDictionnary.put("android_landing_label_header_item", "You just won");
        mDictionnary.put("android_landing_label_header_unknown", "Thank you for watching!");
        mDictionnary.put("android_landing_button_backtogame", "Back to game");

        mDictionnary.put("android_webview_loading", "Loading");
        mDictionnary.put("android_webview_actionsheet_browser", "Open in browser");
        mDictionnary.put("android_webview_actionsheet_share", "Share");

        mWebViewSupportedProtocols.add("http");
        mWebViewSupportedProtocols.add("https");
    }

    public int getInitTTL() {
        return mInitTTL;
    }

    /**
     * Only -1 means no value; any other number, including 0 or a negative, is stored as given.
     */
    public void setInitTTL(int initTTL) {
        if (initTTL != -1){
            mInitTTL = initTTL;
        }
    }

    public int getMaxCampaign() {
        return mMaxCampaign;
    }

    public void setMaxCampaign(int maxCampaign) {
        if (maxCampaign != -1){
            mMaxCampaign = maxCampaign;
        }
    }

    public boolean getChecksumActive() {
        return mChecksumActive;
    }

    public void setChecksumActive(boolean checksumActive) {
        mChecksumActive = checksumActive;
    }

    public String getAndroidLatestVersionSDK() {
        return mAndroidLatestVersionSDK;
    }

    /**
     * Example: with SDK version 1.2, an input of 1.3 builds LogControl and sets the flag. A second
     * 1.3 builds nothing more. A later 1.2 clears the flag, so a new mismatch is reported again. A
     * null input changes nothing.
     */
    public void setAndroidLatestVersionSDK(String androidLatestVersionSDK) {
        if (androidLatestVersionSDK != null){
            if (!androidLatestVersionSDK.equals(BridaNoManager.getInstance().getSdkVersion())){
                if (!mBadSDKVersion){
                    new LogControl(this);
                    mBadSDKVersion = true;
                }
            }
            else
                mBadSDKVersion = false;

            mAndroidLatestVersionSDK = androidLatestVersionSDK;
        }
    }

    public int getAndroidLatestVersionSDKDelay() {
        return mAndroidLatestVersionSDKDelay;
    }

    public void setAndroidLatestVersionSDKDelay(int androidLatestVersionSDKDelay) {
        if (androidLatestVersionSDKDelay != -1){
            mAndroidLatestVersionSDKDelay = androidLatestVersionSDKDelay;
        }
    }

    public String getAnalyticsViewLogCode() {
        return mAnalyticsViewLogCode;
    }

    public void setAnalyticsViewLogCode(String analyticsViewLogCode) {
        if (analyticsViewLogCode != null){
            mAnalyticsViewLogCode = analyticsViewLogCode;
        }
    }

    public String getAnalyticsErrorLogCode() {
        return mAnalyticsErrorLogCode;
    }

    public void setAnalyticsErrorLogCode(String analyticsErrorLogCode) {
        if (analyticsErrorLogCode != null){
            mAnalyticsErrorLogCode = analyticsErrorLogCode;
        }
    }

    public String getAnalyticsInfoLogCode() {
        return mAnalyticsInfoLogCode;
    }

    public void setAnalyticsInfoLogCode(String analyticsInfoLogCode) {
        if (analyticsInfoLogCode != null){
            mAnalyticsInfoLogCode = analyticsInfoLogCode;
        }
    }

    /**
     * Substitutes the placeholder on every read, so BridaNoManager must be able to supply the game
     * id. A null game id makes String.replace throw.
     */
    public String getInitLink() {
        return mInitLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
    }

    /**
     * Substitutes the game id once, when the link is stored. Given null, the current link gets the
     * substitution instead. Example: with placeholder [GAME_CODE] and game id abc,
     * .../v1/init/[GAME_CODE] becomes .../v1/init/abc.
     */
    public void setInitLink(String initLink) {
        if (initLink != null){
            mInitLink = initLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
        else {
            mInitLink = mInitLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    /**
     * Unlike getInitLink, returns the stored text unchanged, so the default keeps its placeholder
     * until setGetCampaingLink has run.
     */
    public String getGetCampaingLink() {
        return mGetCampaingLink;
    }

    public void setGetCampaingLink(String getCampaingLink) {
        if (getCampaingLink != null){
            mGetCampaingLink = getCampaingLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
        else {
            mGetCampaingLink = mGetCampaingLink.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    public String getStartView() {
        return mStartView;
    }

    public void setStartView(String startView) {
        if (startView != null){
            mStartView = startView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
        else {
            mStartView = mStartView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    public String getCompleteView() {
        return mCompleteView;
    }

    public void setCompleteView(String completeView) {
        if (completeView != null){
            mCompleteView = completeView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
        else {
            mCompleteView = mCompleteView.replace(mPlaceHolderCode, BridaNoManager.getInstance().getGameId());
        }
    }

    public int getPlayerAutoHideControlsDelay() {
        return mPlayerAutoHideControlsDelay;
    }

    public void setPlayerAutoHideControlsDelay(int playerAutoHideControlsDelay) {
        if (playerAutoHideControlsDelay != -1){
            mPlayerAutoHideControlsDelay = playerAutoHideControlsDelay;
        }
    }

    /**
     * Needs an exact, case-sensitive match, so HTTP or null yields false.
     */
    public boolean checkIfProtocolIsSupported(String protocol){
        boolean isSupported = false;

        for (String supportProtocol : mWebViewSupportedProtocols){
            if (supportProtocol.equals(protocol)){
                isSupported = true;
                break;
            }
        }

        return isSupported;
    }

    /**
     * The list is cleared before reading, so entries that fail to parse are simply absent and an
     * empty array leaves no protocol supported.
     */
    public void setWebViewSupportedProtocols(JSONArray webViewSupportedProtocols) {
        if (webViewSupportedProtocols != null){
            mWebViewSupportedProtocols.clear();

            for(int i = 0; i < webViewSupportedProtocols.length(); i++) {
                try {
                    mWebViewSupportedProtocols.add(webViewSupportedProtocols.getString(i));
                }
                catch (JSONException e){
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", SettingsApp.class.getSimpleName() + " - " + webViewSupportedProtocols.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                }
            }
        }
    }

    public int getGetCampaignDelay() {
        return mGetCampaignDelay;
    }

    public void setGetCampaignDelay(int getCampaignDelay) {
        if (getCampaignDelay != -1){
            mGetCampaignDelay = getCampaignDelay;
        }
    }

    public String getPlaceHolderCode() {
        return mPlaceHolderCode;
    }

    /**
     * Must be set before the link setters are called for the new token to be used in their
     * substitution.
     */
    public void setPlaceHolderCode(String placeHolderCode) {
        if (placeHolderCode != null){
            mPlaceHolderCode = placeHolderCode;
        }
    }

    /**
     * Returns only the texts, without their keys, in HashMap iteration order.
     */
    public String[] getDictionnary() {
        Object[] objArr = mDictionnary.values().toArray();
        return Arrays.copyOf(objArr, objArr.length, String[].class);
    }

    /**
     * Keys that are not already present are skipped. A null dictionnary throws at keys().
     */
    public void setDictionnary(JSONObject dictionnary) {
        Iterator<String> iter = dictionnary.keys();

        while (iter.hasNext()) {
            String key = iter.next();

            if (mDictionnary.containsKey(key)){
                try {
                    String value = dictionnary.getString(key);
                    mDictionnary.put(key, value);
                }
                catch (JSONException e){
                    new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", SettingsApp.class.getSimpleName() + " - " + dictionnary.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());
                }
            }
        }
    }

    /**
     * Returns null for a key that is not in the dictionary.
     */
    public String getDictionnaryForKey(String key){
        String returnText = null;

        if (mDictionnary.containsKey(key)){
            returnText = mDictionnary.get(key);
        }

        return returnText;
    }

    public boolean getStatus() {
        return mStatus;
    }

    /**
     * Only the exact text ACTIVE turns the status on; INACTIVE, any other text and null all turn
     * it off.
     */
    public void setStatus(String status) {
        if (status != null){
            switch (status){
                case "ACTIVE":
                    mStatus = true;
                    break;
                case "INACTIVE":
                default:
                    mStatus = false;
                    break;
            }
        }
        else
            mStatus = false;
    }

    public String getTrackerTimestamp() {
        return mTrackerTimestamp;
    }

    public void setTrackerTimestamp(String trackerTimestamp) {
        if (trackerTimestamp != null){
            mTrackerTimestamp = trackerTimestamp;
        }
    }

    public String getTrackerUuid() {
        return mTrackerUuid;
    }

    public void setTrackerUuid(String trackerUuid) {
        if (trackerUuid != null){
            mTrackerUuid = trackerUuid;
        }
    }

    public String getTrackerGameCode() {
        return mTrackerGameCode;
    }

    public void setTrackerGameCode(String trackerGameCode) {
        if (trackerGameCode != null){
            mTrackerGameCode = trackerGameCode;
        }
    }

    public String getTrackerPlacementCode() {
        return mTrackerPlacementCode;
    }

    public void setTrackerPlacementCode(String trackerPlacementCode) {
        if (trackerPlacementCode != null){
            mTrackerPlacementCode = trackerPlacementCode;
        }
    }

    public String getTrackerCampaignCode() {
        return mTrackerCampaignCode;
    }

    public void setTrackerCampaignCode(String trackerCampaignCode) {
        if (trackerCampaignCode != null){
            mTrackerCampaignCode = trackerCampaignCode;
        }
    }

    public String[] replaceParameters(String[] urls, Campaign campaign){
        List<String> listUrlsReplaced;
        String[] arrayUrlsReplaced = null;

        if (urls != null){
            listUrlsReplaced = new LinkedList<>();

            for (String url : urls){

                if (url != null && mTrackerTimestamp != null && url.contains(mTrackerTimestamp)){
                    Date date= new Date();
                    long time = date.getTime();
                    url = url.replace(mTrackerTimestamp, String.valueOf(time));
                }

                // Requires BridaNoManager to hold an activity, because the device id is read
                // through that activity's content resolver.
                if (url != null && mTrackerUuid != null && url.contains(mTrackerUuid)) {
                    // Needs BridaNoManager to hold an activity for its content resolver.
                    String uuid = Settings.Secure.getString(BridaNoManager.getInstance().getActivity().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    url = url.replace(mTrackerUuid, uuid);
                }

                if (url != null && mTrackerGameCode != null && url.contains(mTrackerGameCode)) {
                    // The game id is read from Parameters here, whereas the link setters read it
                    // through BridaNoManager.
                    String gameCode = Parameters.getInstance().getGameId();
                    url = url.replace(mTrackerGameCode, gameCode);
                }

                if (url != null && mTrackerPlacementCode != null && url.contains(mTrackerPlacementCode)) {
                    // campaign is dereferenced only when one of its tokens is present, so it may
                    // be null for URLs without them.
                    String placementCode = campaign.getPlacementCode();
                    url = url.replace(mTrackerPlacementCode, placementCode);
                }

                if (url != null && mTrackerCampaignCode!= null && url.contains(mTrackerCampaignCode)){
                    String campaignCode = campaign.getCampaignCode();
                    url = url.replace(mTrackerCampaignCode, campaignCode);
                }

                listUrlsReplaced.add(url);
                Log.v("BridaNo", "[DEV][TRACKER] " + url);
            }

            arrayUrlsReplaced = listUrlsReplaced.toArray(new String[listUrlsReplaced.size()]);
        }
        return arrayUrlsReplaced;
    }

    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        String separator = "&";

        for (String key : mDictionnary.keySet()) {
            if (result.length() > 0) {
                result.append(separator);
            }

            String value = mDictionnary.get(key);
            try {
                result.append(key != null ? URLEncoder.encode(key, "UTF-8") : "");
                result.append("=");
                result.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            }
            catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // run.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return result.toString();
    }
}
