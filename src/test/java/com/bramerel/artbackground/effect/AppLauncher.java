package com.bramerel.artbackground.effect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.DataServer;

/**
 * Starts the app for a person to watch (README, "Start the app"): the stand-in data server on the
 * address the app ships, then Start under Robolectric, followed into Main. It prints what each
 * screen shows and asserts nothing; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Port 8765 must match the address in server_url, which Start loads from.
        DataServer server = DataServer.start(new File("stubs/server/effects"), 8765);
        try {
            Start start = Robolectric.buildActivity(Start.class).setup().get();
            System.out.println("Start: " + start.getString(R.string.app_name) + " loading from " + start.appConfig.imagePrefix);
            Intent next = null;
            // Up to 100 waits of 100 ms, about 10 s; idling the main looper runs the posted
            // callbacks.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(start).getNextStartedActivity();
            }
            // Start opened nothing in time, so its message is printed instead.
            if (next == null) {
                System.out.println("Start shows: " + ((TextView) start.findViewById(R.id.text)).getText());
                return;
            }
            // Built from the Intent Start sent, so Main gets its extras.
            Main main = Robolectric.buildActivity(Main.class, next).setup().get();
            System.out.println("Main: " + main.getSupportActionBar().getTitle());
            for (String path : main.displayPaths)
                System.out.println("  " + path);
        } finally {
            // Stops the server even when a step throws, freeing the port.
            server.stop();
        }
    }
}
