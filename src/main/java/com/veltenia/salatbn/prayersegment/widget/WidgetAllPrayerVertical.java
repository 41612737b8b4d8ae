/*
 * Draws a vertical list of the day's prayer times as 18-point text bitmaps and tints the row for
 * the index getPreviousPrayer returns with the theme's primary color. Updates arrive through a
 * repeating WidgetAlarm broadcast with this provider's own action, which onEnabled, onUpdate and
 * onReceive start and onDisabled stops; onReceive then redraws every instance of the provider.
 * Each redraw builds PrayerTimes from PrayerSettings.lastLocation and does nothing when that is
 * null.
 */
package com.veltenia.salatbn.prayersegment.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.prayer.core.PrayerTimes;
import app.widget.WidgetAlarm;
import app.location.PrayerSettings;
import app.share.ThemeColors;

import com.veltenia.salatbn.App;
import com.veltenia.salatbn.R;
import com.veltenia.salatbn.main.MainActivity;

import util.text.TextBitmapUtils;

import timber.log.Timber;

import java.util.Arrays;
import java.util.Date;

public class WidgetAllPrayerVertical extends AppWidgetProvider {

	/**
	 * Converts getTime2 of one prayer index with App.toBanglaTime and places it as an 18-point
	 * bitmap into the given view.
	 */
	public static void setPrayerTimeImage(Context ctx, RemoteViews remoteView, PrayerTimes pt, int id, int index) {
		String prayertime = App
				.toBanglaTime(ctx, pt.getTime2(index));
		
		remoteView.setImageViewBitmap(id,
				TextBitmapUtils.createBitmap(prayertime, ctx, 18f));

	}

	/**
	 * Overwritten with a new WidgetAlarm in each callback, so it carries no state between calls.
	 */
	public WidgetAlarm scheduler;

	public final void updateWidget(Context ctx, AppWidgetManager manager,
			int widgetId) {

		RemoteViews remoteView = new RemoteViews(ctx.getPackageName(),
				R.layout.widget_all_prayers_ver);

		// A tap on the content area opens MainActivity.
		remoteView.setOnClickPendingIntent(R.id.flContent, PendingIntent
				.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0));
		
		// Update the widget
		Location lastLocation = PrayerSettings.lastLocation;
		// A null location skips updateAppWidget, leaving the widget's earlier views in place.
		if(lastLocation != null) {
			PrayerTimes pt = new PrayerTimes(lastLocation.getLatitude(),
											 lastLocation.getLongitude());

			// Background
			int[] background_resids = new int[] { 
			R.id.rlFajr,
			R.id.llSunrise,
			R.id.llDhuhr, R.id.llAsr, R.id.llMaghrib, R.id.llIsha, 0, 0, R.id.llQiyam };

			int previousPrayer = pt.getPreviousPrayer();
			// Positions in the array are prayer indices: 0 to 5 the daily rows, 8 Qiyam, and 6 and
			// 7 hold 0 with no row.
			int selectedBg = background_resids[previousPrayer];
			pt.getCurrentPrayer();

			// Texts
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeFajr,
					0);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeSunrise,
					1);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeDhuhr,
					2);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeAsr,
					3);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeMaghrib,
					4);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeIsha,
					5);
			setPrayerTimeImage(ctx, remoteView, pt, R.id.ivTimeQiyam,
					8);
			
			// Background color
			for (int i = 0; i < background_resids.length; i++) {
				int id = background_resids[i];
				// Every listed row is repainted, primary color only where its id equals
				// selectedBg, so the old highlight is cleared.
				remoteView.setInt(id, "setBackgroundColor", (id == selectedBg ? ThemeColors.getPrimaryColor(ctx) : ContextCompat.getColor(ctx, android.R.color.transparent)));
			} 
			 
			new Date().getTime();

			manager.updateAppWidget(widgetId, remoteView);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		scheduler = new WidgetAlarm(context.getApplicationContext());
		// The string must match startUpdates and the
		// onReceive check.
		scheduler
				.stopUpdates("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		scheduler = new WidgetAlarm(context.getApplicationContext());
		scheduler.startUpdates("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Redraws only for this provider's alarm action or the standard update action; other
		// broadcasts end after super.onReceive.
		if (intent.getAction().equals(
				"com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE")
				|| intent.getAction().equals(
						AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			ComponentName cn = new ComponentName(context.getPackageName(),
					WidgetAllPrayerVertical.class.getName());
			int[] ids = manager.getAppWidgetIds(cn);
			for (int i : ids) {
				updateWidget(context, manager, i);
			}

			scheduler = new WidgetAlarm(context.getApplicationContext());

			scheduler
					.startUpdates("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE");
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager,
			int[] appWidgetIds) {
		Timber.i("WidgetNext Updating widgets %s", Arrays.asList(appWidgetIds).toString());

		scheduler = new WidgetAlarm(context.getApplicationContext());

		// Started before drawing, so the alarm is armed even for an empty id array.
		scheduler
				.startUpdates("com.veltenia.salatbn.WidgetAllPrayerVertical.WIDGET_UPDATE");

		for (int i : appWidgetIds) {
			updateWidget(context, manager, i);
		}
	}
}
