package com.dalteno.marcmarquezclockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, as the launcher does it: ActivityStartUp from the MAIN/LAUNCHER
 * intent, then the ActivityMain it asks for once the ad stand-in has answered. Saves the main
 * screen to target/main-screen.png. Run by name: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityStartUp startUp = Robolectric.buildActivity(ActivityStartUp.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(startUp).getNextStartedActivity();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + started.getComponent().getShortClassName()
                + "; its screen is in target/main-screen.png");
    }
}
