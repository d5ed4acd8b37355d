/*
 * Exercises the clock settings controls that ActivityMain hosts. Presets, radio buttons, switches,
 * texture swatches and seek bars each write their preference and set update_now, and the related
 * controls show the stored values. Seek bars are driven by calling their listener directly,
 * reporting the change as made by the user.
 */
package com.dalteno.marcmarquezclockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The clock settings tab as ActivityMain hosts it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentClockTest {

    private ActivityMain main;
    private SharedPreferences pref;

    @Before
    public void startMainScreen() {
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES_NAME, 0);
        // Clearing update_now lets each test see that its controls set it again.
        pref.edit().putBoolean("update_now", false).commit();
    }

    private boolean checked(int id) {
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void slide(int id, int progress) {
        SeekBar bar = main.findViewById(id);
        // Calling the listener with fromUser true skips setProgress, so the bar's own progress
        // stays unchanged and only what the listener stores is tested.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void presetStoresItsSettingsAndTheControlsShowThem() {
        // Preset 03 stores face style 1 with texture 8 and its shadow colour. The controls follow:
        // the texture radio and its container show, the face colour row hides, the shadow switch
        // turns on and the blur bar reads 2.
        main.findViewById(R.id.imageViewPreset03).performClick();

        assertEquals(1, pref.getInt("face_style", 0));
        assertEquals(8, pref.getInt("face_style_texture", 0));
        assertEquals(0xff2c3861, pref.getInt("shadow_color", 0));
        assertTrue(pref.getBoolean("update_now", false));
        assertTrue(checked(R.id.radioButtonFaceStyleTexture));
        assertFalse(checked(R.id.radioButtonFaceStyleColor));
        assertEquals(View.VISIBLE, visibility(R.id.containerFaceStyleTexture));
        assertEquals(View.GONE, visibility(R.id.textViewFaceColor));
        assertTrue(checked(R.id.switchShadow));
        assertEquals(2, ((SeekBar) main.findViewById(R.id.seekBarShadowBlurRadius)).getProgress());

        // The random preset's values are not known ahead, so the controls are checked against
        // whatever it stored.
        main.findViewById(R.id.textViewPresetRandom).performClick();
        assertEquals(pref.getBoolean("shadow", true), checked(R.id.switchShadow));
        assertEquals(pref.getBoolean("outline_inner", true), checked(R.id.switchOutlineInner));
        assertEquals(pref.getInt("face_style", 0) == 0, checked(R.id.radioButtonFaceStyleColor));
    }

    @Test
    public void eachControlStoresItsSettingAndFlagsTheWidgets() {
        main.findViewById(R.id.radioButtonFaceStyleTexture).performClick();
        main.findViewById(R.id.imageViewFaceStyleTexture15).performClick();
        // One click on each switch flips its stored value from on to off, which the reads below
        // pin with defaults of true.
        main.findViewById(R.id.switchDateShow).performClick();
        main.findViewById(R.id.switchTimeStyle24Hour).performClick();
        slide(R.id.seekBarShadowDirection, 6);
        // Position 0 must be stored as is; the default of 3 in the read tells it apart from a
        // missing key.
        slide(R.id.seekBarDateFontSize, 0);

        assertEquals(Constants.FACE_STYLE_TEXTURE, pref.getInt("face_style", 0));
        assertEquals(15, pref.getInt("face_style_texture", 0));
        assertEquals(View.GONE, visibility(R.id.textViewFaceColor));
        assertFalse(pref.getBoolean("date_show", true));
        assertEquals(View.GONE, visibility(R.id.containerDate));
        assertFalse(pref.getBoolean("time_style_24_hour", true));
        assertEquals(6, pref.getInt("shadow_direction", 0));
        assertEquals(0, pref.getInt("date_font_size", 3));
        assertTrue(pref.getBoolean("update_now", false));

        // Choosing the alarm tap action also shows a notice toast; choosing none afterwards must
        // leave the alarm radio unchecked.
        main.findViewById(R.id.radioButtonTapAlarm).performClick();
        assertEquals(Constants.TAP_ACTION_ALARM, pref.getInt("tap_action", 0));
        assertEquals(main.getString(R.string.clock_tap_action_alarm_notification), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.radioButtonTapNone).performClick();
        assertEquals(Constants.TAP_ACTION_NONE, pref.getInt("tap_action", 1));
        assertFalse(checked(R.id.radioButtonTapAlarm));
    }

    @Test
    public void everySeekBarEndDrawsAFace() {
        for (int id : new int[]{R.id.seekBarDateFormat, R.id.seekBarDateFontSize, R.id.seekBarShadowBlurRadius,
                R.id.seekBarShadowOpacity, R.id.seekBarShadowDirection, R.id.seekBarShadowDistance}) {
            // Each bar is set to its maximum, so a face must be drawn at every extreme without
            // failing; for the date format bar that maximum is stored as the last index of
            // Constants.DATE_FORMAT.
            slide(id, ((SeekBar) main.findViewById(id)).getMax());
        }
        assertEquals(Constants.DATE_FORMAT.length - 1, pref.getInt("date_format", 0));
    }
}
