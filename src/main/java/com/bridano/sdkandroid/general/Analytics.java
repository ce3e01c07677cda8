/*
 * Reports a single event or screen view to Google Analytics over the Measurement Protocol.
 * sendAnalytics builds a collect URL carrying the SDK version, the caller's application name and
 * the device's ANDROID_ID as client id. It then adds either event fields or a fixed screen name,
 * depending on the event type. The URL is fired as a Volley image GET through the shared
 * NetworkQueue, so the call returns at once and only a success is logged.
 */
package com.bridano.sdkandroid.general;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends events and screen views to Google Analytics
 */

class Analytics {

    public enum EventType {
        ERROR, VIEW
    }

    public enum EventCategory {
        Error, Info
    }

    public void sendAnalytics(BridaNoManager bridaNoManager, EventType eventType, EventCategory eventCategory, String eventAction, String eventLabel, String applicationName){
        // The host comes from the system property "bridano.analytics" when set, else the public
        // Analytics host; Uri.Builder URL-encodes each parameter appended below.
        Uri.Builder builtUri = Uri.parse(System.getProperty("bridano.analytics", "http://www.google-analytics.com") + "/collect?").buildUpon();

        // Version of protocol
        builtUri.appendQueryParameter("v", "1");

        // Unique tracking identifier
        builtUri.appendQueryParameter("tid", "UA-00000000-0");

        //application name
        builtUri.appendQueryParameter("an", applicationName);
        // application version number
        builtUri.appendQueryParameter("av", bridaNoManager.getSdkVersion());
        //application ID
        builtUri.appendQueryParameter("aiid", "bridano_android_sdk");

        // The client id is per device, so hits from every app using this SDK on one device share
        // it; getActivity() must return a live activity here.
        final String android_id = Settings.Secure.getString(bridaNoManager.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        builtUri.appendQueryParameter("cid", android_id);

        // Only ERROR builds an event hit; VIEW, or any other type, sends a screenview named
        // "VideoPlayer" and ignores the category, action and label arguments.
        if (eventType == EventType.ERROR){
            builtUri.appendQueryParameter("t", "event");
            builtUri.appendQueryParameter("ec", eventCategory.toString());
            builtUri.appendQueryParameter("ea", eventAction);
            builtUri.appendQueryParameter("el", eventLabel);
        } else {
            builtUri.appendQueryParameter("t", "screenview");
            builtUri.appendQueryParameter("cd", "VideoPlayer");
        }

        URL url = null;
        //converted in URL final
        try {
            url = new URL(builtUri.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        // The URL stays null only if parsing failed above, and then no hit is sent.
        if(url != null) {

            // Width and height 0 ask Volley not to scale the reply, and the null Bitmap.Config
            // keeps its default decoding; the error listener is empty, so failures are silent.
            ImageRequest request = new ImageRequest(url.toString(),
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            Logger.log(false, "com.bridano.sdkandroid","Analytics correctly sent", Logger.LOG_STATE.LOG_DEV);
                        }

                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            // A 3000 ms timeout, 2 retries and a backoff of 2 give Volley at most three attempts,
            // with timeouts of 3000, 9000 and 27000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2));
            // Access the RequestQueue through your singleton class.
            NetworkQueue.getInstance(bridaNoManager.getActivity()).addToRequestQueue(request);
        }
    }
}
