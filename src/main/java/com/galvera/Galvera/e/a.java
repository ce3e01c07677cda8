package com.galvera.Galvera.e;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings by key, from galvera.properties on the class path. A URL value that starts
 * with "/" is a path on the account server: kGalveraServerKey, or the system property
 * galvera.server when it is set.
 */
public final class a
{
  private static Properties a;

  public static synchronized String a(final String key) {
    if (a == null) {
      a = new Properties();
      try (InputStream in = a.class.getResourceAsStream("/galvera.properties")) {
        a.load(in);
      } catch (Exception ex) {
        throw new IllegalStateException("galvera.properties", ex);
      }
    }
    String value = a.getProperty(key);
    if (value != null && value.startsWith("/")) {
      return System.getProperty("galvera.server", a.getProperty("kGalveraServerKey")) + value;
    }
    return value;
  }
}
