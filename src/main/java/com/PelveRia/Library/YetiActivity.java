/*
 * A Unity activity that passes notification data from its launch intent, and from any later
 * intent, to NotificationHelper.
 */
package com.PelveRia.Library;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class YetiActivity extends UnityPlayerActivity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// true marks a cold start; onNewIntent passes false.
		CheckIntent(getIntent(), true);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		CheckIntent(intent, false);
	}
	
	private void CheckIntent(Intent intent, boolean startUp)
	{
		// check if we were opened from a notification
		if(intent != null)
		{
			Bundle extras = intent.getExtras();
			
			if(extras != null && extras.containsKey("data"))
			{
				Bundle b = extras.getBundle("data");

				// The payload is the "data" string inside the "data" bundle extra.
				if(b != null && extras.containsKey("data"))
				{
					String data = b.getString("data");

					// A notification can open the activity before Unity has initialized the
					// library, so it is initialized here first.
					if(LibraryMain.NotificationHelper == null)
					{
						LibraryMain.InitializeLibrary();
					}
					
					LibraryMain.NotificationHelper.SetStartupNotification(data, startUp);
				}
			}
		}
	}

}
