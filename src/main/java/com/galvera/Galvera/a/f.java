package com.galvera.Galvera.a;

import org.json.JSONObject;

/** The user was created: look the device up again. */
final class f implements com.galvera.Galvera.communication.b.c
{
  private final String a;

  f(final String deviceId) {
    a = deviceId;
  }

  @Override
  public final void a(final JSONObject answer) {
    c.access$3400(a);
  }

  @Override
  public final void a(final Exception failure) {
    c.access$3000(failure);
  }
}
