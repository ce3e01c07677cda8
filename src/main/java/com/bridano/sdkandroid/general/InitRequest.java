/*
 * Posts the init JSON request with Volley. Instead of handing back the raw JSON, it parses the
 * reply into a RequestInit and copies the server settings it knows into the SettingsApp given to
 * the constructor. parseNetworkResponse decodes the body as UTF-8 and calls getDataFromJSON, and
 * parse failures become a Volley ParseError plus a 1500 analytics event. Only a reply whose code
 * is 200 fills the settings and prunes cached movies; any other code sends a 2500 event and
 * returns a RequestInit with nothing set. The small helpers give each missing key a default
 * instead of throwing.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Hidden class For basic INIT Request
 *
 */
class InitRequest<T> extends JsonObjectRequest {
	private static final String VC_ERROR = "error";
	private static final String VC_CODE = "code";

	private static final String VC_INIT_TTL = "initTtl";
	private static final String VC_CHECKSUM_ACTIVE = "checksumActive" ;
	private static final String VC_DICTIONNARY = "i18n";
	private static final String VC_TTL = "ttl";
	private static final String VC_GET_CAMPAIGNS_MAX = "getCampaigns_max";
	private static final String VC_ARRAY_VIDEOS = "videos";
	private static final String VC_ANALYTICS_VIEW = "analyticsViewLogCode";
	private static final String VC_ANALYTICS_ERROR = "analyticsErrorLogCode";
	private static final String VC_ANALYTICS_INFOS = "analyticsInfoLogCode";
	private static final String VC_STATUS = "status";
	private static final String VC_CODE_PLACE_HOLDER = "gameCodePlaceholder";

	private static final String VC_INIT_WS = "initWS";
	private static final String VC_GET_CAMPAIGNS_WS = "getCampaignsWS";
	private static final String VC_START_VIEW_WS = "startViewWS";
	private static final String VC_COMPLETE_VIEW = "completeViewWS";
    private static final String VC_PLAYER_AUTO_HIDE_CONTROLS_DELAY = "playerAutoHideControlsDefaultDelay";
    private static final String VC_WEBVIEW_PROTOCOLS_SUPPORTED = "webviewSupportedProtocols";
	private static final String VC_LATEST_SDK_VERSION = "AndroidLatestSDKVersion";
	private static final String VC_LATEST_SDK_VERSION_DELAY = "AndroidLatestSDKVersionWarningDelay";
	private static final String VC_TRACKER_TIMESTAMP = "trackerTimestamp";
	private static final String VC_TRACKER_UUID = "trackerUuid";
	private static final String VC_TRACKER_GAME_CODE = "trackerGameCode";
	private static final String VC_TRACKER_PLACEMENT_CODE = "trackerPlacementCode";
	private static final String VC_TRACKER_CAMPAIGN_CODE = "trackerCampaignCode";

	/**
	 * This is the type the listener expects. parseNetworkResponse casts the RequestInit to it, so
	 * it must be RequestInit or a supertype, or the cast throws.
	 */
	private final Class<T> clazz;
	/**
	 * This is the caller's own object: parsing writes fields into it rather than into a new one.
	 */
	private SettingsApp mSettingsApp;
	private String mUrl;

	public InitRequest(SettingsApp settingsApp, String url, Class<T> clazz,
			JSONObject jsonRequest, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// The listener is passed as a raw type because the superclass expects JSONObject results,
		// while parseNetworkResponse delivers a T.
		super(Method.POST, url, jsonRequest, (Response.Listener) listener, errorListener);
		mSettingsApp = settingsApp;
		this.clazz = clazz;
		mUrl = url;
	}

	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		String json = null;
		Response responses = null;
		try {
			json = new String(response.data, "UTF-8");
			RequestInit req = getDataFromJSON(json);
			// The response's cache headers are kept so Volley can cache this result like any other
			// response.
			responses = Response.success(Primitives.wrap(clazz).cast(req), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			responses = Response.error(new ParseError(e));
		} catch (JSONException | JsonSyntaxException e) {
			new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", InitRequest.class.getSimpleName() + " - " + json, BridaNoManager.getInstance().getUserInfos().getAppName());
			e.printStackTrace();
			responses = Response.error(new ParseError(e));
		}
		return responses;
	}

