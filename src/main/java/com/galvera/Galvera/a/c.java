/*
 * Keeps one current login value c, saved as JSON text under "data" in the "EpAccountPrefsFile"
 * preferences, plus lists of login and logout listeners. Login requests report an existing value
 * at once; otherwise they queue the listener and start a device-identifier request or the auth
 * view, whose callbacks return through the access$ methods. b(Exception) then notifies login
 * listeners, and d() clears the value, saves it, drops cookies and notifies logout listeners. a()
 * restores the saved value.
 */
package com.galvera.Galvera.a;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class c
{

  /**
   * Login listeners wait for the next success or error; each stays listed until its callback
   * returns true.
   */
  private static ArrayList a_4 = new ArrayList();
  private static ArrayList b_3 = new ArrayList();
  
  // We keep track of only one account
  static a c = null;

  // -------------------------------------------------------------------------
  // Methods
  // -------------------------------------------------------------------------
  public static void a(final a account) {
      // c is set before listeners run, so a listener calling b() or c() sees the new value; g()
      // then saves it.
      c = account;
      b((Exception) null);
      g();
  }

  public static void a(final n loginListener) {
      a_4.add(loginListener);
  }

  public static void a(final o logoutListener) {
      b_3.add(logoutListener);
  }

  public static void a(final String token, final p connectionListener) {
      // Logged out, the request is sent by l once the login is done.
      if (!c()) {
          c(new l(token, connectionListener));
          return;
      }
      com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, "/me/connections", (HttpEntity) null, new m(token, connectionListener));
  }

  private static void a(final String deviceId, final boolean hasVerifiedEmail) { 
  	// The path joins the API base found under "kGalveraAppAPIURLKey" with "verified" and then the
  	// device identifier; the reply goes to i along with the email flag.
  	final String getUserPath = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.e.a.a("kGalveraAppAPIURLKey"), "verified");
  	final String getUserParametrizedPath = com.galvera.Galvera.communication.b.a.a(getUserPath, "identifier", deviceId);
  	
  	com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, getUserParametrizedPath, (HttpEntity) null, new i(hasVerifiedEmail, deviceId));
  }
  
  public static void a(final boolean hasVerifiedEmail, final n loginListener) { 
    if (c != null) {
      loginListener.onLogin(c);
    } else {
      // While a login is already pending, each call here queues another listener and sends another
      // device request.
      a(loginListener);
      a(com.galvera.Galvera.d.d.b(), hasVerifiedEmail);
    }
  }

  public static a b() {
      return c;
  }

  public static void b(final n loginListener) {
      a_4.remove(loginListener);
  }

  public static void b(final o logoutListener) {
      b_3.remove(logoutListener);
  }

  private static void b(final Exception exception) {
      synchronized (a_4) {
          // A ListIterator lets listeners be removed mid-walk without a
          // ConcurrentModificationException. A null exception means success, so onLogin(c) is
          // called; otherwise onError.
          ListIterator iterator = a_4.listIterator();
          while (iterator.hasNext()) {
              n listener = (n) iterator.next();
              if (exception != null) {
                  if (listener.onError(exception)) {
                      iterator.remove();
                  }
              } else if (listener.onLogin(c)) {
                  iterator.remove();
              }
          }
      }
  }

  /**
   * Package-level entry points through which callbacks such as k reach the private b and the
   * request helpers.
   */
  static void access$3000(final Exception exception) {
      b(exception);
  }

  // Fetch the current user with the given access token
  static void access$3100(final String accessToken) {
      com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, com.galvera.Galvera.communication.b.a.a("/me", "access_token", accessToken), (HttpEntity) null, new j(accessToken));
  }

  // Request an access token with the password grant
  static void access$3200(final String username, final String password) {
      // Body of a password-grant token request; d handles the reply.
      JSONObject request = new JSONObject();
      try {
          request.put("grant_type", "password");
          request.put("username", username);
          request.put("password", password);
          request.put("client_id", com.galvera.Galvera.e.b.a);
          request.put("client_secret", com.galvera.Galvera.e.b.b);
      } catch (JSONException ex) {
      }
      com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.POST, com.galvera.Galvera.e.a.a("kGalveraAccessTokenURLKey"), request, new d());
  }

  static void access$3400(final String deviceId) {
      a(deviceId, false);
  }

  // Open the view for adding a connection to the given service
  static void access$3500(final String service, final p connectionListener) {
      Intent connectionIntent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.ADD_CONNECTION);
      connectionIntent.putExtra("service", service);
      connectionIntent.putExtra("redirect_uri", "x-galvera://connection");
      com.galvera.Galvera.view.g.a(connectionIntent, new e(connectionListener, service));
  }

  // Create a user for the given identifier
  static void access$3600(final String deviceId) {
      JSONObject request = new JSONObject();
      try {
          request.put("identifier", deviceId);
      } catch (JSONException ex) {
      }
      com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.POST, "/users", request, new f(deviceId));
  }

  public static void c(final n loginListener) {
      // Like a(boolean, n), an existing account is reported at once. Otherwise the listener
      // waits for the auth view, whose result is handled by k.
      if (c != null) {
          loginListener.onLogin(c);
      } else {
          // register listener
          a(loginListener);
          // authenticate us
          Intent authIntent = com.galvera.Galvera.view.g.a(com.galvera.Galvera.view.j.AUTH);
          authIntent.putExtra("client_secret", com.galvera.Galvera.e.b.b);
          authIntent.putExtra("client_id", com.galvera.Galvera.e.b.a);
          authIntent.putExtra("redirect_uri", com.galvera.Galvera.e.b.c);
          com.galvera.Galvera.view.g.a(authIntent, new k());
      }
  }

  public static boolean c() {
      return c != null;
  }

  public static void d() {
      // The old value is kept so logout listeners still receive it after c is cleared.
      a tempAccount = c;
      c = null;
      // Saving right after clearing writes an empty string, so a() restores nothing on the next
      // start.
      g();

      // Clear cookies after logging out
      CookieManager.getInstance().removeAllCookie();

      synchronized (b_3) {
          ListIterator listeners = b_3.listIterator();
          while (listeners.hasNext()) {
              if (((o) listeners.next()).onLogout(tempAccount)) {
            	  listeners.remove();
              }
          }
      }
  }

  public static void a() {
      SharedPreferences prefs = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
      // Reads what g() wrote; a missing key gives "", which leaves c unchanged.
      String accountData = prefs.getString("data", "");
      // If account data is stored, restore it as current account and notify listeners
      if (accountData != null && accountData.length() != 0) {
          JSONObject accountJson;
          try {
              accountJson = new JSONObject(accountData);
              c = new a(accountJson);
              b((Exception) null);
          } catch (JSONException ex) {
              // Unparseable saved text clears c and notifies no one; the text stays in preferences
              // until g() next runs.
              c = null;
          }
      }
  }

  public static void e() {
    final String deviceId = com.galvera.Galvera.d.d.b();

    // Make a request for the verification reset API
    final String resetEmailPath = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.e.a.a("kGalveraAppAPIURLKey"), "connect/verify/reset");
    final String resetEmailParametrizedPath = com.galvera.Galvera.communication.b.a.a(resetEmailPath, "identifier", deviceId);

    // Same path building as f(), with "connect/verify/reset" in place of "verified"; the class g
    // handles the reply.
    com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, resetEmailParametrizedPath, (HttpEntity) null, new g());
  }

  public static void f() {
    final String deviceId = com.galvera.Galvera.d.d.b();
    // Make a request for the user API
    final String getUserPath = com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.e.a.a("kGalveraAppAPIURLKey"), "verified");
    final String getUserParametrizedPath = com.galvera.Galvera.communication.b.a.a(getUserPath, "identifier", deviceId);

    // Unlike a(boolean, n), no listener is queued here; the reply is left to h.
    com.galvera.Galvera.communication.b.a.a(com.galvera.Galvera.communication.b.e.GET, getUserParametrizedPath, (HttpEntity) null, new h());
  }
  
  public static void g() {
      // When not logged in an empty string is saved, which a() treats as nothing stored.
      String accountData = "";
      if (c()) {
    	  accountData = c.a().toString();
      }

      // Save account data to device
      SharedPreferences preferences = com.galvera.Galvera.e.f.f().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("data", accountData);
      // commit writes synchronously, so the saved value is in place before callers continue.
      editor.commit();
  }

}
