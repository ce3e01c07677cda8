/*
 * Reports an ended ad view to the server and relays the server's verdict to the game. The
 * constructor does all the work and returns before any reply arrives. When the device is online it
 * builds a JSON body that wraps an "entity" object holding game, device, campaign, view and user
 * fields, then queues a POST on the shared NetworkQueue. The success listener maps the server's
 * status to a VCStatusCode, calls the delegate, and then hands the status and reward to the
 * manager's callback. The error listener only reports to Analytics and logs; the view and network
 * codes sent here are read from the campaign, which SendStartRequest fills in from its response.
 */
package com.bridano.sdkandroid.general;

import android.provider.Settings;
import android.support.v4.util.SimpleArrayMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class SendCompleteRequest {

    private static final String LOG_TAG = SendCompleteRequest.class.getSimpleName();

    public SendCompleteRequest(final BridaNoManager bridaNoManager, final String url, final Campaign campaign, String state, final AsyncResponseComplete delegate) {

        // When offline nothing is queued, and neither the delegate nor the callback is ever
        // called, so the caller gets no signal at all.
        if (Utils.isConnected(bridaNoManager.getActivity().getApplicationContext())) {

            JSONObject json = new JSONObject();
            JSONObject entity = new JSONObject();

            // A JSONException here is only printed; the request is still sent, carrying whatever
            // fields were put before the failure.
            try {
                entity.put("gameCode", bridaNoManager.getGameId());
                entity.put("uuid", Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                entity.put("campaignCode", campaign.getCampaignCode());
                entity.put("placementCode",campaign.getPlacementCode());
                Date d = new Date();
                // The event date uses the device's local time zone, with its offset appended.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
                entity.put("eventDate",sdf.format(d.getTime()));
                // state is passed through unchanged, so the caller decides which status string the
                // server receives.
                entity.put("status", state);
                entity.put("viewCode", campaign.getViewCode());
                entity.put("networkCode", campaign.getNetworkCode());
                entity.put("gender", bridaNoManager.getUserInfos().getGender().toString());
                entity.put("birthYear", bridaNoManager.getUserInfos().getBirthYear());
                entity.put("userAppId", bridaNoManager.getUserInfos().getUserAppId());
                entity.put("os","android");

                json.put("entity", entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonRequest = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    String rewardAmount = null;
                    BridaNo.VCStatusCode vcStatusCode;

                    try {
                        // The check is on the "code" field inside the JSON body, not on the HTTP
                        // status; any value other than 201 goes to the BadStatusCodeException
                        // handler below.
                        if (response.getInt("code") != 201) {
                            throw new BadStatusCodeException("Bad status code : " + response.getInt("code"));
                        }
                        JSONObject entity = response.getJSONObject("data").getJSONObject("entity");

                        // Only "COMPLETE" counts as success; "ERROR" and any other string both map
                        // to the error code.
                        switch (entity.getString("status")){
                            case "COMPLETE":
                                vcStatusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_SUCCESS;
                                break;
                            case "ERROR":
                                vcStatusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;
                                break;
                            default:
                                vcStatusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;
                        }

                        // A missing rewardAmount throws JSONException, which replaces a success
                        // already chosen: a "COMPLETE" entity without rewardAmount ends as
                        // VC_STATUS_CODE_ERROR with a null reward.
                        rewardAmount = entity.getString("rewardAmount");


                    } catch (JSONException e) {
                        // Every failure path assigns the error code, so vcStatusCode is always set
                        // before it is used below.
                        vcStatusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;

                        Analytics analytics = new Analytics();
                        analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "1500 : Parse Error", SendCompleteRequest.class.getSimpleName() + " - " + response.toString(), BridaNoManager.getInstance().getUserInfos().getAppName());

                        e.printStackTrace();
                    } catch (BadStatusCodeException e){
                        vcStatusCode = BridaNo.VCStatusCode.VC_STATUS_CODE_ERROR;

                        Analytics analytics = new Analytics();
                        analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2500 : WS error", SendCompleteRequest.class.getSimpleName() + " - " + url + " - " + response, BridaNoManager.getInstance().getUserInfos().getAppName());

                        e.printStackTrace();
                    }

                    // The delegate and the callback run whether parsing succeeded or not, so a
                    // failed validation still reaches the game, with rewardAmount null unless it
                    // was read.
                    if (delegate != null) {
                        delegate.videoComplete();
                    }

                    if (bridaNoManager.getBridaNoCallBack() != null) {
                        SimpleArrayMap<BridaNo.VCData, String> data = new SimpleArrayMap<>();
                        // The status travels as the enum's toString() text, not as the enum value
                        // itself.
                        data.put(BridaNo.VCData.VC_DATA_STATUS_CODE, vcStatusCode.toString());
                        data.put(BridaNo.VCData.VC_DATA_REWARD, rewardAmount);

                        bridaNoManager.getBridaNoCallBack().bridaNoDidValidateView(data);
                    }

                    // This message is logged for every response, including bad-code and
                    // parse-error ones.
                    Logger.log(false, LOG_TAG, "Complete view request successly sent !", Logger.LOG_STATE.LOG_DEV);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only timeouts and server errors try to read the response body. If the body
                    // is absent or isn't valid JSON, the exception is printed and control falls
                    // through to the generic 2503 report, so each error sends one Analytics event.
                    if (error instanceof TimeoutError || error instanceof ServerError) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF8");
                            JSONObject data = new JSONObject(responseBody);

                            Analytics analytics = new Analytics();
                            analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2501 : NSURLConnection failed", SendCompleteRequest.class.getSimpleName() + " - " + url + " - " + data, BridaNoManager.getInstance().getUserInfos().getAppName());

                            return;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Analytics analytics = new Analytics();
                    analytics.sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2503 : Start/CompleteView aborted", SendCompleteRequest.class.getSimpleName() + " - " + campaign.getAdvertCode() + " - " + campaign.getCampaignCode() + " - " + campaign.getPlacementCode(), BridaNoManager.getInstance().getUserInfos().getAppName());

                    Logger.log(false, LOG_TAG, "Impossible to send the complete view request !", Logger.LOG_STATE.LOG_DEV);
                }
            });
            // Volley settings: 3000 ms initial timeout, at most 2 retries, backoff multiplier 2.
            // Each retry grows the timeout by current × 2, giving 3000, then 9000, then 27000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2));
            // The queue is obtained through the activity and is shared by all three request
            // classes.
            NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(jsonRequest);
        }
    }

}
