package com.bridano.sdkandroid.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

class Utils {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the url in WebViewActivity with the params, for a result the fragment gets with
     * requestCode 1, or in a browser when the web view is disabled.
     */
    public static void displayWebView(Activity activity, Fragment fragment, boolean webviewDisabled, String url, Bundle params) {
        if (webviewDisabled) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtras(params);
            fragment.startActivityForResult(intent, 1);
        }
    }
}
