/*
 * Drives ActivityMain under Robolectric through its tabs, colour popup, wallpaper and widget
 * previews, storage permission handling and no-widget warning. Each test starts a fresh activity
 * through start(). Screen state is read back from views, stored choices from the preferences file
 * named by Constants.PREFERENCES_NAME, and system effects from Robolectric's shadows of
 * WallpaperManager, AppWidgetManager, the package manager and Toast. Tests that depend on posted
 * work idle the main looper first, some for a fixed span of looper time.
 */
package com.dalteno.marcmarquezclockwidget;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * The Robolectric application, whose package manager, preferences and system services the
     * tests set up before start() and inspect after it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume to a visible state, so its views
     * are laid out and their listeners set when a test reads them.
     */
    private static ActivityMain start() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    @Test
    public void threeTabsAndATabChangeClosesTheColourPopup() {
        // The face-colour picker is opened first so that the GONE asserted later shows the tab
        // change itself closed the popup.
        ActivityMain main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        View popup = main.findViewById(R.id.popupColorPicker);
        main.findViewById(R.id.textViewFaceColor).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());

        tabs.getTabAt(1).select();

        // The pager follows the tab selection to page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void tallScreenGetsTheLongLayout() {
        // Under a 320 x 640 dp qualifier, the parent of the wallpaper preview is given a height of
        // 240 px, which the test treats as the long layout.
        ActivityMain main = start();
        View preview = (View) main.findViewById(R.id.imageViewWallpaper).getParent();
        assertEquals(240, preview.getLayoutParams().height);
    }

    @Test
    public void helpTabShowsTheHelpPage() {
        ActivityMain main = start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Idling lets the pager's fragment work finish, so the help fragment is resumed before the
        // search below.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = null;
        // Only the resumed fragment is taken as the one on screen; if several were resumed, the
        // last in list order would be kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isResumed()) shown = f;
        assertTrue(shown instanceof FragmentHelp);
        // The help layout's root is a ViewGroup whose first child is the TextView holding the help
        // text.
        TextView text = (TextView) ((ViewGroup) shown.getView()).getChildAt(0);
        assertEquals(main.getString(R.string.help_text), text.getText().toString());
    }

    /** Robolectric has no wallpaper service behind getDrawable: this one answers from the set bitmap. */
    @Implements(WallpaperManager.class)
    public static class ShadowSystemWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // The bitmap comes from the shadow's record of what was set for FLAG_SYSTEM, so
            // getDrawable returns whatever a test stored through setBitmap.
            return new BitmapDrawable(null, getBitmap(WallpaperManager.FLAG_SYSTEM));
        }
    }

    @Test
    @Config(shadows = ShadowSystemWallpaper.class)
    public void wallpaperPreviewWaitsForStoragePermission() throws Exception {
        // A 40 x 30 solid blue bitmap becomes the system wallpaper, so blue at pixel (1, 1) of the
        // preview proves the preview was built from it.
        Bitmap wallpaper = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        ActivityMain main = start();
        ImageView preview = main.findViewById(R.id.imageViewWallpaper);
        // Without storage permission the preview stays empty, and the activity's last permission
        // request names READ_EXTERNAL_STORAGE.
        assertNull(preview.getDrawable());
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is made in the shadow before the callback is called by hand, so a permission
        // check made inside the callback also passes.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(12345, new String[]{READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Color.BLUE, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void storageRationaleShowsAToastInsteadOfAsking() {
        // When a rationale is due, the activity shows the explanation toast and makes no
        // permission request at all.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        ActivityMain main = start();
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(app.getString(R.string.permission_storage_explanation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetPreviewIsDrawnAtOnce() {
        ImageView preview = start().findViewById(R.id.imageViewWidget);
        // The face is read straight after setup with no looper idling. It is 769 px wide, and
        // (117, 105) is the inner-outline point of the hour tens cell used in WidgetDrawTest, red
        // when no setting has been stored.
        Bitmap face = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(769, face.getWidth());
        assertEquals(Color.RED, face.getPixel(10 + 107, 105));
    }

    @Test
    public void noWidgetWarningHidesOnceAWidgetIsPlaced() {
        ActivityMain main = start();
        View warning = main.findViewById(R.id.buttonNoWidgetWarning);
        assertEquals(View.VISIBLE, warning.getVisibility());

        // The test allows three seconds of looper time between placing a widget and expecting the
        // warning to be gone.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void tappedNoWidgetWarningStaysHiddenAfterRecreation() {
        // The controller is kept so that recreate() rebuilds the same activity, as a configuration
        // change would, after the warning was tapped away.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        controller.get().findViewById(R.id.buttonNoWidgetWarning).performClick();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.GONE, controller.get().findViewById(R.id.buttonNoWidgetWarning).getVisibility());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and no meta state is set; x and y are view-relative
        // and passed unchanged.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void colourPickerStoresTheTappedColourButNotADrag() {
        ActivityMain main = start();
        SharedPreferences pref = app.getSharedPreferences(Constants.PREFERENCES_NAME, 0);
        TextView setting = main.findViewById(R.id.textViewOutlineOuterColor);
        setting.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.clock_outline_outer_color_pick),
                ((TextView) main.findViewById(R.id.textViewColorPickerTitle)).getText().toString());
        ImageView chart = main.findViewById(R.id.imageViewColorPicker);
        Bitmap colours = ((BitmapDrawable) chart.getDrawable()).getBitmap();
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        // update_now is cleared so that only a real pick can set it again.
        pref.edit().putBoolean("update_now", false).commit();

        // A press 40 px left of the centre that moves back to the centre before lifting is a drag,
        // so neither the colour nor update_now may be stored.
        touch(chart, MotionEvent.ACTION_DOWN, x - 40, y);
        touch(chart, MotionEvent.ACTION_MOVE, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        assertFalse(pref.contains("outline_outer_color") || pref.getBoolean("update_now", false));

        // The preview drawable before the pick, kept to show that a pick replaces it.
        Drawable face = ((ImageView) main.findViewById(R.id.imageViewWidget)).getDrawable();
        touch(chart, MotionEvent.ACTION_DOWN, x, y);
        touch(chart, MotionEvent.ACTION_UP, x, y);
        // The stored colour must equal the chart bitmap's centre pixel, matching a tap at the
        // view's centre.
        int picked = colours.getPixel(colours.getWidth() / 2, colours.getHeight() / 2);
        assertEquals(picked, pref.getInt("outline_outer_color", 0));
        assertTrue(pref.getBoolean("update_now", false));
        assertNotSame(face, ((ImageView) main.findViewById(R.id.imageViewWidget)).getDrawable());
        Bitmap swatch = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // Index 2 of getCompoundDrawables is the right-hand drawable, the swatch beside the
        // setting; drawn into a 32 x 32 bitmap, its centre must show the picked colour.
        setting.getCompoundDrawables()[2].draw(new Canvas(swatch));
        assertEquals(picked, swatch.getPixel(16, 16));

        main.findViewById(R.id.imageViewColorPickerCloseButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.popupColorPicker).getVisibility());
    }

    @Test
    public void wallpaperTapSetsAScreenSizedSystemWallpaperAndShowsIt() {
        ActivityMain main = start();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the third wallpaper on tab 1 must set a system wallpaper exactly the display's
        // size in pixels, with the same expected colour at its centre and at the preview's corner.
        main.findViewById(R.id.imageViewWallpaper3).performClick();

        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(screen);
        assertEquals(screen.widthPixels, set.getWidth());
        assertEquals(screen.heightPixels, set.getHeight());
        assertEquals(0xFF6D4C41, set.getPixel(set.getWidth() / 2, set.getHeight() / 2));
        ImageView preview = main.findViewById(R.id.imageViewWallpaper);
        assertEquals(0xFF6D4C41, ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
