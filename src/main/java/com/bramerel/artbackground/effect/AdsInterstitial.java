package com.bramerel.artbackground.effect;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import org.java.common.AdManager;

/**
 * The app's own interstitial: shows the next downloaded logo full screen; a tap on it restarts
 * the ad timer and closes the screen.
 */
public class AdsInterstitial extends AppCompatActivity {

    AdManager appHelper = AdManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the logo is shown with the status bar hidden.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ads_interstitial);

        // Advanced first, so that loadLocalImage below picks up the next logo, as the class
        // comment describes.
        appHelper.advanceInterstitialIndex();
        appHelper.loadLocalImage((ImageView) findViewById(R.id.ads_local_image), this);
    }
}
