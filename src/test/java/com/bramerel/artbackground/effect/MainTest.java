/*
 * Tests Main's grid against a local HTTP server. The server sends 100 zero bytes for every path,
 * counts requests for paths starting with /9_, and breaks off responses whose path holds "broken".
 * Each test loads eight effects, the second a video, into a fresh AdManager and starts Main. It
 * then checks tile clicks, locks, downloads, the ad tile, the drawer, the menu and the back
 * dialog. The static helpers start, tile, lock, drain and backDialog are shared with JobTest; tile
 * and lock lay out the grid themselves, so they work on a freshly started Main.
 */
package com.bramerel.artbackground.effect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import effects.lib.model.AdItem;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.java.common.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import store.billing.StoreBilling;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    HttpServer server;
    /**
     * Written on the server's thread and read on the test thread.
     */
    AtomicInteger hits = new AtomicInteger();
    String base;
    ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        AdManager.instance = null;
        // Port 0 lets the system pick a free port; base is built from the port it picked.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/9_")) hits.incrementAndGet();
            // A length of 0 sends the body chunked, with no declared size.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            // Throwing before close leaves the chunked body unfinished, so the download of a
            // broken path fails.
            if (ex.getRequestURI().getPath().contains("broken")) throw new IOException("cut");
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (int i = 1; i <= 8; i++) paths.add(base + i + "_e_100100.jpg");
        // The second effect is the video whose tile gridOpensEffectsAndDownloadsVideo downloads.
        paths.set(1, base + "2_video_100100.mp4");
        AdManager.getInstance().adItems.add(new AdItem(paths));
    }

    @After
    public void tearDown() {
        server.stop(0);
        StoreBilling.setOwned(EffectApplication.AD_FREE_SKU, false);
    }

    static Main start() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    static View tile(Main main, int position) {
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // Runs pending main-thread work before measuring, so posted adapter updates are applied
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        int exactly = View.MeasureSpec.EXACTLY;
        // A fixed 480x4000 size lays out enough rows that every position these tests ask for is
        // bound; findViewHolderForAdapterPosition returns null for positions that are not laid
        // out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        grid.layout(0, 0, 480, 4000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    // waits for the AsyncTasks started so far, then runs their onPostExecute
    static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute queues on SERIAL_EXECUTOR by default, so this latch task runs only
        // after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails after 20 seconds, rather than hanging, if a task never ends.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so it runs only when that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int lock(Main main, int position) {
        return tile(main, position).findViewById(R.id.effect_lock).getVisibility();
    }

    @Test
    public void gridOpensEffectsAndDownloadsVideo() throws Exception {
        // With storage permission granted, an unlocked tile opens Primary at once;
        // withoutPermissionItAsksAndGoesOnAfterTheGrant covers the other case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new UnlockStore(RuntimeEnvironment.getApplication()).markUnlocked(paths.get(0));
        Main main = start();
        tile(main, 0).performClick();
        Intent primary = shadowOf(main).getNextStartedActivity();
        assertEquals(Primary.class.getName(), primary.getComponent().getClassName());
        assertEquals(paths.get(0), primary.getStringExtra("NAME"));
        assertTrue(((ViewGroup) main.findViewById(R.id.adbar)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // the toolbar's white title and icons need a dark background
        assertTrue(Color.luminance(((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor()) < 0.5f);

        tile(main, 1).findViewById(R.id.effect_download).performClick();
        drain();
        // The saved file is named after the URL's last segment and holds the server's 100 bytes.
        assertEquals(100, new File(main.getDir(AdManager.getInstance().appTitle, 0), "2_video_100100.mp4").length());
        assertEquals(View.GONE, tile(main, 1).findViewById(R.id.effect_download).getVisibility());

        shadowOf((ListView) main.findViewById(R.id.fragment_navigation_drawer)).performItemClick(0);
        assertEquals(Nursery.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // Each backDialog call opens a fresh dialog: negative only dismisses it, positive opens
        // the store page, and neutral finishes Main.
        backDialog(main, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backDialog(main, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        backDialog(main, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutPermissionItAsksAndGoesOnAfterTheGrant() {
        new UnlockStore(RuntimeEnvironment.getApplication()).markUnlocked(paths.get(0));
        Main main = start();
        tile(main, 0).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, and request code 1 matches the
        // one Main asked with.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(paths.get(0), shadowOf(main).getNextStartedActivity().getStringExtra("NAME"));
    }

    static void backDialog(Main main, int button) {
        // The back press shows the exit dialog; the looper is idled after the click so that work
        // the button posts gets run.
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adTileGoesBeforeEverySixthEffect() {
        Main main = start();
        // Eight effects plus one ad tile: positions 0 to 5 hold effects 1 to 6, position 6 holds
        // "ads", and positions 7 and 8 hold effects 7 and 8.
        assertEquals(9, main.displayPaths.size());
        assertEquals("ads", main.displayPaths.get(6));
        assertEquals(paths.get(6), main.displayPaths.get(7));
        assertEquals(1, ((ViewGroup) tile(main, 6)).getChildCount());
    }

    @Test
    public void lockStates() {
        UnlockStore store = new UnlockStore(RuntimeEnvironment.getApplication());
        store.markUnlocked(paths.get(2));
        Main main = start();
        assertEquals(View.VISIBLE, lock(main, 0));
        assertEquals(View.GONE, lock(main, 2));
        // After resetUnlocks the effect unlocked above reads "1" again, the state of a locked
        // tile; owning the ad-free item makes even a never-unlocked effect read "0".
        store.resetUnlocks();
        assertEquals("1", store.getLockState(paths.get(2)));
        StoreBilling.setOwned(EffectApplication.AD_FREE_SKU, true);
        assertEquals("0", store.getLockState(paths.get(0)));
    }

    @Test
    public void repeatedDownloadRequestStartsNoSecondTask() throws Exception {
        Main main = start();
        // Two requests for the same URL before drain; hits shows the server was asked once.
        main.onDownloadRequest(base + "9_video_100100.mp4");
        main.onDownloadRequest(base + "9_video_100100.mp4");
        drain();
        assertEquals(1, hits.get());
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        Main main = start();
        main.onDownloadRequest(base + "10_broken_100100.mp4");
        drain();
        // The server breaks the response, and the effect folder must stay empty rather than hold a
        // partial file.
        assertEquals(0, main.getDir(AdManager.getInstance().appTitle, 0).list().length);
    }
}
