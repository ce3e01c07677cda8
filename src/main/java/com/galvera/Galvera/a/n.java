package com.galvera.Galvera.a;

/** Login listener: a callback that returns true is removed. */
public interface n
{
  boolean onLogin(a account);

  boolean onError(Exception exception);
}
