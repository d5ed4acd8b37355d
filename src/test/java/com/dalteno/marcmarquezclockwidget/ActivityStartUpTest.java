/*
 * Checks that launching ActivityStartUp leads on to ActivityMain and that the start-up screen
 * finishes.
 */
package com.dalteno.marcmarquezclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartUpTest {

    @Test
    public void launchOpensMainScreenOnceTheAdServiceAnswers() {
        ActivityStartUp startUp = Robolectric.buildActivity(ActivityStartUp.class).setup().get();
        // Idling runs the work the start-up screen posts to the main looper; only after it can the
        // next started activity be read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(startUp).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertTrue(startUp.isFinishing());
    }
}
