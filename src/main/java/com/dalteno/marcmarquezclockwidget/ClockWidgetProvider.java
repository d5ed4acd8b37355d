package com.dalteno.marcmarquezclockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * onUpdate is empty because ClockWidgetReceiver redraws every widget itself on a 5 s alarm loop,
 * which this provider starts and stops.
 */
public class ClockWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        //Start the widget
        new ClockWidgetStarter(context).run();
    }

    @Override
    public void onDisabled(Context context) {
        //Stop the widget (this will only be called when the widget count drops to zero)
        PendingIntent pi = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_INTENT_ALARM,
                new Intent(context, ClockWidgetReceiver.class), 0);
        AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (a != null) a.cancel(pi);

        //Since all alarms for all widgets have now been cancelled, we must force an update when the first widget is added
        context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("update_now", true).apply();
    }

}
