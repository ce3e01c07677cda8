package com.galvera.Galvera.a;

import org.json.JSONObject;

/** The answer of the verification re-check: a verified user logs in again, refreshing the account. */
final class h implements com.galvera.Galvera.communication.b.c
{
  @Override
  public final void a(final JSONObject answer) {
    if (answer.optBoolean("verified")) {
      c.access$3200(answer.optString("username"), answer.optString("password"));
    } else {
      c.access$3000(new Exception("Email not verified"));
    }
  }

  @Override
  public final void a(final Exception failure) {
    c.access$3000(failure);
  }
}
