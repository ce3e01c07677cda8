package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * The device-user lookup: an unknown device (404) gets a user, a known one logs in with the
 * credentials answered, unless a verified email is required and missing.
 */
final class i implements com.galvera.Galvera.communication.b.c
{
  private final boolean a;
  private final String b;

  i(final boolean hasVerifiedEmail, final String deviceId) {
    a = hasVerifiedEmail;
    b = deviceId;
  }

  @Override
  public final void a(final JSONObject answer) {
    if (a && !answer.optBoolean("verified")) {
      c.access$3000(new Exception("Verified email required"));
    } else {
      c.access$3200(answer.optString("username"), answer.optString("password"));
    }
  }

  @Override
  public final void a(final Exception failure) {
    if (failure instanceof com.galvera.Galvera.communication.b.b && ((com.galvera.Galvera.communication.b.b) failure).a == 404) {
      c.access$3600(b);
    } else {
      c.access$3000(failure);
    }
  }
}
