package com.galvera.Galvera.a;

/** Waits for the login, then asks again for the connection. */
final class l implements n
{
  private final String a;
  private final p b;

  l(final String service, final p connectionListener) {
    a = service;
    b = connectionListener;
  }

  @Override
  public final boolean onLogin(final a account) {
    c.a(a, b);
    return true;
  }

  @Override
  public final boolean onError(final Exception exception) {
    b.onError(exception);
    return true;
  }
}
