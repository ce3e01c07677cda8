package com.bridano.sdkandroid.general;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.bridano.sdkandroid.interfaces.BridaNoCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * This class is the core of the SDK BridaNo. It manages the download of the movies, the update of the informations of the campaigns and the initialisation of the SDK. It implements main interface SDK BridaNo
 */

class BridaNoManager implements AsyncResponseFetchCampaigns, AsyncResponseInit, AsyncResponseStart, AsyncResponseComplete {

    /**
     * The SDK BridaNo TAG
     */
    public final static String LOG_TAG = "com.bridano.sdkandroid";
    private static BridaNoManager INSTANCE = null;
    /**
     * The parameters of the SDK BridaNo
     */
    private Parameters mParameters = null;
    /**
     * The Activity which called the SDK BridaNo. Useful for internal Activity BridaNo
     */
    private Activity mParentActivity = null;
    /**
     * The list which contains all the available campaigns
     */
    private ArrayList<Campaign> mCampaigns = null;
    /**
     * The list of video to download and play
     */
    private LinkedList<Campaign> mReady = new LinkedList<Campaign>();
    /**
     * This boolean represents the current activity of the SDK BridaNo. If True, classical procedures and step are taken. Otherwise, no action are taken. This boolean is set to True by the successful response of the initialization of the SDK BridaNo.
     */
    private boolean active = false;
    /**
     * This boolean means that you want to use the SDK in local mode
     */
    private boolean mLocal = false;
    /**
     * This array contains all the names of the videos already checked. It's useful to ensure that there is no duplicate video in the final list.
     */
    private LinkedList<String> mAlreadyCheckName = new LinkedList<String>();
    /**
     * This boolean ensures that the initialization of the SDK has been done.
     */
    private boolean initialize = false;
    /**
     * This boolean ensures that the user download all campaigns
     */
    private boolean mUserEngage = false;
    /**
     * All the user Infos
     */
    private UserInfos mUserInfos;
    /**
     * All the settings of the BridaNo SDK
     */
    private SettingsApp mSetting = null;
    /**
     * The current campaign playing
     */
    private Campaign mCurrentCampaign;

    /**
     * A constructor of the SDK BridaNo
     *
     * @param parentActivity the activity which called the SDK BridaNo
     * @param parameters     the parameters to start the SDK
     */
    public BridaNoManager(Activity parentActivity, Parameters parameters) {
        // Each construction replaces the shared instance, so getInstance returns the latest
        // manager, or null before the first one.
        INSTANCE = this;
        mParentActivity = parentActivity;
        // The manager is active when an activity is given, or when no game id is given at all. It
        // is inactive only for a game id with no activity.
        active = parentActivity != null || parameters.getGameId() == null;
        mParameters = parameters;

        // This literal game id selects local mode, which needs no network. mUserInfos is created
        // only in the else branch, so it stays null in local mode.
        if (active && parameters.getGameId() != null && parameters.getGameId().equals("*-VCOfflineMode-*")) {
            mLocal = true;
        } else {
            mUserInfos = new UserInfos();
            if (parentActivity != null) {
                int stringId = parentActivity.getApplicationContext().getApplicationInfo().labelRes;
                // The app label resource is preferred; the package name is the fallback when the
                // label is a literal string (no resource id).
                if (stringId != 0)
                    mUserInfos.setAppName(parentActivity.getApplicationContext().getString(stringId));
                else
                    mUserInfos.setAppName(parentActivity.getApplicationContext().getPackageName());

                // SDKUser needs the activity, so an inactive manager (no activity) skips it.
                // firstLaunch runs only until SDKUser reports a launch; the SDK version is sent on
                // every construction.
                if (!SDKUser.getInstance(mParentActivity.getApplicationContext()).isAlreadyLaunched())
                    SDKUser.getInstance(mParentActivity.getApplicationContext()).firstLaunch(getGameId(), getSdkVersion(), getUserInfos().getAppName(), this);

                SDKUser.getInstance(mParentActivity.getApplicationContext()).setSdkVersion(getGameId(), getSdkVersion(), getUserInfos().getAppName(), this);
            }
        }
    }

