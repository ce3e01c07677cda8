package com.galvera.Galvera.e;

/** The app's client id, client secret and redirect uri. */
public final class b
{
  public static final String a = com.galvera.Galvera.e.a.a("kGalveraClientIdKey");
  public static final String b = com.galvera.Galvera.e.a.a("kGalveraClientSecretKey");
  public static final String c = com.galvera.Galvera.e.a.a("kGalveraRedirectURIKey");
}
