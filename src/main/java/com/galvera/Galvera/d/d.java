/*
 * Reads ANDROID_ID with the content resolver of the current Unity activity.
 */
package com.galvera.Galvera.d;

import android.provider.Settings;

/** The device identifier. */
public final class d
{
  public static String b() {
    return Settings.Secure.getString(com.galvera.Galvera.e.f.f().getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
