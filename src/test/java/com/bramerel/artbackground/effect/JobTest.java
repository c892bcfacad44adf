/*
 * Drives the locked-effect flow end to end. Each test builds Main over seven effects and taps a
 * locked tile to start Job for a result. It then acts in Job, hands Job's result code back to
 * Main, and checks tile locks, the ad tile and the ad bar. The helpers start, tile, lock and drain
 * come from MainTest. click must run after openJob, because it reuses the main and toJob fields
 * that openJob fills.
 */
package com.bramerel.artbackground.effect;

import static com.bramerel.artbackground.effect.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.unity3d.ads.UnityAds;
import effects.lib.model.AdItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.java.common.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import store.billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class JobTest {
    Main main;
    Intent toJob;

    @Before
    public void setUp() {
        // AdManager is a singleton; clearing it gives each test its own list of ad items.
        AdManager.instance = null;
        ArrayList<String> paths = new ArrayList<>();
        // Seven effects put the ad tile at position 6, as unpaidRemoveAdsChangesNothing checks.
        for (int i = 1; i <= 7; i++) paths.add("http://127.0.0.1:9/" + i + "_e_100100.jpg");
        AdManager.getInstance().adItems.add(new AdItem(paths));
    }

    @After
    public void tearDown() {
        // Resets the ad-free flag that ownedItemReturnsCodeOneAndDropsAds sets, so the next test
        // starts without it.
        StoreBilling.setOwned(EffectApplication.AD_FREE_SKU, false);
    }

    Job openJob() {
        main = start();
        // No effect has been unlocked here, so a tap on tile 0 starts Job for a result instead of
        // opening the effect.
        tile(main, 0).performClick();
        toJob = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Job.class.getName(), toJob.getComponent().getClassName());
        return Robolectric.buildActivity(Job.class, toJob).setup().get();
    }

    Job click(Job job, int id) {
        job.findViewById(id).performClick();
        // Robolectric does not pass results between activities, so Job's result code is handed to
        // Main by hand, which runs Main's result handling.
        shadowOf(main).receiveResult(toJob, shadowOf(job).getResultCode(), null);
        return job;
    }

    @Test
    public void watchVideoUnlocksEffectAndClosesJob() {
        Job job = click(openJob(), R.id.watch_video);
        assertTrue(job.isFinishing());
        assertEquals(View.GONE, lock(main, 0));
        Main again = start();
        // A new Main still shows tile 0 open, so the unlock is stored, while tile 1 stays locked.
        assertEquals(View.GONE, lock(again, 0));
        assertEquals(View.VISIBLE, lock(again, 1));
    }

    @Test
    public void skippedVideoUnlocksNothing() {
        Job job = openJob();
        main.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertFalse(job.isFinishing());
        assertEquals(View.VISIBLE, lock(main, 0));
    }

    @Test
    public void noVideoReadyReturnsOkWhichUnlocks() throws Exception {
        Job job = openJob();
        // Clears the static initialized flag of UnityAds through reflection so no video counts as
        // ready.
        Field ready = UnityAds.class.getDeclaredField("initialized");
        ready.setAccessible(true);
        ready.set(null, false);
        click(job, R.id.watch_video);
        assertEquals(Activity.RESULT_OK, shadowOf(job).getResultCode());
        assertEquals(View.GONE, lock(main, 0));
    }

    @Test
    public void unpaidRemoveAdsChangesNothing() {
        Job job = click(openJob(), R.id.remove_ads);
        assertFalse(job.isFinishing());
        assertEquals("The purchase did not go through.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock(main, 0));
        assertEquals("ads", main.displayPaths.get(6));
    }

    @Test
    public void ownedItemReturnsCodeOneAndDropsAds() throws Exception {
        Job job = openJob();
        StoreBilling.setOwned(EffectApplication.AD_FREE_SKU, true);
        click(job, R.id.remove_ads);
        // Code 1 is not RESULT_OK (which is -1); on it Main unlocks tile 0 and also drops the ads.
        assertEquals(1, shadowOf(job).getResultCode());
        // drain lets queued background tasks and their main-thread results finish before the ads
        // are checked.
        drain();
        assertFalse(main.displayPaths.contains("ads"));
        assertEquals(View.GONE, main.findViewById(R.id.adbar).getVisibility());
        assertEquals(View.GONE, lock(main, 0));
        Main again = start();
        assertFalse(again.displayPaths.contains("ads"));
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.adbar)).getChildCount());
    }
}
