/*
 * Robolectric tests of the saved-effects screens. Files written into the app's folder with chosen
 * modification times are listed per type in a tabbed grid, and a tap opens a pager on that file.
 * The pager's share menu sends the current page through FileProvider. The tests build their files
 * with save and read back the share intent with shared.
 */
package org.java.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.artbackground.effect.Nursery;
import com.bramerel.artbackground.effect.PGraduate;
import com.bramerel.artbackground.effect.R;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.java.common.AdManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedEffectsTest {

    File folder;

    @Before
    public void setUp() throws Exception {
        AdManager.instance = null;
        // each test has its own external storage, which FileProvider would keep from the first
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Only a path here; save creates it, and the listing is expected to read it.
        folder = new File(Environment.getExternalStorageDirectory(), AdManager.getInstance().appTitle);
    }

    /** Writes a real small JPEG under name, modified at time. */
    String save(String name, long time) throws Exception {
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bytes are JPEG whatever the name says, so .gif and .mp4 files differ only by
            // extension, and the tabs can tell them apart only by name.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Listing order follows this time: a file at 2000000 ms sorts before one at 1000000 ms.
        f.setLastModified(time);
        return f.getAbsolutePath();
    }

    /**
     * Taps share, then unwraps the chooser to its inner send intent, giving "type scheme name",
     * e.g. "image/jpeg content a.jpg".
     */
    String shared(PGraduate activity) {
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return send.getType() + " " + uri.getScheme() + " " + uri.getLastPathSegment();
    }

    @Test
    public void tabsListTheirTypeAndTapOpensPGraduateOnIt() throws Exception {
        String older = save("a.jpg", 1000000L), newer = save("b.jpg", 2000000L);
        String gif = save("c.gif", 3000000L), mp4 = save("d.mp4", 4000000L);
        Nursery nursery = Robolectric.buildActivity(Nursery.class).setup().get();
        ViewPager pager = nursery.findViewById(R.id.htab_viewpager);
        FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) pager.getAdapter();
        GridView[] grids = new GridView[3];
        // Each tab is made current and the main looper idled so its fragment's view exists before
        // its grid is taken; ending on tab 0 leaves the JPEG tab shown for the tap.
        for (int i = 2; i >= 0; i--) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            grids[i] = tabs.getItem(i).getView().findViewById(R.id.nursery_grid);
        }
        // b.jpg (2000000) comes before a.jpg (1000000), so newest is first.
        assertEquals(Arrays.asList(newer, older), Arrays.asList(grids[0].getItemAtPosition(0), grids[0].getItemAtPosition(1)));
        // The count is two, not four, because the GIF and MP4 files stay out of the JPEG tab.
        assertEquals(2, grids[0].getCount());
        assertEquals(gif, grids[1].getItemAtPosition(0));
        assertEquals(1, grids[1].getCount());
        assertEquals(mp4, grids[2].getItemAtPosition(0));
        assertEquals(1, grids[2].getCount());

        // Drops activities started during setup so the next read returns the one the tap starts.
        shadowOf(nursery).clearNextStartedActivities();
        grids[0].performItemClick(grids[0].getChildAt(1), 1, 1);
        Intent open = shadowOf(nursery).getNextStartedActivity();
        assertEquals(PGraduate.class.getName(), open.getComponent().getClassName());

        PGraduate graduate = Robolectric.buildActivity(PGraduate.class, open).setup().get();
        // Position 1, the older a.jpg, was tapped, so the pager must open there and share that
        // file.
        assertEquals(1, ((ViewPager) graduate.findViewById(R.id.htab_viewpager)).getCurrentItem());
        assertEquals("image/jpeg content a.jpg", shared(graduate));
        // Stub ad loads report no fill, yet each screen still holds an AdView as the ad bar's
        // first child.
        for (AppCompatActivity screen : new AppCompatActivity[]{nursery, graduate})
            assertEquals(AdView.class, ((ViewGroup) screen.findViewById(R.id.adbar)).getChildAt(0).getClass());
    }

    @Test
    public void listingKeepsOneTypeNewestFirstAndEmptyFolderGivesNone() throws Exception {
        // setUp creates no folder, so a missing folder must give an empty list, as must the empty
        // one below.
        assertEquals(new ArrayList<String>(), ImageListFragment.listSaved(folder, ".jpg"));
        folder.mkdirs();
        assertEquals(new ArrayList<String>(), ImageListFragment.listSaved(folder, ".jpg"));
        String old = save("x.gif", 1000000L);
        save("y.jpg", 2000000L);
        String young = save("z.gif", 3000000L);
        // y.jpg is dropped by type, and z.gif (3000000) comes before x.gif (1000000).
        assertEquals(Arrays.asList(young, old), ImageListFragment.listSaved(folder, ".gif"));
    }

    @Test
    public void shareSendsThePageSwipedTo() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(save("1.jpg", 3000000L), save("2.jpg", 2000000L), save("3.jpg", 1000000L)));
        // LIST carries the paths, and NAME carries the start index, 0 here.
        Intent intent = new Intent().putStringArrayListExtra("LIST", paths).putExtra("NAME", 0);
        PGraduate graduate = Robolectric.buildActivity(PGraduate.class, intent).setup().get();
        ((ViewPager) graduate.findViewById(R.id.htab_viewpager)).setCurrentItem(2);
        assertEquals("image/jpeg content 3.jpg", shared(graduate));
    }
}
