/*
 * Keeps a running unread count in shared preferences and redraws every widget of the app with it.
 * onReceive handles only the widget update action and passes any other action to the base class.
 * For an update it reads the stored count, resets it when the reset extra is present, adds the
 * number the intent carries (0 when absent), saves the result, and then pushes one RemoteViews to
 * every widget id.
 */
package vn.soldarix.womma.gui.list;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import vn.soldarix.womma.common.Common;

/**
 * The home-screen widget: how many news items have arrived since the user last looked at the
 * news list. BackgroundService's APPWIDGET_UPDATE broadcasts add the number it received
 * (Common.WIDGET_RECEIVED_NEWS_NUMBER); HomeScreen's carry "lastConnect" under
 * R.string.UNREAD_NEWS_WIDGET when the list is shown, which starts the count again at 0.
 */
public class WommaWidgetProvider extends AppWidgetProvider {
	private static final String PREFS_NAME = "WommaWidget";
	private static final String UNREAD_KEY = "unread";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			super.onReceive(context, intent);
			return;
		}
		// Receivers keep nothing between broadcasts, so the count is kept in preferences.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		int unread = prefs.getInt(UNREAD_KEY, 0);
		// Worked example: with 3 stored, a broadcast carrying 2 gives 5. One carrying lastConnect
		// and 2 gives 2. One with neither extra leaves 3 and only redraws.
		if ("lastConnect".equals(intent.getStringExtra(context.getString(R.string.UNREAD_NEWS_WIDGET)))) {
			unread = 0;
		}
		unread += intent.getIntExtra(Common.WIDGET_RECEIVED_NEWS_NUMBER, 0);
		// commit writes synchronously, so the next broadcast already reads the new value.
		prefs.edit().putInt(UNREAD_KEY, unread).commit();

		// Every widget of this app shows the count, also on the system's own update broadcast.
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_screen);
		views.setTextViewText(R.id.widget, String.valueOf(unread));
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WommaWidgetProvider.class)), views);
	}
}
