package com.bridano.sdkandroid.general;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, made on first use with the application context.
 */
class NetworkQueue {
    private static NetworkQueue INSTANCE = null;
    private final RequestQueue mRequestQueue;

    private NetworkQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkQueue getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetworkQueue(context);
        }
        return INSTANCE;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    /**
     * Cancels every queued or running request; a cancelled request delivers nothing.
     */
    public void clearQueue(Context context) {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