    private RequestInit getDataFromJSON(String json) throws JSONException {
		RequestInit req = new RequestInit();
        JSONObject object = new JSONObject(json);
        // The code is read as a string and then parsed, so both 200 and "200" pass. A missing code
        // yields -1 and takes the error branch.
        if (getDataFromJSONObjectToInt(object, VC_CODE) == 200) {
			req.setCode(getDataFromJSONObjectToInt(object, VC_CODE));
			req.setError(getDataFromJSONObjectToString(object, VC_ERROR));
			JSONObject dataObject = object.getJSONObject("data");

			// A missing integer key stores -1, and a missing checksumActive stores true, as the
			// helpers below define.
			mSettingsApp.setInitTTL(getDataFromJSONObjectToInt(dataObject, VC_INIT_TTL));
			mSettingsApp.setMaxCampaign(getDataFromJSONObjectToInt(dataObject, VC_GET_CAMPAIGNS_MAX));
			mSettingsApp.setChecksumActive(getDataFromJSONObjectToBoolean(dataObject, VC_CHECKSUM_ACTIVE));
			mSettingsApp.setAndroidLatestVersionSDK(getDataFromJSONObjectToString(dataObject, VC_LATEST_SDK_VERSION));
			mSettingsApp.setAndroidLatestVersionSDKDelay(getDataFromJSONObjectToInt(dataObject, VC_LATEST_SDK_VERSION_DELAY));
			// The plain ttl key feeds the campaign delay, not initTtl.
			mSettingsApp.setGetCampaignDelay(getDataFromJSONObjectToInt(dataObject, VC_TTL));

			if (dataObject.has(VC_DICTIONNARY)) {
				mSettingsApp.setDictionnary(dataObject.getJSONObject(VC_DICTIONNARY));
			}

			// Each entry names a cached movie to keep, as advertCode-videoId; for example, code A1
			// and video 7 give A1-7. That list goes to ManageFile.removeMovie, and without a
			// videos key removeMovie is not called.
			if (dataObject.has(VC_ARRAY_VIDEOS)) {
				JSONArray moviesToKeep = dataObject.getJSONArray(VC_ARRAY_VIDEOS);
				Context context = BridaNoManager.getInstance().getActivity();
				List<String> filesToKeep = new LinkedList<>();

				for (int i = 0; i < moviesToKeep.length(); i++) {
					JSONObject obj = moviesToKeep.getJSONObject(i);
					// An entry missing either field throws JSONException, which fails the whole
					// parse.
					filesToKeep.add(obj.getString("advertCode") + "-" + obj.getString("videoId"));
				}
				ManageFile.removeMovie(context, filesToKeep);
			}

			mSettingsApp.setAnalyticsViewLogCode(getDataFromJSONObject(dataObject, VC_ANALYTICS_VIEW));
			mSettingsApp.setAnalyticsErrorLogCode(getDataFromJSONObject(dataObject, VC_ANALYTICS_ERROR));
			mSettingsApp.setAnalyticsInfoLogCode(getDataFromJSONObject(dataObject, VC_ANALYTICS_INFOS));
			mSettingsApp.setPlaceHolderCode(getDataFromJSONObject(dataObject, VC_CODE_PLACE_HOLDER));
			mSettingsApp.setInitLink(getDataFromJSONObject(dataObject, VC_INIT_WS));
			mSettingsApp.setGetCampaingLink(getDataFromJSONObject(dataObject, VC_GET_CAMPAIGNS_WS));
			mSettingsApp.setStartView(getDataFromJSONObject(dataObject, VC_START_VIEW_WS));
			mSettingsApp.setCompleteView(getDataFromJSONObject(dataObject, VC_COMPLETE_VIEW));
			mSettingsApp.setPlayerAutoHideControlsDelay(getDataFromJSONObjectToInt(dataObject, VC_PLAYER_AUTO_HIDE_CONTROLS_DELAY));
            // Without this key, the setter is not called and the stored protocols stay as they
            // were.
            if (dataObject.has(VC_WEBVIEW_PROTOCOLS_SUPPORTED)) {
                mSettingsApp.setWebViewSupportedProtocols(dataObject.getJSONArray(VC_WEBVIEW_PROTOCOLS_SUPPORTED));
            }
			mSettingsApp.setStatus(getDataFromJSONObject(dataObject, VC_STATUS));

			mSettingsApp.setTrackerTimestamp(getDataFromJSONObjectToString(dataObject, VC_TRACKER_TIMESTAMP));
			mSettingsApp.setTrackerUuid(getDataFromJSONObjectToString(dataObject, VC_TRACKER_UUID));
			mSettingsApp.setTrackerGameCode(getDataFromJSONObjectToString(dataObject, VC_TRACKER_GAME_CODE));
			mSettingsApp.setTrackerPlacementCode(getDataFromJSONObjectToString(dataObject, VC_TRACKER_PLACEMENT_CODE));
			mSettingsApp.setTrackerCampaignCode(getDataFromJSONObjectToString(dataObject, VC_TRACKER_CAMPAIGN_CODE));

			// The settings are attached only on a 200 reply, so callers see no settings on the
			// error branch.
			req.setSettingsApp(mSettingsApp);
		} else {
            new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2500 : WS error",InitRequest.class.getSimpleName() + " - " + mUrl + " - " +  json, BridaNoManager.getInstance().getUserInfos().getAppName());
        }
		return req;
	}

	private String getDataFromJSONObject(JSONObject obj, String tag) throws JSONException {
		return (obj.has(tag)) ? obj.getString(tag) : null;
	}

	private int getDataFromJSONObjectToInt(JSONObject obj, String tag) throws JSONException {
		// Values go through getString and then Integer.parseInt, so 30 and "30" both give 30.
		return (obj.has(tag)) ? Integer.parseInt(obj.getString(tag)) : -1;
	}

	private boolean getDataFromJSONObjectToBoolean(JSONObject obj, String tag) throws JSONException {
		// Boolean.valueOf is true only for "true" in any letter case; any other string, such as
		// "1", gives false.
		return (obj.has(tag)) ? Boolean.valueOf(obj.getString(tag)) : true;
	}

	private String getDataFromJSONObjectToString(JSONObject obj, String tag) throws JSONException {
		return (obj.has(tag)) ? obj.getString(tag) : null;
	}
}
