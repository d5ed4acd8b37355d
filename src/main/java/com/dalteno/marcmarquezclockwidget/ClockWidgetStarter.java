/*
 * Arms a one-shot alarm that fires ClockWidgetReceiver 5 seconds later on the elapsed-realtime
 * clock, which does not wake the device; the receiver calls this again after each pass, forming
 * the update loop. The request code and intent are fixed, so each call replaces the pending alarm.
 */
package com.dalteno.marcmarquezclockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

//Starts the widget recursion loop
class ClockWidgetStarter {

    private Context context;

    ClockWidgetStarter(Context context) {
        this.context = context;
    }

    void run() {
        PendingIntent pi = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_INTENT_ALARM,
                new Intent(context, ClockWidgetReceiver.class), 0);
        AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (a != null)
            a.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5000, pi);
    }

}
