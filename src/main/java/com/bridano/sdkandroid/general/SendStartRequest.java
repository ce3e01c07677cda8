/*
 * Announces the start of an ad view to the server. On success it copies the returned view and
 * network codes into the campaign, then hands the campaign to the delegate. Like the complete
 * request, it runs entirely in the constructor, does nothing when offline, and POSTs an "entity"
 * object through the shared NetworkQueue. The campaign is changed in place, so code that later
 * holds it, such as SendCompleteRequest reading getViewCode(), sees the new codes. Failures are
 * reported to Analytics and logged, and the delegate is not called.
 */
package com.bridano.sdkandroid.general;

import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SendStartRequest {

    public SendStartRequest(final BridaNoManager bridaNoManager, final String url, final Campaign campaign, final AsyncResponseStart delegate) {

        // When offline nothing is sent, and the delegate never learns that the view did not start.
        if (Utils.isConnected(bridaNoManager.getActivity().getApplicationContext())) {
            JSONObject json = new JSONObject();
            JSONObject entity = new JSONObject();

            // Unlike the complete body, no status, viewCode or networkCode is sent; those codes
            // are taken from this request's response.
            try {
                entity.put("gameCode", bridaNoManager.getGameId());
                entity.put("uuid", Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                entity.put("campaignCode", campaign.getCampaignCode());
                entity.put("placementCode", campaign.getPlacementCode());
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
                entity.put("eventDate", sdf.format(d.getTime()));
                entity.put("gender", bridaNoManager.getUserInfos().getGender().toString());
                entity.put("birthYear", bridaNoManager.getUserInfos().getBirthYear());
                entity.put("userAppId", bridaNoManager.getUserInfos().getUserAppId());
                entity.put("os","android");

                json.put("entity", entity);
            } catch (JSONException e) {
                // The exception is only printed, and the request still goes out with whatever
                // fields were put.
                e.printStackTrace();
            }

            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // The -1 exists only so the catch below can read the variable; once
                    // BadStatusCodeException is caught, status already holds the body's code.
                    int status = -1;
                    try {
                        status = response.getInt("code");
                        // HTTP_CREATED is 201. The value compared is the "code" field of the JSON
                        // body, not the HTTP status.
                        if (status != HttpURLConnection.HTTP_CREATED) {

                            throw new BadStatusCodeException("Bad status code : " + response.getInt("code"));
                        }

                        RequestStartView req = new RequestStartView();

                        JSONObject entity = response.getJSONObject("data").getJSONObject("entity");

                        req.setCode(response.getInt("code"));
                        // getString throws when "error" is absent, which sends the whole response
                        // down the parse-error path even with a 201 code, and the delegate is then
                        // not called.
                        req.setError(response.getString("error"));
                        // viewCode and networkCode are optional. When either is absent, the
                        // RequestStartView keeps what it was constructed with, and that value is
                        // still copied onto the campaign below.
                        if (entity.has("viewCode")) {
                            req.setViewCode(entity.getString("viewCode"));
                        }
                        if (entity.has("networkCode")) {
                            req.setNetworkCode(entity.getString("networkCode"));
                        }

                        Logger.log(false, "com.bridano.sdkandroid", "Start view request successly sent !", Logger.LOG_STATE.LOG_DEV);

                        // This overwrites the campaign's codes in place; these are the values
                        // SendCompleteRequest later sends.
                        campaign.setViewCode(req.getViewCode());
                        campaign.setNetworkCode(req.getNetworkCode());

                        // The delegate is called only on this success path.
                        if (delegate != null) {
                            delegate.processFinish(campaign);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        Analytics analytics = new Analytics();
                        // Parse failures, including a missing "data", "entity" or "error", are
                        // reported with the full response text.
                        analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse error", SendStartRequest.class.getSimpleName() + " - " + response.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());

                    } catch (BadStatusCodeException e) {

                        Analytics analytics = new Analytics();
                        analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2500 : WS error", SendStartRequest.class.getSimpleName() + " - " + url + " - " + response, BridaNoManager.getInstance().getUserInfos().getAppName());

                        Logger.log(bridaNoManager.getVerboseTag(), "com.bridano.sdkandroid", "Bad status code in response of start view request, code = " + status, Logger.LOG_STATE.LOG_DEV);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Same reporting as the complete request: a readable JSON body on a timeout or
                    // server error gives one 2501 event and returns. Anything else, including a
                    // missing body, gives a 2503 event naming the campaign codes.
                    if (error instanceof TimeoutError || error instanceof ServerError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF8");
                            JSONObject data = new JSONObject(responseBody);

                            Analytics analytics = new Analytics();
                            analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2501 : NSURLConnection failed", SendStartRequest.class.getSimpleName() + " - " + url + " - " + data, BridaNoManager.getInstance().getUserInfos().getAppName());

                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Analytics analytics = new Analytics();
                    analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2503 : Start/CompleteView aborted", SendStartRequest.class.getSimpleName() + " - " + campaign.getAdvertCode() + " - " + campaign.getCampaignCode() + " - " + campaign.getPlacementCode(), BridaNoManager.getInstance().getUserInfos().getAppName());

                    Logger.log(false, "com.bridano.sdkandroid", "Impossible to send the start view request !", Logger.LOG_STATE.LOG_DEV);
                }
            });
            // Same policy as the complete request: 3000 ms initial timeout, two retries,
            // multiplier 2.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2));
            NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(jsonRequest);
        }
    }
}