    public static synchronized BridaNoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize the SDK BridaNo and call the webservice BridaNo to init the SDK
     */
    public void init() {
        if (active && !mLocal) {
            mSetting = new SettingsApp();
            Logger.log(getVerboseTag(), LOG_TAG, "Initialisation of the Android BridaNo SDK, current state : " + (initialize ? "ACTIVE" : "INACTIVE") + ". Proceding...", Logger.LOG_STATE.LOG_INFO);
            new SendInitRequest(this, mSetting, this);
        } else if (active) {
            initializeLocalMode();
        } else {
            Logger.log(getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
        }
    }

    /**
     * Simulate the download process, using dictionnary.json
     */
    private void initializeLocalMode() {
        fetchDictionnary();
    }

    /**
     * Parse json file for local mode (so dictionnary.json)
     */
    private void fetchDictionnary() {
        Gson gson = new Gson();
        String json;
        try {
            InputStream is = getClass().getClassLoader().getResourceAsStream("res/raw/dictionnary.json");
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    sb.append(line);

                is.close();
                json = sb.toString();
            } else
                throw new IOException();
        } catch (IOException e) {
            // mCampaigns stays null when the file cannot be read.
            Logger.log(false, LOG_TAG, "Please put the file dictionnary.json under the raw directory", Logger.LOG_STATE.LOG_DEV);
            return;
        }
        RequestCampaigns output = gson.fromJson(json, RequestCampaigns.class);
        mCampaigns = new ArrayList<Campaign>(Arrays.asList(output.getData().getEntities()));
        // File names are built from advert code and video id. Advert code "A" and video id "7"
        // give "A_7_l.mp4" and "A_7.png".
        for (Campaign c : mCampaigns)
            ManageFile.copyVideoFromRawToMemory(c.getAdvertCode() + "_" + c.getVideoId() + "_l" + ".mp4", c.getAdvertCode() + "_" + c.getVideoId() + ".png", c, this);
    }

