/*
 * Binds the clock settings screen to a private SharedPreferences file. Each control writes its own
 * key at once with apply(), and updateUI reads every key back to set the switches, radio buttons,
 * seek bars, container visibility and color swatches. The order of setup matters: onAttach caches
 * the context, resources and preferences, onCreateView finds the views and attaches listeners and
 * then sets inflatedUI, and onViewCreated runs the first updateUI. The guards in updateUI and
 * updateColorSwatches pass only after that order has run. Every handler that writes a key then
 * calls updateAllWidgets, either directly or through updateUI, to refresh the activity's preview
 * and set the update_now flag. Color choice is handed to the activity's picker, and the activity
 * calls back through fragmentClockUpdateSwatches to redraw the swatches.
 */
package com.dalteno.marcmarquezclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Random;

/**
 * Implements the activity's FragmentClockInterface so that the activity can call into this
 * instance once setFragmentClockListener has registered it near the end of onCreateView. The only
 * callback shown here is fragmentClockUpdateSwatches.
 */
public class FragmentClock extends Fragment implements ActivityMain.FragmentClockInterface {

    /*
    A Fragment with the clock appearance controls; it updates the prefs to reflect the states of
    the user controls.
     */

    private RadioButton radioButtonFaceStyleColor, radioButtonFaceStyleTexture;
    /**
     * Wraps the fifteen texture image views. It is visible only while face_style equals the
     * texture constant, both in updateUI and in the texture radio button handler.
     */
    private LinearLayout containerFaceStyleTexture;
    /**
     * Opens the face color picker and carries the face color swatch as its right-hand compound
     * drawable. It is visible only while face_style equals the color constant.
     */
    private TextView textViewFaceStyleColor;
    /**
     * Each container is shown or hidden in step with its outline switch, both by the switch
     * listener and by updateUI.
     */
    private LinearLayout containerOutlineOuter, containerOutlineInner;
    /**
     * A programmatic setChecked in updateUI fires these listeners whenever the checked state
     * actually changes. Each listener then rewrites the same key and calls updateAllWidgets a
     * further time.
     */
    private Switch switchOutlineOuter, switchOutlineInner;
    /**
     * Each text view opens the picker for its outline color and shows that color's swatch, which
     * updateColorSwatches sets.
     */
    private TextView textViewOutlineOuterColor, textViewOutlineInnerColor;
    private Switch switchDateShow;
    /**
     * Shown only while date_show is true.
     */
    private LinearLayout containerDate;
    /**
     * Their listeners write only when fromUser is true, so the setProgress calls in updateUI never
     * write back to the preferences.
     */
    private SeekBar seekBarDateFormat, seekBarDateFontSize;
    private TextView textViewDateColor;
    private Switch switchShadow;
    /**
     * Shown only while the shadow key is true; the shadow seek bars and color control are wired
     * separately below.
     */
    private LinearLayout containerShadow;
    private TextView textViewShadowColor;
    private SeekBar seekBarShadowBlurRadius, seekBarShadowOpacity;
    private SeekBar seekBarShadowDirection, seekBarShadowDistance;
    /**
     * Unlike the other switches, this one has no container to toggle.
     */
    private Switch switchTimeStyle24Hour;
    /**
     * These use click listeners rather than checked-change listeners, so the setChecked calls in
     * updateUI do not write tap_action.
     */
    private RadioButton radioButtonTapNone, radioButtonTapApp, radioButtonTapAlarm;
    /**
     * Set from getActivity() in onCreateView; every use below is null-checked.
     */
    private ActivityMain activityMain;
    /**
     * Kept from onAttach and used for the alarm toast.
     */
    private Context context;
    /**
     * Null until onAttach runs; updateUI and updateColorSwatches test it before reading.
     */
    private SharedPreferences pref;
    /**
     * Source of the swatch drawables in updateColorSwatches.
     */
    private Resources resources;
    /**
     * Shared by the random preset and RandomColor.
     */
    private Random random = new Random();
    /**
     * Becomes true only as the last step of onCreateView, after every view field has been
     * assigned. Until then the two update methods skip their work.
     */
    private boolean inflatedUI = false;
    /**
     * True while updateUI runs; any call to updateUI made inside that window returns without doing
     * anything.
     */
    private boolean onUpdateUI = false;

