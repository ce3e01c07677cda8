package com.galvera.Galvera.communication.b;

/** The server answered with an error status. */
public final class b extends Exception
{
  public final int a;

  b(final int status, final String body) {
    super("HTTP " + status + ": " + body);
    a = status;
  }
}
