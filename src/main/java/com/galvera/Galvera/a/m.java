package com.galvera.Galvera.a;

import org.json.JSONObject;

/**
 * The /me/connections answer: the service's connection goes to the listener; without one the
 * add-connection view opens.
 */
final class m implements com.galvera.Galvera.communication.b.c
{
  private final String a;
  private final p b;

  m(final String service, final p connectionListener) {
    a = service;
    b = connectionListener;
  }

  @Override
  public final void a(final JSONObject answer) {
    JSONObject connection = answer.optJSONObject(a);
    if (connection != null) {
      b.onConnection(a, connection);
    } else {
      c.access$3500(a, b);
    }
  }

  @Override
  public final void a(final Exception failure) {
    b.onError(failure);
  }
}
