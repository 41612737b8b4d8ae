/*
 * Draws the next-prayer home screen widget: the names and times of the prayer just passed and the
 * one ahead, the Hijri month, day and weekday, and a bar for how far the interval between them has
 * run. onEnabled, onUpdate and onReceive each start a repeating WidgetAlarm under one custom
 * action, and onReceive redraws every instance of this provider when that action, the standard
 * update action or the widget's own tap action arrives. Each redraw builds a fresh PrayerTimes
 * from the shared PrayerSettings.lastLocation.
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
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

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
import java.util.Date;

/**
 * Widget showing the previous and next prayer, the progress between them and the Hijri date.
 */
public class WidgerNext extends AppWidgetProvider {

	/**
	 * Rebuilt from the application context in every callback, so no callback relies on a value
	 * left by an earlier one.
	 */
	public WidgetAlarm scheduler;

	/**
	 * Builds a complete RemoteViews for one widget id and pushes it to the manager. The intent
	 * only serves to detect a tap; onUpdate passes null, so that path never shows the toast.
	 */
	public final void updateWidget(Context ctx, AppWidgetManager manager, int widgetId, Intent intent) {

		RemoteViews remoteView = new RemoteViews(ctx.getPackageName(),
				R.layout.widget_next);

		remoteView.setOnClickPendingIntent(R.id.rl_date, PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0));

		// Tapping the next-prayer block broadcasts BUTTON_CLICK back to this provider, which
		// onReceive accepts and forwards here as intent.
		Intent onClickIntent = new Intent(ctx, WidgerNext.class);
		onClickIntent.setAction("android.appwidget.action.BUTTON_CLICK");
		PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(ctx, 0, onClickIntent, 0);

		remoteView.setOnClickPendingIntent(R.id.rlNext, onClickPendingIntent);

		// Update the widget
		Location lastLocation = PrayerSettings.lastLocation;
		// With no stored location nothing is drawn and updateAppWidget is not called, so the
		// widget keeps what it last showed.
		if(lastLocation != null) {
			PrayerTimes pt = new PrayerTimes(lastLocation.getLatitude(),
											 lastLocation.getLongitude()

			);

			String[] prayerNames = ctx.getResources().getStringArray(R.array.prayerNames);
			// Tap only: formats getTime2 of the current prayer with formatMillis and toDisplayText
			// and shows it in a short centred toast.
			if(intent != null && intent.getAction().equals("android.appwidget.action.BUTTON_CLICK")) {
				String timerem = TextBitmapUtils.formatMillis(pt
						.getTime2(pt.getCurrentPrayer()));
				timerem = TextBitmapUtils.toDisplayText(timerem);
				Toast msg = Toast.makeText(ctx, timerem, Toast.LENGTH_SHORT );
				msg.setGravity(Gravity.CENTER, 0, 0);
				msg.show();
			}
			 
			// Both indices address prayerNames and getTime2, so the name array needs an entry for
			// every index PrayerTimes can return.
			int previousPrayer = pt.getPreviousPrayer();
			int currentPrayer = pt.getCurrentPrayer();
			 
			Timber.d("widget %d %d", previousPrayer , currentPrayer);
			 
			remoteView.setImageViewBitmap(R.id.ivPreviousSalat,
					TextBitmapUtils.createBitmap(prayerNames[previousPrayer], ctx, 18f, Color.BLACK));
			 
			remoteView.setImageViewBitmap(R.id.ivNextSalat,
					TextBitmapUtils.createBitmap(prayerNames[currentPrayer], ctx, 18f, Color.BLACK));
			
			remoteView.setImageViewBitmap(R.id.ivPreviousSalatTime,
					TextBitmapUtils.createBitmap(App.toBanglaTime(ctx, pt.getTime2(previousPrayer)), ctx, 18f, Color.BLACK));
			
			remoteView.setImageViewBitmap(R.id.ivNextSalatTime,
					TextBitmapUtils.createBitmap(App.toBanglaTime(ctx, pt.getTime2(currentPrayer)), ctx, 18f, Color.BLACK));
			
			// get islamic date
			int year = pt.year;
			int month = pt.month;
			int day = pt.day;

			int weekday = pt.dayOfWeek;

			// the islamic day starts at sunset
			if(new Date().getTime() > pt.calcSunsetTime())
			{
				// After today's sunset the Gregorian day is advanced before conversion, so the
				// Hijri date shown is the one that began at sunset.
				day++;
			}
			double ijd = HijriCalendar.julianDay(year,month,day);
			// Result is read as year, month, day: index 1 picks the month name, index 2 the day
			// number.
			int[] islamicDate = HijriCalendar.fromJulianDay(ijd);

			remoteView.setImageViewBitmap(R.id.ivMonth,
					TextBitmapUtils.createBitmap(HijriCalendar.hijriMonthNames[islamicDate[1]], ctx, 12f));

			remoteView.setImageViewBitmap(R.id.ivDateDay,
					TextBitmapUtils.createBitmap(App.toBanglaNumber(islamicDate[2]), ctx, 32f));

			remoteView.setImageViewBitmap(R.id.ivWeekday,
					TextBitmapUtils.createBitmap(HijriCalendar.weekdayNames[weekday], ctx, 12f));
			
			// Primary progress stays full at 100 of 100; the moving value is the secondary
			// progress set below.
			remoteView.setProgressBar(R.id.pb, 100, 100, false);

			double elapsed = (double) ((new Date()).getTime() - pt.getTime2(previousPrayer));
			double span = (double) (pt.getTime2(currentPrayer) - pt.getTime2(previousPrayer));
			// Share of the previous-to-current interval already passed. Example: previous 12:00,
			// current 15:00, now 13:30 gives 5,400,000 over 10,800,000 ms, 0.5, so 50 after
			// scaling; the int cast then truncates.
			double progress = elapsed / span;
			progress*=100;
			Timber.d("progress %f %f %f", elapsed , span , (progress));

			remoteView.setInt(R.id.pb, "setSecondaryProgress", (int)progress);

			manager.updateAppWidget(widgetId, remoteView);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		scheduler = new WidgetAlarm(context.getApplicationContext());
		// onDisabled runs once the last instance is removed; the action must equal the one used by
		// startUpdates.
		scheduler.stopUpdates("com.veltenia.salatbn.WidgetNextProvider.WIDGET_UPDATE");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		scheduler = new WidgetAlarm(context.getApplicationContext());
		scheduler.startUpdates("com.veltenia.salatbn.WidgetNextProvider.WIDGET_UPDATE");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// super.onReceive still routes the standard update broadcast to onUpdate; this branch also
		// redraws every instance and restarts the alarm, passing the intent so a tap shows its
		// toast.
		if (intent.getAction().equals("android.appwidget.action.BUTTON_CLICK") || 
			intent.getAction().equals("com.veltenia.salatbn.WidgetNextProvider.WIDGET_UPDATE") ||
			intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(),
					WidgerNext.class.getName());
			int[] ids = manager.getAppWidgetIds(cn);
			for (int i : ids) {
				updateWidget(context, manager, i, intent);
			}

			scheduler = new WidgetAlarm(context.getApplicationContext());

			scheduler.startUpdates("com.veltenia.salatbn.WidgetNextProvider.WIDGET_UPDATE");
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		Timber.i("WidgetNext Updating widgets %s", Arrays.asList(appWidgetIds).toString());

		scheduler = new WidgetAlarm(context.getApplicationContext());

		scheduler.startUpdates("com.veltenia.salatbn.WidgetNextProvider.WIDGET_UPDATE");

		for (int i : appWidgetIds) {
			updateWidget(context, manager, i, null);
		}
	}
}
