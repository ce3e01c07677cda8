/*
 * On success it only logs the answer's verified flag, which is false when the field is absent.
 * Failures are passed to c.access$3000.
 */
package com.galvera.Galvera.a;

import android.util.Log;

import org.json.JSONObject;

/** The answer of the verification reset. */
final class g implements com.galvera.Galvera.communication.b.c
{
  @Override
  public final void a(final JSONObject answer) {
    Log.i("Galvera", "Verification reset: verified " + answer.optBoolean("verified"));
  }

  @Override
  public final void a(final Exception failure) {
    c.access$3000(failure);
  }
}
