package com.bramerel.artbackground.effect;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.ads.UnityAds;

import org.java.common.EffectApplication;

import store.billing.StoreBilling;

/**
 * Unlock screen for a locked effect: a rewarded video (Main unlocks the effect and closes this
 * screen when it finishes; with no video ready the effect is unlocked at once, RESULT_OK), or
 * the ad-free purchase (RESULT_FIRST_USER once the item is owned).
 */
public class Job extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job);
        // Registered so that Main can close this screen when the rewarded video ends.
        Main.lastActivity = this;

        findViewById(R.id.watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "rewardedVideo" is the placement id, and it must be the same for the check and
                // for the show.
                if (UnityAds.isReady("rewardedVideo")) {
                    UnityAds.show(Job.this, "rewardedVideo");
                } else {
                    // With no video ready, RESULT_OK unlocks the effect at once.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        findViewById(R.id.remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome is known at once here: true means the item is owned.
                if (StoreBilling.purchase(Job.this, EffectApplication.AD_FREE_SKU)) {
                    setResult(RESULT_FIRST_USER);
                    finish();
                } else {
                    // On failure the screen stays open, so the user can try again or watch the
                    // video.
                    Toast.makeText(Job.this, "The purchase did not go through.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
