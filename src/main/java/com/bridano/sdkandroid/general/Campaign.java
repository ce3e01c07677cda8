/*
 * Holds everything needed to show one campaign: media links, reward and placement data, landing
 * and player flags, colors, social links and tracker URLs. It also keeps a download Status and a
 * retry counter that other code updates while fetching media. Derived helpers build cache file
 * names from the advert code and video id, look up tracker URLs by event name, with a two-digit
 * percent put in place of XX, and expose int flags as booleans, where any nonzero value means
 * true. toString writes a chosen subset of the fields as JSON text.
 */
package com.bridano.sdkandroid.general;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign() : Class contain the information to display the campaigns
 */
class Campaign implements Serializable {

    /**
     * Stays null unless filled from data; getSocialLinksForKey checks for null before use.
     */
    private Map<String, String> socialLinks = null;
    /**
     * A new campaign starts at NDOWNLOAD and changes only through setStatus.
     */
    private Status status = Status.NDOWNLOAD;
    /**
     * Retry counter, starting at 0; it changes only through incrementTry and resetTry, and is not
     * part of the toString JSON.
     */
    private int mTry = 0;

    private String viewCode;
    private String campaignCode;
    private String description1;
    private int guaranteedDuration;
    private String thumbnail;
    private int duration;
    private String publicName;
    private String leadText;
    private String leadUrl;
    private String checksum;
    private String placementCode;
    private String placementType;
    private String rewardName;
    private String rewardAmount;
    private String videoUrl;
    private String videoQuality;
    private String videoId;
    private String networkCode;
    private String banner;
    private String advertCode;

    private String browserUrl;
    private String shareUrl;
    private String shareString;
    /**
     * Both options default to 1, so they count as present unless the data sets them to 0.
     */
    private int presentShareOption = 1;
    private int presentBrowserOption = 1;
    private TrackersModel[] trackingEvents;
    private String webviewTitle;
    /**
     * These int flags default to 0, meaning off; their getters return true for any nonzero value.
     */
    private int webviewDisabled = 0;
    private int landingEnableShareButton = 0;
    private int playerEnableAutoTransition = 0;
    private int landingEnableThumbnailButton = 0;
    private int landingEnableDescriptionButton = 0;
    /**
     * Null means no landing section is opened automatically.
     */
    private String landingAutoOpenSection = null;
    private int landingHideCallToAction = 0;
    private int playerHideCallToAction = 0;
    private int playerAutoHideControlsDisabled = 0;
    /**
     * Defaults to -1 when the data supplies no delay; the getter returns the raw value.
     */
    private int playerAutoHideControlsDelay = -1;

    private CustomLink[] customActivities;

    //Background
    private ColorArray playerColorBackground;
    private ColorArray landingColorBackground;

    //Title
    private ColorArray playerColorLabelWatch;
    private ColorArray playerColorLabelContinue;
    private ColorArray landingColorLabelCongrats;

    private ColorArray landingColorLabelDescription;

    //Button
    private ColorButtonArray playerColorButtonMore;
    private ColorButtonArray playerColorButtonContinue;
    private ColorButtonArray landingColorButtonMore;
    private ColorButtonArray landingColorButtonBack;

    public Campaign(){
    }

    public String getAdvertCode() {
        return advertCode;
    }

    public void setAdvertCode(String advertCode) {
        this.advertCode = advertCode;
    }

    public String getDescription() {
        return description1;
    }

    public void setDescription(String description) {
        this.description1 = description;
    }

    /**
     * Copies the map's values into a new String[] in the map's iteration order, with the keys
     * dropped.
     */
    public String[] getSocialLinks() {
        Object[] obj = socialLinks.values().toArray();
        return Arrays.copyOf(obj, obj.length, String[].class);
    }

