/*
 * Launch screen that loads an interstitial ad and, once it closes or fails to load, opens
 * ActivityMain and finishes itself. The ad is shown only while the activity is in the foreground:
 * the pause, leave-hint and back paths clear safeToOpenAd, and onResume sets it again and shows an
 * ad that loaded in the meantime. alreadyShowing keeps it from being shown twice, and both flags
 * are saved across recreation.
 */
package com.dalteno.marcmarquezclockwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ActivityStartUp extends AppCompatActivity {

    Context context;
    /**
     * Set once the ad is shown, from onAdLoaded or onResume.
     */
    boolean alreadyShowing = false;
    /**
     * False between pause and resume, so a load that finishes then is held until onResume.
     */
    boolean safeToOpenAd = true;

    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        context = getApplicationContext();

        if (savedInstanceState != null) {
            alreadyShowing = savedInstanceState.getBoolean("already_showing");
            safeToOpenAd   = savedInstanceState.getBoolean("save_to_open_ad");
        }

        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setImmersiveMode(false);
        interstitialAd.loadAd(Constants.getAdRequest());
        // Loading and failure both end in startMainActivity, so the app opens with or without an
        // ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!alreadyShowing && safeToOpenAd) {
                    alreadyShowing = true;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                startMainActivity();
            }

            @Override
            public void onAdOpened()
            {}

            @Override
            public void onAdClosed() {
                startMainActivity();
            }
        });
    }


    /**
     * Dropping the ad reference and finishing removes this screen from the back stack.
     */
    private void startMainActivity() {
        interstitialAd = null;

        startActivity(new Intent(context, ActivityMain.class));
        finish();
    }


    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        safeToOpenAd = false;
        super.onBackPressed();
    }


    @Override
    protected void onUserLeaveHint() {
        safeToOpenAd = false;
        super.onUserLeaveHint();
    }


    @Override
    protected void onPause() {
        safeToOpenAd = false;
        super.onPause();
    }


    @Override
    protected void onResume() {
        safeToOpenAd = true;
        // Shows an ad that finished loading while the activity was paused. onAdLoaded skipped it
        // then because safeToOpenAd was false.
        if (!alreadyShowing && interstitialAd.isLoaded()) {
            alreadyShowing = true;
            interstitialAd.show();
        }
        super.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("already_showing", alreadyShowing);
        // Restored in onCreate under the same keys, so a recreated activity does not show the ad
        // again.
        outState.putBoolean("save_to_open_ad", safeToOpenAd);
        super.onSaveInstanceState(outState);
    }

}
