/*
 * Sends each tracker URL as a GET request through the shared NetworkQueue and ignores the
 * responses. Nothing is sent while the game id is the offline-mode marker. A failed request
 * reports a 2504 analytics error that names the calling class and the URL.
 */
package com.bridano.sdkandroid.general;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

class Tracker {
    private final static String LOG_TAG = Tracker.class.getSimpleName();

    public void sendTracker(final Context context, String[] urlTracker, final String className){

        // The game id must be non-null here, because equals is called on it.
        if (!Parameters.getInstance().getGameId().equals("*-VCOfflineMode-*")) {

            if (urlTracker != null && urlTracker.length > 0) {

                for (final String url : urlTracker) {
                    // This message is logged when the request is queued, before any response has
                    // arrived.
                    Logger.log(false, LOG_TAG, "Tracker successly sent !", Logger.LOG_STATE.LOG_DEV);
                    Log.v("BridaNo", "[DEV][TRACKERSSSS] " + url);

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Analytics vAnalytics = new Analytics();
                            vAnalytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2504 : Tracker aborted", Tracker.class.getSimpleName() + " - " + className + " - " + url, BridaNoManager.getInstance().getUserInfos().getAppName());
                        }
                    });

                    // Uses a 3000 ms first timeout, up to 2 retries and a backoff multiplier of 2.
                    // Volley grows the timeout on each retry, from 3 s to 9 s to 27 s, before
                    // onErrorResponse fires.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            3000, 2, 2));

                    NetworkQueue.getInstance(context).addToRequestQueue(stringRequest);
                }
            }
        }
    }
}
