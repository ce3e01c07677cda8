/*
 * Shows a page in a full-screen WebView with JavaScript enabled, and offers a static helper that
 * opens the system share chooser for plain text. onCreate reads the URL, the serialized
 * SettingsApp and Campaign objects and an optional "playfragment_state" bundle from the launching
 * Intent. It then builds the WebView, keeps every link inside it, and reports load errors through
 * Analytics together with the campaign and placement codes. On back press, the stored bundle is
 * handed back to the caller as the activity result.
 */
package com.bridano.sdkandroid.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends FragmentActivity {
    private static final int MAX_PROGRESS = 100;
    public static final String TYPE_SEND = "text/plain";
    public static final String KEY_URL = "urlWebview";
    public static final String KEY_SETTINGS_APP = "settingsApp";
    public static final String KEY_CAMPAIGN = "campaign";

    private WebView mWebView;
    private SettingsApp mSettingsApp;
    private Campaign mCampaign;
    private Bundle playerBundle = null;

    public static void startShare(Context context, String subject, String text, String label, String url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType(TYPE_SEND);
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String shareBody = text;
        if (null == shareBody) {
            shareBody = url;
        }
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        context.startActivity(Intent.createChooser(share, label));

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("vc__activity_web_view", "layout", getPackageName()));
        if (getIntent().getExtras() == null) {
            finish();
        }
        String urlToLoad = getIntent().getStringExtra(KEY_URL);
        mSettingsApp = (SettingsApp) getIntent().getSerializableExtra(KEY_SETTINGS_APP);
        mCampaign = (Campaign) getIntent().getSerializableExtra(KEY_CAMPAIGN);
        // Stays null when the extra is absent, which makes onBackPressed skip returning a result.
        playerBundle = getIntent().getBundleExtra("playfragment_state");

        mWebView = new WebView(this);
        WebSettings webSettings = mWebView.getSettings();
        // The lint warning about enabling JavaScript is suppressed on onCreate for this call.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        mWebView.loadUrl(urlToLoad);
        // Registered after loadUrl, but still on the main thread before the load runs, so it sees
        // the first page.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // The detail string joins the activity name, failing URL, error code, description,
                // campaign code and placement code with " - ".
                new Analytics().sendAnalytics(BridaNoManager.getInstance(),
                        Analytics.EventType.ERROR,
                        Analytics.EventCategory.Error,
                        "2506 : WebView load failed",
                        WebViewActivity.class.getSimpleName() + " - " + failingUrl + " - " + errorCode + " - " + description + " - " + mCampaign.getCampaignCode() + " - " + mCampaign.getPlacementCode(),
                        BridaNoManager.getInstance().getUserInfos().getAppName());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }
        });

        // Makes the programmatically built WebView the whole content view.
        setContentView(mWebView);
    }

    @Override
    public void onBackPressed() {
        // Returns the bundle received at launch, under RESULT_OK, to whichever activity started
        // this one for a result.
        if (playerBundle != null) {
            Intent intent = new Intent();
            intent.putExtras(playerBundle);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onBackPressed();
    }

}
