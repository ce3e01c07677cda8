/*
 * Keeps each pending ax under a counter value that the activity receives in its "end" extra. When
 * the view ends, the ax is removed by that number, so it runs only once, and unknown numbers are
 * dropped.
 */
package com.galvera.Galvera.view;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ax;

import java.util.HashMap;

/** Opens the view activity and hands its end to the caller's ax. */
public final class g
{
  private static final HashMap<Integer, ax> a = new HashMap<>();
  private static int b;

  public static Intent a(final j type) {
    return new Intent(com.galvera.Galvera.e.f.f(), a.class).putExtra("type", type.name());
  }

  public static void a(final Intent intent, final ax end) {
    a.put(++b, end);
    intent.putExtra("end", b);
    com.galvera.Galvera.e.f.f().startActivity(intent);
  }

  static void a(final int result, final Intent intent, final Bundle bundle) {
    // A missing extra reads as 0, which is never registered because the counter starts at 1.
    ax end = a.remove(intent.getIntExtra("end", 0));
    if (end != null) {
      end.a(result, intent, bundle);
    }
  }
}
