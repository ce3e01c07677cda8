package com.galvera.Galvera.a;

import org.json.JSONObject;

/** The token answer: the access token leads to the user. */
final class d implements com.galvera.Galvera.communication.b.c
{
  @Override
  public final void a(final JSONObject answer) {
    try {
      c.access$3100(answer.getString("access_token"));
    } catch (Exception ex) {
      c.access$3000(ex);
    }
  }

  @Override
  public final void a(final Exception failure) {
    c.access$3000(failure);
  }
}