    /**
     * Runs before onCreateView in the fragment lifecycle, so the preferences are ready when the
     * listeners and updateUI first use them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        resources = getResources();
        // Every key this class reads or writes lives in this one preferences file.
        pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // By this point onCreateView has returned and set inflatedUI, so the updateUI call below
        // passes its guard and loads the stored values into the controls.
        super.onViewCreated(view, savedInstanceState);

        // in fragment lifecycle this method is finished before fragment's onResume()

        // update UI to preferences setup
        updateUI();

    }

    /**
     * Finds each control, attaches a listener that writes its preference key, and stores in fields
     * the views the update methods need. Some listeners use fields assigned a few lines later; the
     * outer outline switch, for example, uses containerOutlineOuter. This works because listeners
     * run only after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate the layout of this fragment
        View root = inflater.inflate(R.layout.fragment_clock, container, false);

        // The cast throws ClassCastException if the host is a different activity type. getActivity
        // returns null when the fragment is not attached, and the null checks below cover that
        // case.
        activityMain = (ActivityMain) getActivity();

        // preset #1
        ImageView imageViewPreset01 = root.findViewById(R.id.imageViewPreset01);
        imageViewPreset01.setOnClickListener(new View.OnClickListener() {
            // Only the keys listed below are overwritten. Date show, date format, font size,
            // 24-hour style, tap action and the stored texture keep their current values.
            public void onClick(View view) {
                // FACE STYLE: color, white
                // OUTLINE OUTER: yes, black
                // OUTLINE INNER: yes, red
                // DATE: white
                // SHADOW: no
                pref.edit().
                        putInt("face_style", Constants.FACE_STYLE_COLOR).
                        putInt("face_style_color", Color.WHITE).
                        putBoolean("outline_outer", true).
                        putInt("outline_outer_color", Color.BLACK).
                        putBoolean("outline_inner", true).
                        putInt("outline_inner_color", 0xfffe0000).
                        putInt("date_color", Color.WHITE).
                        putBoolean("shadow", false).
                        apply();
                // update UI to prefs
                updateUI();
            }
        });

        // preset #2
        ImageView imageViewPreset02 = root.findViewById(R.id.imageViewPreset02);
        // Beyond the keys that preset #1 leaves alone, this preset also keeps face_style_color,
        // and it keeps every stored shadow detail value because it only turns shadow off.
        imageViewPreset02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // FACE STYLE: texture 01
                // OUTLINE OUTER: yes, black
                // OUTLINE INNER: yes, white
                // DATE: white
                // SHADOW: no
                pref.edit().
                        putInt("face_style", Constants.FACE_STYLE_TEXTURE).
                        putInt("face_style_texture", 1).
                        putBoolean("outline_outer", true).
                        putInt("outline_outer_color", Color.BLACK).
                        putBoolean("outline_inner", true).
                        putInt("outline_inner_color", Color.WHITE).
                        putInt("date_color", Color.WHITE).
                        putBoolean("shadow", false).
                        apply();
                // update UI to prefs
                updateUI();
            }
        });

        // preset #3
        ImageView imageViewPreset03 = root.findViewById(R.id.imageViewPreset03);
        // Unlike the first two presets, this one also writes every shadow key, so after updateUI
        // the shadow seek bars show blur 2, opacity 2, direction 5 and distance 2.
        imageViewPreset03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // FACE STYLE: texture 08
                // OUTLINE OUTER: yes, dark blue
                // OUTLINE INNER: yes, white
                // DATE: white
                // SHADOW: yes, dark blue, blur 2, opacity 2, direction 5, distance 2
                pref.edit().
                        putInt("face_style", Constants.FACE_STYLE_TEXTURE).
                        putInt("face_style_texture", 8).
                        putBoolean("outline_outer", true).
                        putInt("outline_outer_color", 0xff2c3861).
                        putBoolean("outline_inner", true).
                        putInt("outline_inner_color", Color.WHITE).
                        putInt("date_color", Color.WHITE).
                        putBoolean("shadow", true).
                        putInt("shadow_color", 0xff2c3861).
                        putInt("shadow_blur", 2).
                        putInt("shadow_opacity", 2).
                        putInt("shadow_direction", 5).
                        putInt("shadow_distance", 2).
                        apply();
                // update UI to prefs
                updateUI();
            }
        });

        // preset #4
        ImageView imageViewPreset04 = root.findViewById(R.id.imageViewPreset04);
        // Writes the same set of keys as preset #3. Only the values differ: texture 13, other
        // outline and shadow colors, and shadow blur 0, opacity 4 and distance 4.
        imageViewPreset04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // FACE STYLE: texture 13
                // OUTLINE OUTER: yes, dark red
                // OUTLINE INNER: yes, yellow
                // DATE: white
                // SHADOW: yes, black, blur 0, opacity 4, direction 5, distance 4
                pref.edit().
                        putInt("face_style", Constants.FACE_STYLE_TEXTURE).
                        putInt("face_style_texture", 13).
                        putBoolean("outline_outer", true).
                        putInt("outline_outer_color", 0xff7e0806).
                        putBoolean("outline_inner", true).
                        putInt("outline_inner_color", 0xfff9c206).
                        putInt("date_color", Color.WHITE).
                        putBoolean("shadow", true).
                        putInt("shadow_color", Color.BLACK).
                        putInt("shadow_blur", 0).
                        putInt("shadow_opacity", 4).
                        putInt("shadow_direction", 5).
                        putInt("shadow_distance", 4).
                        apply();
                // update UI to prefs
                updateUI();
            }
        });

        // The random preset writes both face_style_color and face_style_texture whatever style it
        // draws, so switching style afterwards also shows a random value.
        TextView textViewPresetRandom = root.findViewById(R.id.textViewPresetRandom);
        textViewPresetRandom.setOnClickListener(new View.OnClickListener() {
            // Ranges drawn: face_style is 0 or 1, texture 1 to 15, and blur, opacity and distance
            // 0 to 4, with direction 0 to 6. Each boolean has even odds. Which style 0 or 1
            // selects depends on the values of Constants.FACE_STYLE_COLOR and FACE_STYLE_TEXTURE.
            public void onClick(View view) {
                // FACE STYLE: random / random
                // OUTLINE OUTER: random / random color
                // OUTLINE INNER: random / random color
                // DATE: random color
                // SHADOW: random / random color / random blur / random opacity / random direction / random distance
                pref.edit().
                        putInt("face_style", random.nextInt(2)).
                        putInt("face_style_color", RandomColor()).
                        putInt("face_style_texture", random.nextInt(15) + 1).
                        putBoolean("outline_outer", random.nextBoolean()).
                        putInt("outline_outer_color", RandomColor()).
                        putBoolean("outline_inner", random.nextBoolean()).
                        putInt("outline_inner_color", RandomColor()).
                        putInt("date_color", RandomColor()).
                        putBoolean("shadow", random.nextBoolean()).
                        putInt("shadow_color", RandomColor()).
                        putInt("shadow_blur", random.nextInt(5)).
                        putInt("shadow_opacity", random.nextInt(5)).
                        putInt("shadow_direction", random.nextInt(7)).
                        putInt("shadow_distance", random.nextInt(5)).
                        apply();
                // update UI to prefs
                updateUI();
            }
        });

        // Repeats the visibility rule from updateUI by hand instead of calling updateUI. Only the
        // face_style key and these two views change.
        radioButtonFaceStyleColor = root.findViewById(R.id.radioButtonFaceStyleColor);
        radioButtonFaceStyleColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // set new Face Style pref
                pref.edit().putInt("face_style", Constants.FACE_STYLE_COLOR).apply();
                // show Face Style color pick button
                textViewFaceStyleColor.setVisibility(View.VISIBLE);
                // hide Face Style texture view
                containerFaceStyleTexture.setVisibility(View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        // Mirror of the color button handler: the same key, with the two visibilities swapped.
        radioButtonFaceStyleTexture = root.findViewById(R.id.radioButtonFaceStyleTexture);
        radioButtonFaceStyleTexture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // set new Face Style pref
                pref.edit().putInt("face_style", Constants.FACE_STYLE_TEXTURE).apply();
                // show Face Style texture view
                containerFaceStyleTexture.setVisibility(View.VISIBLE);
                // hide Face Style color pick button
                textViewFaceStyleColor.setVisibility(View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        // The white picker default matches the default that updateColorSwatches uses for
        // face_style_color, so an unset key shows the same color the picker starts from.
        textViewFaceStyleColor = root.findViewById(R.id.textViewFaceColor);
        textViewFaceStyleColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popUpColorPicker("face_style_color", Color.WHITE, R.string.clock_face_style_color_pick);
            }
        });

        containerFaceStyleTexture = root.findViewById(R.id.containerFaceStyleTexture);

        // Each of the fifteen texture views stores its own index, from 1 to 15, under
        // face_style_texture; this is the same range the random preset draws from. A click does
        // not call updateUI, so nothing here marks which texture is selected.
        ImageView imageViewFaceStyleTexture01 = root.findViewById(R.id.imageViewFaceStyleTexture01);
        imageViewFaceStyleTexture01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // update texture
                pref.edit().putInt("face_style_texture", 1).apply();
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture02 = root.findViewById(R.id.imageViewFaceStyleTexture02);
        imageViewFaceStyleTexture02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 2).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture03 = root.findViewById(R.id.imageViewFaceStyleTexture03);
        imageViewFaceStyleTexture03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 3).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture04 = root.findViewById(R.id.imageViewFaceStyleTexture04);
        imageViewFaceStyleTexture04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 4).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture05 = root.findViewById(R.id.imageViewFaceStyleTexture05);
        imageViewFaceStyleTexture05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 5).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture06 = root.findViewById(R.id.imageViewFaceStyleTexture06);
        imageViewFaceStyleTexture06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 6).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture07 = root.findViewById(R.id.imageViewFaceStyleTexture07);
        imageViewFaceStyleTexture07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 7).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture08 = root.findViewById(R.id.imageViewFaceStyleTexture08);
        imageViewFaceStyleTexture08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 8).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture09 = root.findViewById(R.id.imageViewFaceStyleTexture09);
        imageViewFaceStyleTexture09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 9).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture10 = root.findViewById(R.id.imageViewFaceStyleTexture10);
        imageViewFaceStyleTexture10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 10).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture11 = root.findViewById(R.id.imageViewFaceStyleTexture11);
        imageViewFaceStyleTexture11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 11).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture12 = root.findViewById(R.id.imageViewFaceStyleTexture12);
        imageViewFaceStyleTexture12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 12).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture13 = root.findViewById(R.id.imageViewFaceStyleTexture13);
        imageViewFaceStyleTexture13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 13).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture14 = root.findViewById(R.id.imageViewFaceStyleTexture14);
        imageViewFaceStyleTexture14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 14).apply();
                updateAllWidgets();
            }
        });

        ImageView imageViewFaceStyleTexture15 = root.findViewById(R.id.imageViewFaceStyleTexture15);
        imageViewFaceStyleTexture15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pref.edit().putInt("face_style_texture", 15).apply();
                updateAllWidgets();
            }
        });

        // The listener also runs when updateUI calls setChecked with a changed state, writing back
        // the value just read.
        switchOutlineOuter = root.findViewById(R.id.switchOutlineOuter);
        switchOutlineOuter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // update new Outline Outer pref
                pref.edit().putBoolean("outline_outer", b).apply();
                // show/hide Outline Outer container with its widgets
                containerOutlineOuter.setVisibility(b ? View.VISIBLE : View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        containerOutlineOuter = root.findViewById(R.id.containerOutlineOuter);

        textViewOutlineOuterColor = root.findViewById(R.id.textViewOutlineOuterColor);
        textViewOutlineOuterColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The black default agrees with the outer swatch default in updateColorSwatches.
                popUpColorPicker("outline_outer_color", Color.BLACK, R.string.clock_outline_outer_color_pick);
            }
        });

        switchOutlineInner = root.findViewById(R.id.switchOutlineInner);
        switchOutlineInner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // update new Outline Inner pref
                pref.edit().putBoolean("outline_inner", b).apply();
                // show/hide Outline Inner container with its widgets
                containerOutlineInner.setVisibility(b ? View.VISIBLE : View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        containerOutlineInner = root.findViewById(R.id.containerOutlineInner);

        textViewOutlineInnerColor = root.findViewById(R.id.textViewOutlineInnerColor);
        textViewOutlineInnerColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The red default agrees with the inner swatch default in updateColorSwatches.
                popUpColorPicker("outline_inner_color", Color.RED, R.string.clock_outline_inner_color_pick);
            }
        });

        // Same pattern as the outline switches: write the key, toggle the container, refresh.
        switchDateShow = root.findViewById(R.id.switchDateShow);
        switchDateShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // update new Date Show pref
                pref.edit().putBoolean("date_show", b).apply();
                // show/hide widget visibility
                containerDate.setVisibility(b ? View.VISIBLE : View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        containerDate = root.findViewById(R.id.containerDate);

        // Date Format
        seekBarDateFormat = root.findViewById(R.id.seekBarDateFormat);
        // Only onProgressChanged does work. The touch start and stop callbacks are required by the
        // interface and left empty.
        seekBarDateFormat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on each progress change during a drag, not only on release, so the
                // preview follows the thumb. The fromUser test keeps programmatic setProgress
                // calls from writing.
                if (fromUser){
                    // update new Date Format pref
                    pref.edit().putInt("date_format", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        // Date Font Size
        seekBarDateFontSize = root.findViewById(R.id.seekBarDateFontSize);
        seekBarDateFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same fromUser rule as the date format bar; the raw progress index is stored as
                // date_font_size.
                if (fromUser){
                    // update new Date Font Size pref
                    pref.edit().putInt("date_font_size", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        textViewDateColor = root.findViewById(R.id.textViewDateColor);
        textViewDateColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The white default agrees with the date swatch default in updateColorSwatches.
                popUpColorPicker("date_color", Color.WHITE, R.string.clock_date_color_pick);
            }
        });

        // Toggles containerShadow. The stored shadow color and seek bar values stay as they are
        // when shadow is turned off.
        switchShadow = root.findViewById(R.id.switchShadow);
        switchShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // update new Shadow pref
                pref.edit().putBoolean("shadow", b).apply();
                // show/hide widget visibility
                containerShadow.setVisibility(b ? View.VISIBLE : View.GONE);
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        containerShadow = root.findViewById(R.id.containerShadow);

        textViewShadowColor = root.findViewById(R.id.textViewShadowColor);
        textViewShadowColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The black default agrees with the shadow swatch default in updateColorSwatches.
                popUpColorPicker("shadow_color", Color.BLACK, R.string.clock_shadow_color_pick);
            }
        });

        // Shadow Blur Radius
        seekBarShadowBlurRadius = root.findViewById(R.id.seekBarShadowBlurRadius);
        seekBarShadowBlurRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the raw progress index; how an index maps to an actual blur radius is
                // decided by the code that reads shadow_blur.
                if (fromUser){
                    // update new Shadow Blur Radius pref
                    pref.edit().putInt("shadow_blur", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        // Shadow Opacity
        seekBarShadowOpacity = root.findViewById(R.id.seekBarShadowOpacity);
        seekBarShadowOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored as a raw index, like blur; the random preset draws it from 0 to 4.
                if (fromUser){
                    // update new Shadow Opacity pref
                    pref.edit().putInt("shadow_opacity", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        // Shadow Direction
        seekBarShadowDirection = root.findViewById(R.id.seekBarShadowDirection);
        seekBarShadowDirection.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw index; the random preset draws it from 0 to 6, and presets #3 and #4 both
                // use 5.
                if (fromUser){
                    // update new Shadow Direction pref
                    pref.edit().putInt("shadow_direction", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        // Shadow Distance
        seekBarShadowDistance = root.findViewById(R.id.seekBarShadowDistance);
        seekBarShadowDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw index; the random preset draws it from 0 to 4.
                if (fromUser){
                    // update new Shadow Distance pref
                    pref.edit().putInt("shadow_distance", progress).apply();
                    // update Widget & Widget Preview
                    updateAllWidgets();
                }
            }
        });

        // Has no container to toggle, so only the key and the widget refresh change.
        switchTimeStyle24Hour = root.findViewById(R.id.switchTimeStyle24Hour);
        switchTimeStyle24Hour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // update new Time Style 24-Hour pref
                pref.edit().putBoolean("time_style_24_hour", b).apply();
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        // A tap action is chosen only by a click, and the radio button's own checked state follows
        // the click.
        radioButtonTapNone = root.findViewById(R.id.radioButtonTapNone);
        radioButtonTapNone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // update new Tap Action pref
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_NONE).apply();
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        radioButtonTapApp = root.findViewById(R.id.radioButtonTapApp);
        radioButtonTapApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // update new Tap Action pref
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_APP).apply();
                // update Widget & Widget Preview
                updateAllWidgets();
            }
        });

        // Reachable only on API 19 and above, because the button is hidden below that.
        radioButtonTapAlarm = root.findViewById(R.id.radioButtonTapAlarm);
        radioButtonTapAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // update new Tap Action pref
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_ALARM).apply();
                // update Widget & Widget Preview
                updateAllWidgets();
                // The toast is shown after the key has been written and the widgets refreshed.
                Toast.makeText(context, R.string.clock_tap_action_alarm_notification, Toast.LENGTH_LONG).show();
            }
        });

        // hide Tap Alarm option on older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Hiding the button below API 19 stops it from being chosen there. updateUI also
            // resets a stored alarm action on those devices.
            radioButtonTapAlarm.setVisibility(View.GONE);
        }

        // Set listener to this fragment class
        if (activityMain != null) {
            // Registers this fragment for fragmentClockUpdateSwatches callbacks. With no activity
            // the step is skipped, and swatches then refresh only through updateUI.
            activityMain.setFragmentClockListener(this);
        }

        // Set last so that updateUI and updateColorSwatches find every field above assigned.
        inflatedUI = true;

        return root;
    }


    /**
     * Uses two separate channels: the in-app preview is refreshed directly through the activity,
     * while the home screen widget is only flagged through the update_now key. The flag is written
     * even when there is no activity.
     */
    private void updateAllWidgets() {
        // tell Activity to update Widget Preview
        if (activityMain != null) {
            activityMain.updateWidgetPreview();
        }
        // flag the Widget for an update
        pref.edit().putBoolean("update_now", true).apply();
    }

