/*
 * Runs ServerRequestTask on a given response string with this test as listener and waits for a
 * callback. It then checks which response groups AdManager keeps as ad items.
 */
package service.network.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;

import org.java.common.AdManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTaskTest implements ServerRequestTask.Listener {
    String success, failure;

    public void onSuccess(String s) { success = s; }
    public void onFailure(String s) { failure = s; }

    /**
     * A fresh AdManager for each test, so ad items from one test don't leak into the next.
     */
    @Before public void reset() { AdManager.instance = null; }

    /**
     * Polls up to 200 times 20 ms apart, about 4 s, idling the main looper so callbacks posted
     * there run; it returns with both fields null if none came.
     */
    void run(String response) throws Exception {
        new ServerRequestTask(null, response, this).execute();
        for (int i = 0; i < 200 && success == null && failure == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test public void eachGroupWithEffectsBecomesAnAdItem() throws Exception {
        String response = "[[\"a.jpg\",\"b.gif\"],[],[\"c.mp4\"]]";
        run(response);
        assertEquals(response, success);
        AdManager m = AdManager.getInstance();
        // Three groups give two items because the empty one is skipped.
        assertEquals(2, m.adItems.size());
        assertEquals(Arrays.asList("a.jpg", "b.gif"), m.adItems.get(0).getPaths());
        assertEquals(Arrays.asList("c.mp4"), m.adItems.get(1).getPaths());
    }

    @Test public void unparseableResponseFails() throws Exception {
        run("<html>");
        assertEquals("<html>", failure);
        assertTrue(AdManager.getInstance().adItems.isEmpty());
    }

    @Test public void responseWithoutEffectsFails() throws Exception {
        run("[[]]");
        assertEquals("[[]]", failure);
    }
}
