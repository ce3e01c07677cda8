package com.galvera.Galvera.e;

import android.content.Context;

/** The app's Context: the activity the game runs in. */
public final class f
{
  public static Context f() {
    return com.unity3d.player.UnityPlayer.currentActivity;
  }
}
