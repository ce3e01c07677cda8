package com.galvera.Galvera.a;

import org.json.JSONObject;

/** Connection listener: the user's connection to a service, or why there is none. */
public interface p
{
  void onConnection(String service, JSONObject connection);

  void onError(Exception exception);
}
