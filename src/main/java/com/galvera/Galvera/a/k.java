/*
 * Handles the auth view's result for c.c(n): codes 0 and 1 become errors for the login listeners;
 * code 2 reads JSON under "data", takes access_token and fetches the user. Other codes do nothing.
 */
package com.galvera.Galvera.a;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ax;

import java.util.ArrayList;

import org.json.JSONObject;

final class k implements ax
{
  k()
  {
  }

  @Override
  public final void a(int result, Intent intent, Bundle bundle)
  {
    switch (result)
    {
      case 0:
      {
        c.access$3000(new Exception("Auth canceled"));
        break;
      }
      case 1:
      {
        c.access$3000(new Exception("Auth failed"));
        break;
      }
      case 2:
      {
        // The bundle is read outside the try, so code 2 needs a non-null bundle; a missing "data"
        // key fails inside the try and is reported as an error.
        String data = bundle.getString("data");

        try {
          	JSONObject source = new JSONObject(data);
            String accessToken = source.getString("access_token");
            // Convert scope string to string list
            String[] scopeNames = source.getString("scope").split(",");
            ArrayList scopes = new ArrayList();
            for (String scope : scopeNames) {
                scopes.add(scope);
            }

            c.access$3100(accessToken);
          } catch (Exception ex) {
        	ex.printStackTrace();
            c.access$3000(ex);
          }
      }
    }
  }
}
