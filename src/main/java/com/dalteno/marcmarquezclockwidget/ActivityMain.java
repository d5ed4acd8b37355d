/*
 * Hosts the settings screen: a three-page tab pager, a live preview of the clock widget face over
 * the current wallpaper, a color-picker popup, a banner ad and a warning shown while no widget is
 * placed. onCreate wires the views, then starts two self-reposting handler loops, one redrawing
 * the preview when the minute changes and one checking for placed widgets. The pager's fragments
 * call back into setWallpaper, updateWidgetPreview and getColorFromPopupColorPicker. A picked
 * color is saved to shared preferences along with the update_now flag, which the widget receiver
 * reads so that it redraws every widget on its next pass. onDestroy stops both loops.
 */
package com.dalteno.marcmarquezclockwidget;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ActivityMain extends AppCompatActivity {

    /**
     * Filled once in onCreate from the default display; its pixel width and height later size the
     * bitmap that setWallpaper builds.
     */
    private DisplayMetrics   displayMetrics   = new DisplayMetrics();
    private Resources        resources;
    private Context          context;
    private SharedPreferences pref;
    private WallpaperManager wallpaperManager;
    private WidgetDraw       widgetDraw;
    private AppWidgetManager appWidgetManager;
    private Calendar         calendar;
    private int              previewMinute;
    /**
     * Registered by a fragment through setFragmentClockListener and called after each color pick
     * so that fragment can refresh its swatches.
     */
    FragmentClockInterface fragmentClockListener;

    //Manually set the visibility/invisibility of the relevant popup from here
    private View              popupColorPicker;
    private ImageView         imageViewColorPicker;
    private ImageView         imageViewColorPickerCloseButton;
    private TextView          textViewColorPickerTitle;

    private ImageView        imageViewWallpaper, imageViewWidgetPreview;
    private Handler          handlerWidgetPreview   = new Handler();
    private Handler          handlerWidgetChecker   = new Handler();
    private Button           buttonNoWidgetWarning;
    /**
     * Once true, the warning stays hidden and runnableWidgetExistenceCheck stops re-posting
     * itself; it is saved in onSaveInstanceState so it survives recreation.
     */
    private boolean          warningClosed = false;

    /**
     * Minute of the last drawn preview; -1 matches no real minute value (0 to 59).
     */
    private int previewOldMinute = -1;

    /**
     * Touch start point and travel for the color picker, used to tell a tap from a drag.
     */
    private float colorPatchOldX, colorPatchOldY, colorPatchDeltaX, colorPatchDeltaY;
    private boolean colorPatchFingerMove = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get context and resources
        context   = getApplicationContext();
        resources = getResources();

        pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        calendar  = Calendar.getInstance();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // A tall screen picks the long layout, e.g. 2340/1080 = 2.17 and 1920/1080 = 1.78 both
        // pass, while 1280/800 = 1.6 gets the normal layout.
        Constants.screenRatioLong = (float)displayMetrics.heightPixels/ displayMetrics.widthPixels >= 1.75F;
        setContentView(Constants.screenRatioLong ? R.layout.activity_main_long : R.layout.activity_main);

        //Create the adapter that will return a fragment for each of the three primary sections of the activity
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        //Set up the ViewPager with the sections adapter
        ViewPager mViewPager = findViewById(R.id.container);
        // A limit of 3 covers the other two pages, so all three fragments stay alive while tabs
        // are switched.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //Set up the pager's tab layout
        TabLayout tabLayout = findViewById(R.id.tabs);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Keeps tab selection driving the pager, but first hides an open color picker so it does
        // not stay over the next page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (popupColorPicker.getVisibility() == View.VISIBLE) popupColorPicker.setVisibility(View.GONE);
                super.onTabSelected(tab);
            }
        });

        //Setup wallpaper
        wallpaperManager = WallpaperManager.getInstance(context);
        imageViewWallpaper = findViewById(R.id.imageViewWallpaper);
        // Only when read access is already granted; otherwise the preview is loaded later from
        // onRequestPermissionsResult.
        if (getReadWallpaperPermission()) setWallpaperPreview();

        //Setup remove widget warning
        if (savedInstanceState != null) {
            warningClosed = savedInstanceState.getBoolean("warning_closed");
        }
        buttonNoWidgetWarning = findViewById(R.id.buttonNoWidgetWarning);
        buttonNoWidgetWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonNoWidgetWarning.setVisibility(View.GONE);
                warningClosed = true;
            }
        });

        // Applies the restored state, since the layout shows the warning button by default.
        if (warningClosed) {
            buttonNoWidgetWarning.setVisibility(View.GONE);
        }

        //Setup the widget preview
        appWidgetManager = AppWidgetManager.getInstance(context);
        imageViewWidgetPreview = findViewById(R.id.imageViewWidget);
        widgetDraw = new WidgetDraw(context);

        //Start the widget preview update cycle in a handler
        updateWidgetPreview();
        // Both runnables re-post themselves through their handlers, so each call here starts a
        // repeating loop rather than a single check.
        runnableWidgetRefresh.run();
        runnableWidgetExistenceCheck.run();

        //Popup color picker
        popupColorPicker = findViewById(R.id.popupColorPicker);
        //This empty click listener allows a way to click around the boundary of the color picker's rectangle
        popupColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        textViewColorPickerTitle = findViewById(R.id.textViewColorPickerTitle);
        imageViewColorPicker = findViewById(R.id.imageViewColorPicker);
        imageViewColorPickerCloseButton = findViewById(R.id.imageViewColorPickerCloseButton);
        imageViewColorPickerCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupColorPicker.setVisibility(View.GONE);
            }
        });


        //Make sure the widget is running, if it has at least one instance
        new ClockWidgetStarter(context).run();

        //Setup Google Ads
        AdView adView = findViewById(R.id.adView);
        // Request built in Constants and shared with the startup interstitial.
        adView.loadAd(Constants.getAdRequest());
    }


    /**
     * Returns true only when storage read access is already granted, and always below API 23. On
     * false it either shows the rationale toast or sends a request with code
     * PERMISSIONS_REQUEST_READ_WALLPAPER, answered in onRequestPermissionsResult.
     */
    private boolean getReadWallpaperPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(context, R.string.permission_storage_explanation, Toast.LENGTH_LONG).show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.PERMISSIONS_REQUEST_READ_WALLPAPER);
                }
                return false;
            } else return true;
        } else return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_READ_WALLPAPER: {
                // An empty result array, as when the request is cancelled, is ignored and the
                // wallpaper preview stays unset.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperPreview();
                }
                return;
            }
        }
    }


    private void setWallpaperPreview() {
        // Shows the current system wallpaper behind the widget preview.
        imageViewWallpaper.setImageDrawable(wallpaperManager.getDrawable());
        imageViewWallpaper.setAdjustViewBounds(false);
    }


    /**
     * Builds a screen-sized bitmap from a drawable resource by scaling it to screen height and
     * cropping the sides evenly, then shows it and sets it as the system wallpaper.
     */
    public void setWallpaper(final int backgroundResource) {

        final Bitmap bitmapWallpaper = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas aCanvas = new Canvas(bitmapWallpaper);

        //Set the scale to fit the height and keep the aspect ratio, then crop to screen width
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmapSource = BitmapFactory.decodeResource(resources, backgroundResource, options);

        int srcW = bitmapSource.getWidth();
        int srcH = bitmapSource.getHeight();
        int dstH = displayMetrics.heightPixels;
        // Width that keeps the aspect ratio at screen height, e.g. a 1000x2000 source on a
        // 1080x2340 screen gives 1000/2000*2340 = 1170.
        int dstW = (int)((float)srcW / srcH * dstH);

        Bitmap bitmapFit = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
        Canvas aCanvasFit = new Canvas(bitmapFit);
        aCanvasFit.drawBitmap(bitmapSource, new Rect(0,0,srcW,srcH), new Rect(0,0,dstW,dstH), null);

        // Left offset that centers the crop, e.g. (1170 - 1080)/2 = 45, so columns 45 to 1125 of
        // the scaled image fill the screen.
        int l = (dstW - bitmapWallpaper.getWidth())/2;
        aCanvas.drawBitmap(bitmapFit, new Rect(l,0,bitmapWallpaper.getWidth()+l,dstH), new Rect(0,0,bitmapWallpaper.getWidth(),bitmapWallpaper.getHeight()), null);

        // The bitmap work runs on the calling thread; only the view update and the wallpaper write
        // go to the UI thread, and a failed write shows a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    imageViewWallpaper.setImageBitmap(bitmapWallpaper);
                    wallpaperManager.setBitmap(bitmapWallpaper);
                } catch (IOException e) {
                    Toast.makeText(context, R.string.wallpaper_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    //Runnables and method for updating the widget preview
    Runnable runnableWidgetRefresh = new Runnable() {
        @Override
        public void run() {
            // The finally block re-posts even if drawing throws, so the 5 second loop never stops
            // until onDestroy removes it.
            try {
                calendar.setTime(new Date());
                previewMinute = calendar.get(Calendar.MINUTE);
                // Polling every 5 s but redrawing only on a new minute avoids building a bitmap on
                // each tick.
                if (previewMinute != previewOldMinute) updateWidgetPreview();
            } finally {
                handlerWidgetPreview.postDelayed(runnableWidgetRefresh, 5000);
            }
        }
    };


    /**
     * Draws the face from the current preferences; also called after a color change, so it records
     * the minute to keep the refresh loop from redrawing again.
     */
    public void updateWidgetPreview() {
        calendar.setTime(new Date());
        previewMinute = calendar.get(Calendar.MINUTE);
        previewOldMinute = previewMinute;
        imageViewWidgetPreview.setImageBitmap(widgetDraw.drawWidgetFace());
    }


    //Runnables for hiding the remove widget warning if a widget exists or showing it if one doesn't
    Runnable runnableWidgetExistenceCheck = new Runnable() {
        @Override
        public void run() {
            try {
                // Asks the system for placed instances of ClockWidgetProvider; any count above
                // zero hides the warning.
                boolean widgetExists = (appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class)).length > 0);
                if (widgetExists) {
                    buttonNoWidgetWarning.setVisibility(View.GONE);
                } else if (!warningClosed) {
                    buttonNoWidgetWarning.setVisibility(View.VISIBLE);
                }
            } finally {
                // Polling stops for good once the user dismisses the warning.
                if (!warningClosed) handlerWidgetChecker.postDelayed(runnableWidgetExistenceCheck, 3000);
            }
        }
    };


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            // Only the visible page is moved to the resumed state; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:  fragment = new FragmentClock();     break;
                case 1:  fragment = new FragmentWallpaper(); break;
                case 2:  fragment = new FragmentHelp();      break;
                // Any position outside 0 to 2 falls back to the clock page.
                default: fragment = new FragmentClock();     break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }


    /**
     * Opens the picker popup for one color preference: colorToSet is the preference key,
     * defaultColor is used when no value is stored yet, and title is a string resource. The
     * title's swatch shows the current color and is re-tinted on each pick.
     */
    public void getColorFromPopupColorPicker(final String colorToSet, int defaultColor, int title) {
        int colorInt = pref.getInt(colorToSet, defaultColor);

        popupColorPicker.setVisibility(View.VISIBLE);
        textViewColorPickerTitle.setText(resources.getString(title));
        final Drawable swatch = resources.getDrawable(R.drawable.color_swatch_picker);
        // MULTIPLY tints the swatch drawable with the chosen color.
        swatch.setColorFilter(new PorterDuffColorFilter(colorInt, PorterDuff.Mode.MULTIPLY));
        textViewColorPickerTitle.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);

        // Replaced on each call, so the key captured from the latest call is the one written.
        imageViewColorPicker.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent event) {
                //Check if the finger moved or just tapped on the color
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch starts as a tap until it travels far enough.
                    colorPatchFingerMove = false;
                    colorPatchOldX = event.getX();
                    colorPatchOldY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    colorPatchDeltaX = Math.abs(colorPatchOldX - event.getX());
                    colorPatchDeltaY = Math.abs(colorPatchOldY - event.getY());
                    // More than 10 px along either axis counts as a drag, so no color is picked on
                    // release.
                    if (colorPatchDeltaX > 10 || colorPatchDeltaY > 10) {
                        colorPatchFingerMove = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP && !colorPatchFingerMove) {
                    //Get mapped coordinates back from imageView
                    float eventXY[] = new float[] { event.getX(), event.getY() };
                    // Inverting the image matrix maps the touch from view coordinates into bitmap
                    // pixel coordinates, whatever scaling the ImageView applies.
                    Matrix invertMatrix = new Matrix();
                    ((ImageView) view).getImageMatrix().invert(invertMatrix);
                    invertMatrix.mapPoints(eventXY);
                    int x = (int) eventXY[0];
                    int y = (int) eventXY[1];

                    Drawable imgDrawable = ((ImageView) view).getDrawable();
                    // The picker image must be a BitmapDrawable for this cast to work.
                    Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();

                    //Find the color patch
                    if (x < 0) x = 0;
                    else if (x > bitmap.getWidth() - 1) x = bitmap.getWidth() - 1;
                    if (y < 0) y = 0;
                    else if (y > bitmap.getHeight() - 1) y = bitmap.getHeight() - 1;

                    // Coordinates were clamped into the bitmap first, e.g. with width 500, x = -3
                    // becomes 0 and x = 512 becomes 499, so getPixel stays in range.
                    int colorInt = bitmap.getPixel(x, y);
                    swatch.setColorFilter(new PorterDuffColorFilter(colorInt, PorterDuff.Mode.MULTIPLY));
                    textViewColorPickerTitle.setCompoundDrawablesWithIntrinsicBounds(swatch, null, null, null);
                    // The preference is written before the preview redraw because the widget face
                    // is drawn from the stored preferences.
                    pref.edit().putInt(colorToSet, colorInt).apply();
                    updateWidgetPreview();
                    fragmentClockListener.fragmentClockUpdateSwatches();
                    // Makes the widget receiver redraw every widget on its next pass instead of
                    // waiting for the minute to change.
                    pref.edit().putBoolean("update_now", true).apply();
                }
                // Consuming every event keeps the move and up events coming to this listener.
                return true;
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("warning_closed", warningClosed);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onDestroy() {
        // Both runnables re-post themselves, so without removal they would keep running after the
        // activity is gone.
        super.onDestroy();
        //Get rid of our handlers to prevent leaks
        handlerWidgetPreview.removeCallbacks(runnableWidgetRefresh);
        handlerWidgetChecker.removeCallbacks(runnableWidgetExistenceCheck);
    }


    /**
     * Implemented by the clock page so the activity can ask it to refresh its color swatches.
     */
    public interface FragmentClockInterface {
        void fragmentClockUpdateSwatches();
    }


    public void setFragmentClockListener(FragmentClockInterface listener) {
        fragmentClockListener = listener;
    }
}
