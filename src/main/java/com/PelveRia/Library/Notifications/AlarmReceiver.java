package com.PelveRia.Library.Notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the alarms ScheduleLocalNotification sets and shows their notification. Its data is
 * the message, which the game receives when the notification opens it.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");

		Bundle data = new Bundle();
		data.putString("data", message);

		NotificationHelper.CreateNotification(context, title, message, data);
	}
}
