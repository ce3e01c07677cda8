package com.galvera.Galvera.a;

/** Logout listener: a callback that returns true is removed. */
public interface o
{
  boolean onLogout(a account);
}
