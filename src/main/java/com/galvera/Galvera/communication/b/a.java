/*
 * Performs HTTP calls with HttpURLConnection on one daemon worker thread, so requests run in
 * submission order and never keep the process alive. The JSON overload wraps its body as an
 * application/json entity. The entity overload resolves the URL and reads the account on the
 * caller's thread, and the worker then sends the request and reads the whole answer. Any 2xx
 * status gives a JSONObject. An error status becomes a b carrying the status and body, and any
 * thrown exception is passed on as it is.
 */
package com.galvera.Galvera.communication.b;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Requests to the account server. They are sent one after another off the main thread; relative
 * paths are joined to the API base, the current account's token goes with them, and the answer's
 * JSON or the failure is handed back on the main thread.
 */
public final class a
{
  private static final ExecutorService a = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(final Runnable r) {
      Thread thread = new Thread(r, "Galvera");
      thread.setDaemon(true);
      return thread;
    }
  });

  public static void a(final e method, final String path, final JSONObject body, final c callback) {
    a(method, path, new StringEntity(body.toString(), ContentType.APPLICATION_JSON), callback);
  }

  public static void a(final e method, final String path, final HttpEntity body, final c callback) {
    // Only paths starting with "/" are joined to kGalveraAPIURLKey; anything else is used as a
    // full URL.
    final String url = path.startsWith("/") ? a(com.galvera.Galvera.e.a.a("kGalveraAPIURLKey"), path) : path;
    // The account is read before queueing, so the token sent is the one current when the call was
    // made, not when it runs.
    final com.galvera.Galvera.a.a account = com.galvera.Galvera.a.c.b();
    a.execute(new Runnable() {
      @Override
      public void run() {
        Object result;
        try {
          HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
          connection.setRequestMethod(method.name());
          connection.setRequestProperty("Accept", "application/json");
          if (account != null) {
            connection.setRequestProperty("Authorization", "Bearer " + account.b());
          }
          if (body != null) {
            connection.setDoOutput(true);
            if (body.getContentType() != null) {
              connection.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
              body.writeTo(out);
            }
          }
          int status = connection.getResponseCode();
          // Statuses of 400 and above are read from the error stream. That stream may be null, and
          // then the answer is empty.
          InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
          ByteArrayOutputStream text = new ByteArrayOutputStream();
          if (in != null) {
            try (InputStream stream = in) {
              byte[] buffer = new byte[1024];
              int len;
              while ((len = stream.read(buffer)) != -1) {
                text.write(buffer, 0, len);
              }
            }
          }
          String answer = text.toString("UTF-8");
          // An empty 2xx body counts as {}, so a 204 gives an empty JSONObject. A body that is not
          // a JSON object throws, and the callback receives that exception.
          result = status / 100 == 2 ? new JSONObject(answer.isEmpty() ? "{}" : answer) : new b(status, answer);
        } catch (Exception ex) {
          result = ex;
        }
        final Object end = result;
        // The callback runs on the main thread once per request, with either the JSONObject or an
        // Exception.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            if (end instanceof JSONObject) {
              callback.a((JSONObject) end);
            } else {
              callback.a((Exception) end);
            }
          }
        });
      }
    });
  }

  /** Joins a path to a URL with one slash between them. */
  public static String a(final String base, final String path) {
    // Keeps exactly one slash between the parts: "x/" + "/me" and "x" + "me" both give "x/me".
    if (base.endsWith("/") && path.startsWith("/")) {
      return base + path.substring(1);
    }
    return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
  }

  /** Adds an encoded query parameter. */
  public static String a(final String url, final String key, final String value) {
    try {
      // The value is encoded as UTF-8 form data, but the key is not. "?" starts the query unless
      // the URL already has one, and otherwise "&" is used. For example, "x?a=1" with k and "a b"
      // gives "x?a=1&k=a+b".
      return url + (url.indexOf('?') < 0 ? "?" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8");
    } catch (java.io.UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
