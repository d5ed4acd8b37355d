/*
 * Drives ClockWidgetProvider, ClockWidgetStarter and the alarm they schedule as the system would,
 * then reads back the shadow alarm manager, the widgets' views and the shared preferences.
 * Enabling the provider schedules the loop's alarm and disabling it cancels the loop. Each fired
 * alarm draws the widgets whose stored minute differs from the current one, or all of them while
 * update_now is set, then clears the flag and schedules the next alarm.
 */
package com.dalteno.marcmarquezclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

/** The widget as the home screen places it and the system's alarms drive it. */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
    /**
     * The shadows are taken once per test instance; JUnit builds a new instance for each test and
     * Robolectric a fresh application, so no alarm or widget carries over between tests.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private void broadcastToProvider(String action) {
        // The explicit class sends the broadcast straight to the provider, and idling delivers it
        // before the test reads the result.
        app.sendBroadcast(new Intent(action).setClass(app, ClockWidgetProvider.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The minute a test reads must be the one its widgets were drawn in. */
    @Before
    public void awayFromTheEndOfAMinute() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(200);
    }

    /** Starts the loop as the provider does and lets its alarm go off once. */
    private void alarmFires() {
        new ClockWidgetStarter(app).run();
        // Firing the peeked alarm sends its pending intent, which the receiver handles once the
        // looper idles.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean drawn(View widget) {
        // A widget whose face has not been drawn holds no BitmapDrawable in its clock image.
        return ((ImageView) widget.findViewById(R.id.imageViewClock)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void firstWidgetStartsTheAlarmLoopAndTheLastOneStopsIt() {
        broadcastToProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // Robolectric's clock does not move between scheduling and this check, so the trigger time
        // matches exactly: five seconds from now on the elapsed clock.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        assertEquals(ClockWidgetReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        broadcastToProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertNull(alarms.peekNextScheduledAlarm());
        // Disabling also leaves update_now set, so the next loop draws every widget.
        assertTrue(pref.getBoolean("update_now", false));
    }

    @Test
    public void alarmDrawsEveryWidgetAndSchedulesTheNext() {
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.clock_widget, 2);

        alarmFires();

        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        for (int id : ids) {
            assertTrue(drawn(widgets.getViewFor(id)));
            // Each widget's drawn minute is stored under "minute" plus its id; later alarms
            // compare against it to skip widgets whose minute has not changed.
            assertEquals(minute, pref.getInt("minute" + id, -1));
        }
        // A pass clears update_now once it has drawn.
        assertFalse(pref.getBoolean("update_now", true));
        assertNotNull(alarms.peekNextScheduledAlarm());
        // With no tap_action stored, a tap opens ActivityStartUp.
        widgets.getViewFor(ids[0]).performClick();
        assertEquals(ActivityStartUp.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyWidgetsWhoseMinuteChangedAreRedrawnUnlessFlagged() {
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.clock_widget, 2);
        // Storing the current minute for the first widget only, with update_now off, leaves just
        // the second widget due for drawing.
        pref.edit().putBoolean("update_now", false)
                .putInt("minute" + ids[0], Calendar.getInstance().get(Calendar.MINUTE)).commit();

        alarmFires();

        assertFalse(drawn(widgets.getViewFor(ids[0])));
        assertTrue(drawn(widgets.getViewFor(ids[1])));
    }

    @Test
    public void tapOpensTheAlarmsOrNothingAsSet() {
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        pref.edit().putInt("tap_action", Constants.TAP_ACTION_ALARM).commit();
        alarmFires();
        widgets.getViewFor(id).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());

        // update_now is set again because this widget's minute is already stored; without it the
        // pass would skip the widget and keep the earlier tap action.
        pref.edit().putInt("tap_action", Constants.TAP_ACTION_NONE).putBoolean("update_now", true).commit();
        alarmFires();
        widgets.getViewFor(id).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withNoWidgetLeftTheLoopStops() {
        // An alarm fired with no widget placed schedules no further alarm.
        alarmFires();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
