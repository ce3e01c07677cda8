package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

/** The end of a view: 0 cancelled, 1 failed, 2 done with the bundle's "data" JSON. */
public interface ax
{
  void a(int result, Intent intent, Bundle bundle);
}
