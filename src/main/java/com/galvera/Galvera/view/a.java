/*
 * Activity hosting a JavaScript-enabled WebView. onCreate builds the start URL from settings and
 * intent extras. The web client intercepts only navigations whose URL starts with the redirect_uri
 * extra and turns their query into a result. Every path ends through finish, which reports the
 * result, the intent and the bundle to g.a only once. The fields a and b hold what is reported,
 * and they stay 0 and an empty bundle when the user leaves without reaching the redirect.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Shows the account server's page for the intent's j and ends when the page goes to the redirect
 * uri: AUTH trades the code it brings for the token answer, ADD_CONNECTION hands on its parameters.
 * Leaving the page any other way cancels.
 */
public final class a extends Activity
{
  private int a;
  private Bundle b = new Bundle();
  private boolean c;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final String redirect = getIntent().getStringExtra("redirect_uri");
    String url;
    // The type extra must be the name of a j constant; a missing or unknown name throws here.
    if (j.valueOf(getIntent().getStringExtra("type")) == j.AUTH) {
      url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.e.a.a("kGalveraAuthURLKey"), "client_id", getIntent().getStringExtra("client_id"));
      url = com.galvera.Galvera.communication.b.a.a(url, "response_type", "code");
    } else {
      url = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.e.a.a("kGalveraConnectionURLKey"), getIntent().getStringExtra("service"));
      // ADD_CONNECTION needs a logged-in account, because the token from c.b() is put in the
      // query.
      url = com.galvera.Galvera.communication.b.a.a(url, "access_token", com.galvera.Galvera.a.c.b().b());
    }
    WebView web = new WebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    web.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String to) {
        // Any other URL loads in the view as usual.
        if (!to.startsWith(redirect)) {
          return false;
        }
        a(Uri.parse(to));
        return true;
      }
    });
    setContentView(web);
    web.loadUrl(com.galvera.Galvera.communication.b.a.a(url, "redirect_uri", redirect));
  }

  private void a(final Uri page) {
    final JSONObject data = new JSONObject();
    try {
      for (String name : page.getQueryParameterNames()) {
        data.put(name, page.getQueryParameter(name));
      }
      // An error parameter takes precedence over everything else and reports 1 with no data.
      if (data.has("error")) {
        a(1, null);
      } else if (!data.has("code")) {
        // Without a code, the query itself is the result: ?id=7 gives {"id":"7"}.
        a(2, data.toString());
      } else {
        // With a code, the whole query plus these fields is posted to the token URL. The answer's
        // JSON becomes the result, and a failed request reports 1.
        data.put("grant_type", "authorization_code");
        data.put("client_id", getIntent().getStringExtra("client_id"));
        data.put("client_secret", getIntent().getStringExtra("client_secret"));
        data.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
        com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.POST, com.galvera.Galvera.e.a.a("kGalveraAccessTokenURLKey"), data, new com.galvera.Galvera.communication.b.c() {
          @Override
          public void a(final JSONObject answer) {
            com.galvera.Galvera.view.a.this.a(2, answer.toString());
          }

          @Override
          public void a(final Exception failure) {
            com.galvera.Galvera.view.a.this.a(1, null);
          }
        });
      }
    } catch (Exception ex) {
      a(1, null);
    }
  }

  private void a(final int result, final String data) {
    a = result;
    b.putString("data", data);
    finish();
  }

  @Override
  public void finish() {
    super.finish();
    // The flag makes a second finish call, such as one after a result, report nothing.
    if (!c) {
      c = true;
      g.a(a, getIntent(), b);
    }
  }
}
