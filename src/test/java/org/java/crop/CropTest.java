/*
 * Tests cropping. Secondary loads a photo, applies its EXIF turn and the user's turns, mirror and
 * frame shape, then saves the crop for HSecondary. CropImageView is also tested alone for frame
 * size, dragging and drawing. The standalone view is always 400x600 with 20 px padding, so images
 * are fitted into 360x560; a 612x816 image is drawn at scale 360/612 as 360x480. Test bitmaps code
 * each pixel's position, so a crop's size and two corner pixels show exactly which part of the
 * image was kept.
 */
package org.java.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;

import com.bramerel.artbackground.effect.HSecondary;
import com.bramerel.artbackground.effect.R;
import com.bramerel.artbackground.effect.Secondary;

import java.io.File;
import java.io.FileOutputStream;

import org.java.common.AdManager;
import org.java.crop.CropImageView.CropMode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    @Before
    public void setUp() {
        AdManager.instance = null;
    }

    /** A bitmap whose every pixel encodes its own x and y. */
    private static Bitmap coded(int w, int h) {
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // x goes into bits 12 and up and y into the low 12 bits, so the two stay apart for
            // sizes below 4096; pixel (3, 5) is 0xFF003005.
            px[i] = 0xFF000000 | (i % w) << 12 | i / w;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static CropImageView view(Bitmap bm, CropMode mode) {
        CropImageView v = new CropImageView(RuntimeEnvironment.getApplication(), null);
        v.setPadding(20, 20, 20, 20);
        // Laid out before the bitmap is set, so the image is fitted to the padded 360x560 area.
        v.layout(0, 0, 400, 600);
        v.setImageBitmap(bm);
        v.setCropMode(mode);
        return v;
    }

    /** The crop is w x h of the bitmap's own pixels from (x, y). */
    private static void assertCrop(CropImageView v, int x, int y, int w, int h) {
        Bitmap c = v.getCroppedBitmap();
        assertEquals(w + "x" + h, c.getWidth() + "x" + c.getHeight());
        // The first and last pixels of the crop must decode to its expected top-left and
        // bottom-right corners.
        assertEquals(0xFF000000 | x << 12 | y, c.getPixel(0, 0));
        assertEquals(0xFF000000 | (x + w - 1) << 12 | (y + h - 1), c.getPixel(w - 1, h - 1));
    }

    @Test
    public void cropsTheTurnedPhotoAndOpensHSecondary() throws Exception {
        // Quadrants red, green / blue, white; EXIF 6 turns them 90 degrees.
        Bitmap raw = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        // Index i fills column i % 2 and row i / 2 of the 600x800 quadrants.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            Canvas canvas = new Canvas(raw);
            canvas.clipRect(i % 2 * 600, i / 2 * 800, i % 2 * 600 + 600, i / 2 * 800 + 800);
            canvas.drawColor(colours[i]);
        }
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            raw.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Secondary activity = Robolectric.buildActivity(Secondary.class,
                new Intent().setData(Uri.fromFile(photo))).setup().get();
        activity.findViewById(R.id.square_icon).performClick();
        activity.findViewById(R.id.right_icon).performClick();
        activity.findViewById(R.id.fliph_icon).performClick();
        activity.findViewById(R.id.square1_icon).performClick();
        shadowOf(activity).clickMenuItem(R.id.okk);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HSecondary.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("NAME"));
        assertEquals(activity.getCacheDir(), out.getParentFile());
        // Turned twice, mirrored; the 4:5 frame is 612x765 from y 25: quadrants meet at 306, 383.
        Bitmap crop = BitmapFactory.decodeFile(out.getPath());
        assertEquals("612x765", crop.getWidth() + "x" + crop.getHeight());
        // Red, green over blue, white turned 180 degrees gives white, blue over green, red;
        // mirrored left to right, that becomes blue, white over red, green.
        int[] expected = {Color.BLUE, Color.WHITE, Color.RED, Color.GREEN};
        for (int i = 0; i < 4; i++) {
            // The samples sit 12 px either side of the meeting point, one in each quadrant.
            int p = crop.getPixel(294 + i % 2 * 24, 371 + i / 2 * 24);
            // The 0xC0 mask keeps the top two bits of each channel, so JPEG colour error does not
            // fail the check.
            assertEquals(expected[i] & 0xFFC0C0C0, p & 0xFFC0C0C0);
        }
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() {
        Secondary activity = Robolectric.buildActivity(Secondary.class,
                new Intent().setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.jpg")))).setup().get();
        // A file that does not exist cannot be decoded, and Secondary finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void frameIsTheLargestOfTheRatioCentred() {
        // Each frame is the largest of its ratio, centred on the image: 612x816 gives a 612 square
        // from y (816 - 612) / 2 = 102 and a 612x765 4:5 frame from y 25; 816x612 gives a square
        // from x 102.
        assertCrop(view(coded(612, 816), CropMode.SQUARE), 0, 102, 612, 612);
        assertCrop(view(coded(612, 816), CropMode.RATIO_4_5), 0, 25, 612, 765);
        assertCrop(view(coded(816, 612), CropMode.SQUARE), 102, 0, 612, 612);
        assertCrop(view(coded(816, 612), CropMode.RATIO_4_5), 164, 1, 488, 610);
    }

    private static void touch(CropImageView v, int action, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragMovesTheFrameWithinTheImage() {
        // Drawn at scale 360/612: 30 px on screen are 51 pixels.
        CropImageView v = view(coded(612, 816), CropMode.SQUARE);
        // The frame starts as 612x612 at y 102; moving 30 px down on screen adds 51 to reach 153.
        touch(v, MotionEvent.ACTION_DOWN, 200, 300);
        touch(v, MotionEvent.ACTION_MOVE, 200, 330);
        assertCrop(v, 0, 153, 612, 612);
        // A far drag down stops at the bottom edge: y = 816 - 612 = 204.
        touch(v, MotionEvent.ACTION_MOVE, 900, 1300);
        assertCrop(v, 0, 204, 612, 612);
        // A far drag up and left stops at the top edge, y 0.
        touch(v, MotionEvent.ACTION_MOVE, -900, -700);
        assertCrop(v, 0, 0, 612, 612);
    }

    @Test
    public void drawsTheImageInsideThePaddingShadedOutsideTheFrame() {
        // Drawn 360x480 from (20, 60); the square frame covers y 120 to 480.
        Bitmap white = Bitmap.createBitmap(612, 816, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        CropImageView v = view(white, CropMode.SQUARE);
        Bitmap screen = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        assertEquals(Color.WHITE, screen.getPixel(200, 300));
        // y 90 lies in the image above the frame, so it is drawn shaded instead of white.
        assertEquals(0x66, Color.red(screen.getPixel(200, 90)));
        // x 10 is inside the left padding, where nothing is drawn.
        assertEquals(0, screen.getPixel(10, 300));
    }
}
