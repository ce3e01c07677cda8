/*
 * Tests local notifications from scheduling through AlarmManager, to the notification shown when
 * the alarm fires, to the game opened by tapping it, and to cancelling them, as well as device
 * registration for a push token. The launch, unity and idle helpers come from LibraryMainTest, so
 * the library's static state is reset before each test. Robolectric's alarm shadow lets a test
 * fire a scheduled alarm by sending its PendingIntent directly. Registration works off the main
 * thread, so awaitToken polls for the result.
 */
package com.PelveRia.Library;

import static com.PelveRia.Library.LibraryMainTest.idle;
import static com.PelveRia.Library.LibraryMainTest.launch;
import static com.PelveRia.Library.LibraryMainTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.PelveRia.Library.Notifications.NotificationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest
{
	@Test
	public void localNotificationIsScheduledShownOpensTheGameAndIsCancelled() throws Exception
	{
		ActivityController<YetiActivity> game = launch(null);
		YetiActivity activity = game.get();
		LibraryMain.InitializeLibrary();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		LibraryMain.NotificationHelper.ScheduleLocalNotification("1/02/2030 20:54:00", "Snow", "Come back", true);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The date string is read as M/dd/yyyy HH:mm:ss in the default time zone, and the alarm's
		// trigger time must equal that instant.
		assertEquals(new SimpleDateFormat("M/dd/yyyy HH:mm:ss", Locale.US).parse("1/02/2030 20:54:00").getTime(), alarm.getTriggerAtMs());
		// Passing true for the last argument makes the alarm repeat once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

		// Sending the alarm's intent fires the receiver; idle lets it post the notification before
		// the lookup.
		alarm.operation.send();
		idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is derived from the title and the message joined together, "Snow" +
		// "Come back".
		Notification shown = shadowOf(manager).getNotification(NotificationHelper.GetId("SnowCome back"));
		assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
		assertEquals("Snow", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		// A second notification is fired so the check below shows that opening the first one
		// delivers its own message, not the latest one.
		LibraryMain.NotificationHelper.ScheduleLocalNotification("1/03/2030 20:54:00", "Storm", "Hurry", false);
		alarms.getNextScheduledAlarm().operation.send();
		idle();

		game.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
		// Opening the notification sends its message text to the game as the startup notification.
		assertEquals(Arrays.asList("GameManagerAgent.StartupNotificationReceived(Come back)"), unity());

		LibraryMain.NotificationHelper.CancelLocalAllNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void unparsableDateSchedulesNothing() throws Exception
	{
		YetiActivity activity = launch(null).get();
		LibraryMain.InitializeLibrary();
		// A date in another format cannot be parsed, and then no alarm is set.
		LibraryMain.NotificationHelper.ScheduleLocalNotification("2030-01-02 20:54", "Snow", "Come back", false);
		assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void registerDeviceSendsTheTokenOrEmpty() throws Exception
	{
		YetiActivity activity = launch(null).get();
		LibraryMain.InitializeLibrary();
		LibraryMain.NotificationHelper.RegisterDevice();
		// The first registration must deliver a non-empty token inside the parentheses.
		String token = awaitToken(1).get(0);
		assertTrue(token, token.matches("GameManagerAgent\\.TokenReceived\\(.+\\)"));

		// With messaging unavailable, the game still gets a TokenReceived call, but with an empty
		// token.
		GoogleCloudMessaging.available = false;
		LibraryMain.NotificationHelper.RegisterDevice();
		assertEquals("GameManagerAgent.TokenReceived()", awaitToken(2).get(1));

		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
		// With Play services missing, the empty token is sent without the wait, so the third
		// message is read directly.
		new NotificationHelper(activity).RegisterDevice();
		assertEquals("GameManagerAgent.TokenReceived()", unity().get(2));
	}

	/** Waits, a few seconds at most, until the background registration has sent count tokens. */
	private static List<String> awaitToken(int count) throws InterruptedException
	{
		// The deadline is five seconds of real time. After that, whatever has arrived is returned,
		// and a missing token then fails in the caller's get or match.
		long deadline = System.currentTimeMillis() + 5000;
		while(unity().size() < count && System.currentTimeMillis() < deadline)
		{
			Thread.sleep(10);
			idle();
		}
		return unity();
	}
}
