/*
 * Tests the photo picking screens. Primary previews a still, a GIF or a downloaded video effect,
 * and its photo tabs list the phone's photos and open Secondary with the chosen one. photo puts a
 * copy of a stub JPEG under a public storage folder with a chosen modification time, which sets
 * the order the lists show. A DataServer over the stub folder serves the effects, except the
 * video, which is found already copied into the app's private folder.
 */
package org.java.image;

import static android.os.Environment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bramerel.artbackground.effect.Primary;
import com.bramerel.artbackground.effect.R;
import com.bramerel.artbackground.effect.Secondary;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.java.common.AdManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.server.DataServer;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    static final Path EFFECTS = Paths.get("stubs/server/effects");

    @Before
    public void setUp() {
        // Clears the AdManager singleton; appTitle is read from it for the video folder.
        AdManager.instance = null;
    }

    private static File photo(String folder, String name, long modified) throws Exception {
        File file = new File(getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        Files.copy(EFFECTS.resolve("1_still_100100.jpg"), file.toPath());
        // The lists sort by this time, newest first, so each test sets it.
        file.setLastModified(modified);
        return file;
    }

    private static Primary open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Primary.class).putExtra("NAME", name);
        return Robolectric.buildActivity(Primary.class, intent).setup().get();
    }

    @Test
    public void previewsServedEffectsAndOpensSecondaryWithAPhoto() throws Exception {
        File picked = photo(DIRECTORY_PICTURES, "picked.jpg", 1000);
        DataServer server = DataServer.start(EFFECTS.toFile(), 0);
        Primary primary = null;
        try {
            for (String name : new String[]{"1_still_100100.jpg", "2_gif_100100.gif"}) {
                primary = open("http://127.0.0.1:" + server.getPort() + "/files/" + name);
                View progress = primary.findViewById(R.id.main_progress);
                // Polls up to 5 s until the progress view hides, which marks the preview as
                // loaded.
                for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(View.GONE, progress.getVisibility());
                Object shown = ((ImageView) primary.findViewById(R.id.main_image)).getDrawable();
                // Glide gives a GifDrawable for the .gif effect and a BitmapDrawable for the
                // still.
                assertTrue(name.endsWith("gif") ? shown instanceof GifDrawable : shown instanceof BitmapDrawable);
                assertTrue(((ViewGroup) primary.findViewById(R.id.adbar)).getChildAt(0) instanceof AdView);
            }
        } finally {
            server.stop();
        }
        ((GridView) primary.getSupportFragmentManager().getFragments().get(0).getView()).performItemClick(null, 0, 0);
        Intent next = shadowOf(primary).getNextStartedActivity();
        assertEquals(Secondary.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), next.getData());

        File newer = photo(DIRECTORY_DCIM, "newer.png", 2000);
        ((ViewPager) primary.findViewById(R.id.htab_viewpager)).setCurrentItem(1);
        RecentFragment recent = (RecentFragment) primary.getSupportFragmentManager().getFragments().get(1);
        // newer.png (time 2000) comes before picked.jpg (time 1000).
        assertEquals(Arrays.asList(newer, picked), recent.photos);
    }

    @Test
    public void playsTheDownloadedCopyOfAVideoInALoop() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir(AdManager.getInstance().appTitle, Context.MODE_PRIVATE);
        String name = "3_video_100100.mp4", copy = new File(dir, name).getPath();
        Files.copy(EFFECTS.resolve(name), Paths.get(copy));
        Primary primary = open("http://127.0.0.1:1/files/" + name);
        VideoView video = primary.findViewById(R.id.main_video);
        // A copy in the app folder with the same file name is played instead of the URL.
        assertEquals(copy, shadowOf(video).getVideoURIString());

        // ShadowMediaPlayer needs media info for a data source before prepare succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new MediaInfo(1000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(copy);
        player.prepare();
        // The test calls the prepared listener with its own player to check what Primary does with
        // it.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping() && player.isPlaying());
        assertEquals(View.GONE, primary.findViewById(R.id.video_holder).getVisibility());
    }

    @Test
    public void listsJpegAndPngUnderDcimAndPicturesNewestFirst() throws Exception {
        File old = photo(DIRECTORY_DCIM, "Camera/old.JPG", 1000);
        File png = photo(DIRECTORY_PICTURES, "a/b/new.png", 3000);
        File jpeg = photo(DIRECTORY_PICTURES, "mid.jpeg", 2000);
        photo(DIRECTORY_PICTURES, "anim.gif", 4000);
        photo(DIRECTORY_PICTURES, "notes.txt", 4000);
        photo(DIRECTORY_DOWNLOADS, "elsewhere.jpg", 4000);
        // Kept are .JPG (case ignored), a .png two folders deep and a .jpeg; dropped are .gif,
        // .txt and anything under Downloads. The order is by modification time: 3000, 2000, 1000.
        assertEquals(Arrays.asList(png, jpeg, old), AllFragment.listPhotos(Integer.MAX_VALUE));
    }

    @Test
    public void recentKeepsOnlyTheNewestPhotos() throws Exception {
        int n = RecentFragment.RECENT_COUNT;
        // This makes RECENT_COUNT + 1 photos, with i.jpg modified at 1000 * (i + 1), so n.jpg is
        // the newest and 0.jpg the oldest.
        for (int i = 0; i <= n; i++) {
            photo(DIRECTORY_PICTURES, i + ".jpg", 1000L * (i + 1));
        }
        RecentFragment recent = new RecentFragment();
        recent.reload();
        assertEquals(n, recent.photos.size());
        assertEquals(n + ".jpg", recent.photos.get(0).getName());
        // 0.jpg, the oldest, is the one left out.
        assertEquals("1.jpg", recent.photos.get(n - 1).getName());
    }
}
