package com.galvera.Galvera.communication.b;

import org.json.JSONObject;

/** A request's end, on the main thread: the answer's JSON, or the failure. */
public interface c
{
  void a(JSONObject answer);

  void a(Exception failure);
}
