package app.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import app.log.Logger;

/**
 * Drives the widget refresh with a one-shot alarm per action; startUpdates and stopUpdates must
 * build the same action and request code so the cancel reaches the scheduled alarm.
 */
public class WidgetAlarm {
	public final Context context;

	public WidgetAlarm(Context context) {
		this.context = context;
	}

	/**
	 * Schedules a one-shot broadcast of the given action at the start of the
	 * next minute
	 */
	public void startUpdates(String action) {
		Logger.log("widget alarm started");

		// Get the current time
		Calendar calendar = Calendar.getInstance();

		// Set the time to the current time, but with 0 seconds, then add one
		// minute. Thus, the alarm will occur on the next minute which is in
		// <= 60 seconds (<= 1 minute)
		calendar.set(Calendar.SECOND, 0);
		// Milliseconds are not zeroed, so the alarm lands on the next minute plus the current
		// millisecond offset, for example 10:15:42.350 becomes 10:16:00.350.
		calendar.add(Calendar.MILLISECOND, 60000);

		// Setup the intent which would be used to call the onReceive
		// function
		Intent intent = new Intent(action);

		// Setup the pending intent (which will be launched)
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 220, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Setup the alarm working on the wall clock but not wake the system
		// up
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// A one-shot set; nothing here repeats it, so each further update needs another
		// startUpdates call. RTC alarms wait while the device sleeps.
		service.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);
	}

	// Stop updates by canceling the pending intent which would kill any
	// scheduled alarm for this action
	public void stopUpdates(String action) {
		Logger.log("widget alarm stopped");

		// Setup the intent which would have been used to call the onReceive
		// function
		Intent intent = new Intent(action);

		// Setup the pending intent (which will be launched)
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 220, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Cancel the pending intent
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Matches only if action and request code 220 are the same as in startUpdates; a different
		// action leaves the scheduled alarm in place.
		service.cancel(pIntent);
	}

}
