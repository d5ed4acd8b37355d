/*
 * Central static settings shared across the widget code: request codes, the preferences file name,
 * ad identifiers with a builder for ad requests, the list of date patterns, and the default values
 * that WidgetDraw uses when a preference key has never been saved.
 */
package com.dalteno.marcmarquezclockwidget;

import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;

class Constants {
    static final int REQUEST_CODE_INTENT_ALARM        = 123123;
    static final int REQUEST_CODE_INTENT_OPEN_ACTIVITY= 101010;
    static final        int    PERMISSIONS_REQUEST_READ_WALLPAPER = 12345;
    static final        String PREFERENCES_NAME                   = "marcmarquezclockwidget_v1.0";
    static final        String TEST_APP_ID                        = "ca-app-pub-3940256099942544~3347511713";
    static final        String TEST_REWARDED_VIDEO_ID             = "ca-app-pub-3940256099942544/5224354917";
    static final        String APP_ID                             = "YOUR_ADMOB_APP_ID";
    static final        String BANNER_ID                          = "YOUR_ADMOB_BANNER_ID";
    static final        String INTERSTITIAL_ID                    = "YOUR_ADMOB_INTERSTITIAL_ID";
    static final        String MY_TEST_DEVICE_ID                  = "YOUR_TEST_DEVICE_ID";


    /**
     * Builds a new request on every call, registering two test devices before building it.
     */
    static         AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("YOUR_OTHER_TEST_DEVICE_ID")
                .addTestDevice(MY_TEST_DEVICE_ID)
                .build();
    }
    /**
     * The integer saved under "date_format" indexes this array directly, so it must stay within
     * 0..7; the first four patterns put the month first and the last four put the day first.
     */
    static final        String[] DATE_FORMAT                      = {
            "MMM d, yy", "EEE, MMM d, yy", "MMMM dd, yyyy", "EEEE, MMMM dd, yyyy",
            "d MMM yy", "EEE, d MMM yy", "dd MMMM yyyy", "EEEE, dd MMMM yyyy"};

    static boolean screenRatioLong = false;

    /**
     * Codes for what a tap on the widget does.
     */
    static final int TAP_ACTION_NONE = 0;
    static final int TAP_ACTION_APP = 1;
    static final int TAP_ACTION_ALARM = 2;

    /**
     * WidgetDraw checks only for FACE_STYLE_COLOR, so any other face_style value takes the texture
     * path.
     */
    static final int FACE_STYLE_COLOR = 0;
    static final int FACE_STYLE_TEXTURE = 1;



    static final boolean TIME_STYLE_24_HOUR_DEFAULT = true;
    static final boolean OUTLINE_INNER_DEFAULT = true;
    static final boolean OUTLINE_OUTER_DEFAULT = true;
    static final boolean DATE_SHOW_DEFAULT = true;
    static final boolean SHADOW_DEFAULT = true;

    /**
     * 1 equals TAP_ACTION_APP, and FACE_STYLE_DEFAULT 0 equals FACE_STYLE_COLOR.
     */
    static final int TAP_ACTION_DEFAULT = 1;
    static final int FACE_STYLE_DEFAULT = 0;
    static final int FACE_STYLE_COLOR_DEFAULT = Color.WHITE;
    /**
     * Texture code 1 has no case of its own in WidgetDraw's switch, so it falls to the default
     * Spanish flag texture.
     */
    static final int FACE_STYLE_TEXTURE_DEFAULT= 1;
    static final int OUTLINE_OUTER_COLOR_DEFAULT = Color.BLACK;
    static final int OUTLINE_INNER_COLOR_DEFAULT = Color.RED;
    static final int DATE_FORMAT_DEFAULT = 1;
    /**
     * Date text size is 32 + size * 4, so the default 3 gives 44.
     */
    static final int DATE_FONT_SIZE_DEFAULT = 3;
    static final int DATE_COLOR_DEFAULT = Color.WHITE;
    static final int SHADOW_COLOR_DEFAULT = Color.BLACK;
    static final int SHADOW_BLUR_DEFAULT = 4;
    /**
     * Shadow alpha is (opacity + 1) * 51, so the range 0..4 maps to 51..255.
     */
    static final int SHADOW_OPACITY_MAX = 4;
    static final int SHADOW_OPACITY_DEFAULT= 0;
    /**
     * Index 5 in WidgetDraw's direction table is {+1, +1}, down and right; with distance 4 the
     * shadow moves 8 px on each axis.
     */
    static final int SHADOW_DIRECTION_DEFAULT = 5;
    static final int SHADOW_DISTANCE_DEFAULT = 4;

    /**
     * A blur of 4 becomes a radius of 4 * 5 = 20, which stays under the cap of 25 in bitmapBlur.
     */
    static final int SHADOW_BLUR_RADIUS_MAX = 4;
    static final int SHADOW_DISTANCE_MAX = 4;
}
