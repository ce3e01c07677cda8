/*
 * Sends one campaign request from the constructor. If the device is connected, it appends device,
 * locale, app and user fields as query parameters to the given base URL. It then queues a Volley
 * request whose result is parsed into RequestCampaigns and hands a successful result to the
 * delegate. Failures go only to analytics or the log, so callers get no callback on error and must
 * start another fetch themselves.
 */
package com.bridano.sdkandroid.general;

import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

class FetchCampaignsTask {
    public FetchCampaignsTask(final BridaNoManager bridaNoManager, String urlBase,
                              SettingsApp settingsApp, final AsyncResponseFetchCampaigns delegate) {

        // Without a connection, nothing is built or queued and the delegate is never called.
        if (Utils.isConnected(bridaNoManager.getActivity().getApplicationContext())) {

            URL url = null;

            Uri.Builder builtUri = Uri.parse(urlBase).buildUpon();
            // Uri.Builder encodes each key and value. The user fields below are read from the
            // BridaNoManager singleton rather than from the bridaNoManager argument.
            builtUri.appendQueryParameter("uuid",
                    Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            builtUri.appendQueryParameter("locale", bridaNoManager.getLocale().toString());
            builtUri.appendQueryParameter("os", "android");
            builtUri.appendQueryParameter("deviceCode", Build.MODEL);
            builtUri.appendQueryParameter("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            builtUri.appendQueryParameter("sdkVersion", bridaNoManager.getSdkVersion());
            builtUri.appendQueryParameter("language", Locale.getDefault().getLanguage());
            builtUri.appendQueryParameter("connectivity", bridaNoManager.getConnectivity());
            // This is the count that InitRequest stores from the init response's getCampaigns_max
            // field, and it caps how many campaigns are asked for.
            builtUri.appendQueryParameter("nb", String.valueOf(settingsApp.getMaxCampaign()));
            builtUri.appendQueryParameter("gender", BridaNoManager.getInstance().getUserInfos().getGender().toString());
            builtUri.appendQueryParameter("birth_year", BridaNoManager.getInstance().getUserInfos().getBirthYear());
            builtUri.appendQueryParameter("user_app_id", BridaNoManager.getInstance().getUserInfos().getUserAppId());

            try {
                // A malformed result leaves url null, and the null check below then skips the
                // request entirely.
                url = new URL(builtUri.build().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (url != null && url.toString() != null) {
                // The URL is copied to a final local so the error listener can quote the requested
                // URL in analytics.
                final URL finalUrl = url;
                CampaignsRequest<RequestCampaigns> campaignsRequest = new CampaignsRequest<RequestCampaigns>(url.toString(), RequestCampaigns.class, null, new Response.Listener<RequestCampaigns>() {
                    @Override
                    public void onResponse(RequestCampaigns response) {
                        Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "New campaigns were received. Proceding...", Logger.LOG_STATE.LOG_INFO);
                        if (delegate != null) {
                            delegate.processFinish(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String json;

                        // Only timeouts and server errors have their body decoded as UTF-8 JSON
                        // and reported as analytics event 2501, and the return skips the log line.
                        // Other errors, or a body that cannot be read or parsed, fall through to
                        // the info log below.
                        if (error instanceof TimeoutError || error instanceof ServerError) {
                            try {
                                json = new String(error.networkResponse.data, "UTF8");
                                JSONObject obj = new JSONObject(json);
                                new Analytics().sendAnalytics(BridaNoManager.getInstance(), Analytics.EventType.ERROR, Analytics.EventCategory.Error, "2501 : NSURLConnection failed", FetchCampaignsTask.class.getSimpleName() + " - " + finalUrl.toString() + " - " + obj, BridaNoManager.getInstance().getUserInfos().getAppName());
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "The new campaigns receive are truncated, retry in few time !", Logger.LOG_STATE.LOG_INFO);
                    }
                });
                // Volley waits 1000 ms and retries once. With a multiplier of 1, the retry timeout
                // grows to 2000 ms.
                campaignsRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1));
                Logger.log(Parameters.getInstance().getVerboseTag(), "com.bridano.sdkandroid", "Trying to get available campaigns for this game...", Logger.LOG_STATE.LOG_INFO);
                NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(campaignsRequest);
            }
        }
    }
}
