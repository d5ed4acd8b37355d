/*
 * Draws the widget face with WidgetDraw straight from the shared preferences and checks chosen
 * pixels, colour counts or regions of the bitmap. Setup turns shadow and date off so that reads
 * see only the digits with their fill and outlines; each test switches on just what it checks.
 * faceAt fixes the hour by replacing the default time zone, which is restored after every test.
 */
package com.dalteno.marcmarquezclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The face as WidgetDraw draws it from the stored settings. Digit cells are 215 x 170 from y 20;
 * the hour tens cell starts at x 10, and every digit of the placeholder strips covers the cell's
 * centre column with the inner outline and x 10 + 100 with the base.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawTest {

    /**
     * BASE and INNER are columns in the hour tens cell, INNER being its centre, 10 + 215 / 2
     * rounded down. MIDDLE is the cell's middle row, 20 + 170 / 2, and DIGIT_BOTTOM its last row,
     * 20 + 170 - 1.
     */
    private static final int BASE = 10 + 100, INNER = 10 + 107, MIDDLE = 105, DIGIT_BOTTOM = 189;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
    /**
     * The zone as it was when the test began, restored after each test because faceAt replaces the
     * JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void plainFace() {
        pref.edit().putBoolean("shadow", false).putBoolean("date_show", false).commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Bitmap face() {
        return new WidgetDraw(app).drawWidgetFace();
    }

    /** The face drawn now in a zone where it is now hourOfDay o'clock. */
    private Bitmap faceAt(int hourOfDay) {
        // The offset is the gap between the wanted hour and the current UTC hour: at 10:xx UTC,
        // faceAt(15) sets +5 hours and faceAt(3) sets -7 hours, so the local hour is the one asked
        // for.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(new SimpleTimeZone((hourOfDay - utcHour) * 3600000, "test"));
        return face();
    }

    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) if (bitmap.getPixel(x, y) == colour) n++;
        return n;
    }

    private static boolean sameHours(Bitmap a, Bitmap b) {
        // Compares only the rectangle from x 10 to 380 and y 20 to DIGIT_BOTTOM, which the test
        // reads as the hour digits, so the minutes cannot change the outcome.
        for (int y = 20; y <= DIGIT_BOTTOM; y++)
            for (int x = 10; x < 381; x++) if (a.getPixel(x, y) != b.getPixel(x, y)) return false;
        return true;
    }

    @Test
    public void dateAddsAStripAsHighAsOneAndAHalfTimesItsTextInItsColour() {
        // With the date off, the face is 210 px high.
        assertEquals(210, face().getHeight());

        pref.edit().putBoolean("date_show", true).putInt("date_font_size", 2).putInt("date_color", Color.GREEN).commit();
        Bitmap withDate = face();

        // Date font size 2 adds a 60 px strip below the 210 px face; finding green in exactly that
        // strip shows the date is drawn there in date_color.
        assertEquals(210 + 60, withDate.getHeight());
        Bitmap strip = Bitmap.createBitmap(withDate, 0, 210, 769, 60);
        assertTrue(count(strip, Color.GREEN) > 0);
    }

    @Test
    public void faceIsTheChosenColourOrTexture() {
        pref.edit().putInt("face_style", Constants.FACE_STYLE_COLOR).putInt("face_style_color", 0xFF123456).commit();
        assertEquals(0xFF123456, face().getPixel(BASE, MIDDLE));

        pref.edit().putInt("face_style", Constants.FACE_STYLE_TEXTURE).putInt("face_style_texture", 8).commit();
        // Texture 8 puts its own colour under the base point; index 99 still yields a face, whose
        // base pixel the test also pins.
        assertEquals(0xFF0277BD, face().getPixel(BASE, MIDDLE));

        pref.edit().putInt("face_style_texture", 99).commit();
        assertEquals(0xFFC60B1E, face().getPixel(BASE, MIDDLE));
    }

    @Test
    public void outlinesShowOnlyWhenOn() {
        pref.edit().putInt("outline_outer_color", Color.BLUE).putInt("outline_inner_color", Color.GREEN).commit();
        Bitmap on = face();
        // Blue is counted anywhere, since no point of the outer outline is pinned, while green
        // must sit exactly on the inner-outline point.
        assertTrue(count(on, Color.BLUE) > 0);
        assertEquals(Color.GREEN, on.getPixel(INNER, MIDDLE));

        pref.edit().putBoolean("outline_outer", false).putBoolean("outline_inner", false).commit();
        Bitmap off = face();
        assertEquals(0, count(off, Color.BLUE) + count(off, Color.GREEN));
    }

    @Test
    public void twelveHourClockShowsAfternoonAndMidnightHoursFromOneToTwelve() {
        // These three faces are drawn before the switch to 12-hour mode, in 24-hour mode. In
        // 12-hour mode, 15 must then match the 24-hour 3 and differ from the 24-hour 15, and both
        // 0 and 12 must match the 24-hour noon.
        Bitmap threeOClock = faceAt(3), noon = faceAt(12), fifteen = faceAt(15);
        pref.edit().putBoolean("time_style_24_hour", false).commit();

        assertTrue(sameHours(threeOClock, faceAt(15)));
        assertFalse(sameHours(fifteen, faceAt(15)));
        assertTrue(sameHours(noon, faceAt(0)));
        assertTrue(sameHours(noon, faceAt(12)));
    }

    @Test
    public void shadowIsOffsetByDirectionAndDistanceWithItsColourAndOpacity() {
        pref.edit().putBoolean("shadow", true).putInt("shadow_blur", 0).putInt("shadow_color", Color.BLUE)
                .putInt("shadow_direction", 5).putInt("shadow_distance", 3).putInt("shadow_opacity", 4).commit();
        Bitmap face = face();
        // With blur 0, direction 5 and distance 3, the shadow lands 6 px right of and 6 px below
        // the inner-outline point on the digit's bottom row, and stops there: one row lower is
        // fully transparent. At opacity 0 the same pixel keeps alpha 51 instead of vanishing.
        assertEquals(Color.BLUE, face.getPixel(INNER + 6, DIGIT_BOTTOM + 6));
        assertEquals(0, Color.alpha(face.getPixel(INNER + 6, DIGIT_BOTTOM + 7)));

        pref.edit().putInt("shadow_opacity", 0).commit();
        assertEquals(51, Color.alpha(face().getPixel(INNER + 6, DIGIT_BOTTOM + 6)));
    }

    private static boolean softEdges(Bitmap face) {
        // Only rows below the digits are scanned, so any alpha strictly between 0 and 255 counts
        // as a soft edge.
        for (int y = DIGIT_BOTTOM + 1; y < face.getHeight(); y++)
            for (int x = 0; x < face.getWidth(); x++) {
                int alpha = Color.alpha(face.getPixel(x, y));
                if (alpha > 0 && alpha < 255) return true;
            }
        return false;
    }

    @Test
    public void blurredShadowHasSoftEdges() {
        pref.edit().putBoolean("shadow", true).putInt("shadow_opacity", 4).putInt("shadow_blur", 0).commit();
        // Unblurred, the shadow's pixels there are fully opaque or fully clear; blur 4 must add
        // partial ones.
        assertFalse(softEdges(face()));

        pref.edit().putInt("shadow_blur", 4).commit();
        assertTrue(softEdges(face()));
    }
}
