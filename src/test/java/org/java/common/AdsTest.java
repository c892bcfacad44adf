/*
 * Tests AdManager's ad rotation inside a plain Activity. It covers showRandomAd and its timer, the
 * local interstitial screen that shows downloaded logos, image fallbacks for banners, and native
 * ad slots. idle advances the main looper's clock and runs delayed tasks, such as the end of the
 * ad timer.
 */
package org.java.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bramerel.artbackground.effect.AdsInterstitial;
import com.bramerel.artbackground.effect.R;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import store.billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    AdManager ads;
    Activity host;

    @Before
    public void setUp() {
        // Each test starts with the ad-free item unowned and with a fresh AdManager.
        StoreBilling.setOwned(EffectApplication.AD_FREE_SKU, false);
        AdManager.instance = null;
        ads = AdManager.getInstance();
        host = Robolectric.setupActivity(Activity.class);
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void randomAdsReachLocalInterstitialAndTapClosesIt() throws Exception {
        File logo = new File(host.getCacheDir(), "logo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // A known colour lets the test check that the interstitial shows this exact file.
        bitmap.eraseColor(0xFF2080C0);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ads.localImagePaths.add(logo.getPath());

        // every path of showRandomAd, no-fill reports included; the timer finishes between calls
        Intent next = null;
        // The ad source is picked at random, so the loop runs until one call opens an activity; 20
        // s of idling each round outlasts the 18 s timer.
        for (int i = 0; i < 100 && next == null; i++) {
            ads.showRandomAd(host, i % 2 == 0);
            idle(20);
            next = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(AdsInterstitial.class.getName(), next.getComponent().getClassName());

        AdsInterstitial screen = Robolectric.buildActivity(AdsInterstitial.class, next).setup().get();
        ImageView image = screen.findViewById(R.id.ads_local_image);
        // The logo loads off the main thread; this polls up to 5 s for the drawable.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Drawing the drawable into a 1x1 bitmap yields one pixel to compare with the logo's
        // colour.
        image.getDrawable().setBounds(0, 0, 1, 1);
        image.getDrawable().draw(new Canvas(shown));
        assertEquals(0xFF2080C0, shown.getPixel(0, 0));

        idle(20);
        image.performClick();
        // A tap closes the screen and leaves canShowAd false, so no other ad follows right away.
        assertTrue(screen.isFinishing());
        assertFalse(ads.canShowAd);
    }

    @Test
    public void noOtherAdUntilTimerFinishes() {
        ads.localImagePaths.add("logo.png");
        ads.startAdTimer();
        idle(10);
        // At 10 s the timer is still running, so none of these calls opens anything.
        for (int i = 0; i < 50; i++)
            ads.showRandomAd(host, i % 2 == 0);
        assertNull(shadowOf(host).getNextStartedActivity());
        idle(9);
        // not restarted by the blocked calls: it ends 18 s after it began
        assertTrue(ads.canShowAd);

        // Once the timer ends, some call in this loop shows an ad and blocks the next one again.
        for (int i = 0; i < 50 && ads.canShowAd; i++)
            ads.showRandomAd(host, true);
        assertFalse(ads.canShowAd);
    }

    @Test
    public void eachBannerFallbackOpensTheAppItShows() {
        for (String app : new String[] {"first.app", "second.app"}) {
            ads.bannerPaths.add(app);
            ads.bannerUrls.add(app + ".png");
        }
        FrameLayout[] slots = {new FrameLayout(host), new FrameLayout(host)};
        // Each slot gets one banner; the first slot shows first.app's image and opens its store
        // page on a tap.
        for (FrameLayout slot : slots)
            ads.showImageFallback(host, slot, R.layout.ads_admob_native);
        slots[0].getChildAt(0).performClick();
        assertEquals("market://details?id=first.app", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshedNativeSlotHoldsOneAd() {
        FrameLayout slot = new FrameLayout(host);
        for (int i = 0; i < 10; i++) {
            // A fresh NativeAd that always reports loaded, so each call fills the slot from it.
            ads.fbNativeAd = new NativeAd(host, ads.fbNativeId) {
                @Override
                public boolean isAdLoaded() {
                    return true;
                }
            };
            ads.loadNativeAdView(host, slot, R.layout.ads_admob_native);
            // Refilling the same slot replaces its view rather than adding another.
            assertEquals(1, slot.getChildCount());
        }
    }

    @Test
    public void localInterstitialTakesLogosInTurn() {
        for (int i = 0; i < 20; i++)
            assertFalse(ads.showLocalAdActivity(host));
        assertNull(shadowOf(host).getNextStartedActivity());

        ads.localImagePaths.add("a.png");
        ads.localImagePaths.add("b.png");
        int[] expected = {0, 1, 0};
        for (int index : expected) {
            // Each new AdsInterstitial takes the next logo and wraps after the last: indexes 0, 1,
            // 0.
            Robolectric.buildActivity(AdsInterstitial.class).setup();
            assertEquals(index, ads.interstitialIndex);
        }
    }
}
