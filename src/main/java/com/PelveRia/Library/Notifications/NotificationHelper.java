/*
 * Bridges a Unity game to Android notifications: it schedules and cancels local alarms that fire
 * AlarmReceiver, posts status-bar notifications that reopen YetiActivity, asks Google Cloud
 * Messaging for a registration token, and holds a launch payload for Unity. Results go back to
 * Unity through UnitySendMessage on the object named by UnityGameObject. The cloud-messaging
 * client is set only in the constructor, and RegisterDevice checks it for null.
 */
package com.PelveRia.Library.Notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.PelveRia.Library.R;
import com.PelveRia.Library.YetiActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationHelper extends Object
{
	private Context _parent;
	private GoogleCloudMessaging _cloudMessaging;
	private static String ProjectNumber="YOUR_GCM_PROJECT_NUMBER";
	private static String UnityGameObject = "GameManagerAgent";
	public String StartupNotification;
	
	public NotificationHelper(Context parent)
	{
		_parent = parent;
        StartupNotification = null;
        
		// When Play Services is missing or out of date, _cloudMessaging stays null, so
		// RegisterDevice reports an empty token instead of registering.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parent);
		if (resultCode == ConnectionResult.SUCCESS) 
			_cloudMessaging = GoogleCloudMessaging.getInstance(parent);
	}
    
    /**
     * With startUp true the payload only waits for GetStartupNotification; otherwise it is also
     * sent at once. It stays stored either way, so a later GetStartupNotification sends it again.
     */
    public void SetStartupNotification(String data, boolean startUp)
    {
        StartupNotification = data;        
        if (!startUp)
		{
            UnityPlayer.UnitySendMessage(UnityGameObject, "StartupNotificationReceived", StartupNotification);
        }
    }
    public void GetStartupNotification()
    {
        if (StartupNotification!=null)
		{
            UnityPlayer.UnitySendMessage(UnityGameObject, "StartupNotificationReceived", StartupNotification);
			StartupNotification=null;
        }
    }
	
	public void RegisterDevice()
	{
		if (_cloudMessaging == null)
			UnityPlayer.UnitySendMessage(UnityGameObject, "TokenReceived", "");
		else
			new RegisterTask().execute(null,null,null);
	}
    
    public void CancelLocalAllNotifications() {
		
		Intent intent = new Intent(_parent, AlarmReceiver.class);
		// Request code 0 and an AlarmReceiver intent match the PendingIntent built in
		// ScheduleLocalNotification; extras don't count in that match, so this cancels the last
		// scheduled alarm.
		PendingIntent sender = PendingIntent.getBroadcast(_parent, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		 // Get the AlarmManager service
        AlarmManager am = (AlarmManager) _parent.getSystemService(Context.ALARM_SERVICE);
		
        am.cancel(sender);
        
    }
	public void ScheduleLocalNotification(
	  String date, 
	  String title, 
	  String message, 
	  boolean repeatEachDay)
	{			
	  try
	  {
	    Calendar cal = Calendar.getInstance();
	
	    SimpleDateFormat sdf = // e.g. "11/02/2013 20:54:00"
	      new SimpleDateFormat(
	          "M/dd/yyyy HH:mm:ss", 
	          Locale.US);
	
	    // Parsing uses the default time zone; text that doesn't fit the pattern throws
	    // ParseException and no alarm is set.
	    cal.setTime(sdf.parse(date));  
	    
	    Intent intent=
	        new Intent(_parent, 
	                   AlarmReceiver.class);
	
	    intent.putExtra("message", message);
	    intent.putExtra("title", title);
	
	    // Every alarm shares request code 0, so FLAG_UPDATE_CURRENT reuses one PendingIntent with
	    // the new title and message, and setting it replaces the earlier alarm: one local
	    // notification is pending at a time.
	    PendingIntent sender = 
	      PendingIntent.getBroadcast(_parent, 
	          0, intent, 
	          PendingIntent.FLAG_UPDATE_CURRENT);
	
	    // Get the AlarmManager service
	    AlarmManager am = 
	      (AlarmManager) _parent.getSystemService(
	          Context.ALARM_SERVICE);
	
	    if (repeatEachDay)
	    {
	      am.setRepeating(
	          AlarmManager.RTC_WAKEUP, 
	          cal.getTimeInMillis(),
	          AlarmManager.INTERVAL_DAY, 
	          sender);
	    }
	    else
	    {
	      am.set(AlarmManager.RTC_WAKEUP, 
	          cal.getTimeInMillis(), 
	          sender);
	    }
	  }
	  catch (ParseException e)
	  {
	  }
	}
	/**
	 * Adds the char codes: "ab" gives 97 + 98 = 195, as does "ba"; an empty string gives 0.
	 */
	public static final int GetId(String s){
		int sum = 0;		
		char[] chars = s.toCharArray();
		for (char c : chars)
			sum += c; 		
		return sum;
	}
		
	public static void CreateNotification(Context context, String title, String msg, Bundle data)
	{		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);			
		
		Intent intent = new Intent(context, YetiActivity.class);
		intent.putExtra("data", data);
		// NEW_TASK lets a non-activity Context start the activity; SINGLE_TOP with CLEAR_TOP
		// brings a running YetiActivity forward instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Keying by title and message keeps each notification's bundle apart, while repeated text
		// updates the bundle and, through notify with the same id, replaces the shown
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, GetId(title + msg), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.app_icon)
	        .setContentTitle(title)
	        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	        .setContentText(msg)		
	        .setAutoCancel(true)
	        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		
		mBuilder.setContentIntent(contentIntent);		
		
		notificationManager.notify(GetId(title + msg), mBuilder.build());                         
    }
    
	private final class RegisterTask extends AsyncTask<Object,Object,Object>
	{
		@Override
        protected String doInBackground(Object... objects){
            String msg = "";
            try
			{
				String regid = _cloudMessaging.register(ProjectNumber);
				UnityPlayer.UnitySendMessage(UnityGameObject, "TokenReceived", regid);
            } 
			catch (IOException ex)
			{                
				UnityPlayer.UnitySendMessage(UnityGameObject, "TokenReceived","");
            }
            return msg;
        }
	}	
}
