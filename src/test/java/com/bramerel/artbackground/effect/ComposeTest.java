/*
 * Drives the save pipeline end to end under Robolectric. Before each test, a DataServer is started
 * over the effects folder on port 0, with the real port read back through getPort. One AdItem of
 * three effect URLs (still, GIF, video) is registered, and a 40x80 red-over-blue photo is written
 * as the crop. save() clicks HSecondary's save item, builds Graduate from the started Intent,
 * pumps the main looper until a result view shows, and returns the single saved file. frames()
 * decodes JPEG, GIF or MP4 into bitmaps, so effect and result pixels can be compared with
 * assertNear's per-channel tolerance.
 */
package com.bramerel.artbackground.effect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.gifdecoder.GifDecoder;

import effects.lib.model.AdItem;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.java.common.AdManager;
import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    static final File EFFECTS = new File("stubs/server/effects");
    static final String[] NAMES = {"1_still_100100.jpg", "2_gif_100100.gif", "3_video_100100.mp4"};
    DataServer server;
    File photo;
    /**
     * save() sets this field, so a test can inspect the progress and result views of the last
     * Graduate.
     */
    Graduate graduate;

    @Before
    public void setUp() throws Exception {
        // The shared AdManager is cleared before each test, so items and ids set by an earlier
        // test do not carry over.
        AdManager.instance = null;
        server = DataServer.start(EFFECTS, 0);
        ArrayList<String> paths = new ArrayList<>();
        // The URLs use the port the server actually bound, under its /files/ path.
        for (String name : NAMES) paths.add("http://127.0.0.1:" + server.getPort() + "/files/" + name);
        AdManager.getInstance().adItems.add(new AdItem(paths));
        // A 40x80 crop, red above blue.
        Bitmap crop = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.RED);
        for (int y = 40; y < 80; y++) for (int x = 0; x < 40; x++) crop.setPixel(x, y, Color.BLUE);
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        // JPEG is lossy even at quality 100, which is why the pixel checks allow a tolerance
        // rather than requiring exact colours.
        try (OutputStream out = new FileOutputStream(photo)) { crop.compress(Bitmap.CompressFormat.JPEG, 100, out); }
    }

    @After
    public void tearDown() { server.stop(); }

    /** Picks the effect as Primary left it, saves on HSecondary, waits for Graduate's result. */
    File save(String id, String ext) throws Exception {
        // The "_x" suffix gives the id the same shape as an effect file name, an id followed by an
        // underscore.
        AdManager.getInstance().parseIdPrefix(id + "_x");
        // The video flag is set only for the .mp4 case.
        AdManager.getInstance().videoEffect = ext.equals(".mp4");
        HSecondary h = Robolectric.buildActivity(HSecondary.class, new Intent().putExtra("NAME", photo.getPath())).setup().get();
        shadowOf(h).clickMenuItem(R.id.save);
        // Robolectric records a started activity without launching it, so Graduate is built here
        // from the Intent that the shadow captured.
        graduate = Robolectric.buildActivity(Graduate.class, shadowOf(h).getNextStartedActivity()).setup().get();
        // Polls up to 600 rounds of 100 ms, about one minute. Each round idles the main looper so
        // that work Graduate posted can run, and the loop stops once either result view is
        // visible.
        for (int i = 0; i < 600 && graduate.resultImage.getVisibility() != View.VISIBLE
                && graduate.resultVideo.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] saved = new File(Environment.getExternalStorageDirectory(), AdManager.getInstance().appTitle)
                .listFiles((d, n) -> n.endsWith(ext));
        // Each extension is saved only once per test, so exactly one matching file is expected.
        assertEquals(1, saved.length);
        return saved[0];
    }

    static List<Bitmap> frames(File file) throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        if (file.getName().endsWith(".mp4")) {
            FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
            // JCodec frames are read until getNativeFrame returns null, and each is turned into a
            // Bitmap by Graduate.toBitmap.
            for (Picture p; (p = grab.getNativeFrame()) != null; ) frames.add(Graduate.toBitmap(p));
        } else if (file.getName().endsWith(".gif")) {
            GifDecoder decoder = gif(file);
            // getNextFrame renders the current frame and advance moves to the next, so the frames
            // come out in stream order.
            for (int i = 0; i < decoder.getFrameCount(); i++) { frames.add(decoder.getNextFrame()); decoder.advance(); }
        } else {
            frames.add(BitmapFactory.decodeFile(file.getPath()));
        }
        return frames;
    }

    static GifDecoder gif(File file) throws IOException {
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            // A fresh bitmap is handed out for every request and none is released, so each frame
            // already stored in the list keeps its pixels.
            public Bitmap obtain(int w, int h, Bitmap.Config c) { return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); }
            public void release(Bitmap b) { }
        });
        decoder.read(Files.readAllBytes(file.toPath()));
        return decoder;
    }

    static void assertNear(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16), each within 48, and ignores
        // alpha. For example, 0xFF1030E0 against 0xFF0040F0 differs by 16 in each channel and
        // passes.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 48);
    }

    @Test
    public void savingDrawsThePhotoCentredOnEachEffectAndShowsIt() throws Exception {
        String[] exts = {".jpg", ".gif", ".mp4"};
        for (int i = 0; i < 3; i++) {
            // Ids "1", "2" and "3" select the still, GIF and video effects in NAMES order.
            File out = save(String.valueOf(i + 1), exts[i]);
            assertEquals("100%", graduate.progressText.getText().toString());
            assertEquals(100, graduate.progressBar.getProgress());
            View shown = i == 2 ? graduate.resultVideo : graduate.resultImage;
            assertEquals(View.VISIBLE, shown.getVisibility());
            // Only the first frame of the effect and of the result is compared.
            Bitmap effect = frames(new File(EFFECTS, NAMES[i])).get(0), result = frames(out).get(0);
            int w = effect.getWidth(), h = effect.getHeight();
            assertEquals(w, result.getWidth());
            // A 40x80 photo on a square effect fills the middle half of its width.
            assertNear(Color.RED, result.getPixel(w / 2, h / 4));
            assertNear(Color.BLUE, result.getPixel(w / 2, h * 3 / 4));
            // At 1/8 and 7/8 of the width, outside the photo's middle half, the effect's own
            // pixels have to show through.
            assertNear(effect.getPixel(w / 8, h / 2), result.getPixel(w / 8, h / 2));
            assertNear(effect.getPixel(w * 7 / 8, h / 2), result.getPixel(w * 7 / 8, h / 2));
        }
    }

    @Test
    public void theEffectIsTheFirstGroupsPathOfTheParsedIdPreferringTheDownloadedCopy() throws Exception {
        AdManager manager = AdManager.getInstance();
        // A path named "22_..." is put first in the group, so choosing id 2 by a plain text prefix
        // would select it; the asserts expect the 2_gif file instead.
        manager.adItems.get(0).getPaths().add(0, "http://127.0.0.1/files/22_b_100100.jpg");
        manager.parseIdPrefix("2_gif_100100.gif");
        String chosen = HSecondary.chooseEffect(manager);
        assertTrue(chosen.endsWith("/2_gif_100100.gif"));
        Context context = RuntimeEnvironment.getApplication();
        // With no local copy, localOrRemote returns the URL unchanged. Once the file exists in the
        // app's private folder named by appTitle, it returns that file's path.
        assertEquals(chosen, HSecondary.localOrRemote(context, chosen));
        File copy = new File(context.getDir(manager.appTitle, Context.MODE_PRIVATE), "2_gif_100100.gif");
        Files.copy(new File(EFFECTS, NAMES[1]).toPath(), copy.toPath());
        assertEquals(copy.getAbsolutePath(), HSecondary.localOrRemote(context, chosen));
    }

    @Test
    public void thePhotoIsScaledToFitInsideAndCentred() {
        // 40x80 in 160x160 scales by 2 to 80x160, at x 40. 400x200 in 160x90 scales by 0.4 to
        // 160x80, at y 5. 612x816 in 100x100 scales by 100/816 to 75x100, and (100-75)/2 gives a
        // left edge of 12.
        assertEquals(new Rect(40, 0, 120, 160), Graduate.placePhoto(160, 160, 40, 80));
        assertEquals(new Rect(0, 5, 160, 85), Graduate.placePhoto(160, 90, 400, 200));
        assertEquals(new Rect(12, 0, 87, 100), Graduate.placePhoto(100, 100, 612, 816));
    }

    @Test
    public void aGifKeepsItsFramesInOrderWithTheirDelays() throws Exception {
        File effect = new File(EFFECTS, NAMES[1]), saved = save("2", ".gif");
        GifDecoder in = gif(effect), out = gif(saved);
        List<Bitmap> inFrames = frames(effect), outFrames = frames(saved);
        // The effect must have at least two frames that differ at (12, 50), so a result that
        // repeated one frame could not pass the loop below.
        assertTrue(in.getFrameCount() > 1);
        assertNotEquals(inFrames.get(0).getPixel(12, 50), inFrames.get(1).getPixel(12, 50));
        assertEquals(in.getFrameCount(), out.getFrameCount());
        for (int i = 0; i < in.getFrameCount(); i++) {
            // Each frame's delay and its colour at (12, 50) have to come through the save
            // unchanged.
            assertEquals(in.getDelay(i), out.getDelay(i));
            assertNear(inFrames.get(i).getPixel(12, 50), outFrames.get(i).getPixel(12, 50));
        }
    }

    @Test
    public void aVideoKeepsItsFrameCount() throws Exception {
        // Demanding more than one frame makes the count comparison meaningful, since a single
        // still frame would not prove the video was kept.
        int count = frames(new File(EFFECTS, NAMES[2])).size();
        assertTrue(count > 1);
        assertEquals(count, frames(save("3", ".mp4")).size());
    }
}
