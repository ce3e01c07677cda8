package com.galvera.Galvera.a;

import org.json.JSONObject;

/** The /me answer: the user and its token make the account. */
final class j implements com.galvera.Galvera.communication.b.c
{
  private final String a;

  j(final String accessToken) {
    a = accessToken;
  }

  @Override
  public final void a(final JSONObject answer) {
    try {
      c.a(new a(new JSONObject().put("access_token", a).put("user", answer)));
    } catch (Exception ex) {
      c.access$3000(ex);
    }
  }

  @Override
  public final void a(final Exception failure) {
    c.access$3000(failure);
  }
}
