/*
 * Robolectric tests for the account code in this package, run against a local account server.
 * Before each test, setUp starts the server, builds a plain host Activity and makes it
 * UnityPlayer.currentActivity. It also sets ANDROID_ID to "dev-1" and calls c.d(). Rec appends
 * whatever each callback receives to one list and returns its drop flag. Tests read that list
 * through got(), which polls while idling the main looper. Page flows build the activity the code
 * started, send the page's request with the user's input straight over HTTP, and hand the redirect
 * Location to the WebView's client.
 */
package com.galvera.Galvera.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import accountserver.AccountServer;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/** Records what each listener is told: accounts, error messages, connections. */
	static final class Rec implements n, o
	{
		/**
		 * Holds accounts, error messages and "service id" strings in call order, across all the
		 * roles a Rec plays.
		 */
		final List<Object> got = new ArrayList<>();
		/**
		 * Returned from each n and o callback. Tests set it false on listeners that the assertions
		 * expect to keep being called.
		 */
		boolean drop = true;

		public boolean onLogin(a account) { got.add(account); return drop; }
		public boolean onError(Exception ex) { got.add(ex.getMessage()); return drop; }
		public boolean onLogout(a account) { got.add(account); return drop; }
		/**
		 * optString gives an empty string when the connection has no id.
		 */
		public void onConnection(String service, JSONObject connection) { got.add(service + " " + connection.optString("id")); }
		void error(Exception ex) { got.add(ex.getMessage()); }
	}

	/** The connection listener side of a Rec (p.onError returns nothing). */
	static p connections(Rec rec)
	{
		return new p() {
			public void onConnection(String service, JSONObject connection) { rec.onConnection(service, connection); }
			public void onError(Exception ex) { rec.error(ex); }
		};
	}

	private AccountServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception
	{
		server = AccountServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = host;
		// "dev-1" reappears as the user's identifier and in the connection id.
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		c.d();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls for up to 10 s, idling the main looper each pass so posted callbacks can run. The
		// final assertTrue fails on timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	/** What the listener was told at its size-th call, once it came. */
	private static Object got(Rec rec, int size) throws InterruptedException
	{
		await(() -> rec.got.size() >= size);
		// Waits for at least size entries, then requires exactly size. For example, got(rec, 2)
		// returns the second entry and fails if a third arrived.
		assertEquals(size, rec.got.size());
		return rec.got.get(size - 1);
	}

	private static JSONObject user(Object account) throws Exception
	{
		return ((a) account).a().getJSONObject("user");
	}

	/** The view the SDK opened, created as Android would. */
	private com.galvera.Galvera.view.a view() throws InterruptedException
	{
		await(() -> shadowOf(host).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(com.galvera.Galvera.view.a.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Sends the view's page form with the user's input and lets the page go where the server sends it. */
	private static void page(com.galvera.Galvera.view.a view, String input) throws Exception
	{
		// Takes the WebView as the first child of the activity's content view.
		WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		// The input is appended to the last loaded URL, so it starts with "&".
		HttpURLConnection http = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + input).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked.
		http.setInstanceFollowRedirects(false);
		assertEquals(302, http.getResponseCode());
		// The WebView client must take over the redirect target.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, http.getHeaderField("Location")));
	}

	private Object deviceLogin(boolean hasVerifiedEmail) throws Exception
	{
		Rec rec = new Rec();
		c.a(hasVerifiedEmail, rec);
		// Returns the first thing recorded, which is an account or an error message.
		return got(rec, 1);
	}

	@Test
	public void sessionIsSetPersistedAndRestored() throws Exception
	{
		a account = new a(new JSONObject("{\"access_token\":\"t1\",\"user\":{\"id\":7}}"));
		Rec rec = new Rec();
		// Kept false so the listener stays registered through the restore below, and it is removed
		// at the end.
		rec.drop = false;
		c.a((n) rec);
		c.a(account);
		assertSame(account, c.b());
		assertTrue(c.c());
		c.c = null; // the app restarts
		c.a();
		// Compared as JSON text, since the restored object is compared by content here.
		assertEquals(account.a().toString(), c.b().a().toString());
		// The second recorded entry must equal what c.b() returns after the restore.
		assertEquals(2, rec.got.size());
		assertEquals(c.b(), rec.got.get(1));
		c.b((n) rec);
	}

	@Test
	public void deviceLoginCreatesTheUserOnceThenLogsIn() throws Exception
	{
		Object first = deviceLogin(false);
		assertEquals("dev-1", user(first).getString("identifier"));
		assertSame(first, c.b());
		c.d();
		Object again = deviceLogin(false);
		// The second device login must yield the same user data as the first.
		assertEquals(user(first).toString(), user(again).toString());
		Rec now = new Rec();
		c.a(false, now);
		// The third call records only the account from the second login.
		assertEquals(List.of(again), now.got);
	}

	@Test
	public void deviceLoginErrors() throws Exception
	{
		deviceLogin(false);
		c.d();
		assertEquals("Verified email required", deviceLogin(true));
		server.stop();
		// With the server stopped, the error message carries the connection failure.
		assertTrue(deviceLogin(false).toString().contains("Connection refused"));
		assertFalse(c.c());
	}

	@Test
	public void authViewLogsIn() throws Exception
	{
		Rec rec = new Rec();
		c.c(rec);
		Intent opened = shadowOf(host).peekNextStartedActivity();
		// The started intent carries the constants from com.galvera.Galvera.e.b and the custom
		// redirect scheme.
		assertEquals(com.galvera.Galvera.e.b.a, opened.getStringExtra("client_id"));
		assertEquals(com.galvera.Galvera.e.b.b, opened.getStringExtra("client_secret"));
		assertEquals("x-galvera://auth", opened.getStringExtra("redirect_uri"));
		page(view(), "&username=yeti&password=snow");
		assertEquals("yeti", user(got(rec, 1)).getString("username"));
		assertSame(c.b(), rec.got.get(0));
	}

	@Test
	public void authViewErrors() throws Exception
	{
		Rec rec = new Rec();
		c.c(rec);
		// An empty scope leads to org.json's message for a missing key.
		page(view(), "&username=yeti&password=snow&scope=");
		assertEquals("No value for scope", got(rec, 1));
		c.c(rec);
		page(view(), "&username=yeti&password=wrong");
		assertEquals("Auth failed", got(rec, 2));
		c.c(rec);
		// Finishing the view without a page result reports a cancel.
		view().finish();
		assertEquals("Auth canceled", got(rec, 3));
		assertFalse(c.c());
	}

	@Test
	public void logoutClearsAndNotifies() throws Exception
	{
		a account = new a(new JSONObject("{\"access_token\":\"t1\",\"user\":{}}"));
		c.a(account);
		// Set so the test can check the cookie is gone after c.d().
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
		Rec rec = new Rec();
		c.a((o) rec);
		c.d();
		assertNull(c.b());
		// The stored data is expected to be an empty string, not removed.
		assertEquals("", host.getSharedPreferences("EpAccountPrefsFile", 0).getString("data", null));
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
		assertEquals(List.of(account), rec.got);
	}

	@Test
	public void connectionIsAddedThenFound() throws Exception
	{
		deviceLogin(false);
		Rec rec = new Rec();
		c.a("arena", connections(rec));
		com.galvera.Galvera.view.a view = view();
		assertEquals("arena", view.getIntent().getStringExtra("service"));
		// The page is confirmed, and the connection id follows the service and device identifier.
		page(view, "&confirm=1");
		assertEquals("arena arena-device-dev-1", got(rec, 1));
		// The second request reports the same connection without opening a view.
		c.a("arena", connections(rec));
		assertEquals(rec.got.get(0), got(rec, 2));
		assertNull(shadowOf(host).peekNextStartedActivity());
	}

	@Test
	public void connectionWhileLoggedOutLogsInFirst() throws Exception
	{
		Rec rec = new Rec();
		c.a("arena", connections(rec));
		// The first view is the login. After it, a second view opens for the connection, and
		// finishing that one cancels only the connection.
		page(view(), "&username=yeti&password=snow");
		view().finish();
		assertEquals("Connection canceled", got(rec, 1));
		assertEquals("yeti", user(c.b()).getString("username"));
		c.d();
		c.a("arena", connections(rec));
		view().finish();
		assertEquals("Auth canceled", got(rec, 2));
		assertEquals(1, server.hits("/api/me/connections"));
	}

	@Test
	public void verificationIsRecheckedAndReset() throws Exception
	{
		deviceLogin(false);
		assertFalse(user(c.b()).getBoolean("verified"));
		// The link of the verification email.
		String link = System.getProperty("galvera.server") + "/api/app/connect/verify?identifier=dev-1&email=yeti%40example.com";
		// Opening the link directly stands in for the user clicking it.
		assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
		Rec rec = new Rec();
		c.a((n) rec);
		c.f();
		assertEquals("yeti@example.com", user(got(rec, 1)).getString("email"));
		assertSame(c.b(), rec.got.get(0));
		c.a((n) rec);
		// After c.e(), running c.f() again is expected to report the address as unverified.
		c.e();
		c.f();
		assertEquals("Email not verified", got(rec, 2));
	}

	@Test
	public void listenersAreKeptUntilRemovedOrDone() throws Exception
	{
		a account = new a(new JSONObject("{\"access_token\":\"t1\",\"user\":{}}"));
		Rec keep = new Rec(), done = new Rec(), removed = new Rec();
		keep.drop = false;
		for (Rec rec : List.of(keep, done, removed)) {
			c.a((n) rec);
			c.a((o) rec);
		}
		// Removing both roles of removed before any event means it never records anything.
		c.b((n) removed);
		c.b((o) removed);
		c.a(account);
		c.a(account);
		c.d();
		c.d();
		// keep records four entries, while done, with drop left true, records only two.
		assertEquals(List.of(account, account, account), keep.got.subList(0, 3));
		assertEquals(4, keep.got.size());
		assertEquals(List.of(account, account), done.got);
		assertTrue(removed.got.isEmpty());
		c.b((n) keep);
		c.b((o) keep);
	}
}