    /**
     * Check whether a campaign (video) is available for the given placement code.
     *
     * @param placementCode The code of the placement
     * @return True if there is a video, False otherwise.
     */
    public boolean videoIsAvailableForPlacement(String placementCode) {
        boolean available = false;
        if (active && !mLocal)
            available = videoIsAvailableForPlacementOnline(placementCode);
        else if (active)
            available = videoIsAvailableForPlacementOffline(placementCode);
        else
            Logger.log(getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
        return available;
    }

    private boolean videoIsAvailableForPlacementOffline(String placementCode) {
        boolean available = false;
        // Offline lookup takes the first campaign with the placement code, with no status or
        // connectivity check.
        for (Campaign campaign : mCampaigns) {
            if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode)) {
                available = true;
                break;
            }
        }
        return available;
    }

    private boolean videoIsAvailableForPlacementOnline(String placementCode) {
        if (active && mReady != null && !mReady.isEmpty()) {
            if (!Utils.isConnected(mParentActivity.getApplicationContext())) {
                Logger.log(getVerboseTag(), LOG_TAG, "[FAIL] You must be connected to internet in order to get available campaigns for this game", Logger.LOG_STATE.LOG_INFO);
                return false;
            }
            // A campaign counts as available when its status is SDOWNLOAD or TSAVE. BADOWNLOAD
            // counts only when the campaign has a banner; BSAVE does not, as its movie is still
            // downloading. The same rule picks the campaign to play. Only the first match is needed.
            for (Campaign campaign : mReady)
                if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode) && ((campaign.getBanner() != null && campaign.getStatus() == Campaign.Status.BADOWNLOAD) || campaign.getStatus() == Campaign.Status.SDOWNLOAD || campaign.getStatus() == Campaign.Status.TSAVE))
                    return true;
        } else if (!active)
            Logger.log(getVerboseTag(), LOG_TAG, "SDK is NOT ACTIVE !", Logger.LOG_STATE.LOG_INFO);
        else if (!Utils.isConnected(mParentActivity.getApplicationContext()))
            Logger.log(getVerboseTag(), LOG_TAG, "[FAIL] You must be connected to internet in order to get available campaigns for this game", Logger.LOG_STATE.LOG_INFO);
        else
            Logger.log(getVerboseTag(), LOG_TAG, "[FAIL] None video is available for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
        return false;
    }

    /**
     * Play the video for the given placement code in a internal activity.
     *
     * @param parentActivity The current activity from which you call this method.
     * @param placementCode  The code of the placement
     * @param animation      The transition animation for the activity BridaNo, -1 for nothing
     */
    public void playAdForPlacement(Activity parentActivity, String placementCode, int animation) {
        if (active && !mLocal)
            playAdForPlacementOnline(parentActivity, placementCode, animation);
        else if (active)
            playAdForPlacementOffline(parentActivity, placementCode);
        else
            Logger.log(getVerboseTag(), LOG_TAG, "[STATE] The Android BridaNo SDK is NOT ACTIVE", Logger.LOG_STATE.LOG_INFO);
    }

    private void playAdForPlacementOffline(Activity parentActivity, String placementCode) {
        Campaign campaign = getVideoAvailableForPlacementOffline(placementCode);
        Logger.log(getVerboseTag(), LOG_TAG, "Playing a video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
        if (parentActivity != null) {
            if (mParameters.getBridaNoCallBack() != null)
                mParameters.getBridaNoCallBack().bridaNoViewWillAppear();
            mCurrentCampaign = campaign;
            Intent intent = new Intent(parentActivity, MovieActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("campaign", campaign);
            // Local mode never assigns mSetting, so a fresh SettingsApp is passed instead.
            bundle.putSerializable("settings", new SettingsApp());
            intent.putExtras(bundle);
            parentActivity.startActivity(intent);
        } else
            Logger.log(getVerboseTag(), LOG_TAG, "You must pass a valid parentActivity !", Logger.LOG_STATE.LOG_ERROR);
    }

    private void playAdForPlacementOnline(Activity parentActivity, String placementCode, int animation) {
        Campaign campaign = getVideoAvailableForPlacement(placementCode);
        if (campaign != null) {
            // The refresh thread stays paused while a video plays. It is resumed by
            // processFinish(Campaign) once the start request answers, or by videoComplete.
            setMajFlag(false);
            Logger.log(getVerboseTag(), LOG_TAG, "Playing a video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
            if (parentActivity != null) {
                if (mParameters.getBridaNoCallBack() != null)
                    mParameters.getBridaNoCallBack().bridaNoViewWillAppear();
                mCurrentCampaign = campaign;
                if (campaign.getThumbnailLink() != null && !checkThumbnailAndBanner(mCurrentCampaign, ManageFile.DirectoryName.thumbnails)) {
                    new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(), campaign.getThumbnailLink(), FetchThumbnailsAndBanners.ImageType.THUMBNAIL, campaign);
                    // TSAVE keeps the campaign eligible in both availability checks while the
                    // thumbnail is fetched.
                    campaign.setStatus(Campaign.Status.TSAVE);
                }

                new Analytics().sendAnalytics(this, Analytics.EventType.VIEW, null, null, null, mUserInfos.getAppName());
                // The answer to this request arrives in processFinish(Campaign), which replaces
                // mCurrentCampaign.
                new SendStartRequest(this, mSetting.getStartView(), campaign, this);

                Intent intent = new Intent(parentActivity, MovieActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("campaign", campaign);
                bundle.putSerializable("settings", mSetting);
                // The value -1 leaves the key out, so no animation is requested.
                if (animation != -1)
                    bundle.putInt("animation", animation);
                intent.putExtras(bundle);
                parentActivity.startActivity(intent);
                MajThread.getInstance().pause();
            } else
                Logger.log(getVerboseTag(), LOG_TAG, "You must pass a valid parentActivity !", Logger.LOG_STATE.LOG_ERROR);
        } else {
            Logger.log(getVerboseTag(), LOG_TAG, "None video is ready to play for the placement code given : " + placementCode + " !", Logger.LOG_STATE.LOG_ERROR);
            new Analytics().sendAnalytics(this, Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1501 : Video not available", BridaNoManager.class.getSimpleName() + " - " + getGameId() + " - " + placementCode, mUserInfos.getAppName());
        }
    }

    /**
     * Clear the queue of request to the webservice BridaNo and stop the SDK BridaNo.
     */
    public void stop() {
        // Only the request queue is cleared; the active flag is left unchanged.
        NetworkQueue.getInstance(mParentActivity).clearQueue(mParentActivity);
    }

    /**
     * Verify whether a thumbnail (or banner) has already been downloaded or not
     *
     * @param c                 Campaign containing the propreties of the movie
     * @param directoryToSearch Can be "thumbnails" or "banners"
     * @return True if the file is already download, otherwise False
     */
    private boolean checkThumbnailAndBanner(Campaign c, ManageFile.DirectoryName directoryToSearch) {
        ContextWrapper cw = new ContextWrapper(mParentActivity.getApplicationContext());
        File directory = cw.getDir(directoryToSearch.toString(), Context.MODE_PRIVATE);
        // Files are looked up by campaign file name in a private app directory named after the
        // enum value.
        File imageFile = new File(directory, c.getFileName());

        return imageFile.exists();
    }

    /**
     * Extract a campaign (video) from the available list for the given placement code
     *
     * @param placementCode The code of the placement
     * @return The campaign if it exists, null elsewhere.
     */
    private Campaign getVideoAvailableForPlacement(String placementCode) {

        if (active && mReady != null && !mReady.isEmpty()) {
            Logger.log(getVerboseTag(), LOG_TAG, "Checking if there is an available video for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);
            for (Campaign campaign : mReady)
                if (campaign.getPlacementCode() != null && campaign.getPlacementCode().equals(placementCode) && ((campaign.getBanner() != null && campaign.getStatus() == Campaign.Status.BADOWNLOAD) || campaign.getStatus() == Campaign.Status.SDOWNLOAD || campaign.getStatus() == Campaign.Status.TSAVE)) {
                    return campaign;
                }
        } else if (!active)
            Logger.log(getVerboseTag(), LOG_TAG, "[STATE] SDK is INACTIVE !", Logger.LOG_STATE.LOG_INFO);
        else
            Logger.log(getVerboseTag(), LOG_TAG, "None video is available for the placement " + placementCode, Logger.LOG_STATE.LOG_INFO);

        return null;
    }

    private Campaign getVideoAvailableForPlacementOffline(String placementCode) {
        Campaign campaign = null;
        for (Campaign c : mCampaigns)
            if (c.getPlacementCode() != null && c.getPlacementCode().equals(placementCode))
                return c;
        return campaign;
    }

    /**
     * Verify and add campaigns to the available list. Start the downloading process. Set ready status if already downloaded.
     */
    private void checkCampaigns() {
        LinkedList<String> alreadyCheck = new LinkedList<String>();
        for (Iterator<Campaign> i = mCampaigns.iterator(); i.hasNext(); ) {
            Campaign item = i.next();
            String placementCode = item.getPlacementCode();
            // alreadyCheck lives for one call only, so each pass queues at most one campaign per
            // placement code. mAlreadyCheckName lives until the next campaign response, so a movie
            // name is queued once. The earliest campaign in the list wins a placement.
            if ((!alreadyCheck.contains(placementCode)) && (!mAlreadyCheckName.contains(item.getMovieName()))) {

                alreadyCheck.add(placementCode);
                mAlreadyCheckName.add(item.getMovieName());
                mReady.add(item);

                // The banner fetch is started before the movie check. If the movie is already on
                // disk, BSAVE is then overwritten with BADOWNLOAD below.
                if (item.getBanner() != null && !checkThumbnailAndBanner(item, ManageFile.DirectoryName.banners)) {
                    new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(), item.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER, item);
                    item.setStatus(Campaign.Status.BSAVE);
                }

                if (!hasMovie(item))
                    MovieManager.startDownload(mParentActivity.getApplicationContext(), item.getVideoURL(), item.getMovieName(), item, mSetting);
                else {
                    if (item.getBanner() != null)
                        item.setStatus(Campaign.Status.BADOWNLOAD);
                    else
                        item.setStatus(Campaign.Status.SDOWNLOAD);
                }
                // The callback fires once for each newly queued campaign.
                if (getBridaNoCallBack() != null)
                    getBridaNoCallBack().bridaNoCampaignsUpdate();

            }
        }
    }

    /**
     * Verify whether a video has already been downloaded or not
     *
     * @param item Campaign containing the properties of the movie
     * @return True if the file is already download, otherwise False
     */
    private boolean hasMovie(Campaign item) {
        boolean download = false;
        File dir = mParentActivity.getFilesDir();
        File[] subFiles = dir.listFiles();

        for (File file : subFiles) {

            // The pattern strips three digits, a "p", any single character and "mp4" at the end of
            // the name, because the dot is unescaped. Only the base names are compared, so any
            // quality of the same movie matches. For example, "ad-vid-480p.mp4" becomes "ad-vid-".
            String f = file.getName().replaceAll("[0-9]{3}p.mp4$", ""); //strip the quality suffix
            String name = item.getMovieName().replaceAll("[0-9]{3}p.mp4$", ""); //strip the quality suffix
            if (f.compareTo(name) == 0) {
                // This removes a leading "word-word-" prefix, where \w excludes the hyphen,
                // leaving the quality part. For example, "ad-vid-480p.mp4" becomes "480p.mp4".
                f = file.getName().replaceAll("^\\w*-\\w*-", "");
                if (item.getVideoQuality() == null || f.compareTo(item.getVideoQuality()) != 0) {
                    // The first three characters on each side are compared as integers. If the
                    // file on disk starts with 480 and the wanted quality starts with 720, the
                    // file is deleted and false is returned, so the caller downloads the movie
                    // again. A movie with no quality has a single file name, e.g. "ad-vid-l.mp4".
                    if (item.getVideoQuality() != null && Integer.valueOf(f.substring(0, 3)) < Integer.valueOf(item.getVideoQuality().substring(0, 3)))
                    {
                        if(file.delete())
                            Logger.log(false, LOG_TAG, "Replace old movie by a better one", Logger.LOG_STATE.LOG_DEV);
                        return download;
                    }
                    // An equal or higher quality file counts as present. When checksums are
                    // enabled and one is supplied, the file must also match it exactly: the MD5
                    // string is compared case-sensitively.
                    if (mSetting.getChecksumActive() && item.getCheckSum() != null)
                        return (ManageFile.fileToMD5(file.getAbsolutePath())).compareTo(item.getCheckSum()) == 0;
                    return true;
                }
            }
        }

        return download;
    }

    /**
     * Download all the campaigns.
     */
    private void downloadAllCampaigns() {
        Logger.log(getVerboseTag(), LOG_TAG, "Downloading all the video of the all the availbale campaigns. Proceding...", Logger.LOG_STATE.LOG_INFO);
        for (Iterator<Campaign> i = mCampaigns.iterator(); i.hasNext(); ) {
            Campaign item = i.next();
            // Unlike checkCampaigns, this ignores placement uniqueness, so every not-yet-queued
            // movie is added. The banner is fetched only when the movie itself is missing.
            if ((!mReady.contains(item)) && (!mAlreadyCheckName.contains(item.getMovieName()))) {
                mAlreadyCheckName.add(item.getMovieName());
                mReady.add(item);
                if (!hasMovie(item)) {
                    if (item.getBanner() != null) {
                        new FetchThumbnailsAndBanners(mParentActivity.getApplicationContext(), item.getBanner(), FetchThumbnailsAndBanners.ImageType.BANNER, item);
                        item.setStatus(Campaign.Status.BSAVE);
                    }
                    MovieManager.startDownload(mParentActivity.getApplicationContext(), item.getVideoURL(), item.getMovieName(), item, mSetting);
                } else {
                    if (item.getBanner() != null)
                        item.setStatus(Campaign.Status.BADOWNLOAD);
                    else
                        item.setStatus(Campaign.Status.SDOWNLOAD);
                }
            }
        }
    }


    /**
     * Called upwards when the user has finish to display the video
     *
     * @param statusVd the status of the video view
     */
    public void videoViewIsCompleted(final String statusVd) {
        BridaNo.VCStatusCode code = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;

        if (mParameters.getBridaNoCallBack() != null) {

            // A switch on a String needs a non-null statusVd. Any value other than the three
            // listed keeps the default ERROR code.
            switch (statusVd) {
                case "OK":
                    code = BridaNo.VCStatusCode.VC_STATUS_CODE_SUCCESS;
                    break;
                case "CANCEL":
                    code = BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL;
                    break;
                case "ERROR":
                    code = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;
                    break;
            }
            SimpleArrayMap<BridaNo.VCData, String> dict = new SimpleArrayMap<>();
            dict.put(BridaNo.VCData.VC_DATA_STATUS_CODE, code.toString());
            dict.put(BridaNo.VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
            mParameters.getBridaNoCallBack().bridaNoViewDidDisappearWithViewInformation(dict);
        }

        // A cancelled view sends nothing. A view with a view code sends the complete request and
        // sets mUserEngage, so the next campaign response also calls downloadAllCampaigns. Without
        // a view code, the callback gets an ERROR validation locally. mCurrentCampaign must be
        // non-null here.
        if (code != BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL && mCurrentCampaign.getViewCode() != null) {
            mUserEngage = true;
            new SendCompleteRequest(this, mSetting.getCompleteView(), mCurrentCampaign, statusVd, this);
        } else if (code != BridaNo.VCStatusCode.VC_STATUS_CODE_CANCEL && getBridaNoCallBack() != null) {
            SimpleArrayMap<BridaNo.VCData, String> dict = new SimpleArrayMap<>();
            dict.put(BridaNo.VCData.VC_DATA_STATUS_CODE, Campaign.State.ERROR.toString());
            dict.put(BridaNo.VCData.VC_DATA_REWARD, mCurrentCampaign.getRewardAmount());
            getBridaNoCallBack().bridaNoDidValidateView(dict);
        }
        // The complete request was already given the campaign, so clearing it here does not affect
        // that request.
        mCurrentCampaign = null;
    }

    /**
     * Called back once the view completion has been processed; refreshes the campaigns
     */
    @Override
    public void videoComplete() {
        // After a completed view, the queue is emptied and refilled from a fresh fetch, and the
        // refresh timer restarts.
        if (mReady != null)
            mReady.clear();
        new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
        MajThread.getInstance().resetGetCampaignTimer();
        MajThread.getInstance().play();
    }

    @Override
    public void processFinish(RequestCampaigns output) {
        // Any code other than 200 deactivates the SDK. Only a later successful init sets it active
        // again.
        if (output.getCode() != 200)
            active = false;

        if (active) {
            // All three lists are cleared so that checkCampaigns rebuilds the queue and the
            // duplicate-name check from this response alone.
            if (mReady != null)
                mReady.clear();
            if (mCampaigns != null)
                mCampaigns.clear();
            if (mAlreadyCheckName != null)
                mAlreadyCheckName.clear();
            mCampaigns = new ArrayList<Campaign>(Arrays.asList(output.getData().getEntities()));
            if (!mCampaigns.isEmpty()) {
                Logger.log(getVerboseTag(), LOG_TAG, "[SUCCESS] Receiving available campaigns for the game", Logger.LOG_STATE.LOG_INFO);
                for (Iterator<Campaign> i = mCampaigns.iterator(); i.hasNext(); ) {
                    Campaign item = i.next();
                    // Iterator.remove is needed to drop invalid campaigns while looping without a
                    // ConcurrentModificationException.
                    if (checkRequiredParams(item))
                        Logger.log(false, LOG_TAG, "[DEV] " + item.toString(), Logger.LOG_STATE.LOG_DEV);
                    else
                        i.remove();
                }
                // The callback fires even when every campaign was removed.
                if (getBridaNoCallBack() != null) {
                    getBridaNoCallBack().bridaNoCampaignsUpdate();
                }

                // If all campaigns were invalid, the SDK stays active with an empty queue. Only an
                // empty response deactivates it.
                if (!mCampaigns.isEmpty()) {
                    active = true;
                    checkCampaigns();
                    if (mUserEngage)
                        downloadAllCampaigns();
                }

            } else {
                Logger.log(getVerboseTag(), LOG_TAG, "[FAIL] Fail to get available campaigns for this game. Defusing the BridaNo SDK. Proceding...", Logger.LOG_STATE.LOG_INFO);
                active = false;
            }
        }
    }

    private boolean checkRequiredParams(Campaign campaign) {
        // Each of these five fields is required. A campaign missing any of them is reported with
        // code 3500 and dropped.
        if (campaign.getVideoURL() == null || campaign.getAdvertCode() == null || campaign.getCampaignCode() == null || campaign.getPlacementCode() == null || campaign.getVideoId() == null) {
            new Analytics().sendAnalytics(this, Analytics.EventType.ERROR, Analytics.EventCategory.Error, "3500 : Missing parameter in campaign", BridaNoManager.class.getSimpleName() + " - " + campaign.toString(), mUserInfos.getAppName());
            return false;
        }
        return true;
    }

    @Override
    public void processFinish(RequestInit output) {
        // mSetting is replaced even when the answer is a failure. A null setting or a false status
        // deactivates the SDK.
        mSetting = output.getSettingsApp();
        Logger.log(getVerboseTag(), LOG_TAG, "[SUCCESS] Receiving init order for the BridaNo SDK", Logger.LOG_STATE.LOG_INFO);
        if (mSetting != null && mSetting.getStatus()) {
            Logger.log(getVerboseTag(), LOG_TAG, "[SUCCESS] Good initialisation", Logger.LOG_STATE.LOG_INFO);
            active = true;
            Logger.log(false, LOG_TAG, "[DEV] " + mSetting.toString(), Logger.LOG_STATE.LOG_DEV);

            MajThread.getInstance().setGetCampaignTimerBase(mSetting.getGetCampaignDelay());
            MajThread.getInstance().setInitTimerBase(mSetting.getInitTTL());
            MajThread.getInstance().setSetting(mSetting);
            MajThread.getInstance().setBridaNoManager(this);

            if (mReady != null)
                mReady.clear();
            new FetchCampaignsTask(this, mSetting.getGetCampaingLink(), mSetting, this);
            MajThread.getInstance().resetGetCampaignTimer();

            // The refresh thread is started only on the first successful init. Later inits only
            // clear the queue and fetch campaigns again.
            if (!initialize) {
                MajThread.getInstance().play();
                initialize = true;
            }
        } else {
            Logger.log(getVerboseTag(), LOG_TAG, "[FAIL] Bad init order. Defusing the BridaNo SDK. Proceding...", Logger.LOG_STATE.LOG_INFO);
            active = false;
        }
    }

    /**
     * Called back with the updated campaign; resumes the refresh thread.
     *
     * @param updatedCampaign a campaign.
     */
    @Override
    public void processFinish(Campaign updatedCampaign) {

        setMajFlag(true);
        // The campaign returned by the start request becomes the one reported on completion.
        mCurrentCampaign = updatedCampaign;

    }

    /**
     * Restart the thread to refresh the campaigns if b == True, pause it otherwise
     *
     * @param b a boolean
     */
    public void setMajFlag(boolean b) {
        if (b)
            MajThread.getInstance().play();
        else
            MajThread.getInstance().pause();
    }

    /**
     * Return the instance of the call back of the main interface of the class BridaNo
     * It could be useful to extend your own class with BridaNoCallBack.
     *
     * @return The instance of the call back
     */
    public BridaNoCallBack getBridaNoCallBack() {
        return mParameters.getBridaNoCallBack();
    }

    /**
     * Set the call back of the main interface of the class BridaNo to more easily access the main methods of this interface
     *
     * @param bridaNoCallBack
     */
    public void setBridaNoCallBack(BridaNoCallBack bridaNoCallBack) {
        mParameters.setBridaNoCallBack(bridaNoCallBack);
    }

    /**
     * Return the value of the tag VC_GAME_ID
     *
     * @return the value associated with VC_GAME_ID ; if it exists, null otherwise.
     */
    public String getGameId() {
        return mParameters.getGameId();
    }

    /**
     * Get the locale of the application
     *
     * @return the current locale
     */
    public Locale getLocale() {
        return mParentActivity.getResources().getConfiguration().locale;
    }

    /**
     * Get the SDK version
     *
     * @return the SDK version
     */
    public String getSdkVersion() {
        return mParameters.getSdkVersion();
    }

    /**
     * Get the network type
     *
     * @return the network type name
     */
    public String getConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mParentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network there is no type name, and null is returned.
        String connectivityMode = networkInfo != null ? networkInfo.getTypeName() : null;
        // For a non-WIFI network, the telephony network type indexes NETWORK_TYPE. Any type beyond
        // the table falls back to entry 0.
        if (connectivityMode != null && connectivityMode.compareTo("WIFI") != 0) {
            TelephonyManager telephonyManager = (TelephonyManager) mParentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getNetworkType() < Constants.NETWORK_TYPE.length)
                connectivityMode = Constants.NETWORK_TYPE[telephonyManager.getNetworkType()];
            else
                connectivityMode = Constants.NETWORK_TYPE[0];
        }
        return connectivityMode;
    }

    public Activity getActivity() {
        return mParentActivity;
    }

    public boolean getVerboseTag() {
        return mParameters.getVerboseTag();
    }

    public void setVerboseTag(boolean b) {
        mParameters.setVerboseTag(b);
    }

    public UserInfos getUserInfos() {
        return mUserInfos;
    }

    public void setUserInfos(Map<BridaNo.VCUserInfos, String> infos) {
        // Only the keys present in the map are copied, so absent keys keep their earlier values.
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_APP_ID))
            mUserInfos.setUserAppId(infos.get(BridaNo.VCUserInfos.VC_USER_APP_ID));
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR))
            mUserInfos.setBirthYear(infos.get(BridaNo.VCUserInfos.VC_USER_BIRTH_YEAR));
        if (infos.containsKey(BridaNo.VCUserInfos.VC_USER_GENDER))
            mUserInfos.setGender(infos.get(BridaNo.VCUserInfos.VC_USER_GENDER));
    }
}
