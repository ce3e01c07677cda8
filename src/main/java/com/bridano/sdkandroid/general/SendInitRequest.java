/*
 * Sends the SDK start-up request and passes the typed RequestInit reply to the delegate. The
 * request reports the game, locale, device model, OS and SDK versions, language, and the videos
 * already cached. The body is built in the constructor and queued at once. There is no
 * connectivity check, so the request is queued even when offline and relies on its retry policy.
 * Errors are only reported to Analytics or logged, and the delegate is never called on failure.
 */
package com.bridano.sdkandroid.general;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class SendInitRequest {

	public SendInitRequest(final BridaNoManager bridaNoManager, final SettingsApp settingsApp, final AsyncResponseInit delegate) {

		JSONObject json = new JSONObject();

		// A JSONException is only printed, and the request goes out with the fields put so far.
		try {
			json.put("gameCode", bridaNoManager.getGameId());
			json.put("locale", bridaNoManager.getLocale().toString());
			json.put("os","android");
			json.put("deviceCode", Build.MODEL);
			json.put("osVersion", Build.VERSION.SDK_INT);
			json.put("sdkVersion", bridaNoManager.getSdkVersion());
			json.put("language", Locale.getDefault().getLanguage());
			// cachedVideos is the JSON list of movies currently held in internal storage.
			json.put("cachedVideos", ManageFile.getAllMoviesInInternalStorageToJSON(bridaNoManager.getActivity()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// InitRequest receives settingsApp and the RequestInit class along with the body, and
		// hands the listener a RequestInit rather than raw JSON.
		InitRequest<RequestInit> initRequest = new InitRequest<>(settingsApp, settingsApp.getInitLink(), RequestInit.class, json, new Response.Listener<RequestInit>() {

			@Override
			public void onResponse(RequestInit response) {
				Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "Init request in order to init the SDK has been received. Proceding...", Logger.LOG_STATE.LOG_INFO);

				if (delegate != null) {
					delegate.processFinish(response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// A timeout or server error with a readable JSON body is reported as 2501 and
				// returns here; a missing or unparsable body falls through to the log line below.
				if (error instanceof TimeoutError || error instanceof ServerError) {
					try {
						String responseBody = new String(error.networkResponse.data, "UTF8");
						JSONObject data = new JSONObject(responseBody);

						Analytics analytics = new Analytics();
						analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2501 : NSURLConnection failed", SendInitRequest.class.getSimpleName() + " - " + settingsApp.getInitLink() + " - " + data, BridaNoManager.getInstance().getUserInfos().getAppName());

						return;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// This line is reached for other errors and for bodies that cannot be read; unlike
				// the start and complete requests, no 2503 report is sent.
				Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "Fail to init the BridaNo SDK. Sending report to BridaNo...", Logger.LOG_STATE.LOG_INFO);
			}
		});
		// Allows up to 50 retries, with the timeout multiplied upward after each one (3000, 9000,
		// 27000 ms …).
		initRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 50, 2));

		Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "Trying to send init request for this game. Proceding...", Logger.LOG_STATE.LOG_INFO);

		NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(initRequest);
	}
}
