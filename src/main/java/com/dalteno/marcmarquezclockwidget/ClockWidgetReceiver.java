package com.dalteno.marcmarquezclockwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

//This receiver handles the 5 sec updates for every clock widget, setting the minute image only when necessary
public class ClockWidgetReceiver extends BroadcastReceiver {

    /**
     * Reassigned on every broadcast. putMinute and getMinute fall back to no-op and -1 while it is
     * null.
     */
    SharedPreferences pref = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Get application and widget details each pass
        pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        AppWidgetManager appWidgetManager    = AppWidgetManager.getInstance(context);
        int[]            appWidgetIds        = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class));

        //Early exit if there are no widgets, which will stop the recursion and shut down the widget
        if (appWidgetIds.length <= 0) return;

        //Get the current time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int minute = calendar.get(Calendar.MINUTE);

        //Update any widget that needs the minute updated
        int            index        = 0;
        Bitmap         bitmapMinute = null;
        RemoteViews    views        = null;
        PendingIntent  pendingIntent = null;

        // Defaults are tap action 1 (launch the app) and an immediate update, so a first run with
        // no stored flags draws every widget.
        int tapAction = pref.getInt("tap_action", Constants.TAP_ACTION_DEFAULT);
        boolean          updateNow = pref.getBoolean("update_now", true);

        //Set the tap action: 0 does nothing, 1 launches the app, anything else opens the system alarms
        if (tapAction == Constants.TAP_ACTION_NONE) {
            pendingIntent = null;
        } else if (tapAction == Constants.TAP_ACTION_APP) {
            //Launch the app, this is compatible across all versions
            Intent startActivityIntent = new Intent();
            startActivityIntent.setComponent(new ComponentName(context.getPackageName(), ActivityStartUp.class.getName()));
            // The app and alarm intents differ, so sharing one request code does not make one
            // PendingIntent stand in for the other.
            pendingIntent = PendingIntent.getActivity(context, Constants.REQUEST_CODE_INTENT_OPEN_ACTIVITY, startActivityIntent, 0);
        } else {
            //Try to launch the system alarm clock, this works on 4.4 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent startActivityIntent = new Intent();
                startActivityIntent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
                pendingIntent = PendingIntent.getActivity(context, Constants.REQUEST_CODE_INTENT_OPEN_ACTIVITY, startActivityIntent, 0);
            } else
                pendingIntent = null;
        }

        while (index < appWidgetIds.length) {
            int widgetId     = appWidgetIds[index];
            // A widget never drawn has -1, which never equals a minute of 0 to 59, so it is always
            // drawn on its first pass.
            int oldMinute = getMinute(widgetId);
            //Only update the widget under the following conditions:
            //1.) The minute changed
            //2.) An immediate update was requested
            if (updateNow || (minute != oldMinute)) {
                // The face is drawn once per pass, and the same RemoteViews are sent to every
                // widget that needs an update.
                if (bitmapMinute == null) {
                    bitmapMinute = new WidgetDraw(context).drawWidgetFace();
                    views        = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
                    views.setImageViewBitmap(R.id.imageViewClock, bitmapMinute);
                    views.setOnClickPendingIntent(R.id.imageViewClock, pendingIntent);
                }
                appWidgetManager.updateAppWidget(widgetId, views);
                //Save new minute for each updated widget
                putMinute(widgetId, minute);
            }
            index++;
        }

        // Cleared only after the loop, so a forced redraw reaches every widget in this pass.
        pref.edit().putBoolean("update_now", false).apply();

        //Start the widget, which will run the widget again in 5 seconds and be a recursion until the widget count is zero
        new ClockWidgetStarter(context).run();
    }


    //Sets minute for the given widget
    void putMinute(int widgetId, int minute) {
        // One key per widget, e.g. widget id 42 is stored under "minute42".
        if (pref != null) pref.edit().putInt("minute" + widgetId, minute).apply();
    }


    //Gets the minute for the given widget
    int getMinute(int widgetId) {
        if (pref == null) return -1;
        else              return pref.getInt("minute" + widgetId, -1);
    }

}
