/*
 * Adapts the end of a view to a connection listener for one service. Result 2 parses the bundle's
 * "data" string as the connection JSON, and a missing or malformed string is reported through
 * onError.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/** The end of the add-connection view, for the connection listener. */
final class e implements com.galvera.Galvera.communication.ax
{
  private final p a;
  private final String b;

  e(final p connectionListener, final String service) {
    a = connectionListener;
    b = service;
  }

  @Override
  public final void a(final int result, final Intent intent, final Bundle bundle) {
    if (result == 2) {
      try {
        a.onConnection(b, new JSONObject(bundle.getString("data")));
      } catch (Exception ex) {
        a.onError(ex);
      }
    } else {
      // 0 reads as a cancel; every other result that is not 2 reads as a failure.
      a.onError(new Exception(result == 0 ? "Connection canceled" : "Connection failed"));
    }
  }
}