    /**
     * For each swatch, loads a new drawable, tints it with a MULTIPLY filter and places it to the
     * right of its text view. MULTIPLY scales each channel of the drawable by the picked color.
     * For example, a white pixel (255,255,255) under color (200,100,0) becomes (200,100,0), while
     * black pixels stay black.
     */
    private void updateColorSwatches() {
        // set color swatches
        if (pref != null && inflatedUI) { // check to make sure layout was inflated

            Drawable colorSwatchDrawable;
            int color;

            // Face Style
            colorSwatchDrawable = resources.getDrawable(R.drawable.color_swatch_face);
            // Each default in this method matches the one passed to popUpColorPicker for the same
            // key.
            color = pref.getInt("face_style_color", Color.WHITE);
            colorSwatchDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            // The argument order is left, top, right, bottom, so the swatch sits after the text.
            textViewFaceStyleColor.setCompoundDrawablesWithIntrinsicBounds(null, null, colorSwatchDrawable, null);

            // Outline ...........................................
            // Outer
            colorSwatchDrawable = resources.getDrawable(R.drawable.color_swatch_outline_outer);
            color = pref.getInt("outline_outer_color", Color.BLACK);
            colorSwatchDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            textViewOutlineOuterColor.setCompoundDrawablesWithIntrinsicBounds(null, null, colorSwatchDrawable, null);
            // Inner
            colorSwatchDrawable = resources.getDrawable(R.drawable.color_swatch_outline_inner);
            color = pref.getInt("outline_inner_color", Color.RED);
            colorSwatchDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            textViewOutlineInnerColor.setCompoundDrawablesWithIntrinsicBounds(null, null, colorSwatchDrawable, null);

            // Date
            colorSwatchDrawable = resources.getDrawable(R.drawable.color_swatch_date);
            color = pref.getInt("date_color", Color.WHITE);
            colorSwatchDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            textViewDateColor.setCompoundDrawablesWithIntrinsicBounds(null, null, colorSwatchDrawable, null);

            // Shadow
            colorSwatchDrawable = resources.getDrawable(R.drawable.color_swatch_shadow);
            color = pref.getInt("shadow_color", Color.BLACK);
            colorSwatchDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            textViewShadowColor.setCompoundDrawablesWithIntrinsicBounds(null, null, colorSwatchDrawable, null);

        }
    }

