/*
 * Draws a clock widget: the current time in large text, the previous and next prayer with their
 * times, a line joining the Hijri date to the local weekday, day and month, and a bar for the
 * interval between the two prayers. A repeating WidgetAlarm under this provider's own action
 * drives redraws; onEnabled, onUpdate and onReceive start it and onDisabled stops it, while
 * onReceive redraws every instance. Each redraw rebuilds PrayerTimes from
 * PrayerSettings.lastLocation and draws nothing when it is null.
 */
package com.veltenia.salatbn.prayersegment.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import app.prayer.core.HijriCalendar;
import app.prayer.core.PrayerTimes;
import app.location.PrayerSettings;
import app.widget.WidgetAlarm;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

import util.text.TextBitmapUtils;

import timber.log.Timber;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WidgetClock extends AppWidgetProvider {

	/**
	 * Replaced by a new WidgetAlarm in each callback rather than kept between calls.
	 */
	public WidgetAlarm scheduler;

	public final void updateWidget(Context ctx, AppWidgetManager manager,
			int widgetId) {

		RemoteViews remoteView = new RemoteViews(ctx.getPackageName(),
				R.layout.widget_clock);

		// Tapping the remaining-time text opens MainActivity.
		remoteView.setOnClickPendingIntent(R.id.tvTimeRemaining, PendingIntent
				.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0));

		// Tapping the clock face opens the system set-alarm screen; its request code 1 differs
		// from the 0 above.
		remoteView.setOnClickPendingIntent(R.id.ivCurrentTime, PendingIntent
				.getActivity(ctx, 1, new Intent(AlarmClock.ACTION_SET_ALARM), 0));
		// Update the widget
		Location lastLocation = PrayerSettings.lastLocation;
		// A null location skips drawing and the update call, so the widget keeps its last views.
		if(lastLocation != null) {
			PrayerTimes pt = new PrayerTimes(lastLocation.getLatitude(),
											 lastLocation.getLongitude());

			String[] prayerNames = ctx.getResources().getStringArray(R.array.prayerNames);
			 
			int previousPrayer = pt.getPreviousPrayer();
			int currentPrayer = pt.getCurrentPrayer();
			
			// Previous prayer's name and time formatted by HijriCalendar.formatTime, e.g. name, a
			// space, then the time.
			String salatPresent = prayerNames[previousPrayer] + " " + HijriCalendar.formatTime(ctx, pt.getTime2(previousPrayer));
			
			remoteView.setImageViewBitmap(R.id.ivSalatPresent, TextBitmapUtils.createBitmap(salatPresent, ctx, 14f));
			
			Calendar cal = Calendar.getInstance();
			// The time is taken once per redraw, so it changes only when the alarm or an update
			// broadcast triggers the next redraw.
			remoteView.setImageViewBitmap(R.id.ivCurrentTime, TextBitmapUtils.createBitmap(HijriCalendar.formatTime(ctx, cal.getTimeInMillis()), ctx, 44f));
			remoteView.setImageViewBitmap(R.id.ivSalatNext, TextBitmapUtils.createBitmap(prayerNames[currentPrayer] + " " + HijriCalendar.formatTime(ctx, pt.getTime2(currentPrayer)), ctx, 14f));
			
			// get islamic date
			int year = pt.year;
			int month = pt.month;
			int day = pt.day;

			// the islamic day starts at sunset
			if(new Date().getTime() > pt.calcSunsetTime())
			{
				// After sunset the Gregorian day is moved forward before conversion, so the Hijri
				// date is the one that began at sunset.
				day++;
			}
			double ijd = HijriCalendar.julianDay(year,month,day);
			int[] islamicDate = HijriCalendar.fromJulianDay(ijd);

			// Reads the result as year, month, day: text is Hijri day, month name and year, a
			// dash, then the device-locale weekday, day of month and month name, with numbers run
			// through App.toBanglaNumber.
			remoteView.setImageViewBitmap(
					R.id.ivGregorianDayMonthYear,
					TextBitmapUtils.createBitmap(
							App.toBanglaNumber(islamicDate[2])  + ", " + HijriCalendar.hijriMonthNames[islamicDate[1]] + " " + App.toBanglaNumber(islamicDate[0])
									+ " - "
									+ cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + ", "
									+ App.toBanglaNumber(cal.get(Calendar.DAY_OF_MONTH)) + " "
									+ cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
							ctx, 14f, Color.WHITE));

			// Primary progress is held full; the secondary value below shows the passage of time.
			remoteView.setProgressBar(R.id.pb, 100, 100, false);
			
			double elapsed = (double) ((new Date()).getTime() - pt.getTime2(previousPrayer));
			double span = (double) (pt.getTime2(currentPrayer) - pt.getTime2(previousPrayer));
			// Share of the interval passed: previous 12:00, next 15:00, now 13:30 gives 0.5, so 50
			// after scaling, truncated by the int cast.
			double progress = elapsed / span;
			progress*=100;
			
			Timber.d("progress %s, %f %f", salatPresent, span , (progress));
			
			remoteView.setInt(R.id.pb, "setSecondaryProgress", (int)progress);
			
			manager.updateAppWidget(widgetId, remoteView);
			
			Timber.d("widget update call");
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Timber.d("widget disabled");
		scheduler = new WidgetAlarm(context.getApplicationContext());
		// Stops the alarm once the last clock widget is removed; the action must equal the one
		// passed to startUpdates.
		scheduler.stopUpdates("com.veltenia.salatbn.WidgetClock.WIDGET_UPDATE");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Timber.d("widget enabled");
		scheduler = new WidgetAlarm(context.getApplicationContext());
		scheduler.startUpdates("com.veltenia.salatbn.WidgetClock.WIDGET_UPDATE");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Timber.d("widget intent received");
		// Only this provider's alarm action and the standard update action lead to a redraw of
		// every instance.
		if (intent.getAction().equals(
				"com.veltenia.salatbn.WidgetClock.WIDGET_UPDATE")
				|| intent.getAction().equals(
						AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(),
					WidgetClock.class.getName());
			int[] ids = manager.getAppWidgetIds(cn);
			for (int i : ids) {
				updateWidget(context, manager, i);
			}

			scheduler = new WidgetAlarm(context.getApplicationContext());

			scheduler
					.startUpdates("com.veltenia.salatbn.WidgetClock.WIDGET_UPDATE");
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		Timber.i("widget clock Updating widgets %s", Arrays.asList(appWidgetIds).toString());

		scheduler = new WidgetAlarm(context.getApplicationContext());

		// Started before drawing, so the alarm is armed even when appWidgetIds is empty.
		scheduler
				.startUpdates("com.veltenia.salatbn.WidgetClock.WIDGET_UPDATE");

		for (int i : appWidgetIds) {
			updateWidget(context, manager, i);
		}
	}
}
