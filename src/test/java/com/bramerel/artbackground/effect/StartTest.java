/*
 * Tests Start, which fetches the effect list and ad settings. It then opens Main, shows an error
 * message, or shows an update, new-app or server-error dialog. Tests that need a network run a
 * DataServer over the stub effect files. The rest make Start offline, inject a config array, and
 * call parseAdConfig and onSuccess directly. waitFor and click idle the main looper, so posted
 * callbacks, dialogs and activity starts take effect before the asserts.
 */
package com.bramerel.artbackground.effect;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.java.common.AdManager;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the AdManager singleton so the ad lists filled by parseAdConfig do not carry over.
     */
    @Before public void reset() { AdManager.instance = null; }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, about 10 seconds; on timeout it returns quietly
        // and the next assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Background work hands its results to the main looper, which runs them only when
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static TextView message(Start start) { return start.findViewById(R.id.text); }

    @Test public void loadsTheServedEffectsAndOpensMain() throws Exception {
        File dir = tmp.newFolder();
        for (File f : new File("stubs/server/effects").listFiles()) Files.copy(f.toPath(), dir.toPath().resolve(f.getName()));
        // The expected paths below name port 8765, so this server uses that fixed port rather than
        // a free one.
        DataServer server = DataServer.start(dir, 8765);
        try {
            Start start = Robolectric.buildActivity(Start.class).setup().get();
            waitFor(start::isFinishing);
            Intent next = shadowOf(start).getNextStartedActivity();
            assertEquals(Main.class.getName(), next.getComponent().getClassName());
            String base = "http://127.0.0.1:8765/files/";
            assertEquals(Arrays.asList(base + "1_still_100100.jpg", base + "2_gif_100100.gif", base + "3_video_100100.mp4"),
                    AdManager.getInstance().adItems.get(0).getPaths());
            assertTrue(next.getStringExtra("NAME").contains(base + "1_still_100100.jpg"));
        } finally {
            server.stop();
        }
    }

    @Test public void serverDownSaysSo() throws Exception {
        // No server runs here, so the fetch fails and the error text is shown.
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        waitFor(() -> message(start).getVisibility() == View.VISIBLE);
        assertEquals("Some problem occured, Please try again", message(start).getText().toString());
    }

    static Start offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks both the mobile and wifi networks disconnected before Start is created, so Start
        // sees no connection from its first check.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        return Robolectric.buildActivity(Start.class).setup().get();
    }

    @Test public void offlineSaysSo() {
        Start start = offline();
        assertEquals(View.VISIBLE, message(start).getVisibility());
        assertEquals("No internet connection, Please check and try again", message(start).getText().toString());
    }

    @Test public void configEntriesGoToTheAdListsAndLogosAreDownloaded() throws Exception {
        DataServer server = DataServer.start(new File("stubs/server/effects"), 0);
        try {
            // Offline, Start fetches nothing itself, so the test fills urlPrefix and dataArray and
            // calls parseAdConfig directly.
            Start start = offline();
            AdManager m = AdManager.getInstance();
            m.urlPrefix = "http://127.0.0.1:" + server.getPort() + "/files/";
            // Each entry lands by its key: int in interstitialPackages, ads in frameNames, ntv_big
            // in bannerPaths, ntv_small in nativeSmallPackages, and {x:1} in none; the first
            // entry's logo is the file this server serves.
            start.dataArray = new JSONArray("[{int:1,package:'i',logo:'1_still_100100.jpg',banner:'',interstitial:'',native:'',"
                    + "video:'',fb_inter:'',fb_native:'',status:200,force:0,version:0,change:''},"
                    + "{ads:1,package:'f',logo:'f.png'},{ntv_big:1,package:'b',logo:'b.png'},{ntv_small:1,package:'s',logo:'s.png'},{x:1}]");
            start.parseAdConfig();
            assertEquals(Arrays.asList("i", "f", "b", "s"),
                    Arrays.asList(m.interstitialPackages.get(0), m.frameNames.get(0), m.bannerPaths.get(0), m.nativeSmallPackages.get(0)));
            // Of the five entries only one ends up in jsonArray.
            assertEquals(1, m.jsonArray.length());
            // The logo is downloaded in the background; its local copy has the same length as the
            // served file.
            waitFor(() -> !m.localImagePaths.isEmpty());
            assertEquals(new File("stubs/server/effects/1_still_100100.jpg").length(), new File(m.localImagePaths.get(0)).length());
        } finally {
            server.stop();
        }
    }

    static Start dialogFor(String settings) throws Exception {
        Start start = offline();
        // A single settings entry; change names the package that status 501 sends the user to.
        start.dataArray = new JSONArray("[{banner:'',interstitial:'',native:'',video:'',fb_inter:'',fb_native:'',change:'com.example.next',"
                + settings + "}]");
        start.parseAdConfig();
        // onSuccess gets the effect payload and, with these settings, shows a dialog instead of
        // opening Main at once.
        start.onSuccess("[[\"e.jpg\"]]");
        return start;
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void newerVersionAsksToUpdateAndLaterGoesOnToMain() throws Exception {
        // Version 99 counts as newer than the app, so an update dialog appears; with force 0 it
        // offers Later.
        Start start = dialogFor("status:200,force:0,version:99");
        assertEquals("Later", ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).getText().toString());
        click(BUTTON_NEGATIVE);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Later still opens Main and passes the payload unchanged as NAME.
        assertEquals("[[\"e.jpg\"]]", next.getStringExtra("NAME"));
        assertTrue(start.isFinishing());
    }

    @Test public void forcedUpdateOnlyOpensTheStorePage() throws Exception {
        Start start = dialogFor("status:200,force:1,version:99");
        // With force 1 the Later button is not shown.
        assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).getVisibility());
        click(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + start.getPackageName(), shadowOf(start).getNextStartedActivity().getDataString());
        assertTrue(start.isFinishing());
    }

    @Test public void status501OpensTheNewAppsStorePage() throws Exception {
        Start start = dialogFor("status:501,force:1,version:0");
        assertEquals("New App!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(BUTTON_POSITIVE);
        // Status 501 sends the user to the store page of the package in change, not of this app.
        assertEquals("market://details?id=com.example.next", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test public void status503ShowsServerErrorAndOkCloses() throws Exception {
        Start start = dialogFor("status:503,force:0,version:0");
        assertEquals("Server Error!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(BUTTON_POSITIVE);
        assertTrue(start.isFinishing());
    }
}