    /**
     * Returns null when the map is absent or the key is missing, and also when the key is present
     * but mapped to null.
     */
    public String getSocialLinksForKey(String key) {
        if (socialLinks != null && socialLinks.containsKey(key)) {
            return socialLinks.get(key);
        }
        return null;
    }

    public int getGuaranteedDuration() {
        return guaranteedDuration;
    }

    public void setGuaranteedDuration(int guaranteedDuration) {
        this.guaranteedDuration = guaranteedDuration;
    }

    public String getThumbnailLink() {
        return thumbnail;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnail = thumbnailLink;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getLeadText() {
        return leadText;
    }

    public void setLeadText(String leadText) {
        this.leadText = leadText;
    }

    public String getLeadUrl() {
        return leadUrl;
    }

    public void setLeadUrl(String leadUrl) {
        this.leadUrl = leadUrl;
    }

    public String getPlacementCode() {
        return placementCode;
    }

    public void setPlacementCode(String placementCode) {
        this.placementCode = placementCode;
    }

    public String getPlacementType() {
        return placementType;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public String getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(String rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public String getVideoURL() {
        return videoUrl;
    }

    public void setVideoURL(String videoURL) {
        this.videoUrl = videoURL;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getCheckSum() {
        return checksum;
    }

    public void setCheckSum(String checkSum) {
        this.checksum = checkSum;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public void incrementTry() {
        mTry++;
    }

    public void resetTry() {
        mTry = 0;
    }

    public int getTry() {
        return mTry;
    }

    public String getViewCode() {
        return viewCode;
    }

    public void setViewCode(String viewCode) {
        this.viewCode = viewCode;
    }

    public String getNetworkCode() {
        return networkCode;
    }

    public void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    /**
     * Example: advertCode "A1" and videoId "7" give "A1-7.png"; a null part shows as "null" in the
     * name.
     */
    public String getFileName() {
        return this.getAdvertCode() + "-" + this.getVideoId() + ".png";
    }

    /**
     * Example: quality "h" gives "A1-7-h.mp4"; a null quality falls back to "l", giving
     * "A1-7-l.mp4".
     */
    public String getMovieName() {
        if (this.getVideoQuality() != null) {
            return this.getAdvertCode() + "-" + this.getVideoId() + "-" + this.getVideoQuality() + ".mp4";
        } else {
            return this.getAdvertCode() + "-" + this.getVideoId() + "-" + "l" + ".mp4";
        }

    }

    public TrackersModel[] getTrackers() {
        return trackingEvents;
    }

    /**
     * Scans the trackers in order and returns the URLs of the first one whose event string equals
     * the constant's name; it returns null for a null or empty array or when nothing matches.
     */
    public String[] getTrackerURLFromName(TrackersType event) {
        if (trackingEvents == null || trackingEvents.length == 0) {
            return null;
        }
        for (TrackersModel trackingEvent : trackingEvents) {
            if (trackingEvent.getEvent().equals(event.toString())) {
                return trackingEvent.getUrls();
            }
        }
        return null;
    }

    /**
     * For progress events, XX in the constant's name is replaced by the percent padded to two
     * digits. For example, "5" becomes "05", so AdVideoProgressXX matches "AdVideoProgress05",
     * while "50" is used as given. For names without XX, the percent only has to be non-null.
     */
    public String[] getTrackerURLFromName(TrackersType event, String percent) {

        if (percent != null && percent.length() == 1) {
            percent = "0" + percent;
        }
        // A null percent returns null even for constants without XX.
        if (percent == null || trackingEvents == null || trackingEvents.length == 0) {
            return null;
        }
        for (TrackersModel trackingEvent : trackingEvents) {
            if (trackingEvent.getEvent().equals(event.toString().replace("XX", percent))) {
                return trackingEvent.getUrls();
            }
        }
        return null;
    }

    public CustomLink[] getCustomActivities() {
        return customActivities;
    }

    /**
     * Skips null values so absent fields leave no key, and returns the same object so that calls
     * can be chained.
     */
    public JSONObject addStringToJSONObject(JSONObject json, String key, String var) throws JSONException {
        if (var != null)
            json.put(key, var);
        return json;
    }

    @Override
    public String toString() {
        // The int fields guaranteedDuration and duration are always written. rewardAmount goes
        // straight to put, and org.json drops the key when the value is null. Status, retry count,
        // checksum, flags, colors and links other than social links are not written.
        JSONObject campaign = new JSONObject();
        try {
            campaign = addStringToJSONObject(campaign, Key.advertCode.toString(), advertCode);
            campaign = addStringToJSONObject(campaign, Key.description1.toString(), description1);
            campaign.put(Key.guaranteedDuration.toString(), guaranteedDuration);
            campaign = addStringToJSONObject(campaign, Key.thumbnail.toString(), thumbnail);
            campaign = addStringToJSONObject(campaign, Key.publicName.toString(), publicName);
            campaign = addStringToJSONObject(campaign, Key.leadText.toString(), leadText);
            campaign = addStringToJSONObject(campaign, Key.leadUrl.toString(), leadUrl);
            campaign = addStringToJSONObject(campaign, Key.placementCode.toString(), placementCode);
            campaign = addStringToJSONObject(campaign, Key.placementType.toString(), placementType);
            campaign = addStringToJSONObject(campaign, Key.rewardName.toString(), rewardName);
            campaign.put(Key.duration.toString(), duration);
            campaign.put(Key.rewardAmount.toString(), rewardAmount);
            campaign = addStringToJSONObject(campaign, Key.videoUrl.toString(), videoUrl);
            campaign = addStringToJSONObject(campaign, Key.videoQuality.toString(), videoQuality);
            campaign = addStringToJSONObject(campaign, Key.videoId.toString(), videoId);
            campaign = addStringToJSONObject(campaign, Key.campaignCode.toString(), campaignCode);
            campaign = addStringToJSONObject(campaign, Key.banner.toString(), banner);
            if (socialLinks != null) {
                JSONObject sc = new JSONObject();
                for (Map.Entry<String, String> entry : socialLinks.entrySet()) {
                    sc.put(entry.getKey(), entry.getValue());
                }
                campaign.put(Key.socialLinks.toString(), sc);
            }
            if (trackingEvents != null) {
                JSONArray trackers = new JSONArray();
                for (TrackersModel tracker : trackingEvents) {
                    // Each tracker's toString text is parsed back into a JSONObject, so it must be
                    // JSON object text; otherwise the JSONException is caught below.
                    trackers.put(new JSONObject(tracker.toString()));
                }
                campaign.put(Key.trackers.toString(), trackers);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return campaign.toString();
    }

    /**
     * Any nonzero value means true; the default of 1 makes this true unless the data sets 0.
     */
    public boolean getPresentBrowserOption() {
        return presentBrowserOption != 0;
    }

    public boolean getPresentShareOption() {
        return presentShareOption != 0;
    }

    /**
     * Falls back to leadUrl when no share URL was given.
     */
    public String getShareUrl() {
        if (shareUrl == null) {
            return leadUrl;
        } else {
            return shareUrl;
        }
    }

    /**
     * Returns an empty string instead of null, so callers can append it directly.
     */
    public String getShareString() {
        if (shareString == null) {
            return "";
        } else {
            return shareString;
        }
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    /**
     * True when either option is nonzero or at least one custom activity exists. With both default
     * options at 1, it is true unless the data turns both off and no custom activities are given.
     */
    public boolean displayActionOverflow() {
        return presentBrowserOption != 0
                || presentShareOption != 0
                || (customActivities != null && customActivities.length > 0);
    }

    public String getWebviewTitle() {
        return webviewTitle;
    }

    public void setWebviewTitle(String webviewTitle) {
        this.webviewTitle = webviewTitle;
    }

    public boolean getWebviewDisabled() {
        return webviewDisabled != 0;
    }

    public void setWebviewDisabled(int webviewDisabled) {
        this.webviewDisabled = webviewDisabled;
    }

    public boolean getLandingEnableShareButton() {
        return landingEnableShareButton != 0;
    }

    public void setLandingEnableShareButton(int landingEnableShareButton) {
        this.landingEnableShareButton = landingEnableShareButton;
    }

    public boolean getPlayerEnableAutoTransition() {
        return playerEnableAutoTransition != 0;
    }

    public void setPlayerEnableAutoTransition(int playerEnableAutoTransition) {
        this.playerEnableAutoTransition = playerEnableAutoTransition;
    }

    public boolean getLandingEnableThumbnailButton() {
        return landingEnableThumbnailButton != 0;
    }

    public void setLandingEnableThumbnailButton(int landingEnableThumbnailButton) {
        this.landingEnableThumbnailButton = landingEnableThumbnailButton;
    }

    public boolean getLandingEnableDescriptionButton() {
        return landingEnableDescriptionButton != 0;
    }

    public void setLandingEnableDescriptionButton(int landingEnableDescriptionButton) {
        this.landingEnableDescriptionButton = landingEnableDescriptionButton;
    }

    public String getLandingAutoOpenSection() {
        return landingAutoOpenSection;
    }

    public void setLandingAutoOpenSection(String landingAutoOpenSection) {
        this.landingAutoOpenSection = landingAutoOpenSection;
    }

    public boolean getLandingHideCallToAction() {
        return landingHideCallToAction != 0;
    }

    public void setLandingHideCallToAction(int landingHideCallToAction) {
        this.landingHideCallToAction = landingHideCallToAction;
    }

    public boolean getPlayerHideCallToAction() {
        return playerHideCallToAction != 0;
    }

    public void setPlayerHideCallToAction(int playerHideCallToAction) {
        this.playerHideCallToAction = playerHideCallToAction;
    }

    public boolean getPlayerAutoHideControlsDisabled() {
        return playerAutoHideControlsDisabled != 0;
    }

    public void setPlayerAutoHideControlsDisabled(int playerAutoHideControlsDisabled) {
        this.playerAutoHideControlsDisabled = playerAutoHideControlsDisabled;
    }

    public int getPlayerAutoHideControlsDelay() {
        return playerAutoHideControlsDelay;
    }

    public void setPlayerAutoHideControlsDelay(int playerAutoHideControlsDelay) {
        this.playerAutoHideControlsDelay = playerAutoHideControlsDelay;
    }

    public ColorArray getPlayerColorBackground() {
        return playerColorBackground;
    }

    public void setPlayerColorBackground(ColorArray playerColorBackground) {
        this.playerColorBackground = playerColorBackground;
    }

    public ColorArray getLandingColorBackground() {
        return landingColorBackground;
    }

    public void setLandingColorBackground(ColorArray landingColorBackground) {
        this.landingColorBackground = landingColorBackground;
    }

    public ColorArray getPlayerColorLabelWatch() {
        return playerColorLabelWatch;
    }

    public void setPlayerColorLabelWatch(ColorArray playerColorLabelWatch) {
        this.playerColorLabelWatch = playerColorLabelWatch;
    }

    public ColorArray getPlayerColorLabelContinue() {
        return playerColorLabelContinue;
    }

    public void setPlayerColorLabelContinue(ColorArray playerColorLabelContinue) {
        this.playerColorLabelContinue = playerColorLabelContinue;
    }

    public ColorArray getLandingColorLabelCongrats() {
        return landingColorLabelCongrats;
    }

    public void setLandingColorLabelCongrats(ColorArray landingColorLabelCongrats) {
        this.landingColorLabelCongrats = landingColorLabelCongrats;
    }

    public ColorArray getLandingColorLabelDescription() {
        return landingColorLabelDescription;
    }

    public void setLandingColorLabelDescription(ColorArray landingColorLabelDescription) {
        this.landingColorLabelDescription = landingColorLabelDescription;
    }

    public ColorButtonArray getPlayerColorButtonMore() {
        return playerColorButtonMore;
    }

    public void setPlayerColorButtonMore(ColorButtonArray playerColorButtonMore) {
        this.playerColorButtonMore = playerColorButtonMore;
    }

    public ColorButtonArray getPlayerColorButtonContinue() {
        return playerColorButtonContinue;
    }

    public void setPlayerColorButtonContinue(ColorButtonArray playerColorButtonContinue) {
        this.playerColorButtonContinue = playerColorButtonContinue;
    }

    public ColorButtonArray getLandingColorButtonMore() {
        return landingColorButtonMore;
    }

    public void setLandingColorButtonMore(ColorButtonArray landingColorButtonMore) {
        this.landingColorButtonMore = landingColorButtonMore;
    }

    public ColorButtonArray getLandingColorButtonBack() {
        return landingColorButtonBack;
    }

    public void setLandingColorButtonBack(ColorButtonArray landingColorButtonBack) {
        this.landingColorButtonBack = landingColorButtonBack;
    }

    /**
     * Definition of all keys possible in campaign JSON data
     */
    public enum Key {
        /**
         * The constant names double as the JSON keys written by toString; conversionRate, payout
         * and checksum are declared but never written there.
         */
        advertCode,
        description1,
        socialLinks,
        guaranteedDuration,
        thumbnail,
        banner,
        duration,
        publicName,
        leadText,
        leadUrl,
        checksum,
        trackers,
        placementCode,
        placementType,
        rewardName,
        rewardAmount,
        conversionRate,
        payout,
        videoUrl,
        videoQuality,
        videoId,
        campaignCode,
    }

    /**
     * Status of campaigns
     */
    public enum Status {
        /**
         * NDOWNLOAD is the value every new campaign starts with.
         */
        NDOWNLOAD, DOWNLOAD, EDOWNLOAD, ECHECKSUM, ESAVE, EBANNER, BSAVE, SDOWNLOAD, BADOWNLOAD, TSAVE
    }

    public enum State {
        OK, CANCEL, ERROR
    }

    /**
     * List of possible tracker event
     */
    public enum TrackersType {
        AdVideoVolumeMute,
        AdVideoVolumeUnmute,
        AdImpression,
        AdVideoPlay,
        AdVideoPause,
        AdVideoStart,
        AdVideoFirstQuartile,
        AdVideoMidpoint,
        AdVideoThirdQuartile,
        AdVideoComplete,
        /**
         * XX is replaced by a two-digit percent in getTrackerURLFromName(event, percent), for
         * example AdVideoProgress25.
         */
        AdVideoProgressXX,
        AdVideoReplay,
        AdVideoGuaranteedFirstQuartile,
        AdVideoGuaranteedMidpoint,
        AdVideoGuaranteedThirdQuartile,
        AdVideoGuaranteedComplete,
        /**
         * Takes the same XX replacement, for example AdVideoGuaranteedProgress05 for a percent of
         * "5".
         */
        AdVideoGuaranteedProgressXX,
        AdVideoGuaranteedValidate,
        AdPlayerClickThruMainRedirect,
        AdLandingClickThruMainRedirect,
        AdLandingClickDescriptionButton,
        AdLandingClickThruDescription,
        AdLandingClickThruThumbnail,
        AdLandingClickSocialButton,
        AdLandingClickThruSocialFacebook,
        AdLandingClickThruSocialTwitter,
        AdLandingClickThruSocialGplus,
        AdLandingClickThruSocialYoutube,
        AdLandingClickThruShareButton,
        AdWebViewClickThruActionButton,
        AdWebViewClickThruCustomActivity,
        AdWebViewClickThruShareButton,
        AdWebViewClickThruBrowserButton,
        AdUserBackToGame,
        AdUserCancel,
        AdError
    }
}