    private void updateUI() {

        // Does nothing before onAttach has set pref, before onCreateView has finished, or while
        // another updateUI is running.
        if (pref != null && inflatedUI && !onUpdateUI) { // check to make sure layout was inflated and updateUI not already active
            onUpdateUI = true;

            // FACE STYLE
            final int FACE_STYLE = pref.getInt("face_style", Constants.FACE_STYLE_DEFAULT);
            // check Face Style
            radioButtonFaceStyleColor.setChecked(FACE_STYLE == Constants.FACE_STYLE_COLOR);
            // If the stored value matches neither constant, both radio buttons end unchecked, and
            // both the color button and the texture container are hidden.
            radioButtonFaceStyleTexture.setChecked(FACE_STYLE == Constants.FACE_STYLE_TEXTURE);
            // show/hide Face Style color pick button
            textViewFaceStyleColor.setVisibility(FACE_STYLE == Constants.FACE_STYLE_COLOR ? View.VISIBLE : View.GONE);
            // show/hide Face Style texture view
            containerFaceStyleTexture.setVisibility(FACE_STYLE == Constants.FACE_STYLE_TEXTURE ? View.VISIBLE : View.GONE);

            // OUTLINE ......................................................
            // Outer
            boolean outlineOuter = pref.getBoolean("outline_outer", Constants.OUTLINE_OUTER_DEFAULT);
            // When this changes the state, the switch listener runs, writes the same value and
            // calls updateAllWidgets. The visibility set on the next line repeats what that
            // listener already did.
            switchOutlineOuter.setChecked(outlineOuter);
            containerOutlineOuter.setVisibility(outlineOuter ? View.VISIBLE : View.GONE);
            // Inner
            boolean outlineInner = pref.getBoolean("outline_inner", Constants.OUTLINE_INNER_DEFAULT);
            switchOutlineInner.setChecked(outlineInner);
            containerOutlineInner.setVisibility(outlineInner ? View.VISIBLE : View.GONE);

            // DATE
            boolean dateShow = pref.getBoolean("date_show", Constants.DATE_SHOW_DEFAULT);
            // set Date Switch status
            switchDateShow.setChecked(dateShow);
            // show/hide Date container with its widgets
            containerDate.setVisibility(dateShow ? View.VISIBLE : View.GONE);
            // set Date Format
            seekBarDateFormat.setProgress(pref.getInt("date_format", Constants.DATE_FORMAT_DEFAULT));
            // set Date Font Size
            seekBarDateFontSize.setProgress(pref.getInt("date_font_size", Constants.DATE_FONT_SIZE_DEFAULT));

            // SHADOW
            boolean shadow = pref.getBoolean("shadow", Constants.SHADOW_DEFAULT);
            // set Shadow Switch status
            switchShadow.setChecked(shadow);
            // show/hide Shadow container with its widgets
            containerShadow.setVisibility(shadow ? View.VISIBLE : View.GONE);
            // set Shadow Blur Radius
            seekBarShadowBlurRadius.setProgress(pref.getInt("shadow_blur", Constants.SHADOW_BLUR_DEFAULT));
            // set Shadow Opacity
            seekBarShadowOpacity.setProgress(pref.getInt("shadow_opacity", Constants.SHADOW_OPACITY_DEFAULT));
            // set Shadow Direction
            seekBarShadowDirection.setProgress(pref.getInt("shadow_direction", Constants.SHADOW_DIRECTION_DEFAULT));
            // set Shadow Distance
            seekBarShadowDistance.setProgress(pref.getInt("shadow_distance", Constants.SHADOW_DISTANCE_DEFAULT));

            // Set Time Style to 24-Hour
            switchTimeStyle24Hour.setChecked(pref.getBoolean("time_style_24_hour", Constants.TIME_STYLE_24_HOUR_DEFAULT));

            // TAP ACTION
            int tapAction = pref.getInt("tap_action", Constants.TAP_ACTION_DEFAULT);
            // On devices below API 19, where the alarm button is hidden, a stored alarm action is
            // rewritten to none both in the preferences and locally, so no hidden button ends up
            // checked.
            if (tapAction == Constants.TAP_ACTION_ALARM && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Tap Alarm option set on older device, so set back to "None"
                pref.edit().putInt("tap_action", Constants.TAP_ACTION_NONE).apply();
                tapAction = Constants.TAP_ACTION_NONE;
            }
            // When tapAction equals one of the three constants, exactly one button is checked. Any
            // other value leaves all three unchecked.
            radioButtonTapNone.setChecked(tapAction == Constants.TAP_ACTION_NONE);
            radioButtonTapApp.setChecked(tapAction == Constants.TAP_ACTION_APP);
            radioButtonTapAlarm.setChecked(tapAction == Constants.TAP_ACTION_ALARM);

            // update Widget & Widget Preview
            updateAllWidgets();
            // update color swatches
            updateColorSwatches();

            // Cleared at the end so that later calls, such as the next preset click, run again.
            onUpdateUI = false;
        }
    }

    /**
     * Each channel is drawn from 0 to 254, and Color.rgb sets alpha to 255, so the result is
     * always opaque. For example, draws of 10, 200 and 30 give 0xff0ac81e.
     */
    private int RandomColor() {
        return Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }


    /**
     * Passes the preference key, the fallback color and the title string resource to the
     * activity's picker. This fragment never writes the picked color itself, and nothing happens
     * without an activity.
     */
    private void popUpColorPicker(String prefName, int prefColorDefault, int stringPickColorId) {
        if (activityMain != null) {
            activityMain.getColorFromPopupColorPicker(prefName, prefColorDefault, stringPickColorId);
        }
    }

    /**
     * Called by the activity through FragmentClockInterface. It runs only the swatch part of
     * updateUI, so switches and seek bars are not reread.
     */
    @Override
    public void fragmentClockUpdateSwatches() {
        updateColorSwatches();
    }
}
