package com.galvera.Galvera.a;

import org.json.JSONException;
import org.json.JSONObject;

/** The account: the user as the server describes it and the access token it was had with. */
public final class a
{
  private final String a;
  private final JSONObject b;

  public a(final JSONObject json) throws JSONException {
    a = json.getString("access_token");
    b = json.getJSONObject("user");
  }

  /** The JSON it was made from, as stored by c.g(). */
  public final JSONObject a() {
    try {
      return new JSONObject().put("access_token", a).put("user", b);
    } catch (JSONException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** The access token sent with each request. */
  public final String b() {
    return a;
  }
}
