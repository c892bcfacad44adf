/*
 * Previews the effect chosen in Main, whose path arrives in the "NAME" extra, above a two-tab
 * pager of photo sources, All and Recent. loadSelectedMedia picks video, GIF or still image by the
 * path's suffix and sets appHelper.videoEffect on the shared AdManager. For video, a copy cached
 * in the app's private directory is preferred over the given path. The preview height is scaled
 * from appHelper.designHeight, and the frame is sized before the media loads.
 */
package com.bramerel.artbackground.effect;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.java.common.AdManager;
import org.java.image.AllFragment;
import org.java.image.RecentFragment;

public class Primary extends AppCompatActivity {

    AdManager appHelper = AdManager.getInstance();
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    FrameLayout adBar;
    ImageView mainImage, videoHolder;
    RecentFragment recentFragment;
    ProgressBar progressBar;
    PrimaryPagerAdapter pagerAdapter;
    /**
     * The effect path passed from Main under "NAME".
     */
    String selectedPath;
    FrameLayout previewFrame;
    VideoView mainVideo;

    /**
     * Needs the views bound in onCreate first, since it toggles and fills them.
     */
    private void loadSelectedMedia(){
        selectedPath = getIntent().getExtras().getString("NAME");

        // Takes the text after the last '/': ".../effects/fire.mp4" gives "fire.mp4". A path with
        // no '/' gives lastIndexOf -1, so the whole string is kept.
        String fileName = selectedPath.substring(selectedPath.lastIndexOf('/') + 1, selectedPath.length());
        appHelper.parseIdPrefix(fileName);

        // The suffixes are checked without a dot; anything that is neither "mp4" nor "gif" is
        // loaded as a still image.
        if (selectedPath.endsWith("mp4")) {
            mainImage.setVisibility(View.GONE);
            mainVideo.setVisibility(View.VISIBLE);
            videoHolder.setVisibility(View.VISIBLE);
            // The videoEffect flag is true only for video effects and false for images and GIFs.
            appHelper.videoEffect = true;


            // An empty string from findCachedFile means there is no local copy, so the original
            // path is played.
            String videoPath = !findCachedFile(fileName).equals("") ? findCachedFile(fileName) : selectedPath;
            mainVideo.setVideoURI(Uri.parse(videoPath));
            mainVideo.start();

            mainVideo.setOnPreparedListener(new VideoPreparedListener(Primary.this));

        } else {
            mainImage.setVisibility(View.VISIBLE);
            mainVideo.setVisibility(View.GONE);
            videoHolder.setVisibility(View.GONE);
            appHelper.videoEffect = false;

            if (selectedPath.endsWith("gif")) {
                // The GIF is loaded through Glide; the SOURCE strategy caches the original
                // downloaded data on disk.
                com.bumptech.glide.GifTypeRequest<String> gifBuilder = com.bumptech.glide.Glide.with(Primary.this)
                        .load(selectedPath)
                        .asGif();

                gifBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                gifBuilder.listener(new GifLoadListener(Primary.this));
                gifBuilder.into(mainImage);

            } else {
                // A still image follows the same Glide path, decoded as a bitmap.
                com.bumptech.glide.BitmapTypeRequest<String> imageBuilder = com.bumptech.glide.Glide.with(Primary.this)
                        .load(selectedPath)
                        .asBitmap();

                imageBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                imageBuilder.listener(new ImageLoadListener(Primary.this));
                imageBuilder.into(mainImage);
            }
        }
    }

    /**
     * Resolves the app-private directory named by appHelper.appTitle, creating it if absent. It
     * returns the absolute path of fileName inside that directory when the file exists. A missing
     * file, or any exception, returns "".
     */
    public String findCachedFile(String fileName){
        String returnVal = "";

        try {
            ContextWrapper cw = new ContextWrapper(Primary.this);
            File f = cw.getDir(appHelper.appTitle, Context.MODE_PRIVATE);

            if (!f.exists()) f.mkdirs();

            File cachedFile = new File(f.getAbsolutePath(), fileName);

            if (cachedFile.exists()) returnVal = cachedFile.getAbsolutePath();

        } catch (Exception e){
            e.printStackTrace();
        }

        return returnVal;
    }

    @Override
    public void onBackPressed(){
        // Finishes the screen first, then shows the leaving ad.
        super.onBackPressed();
        appHelper.showRandomAd(Primary.this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.primary);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appHelper.showRandomAd(Primary.this, false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Choose Photo");

        previewFrame = (FrameLayout) findViewById(R.id.preview_frame);
        mainImage = (ImageView) findViewById(R.id.main_image);
        mainVideo = (VideoView) findViewById(R.id.main_video);
        videoHolder = (ImageView) findViewById(R.id.video_holder);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        adBar = (FrameLayout) findViewById(R.id.adbar);
        tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);

        appHelper.loadBannerAd(Primary.this, adBar, new Handler());

        // Scales from a 1280-unit design height: with designHeight 1920, the frame is
        // 1920*400/1280 = 600 tall, and each margin is 1920*10/1280 = 15.
        int preHeight = (appHelper.designHeight * 400) / 1280;
        LinearLayout.LayoutParams preParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, preHeight);
        preParams.topMargin = (appHelper.designHeight * 10) / 1280;
        preParams.bottomMargin = (appHelper.designHeight * 10) / 1280;
        previewFrame.setLayoutParams(preParams);

        // Runs after the preview frame is sized and all views are bound.
        loadSelectedMedia();

        pagerAdapter = new PrimaryPagerAdapter(getSupportFragmentManager());

        // The Recent fragment is kept in a field, unlike All, which is created inline.
        recentFragment = new RecentFragment();

        // The order fixes the tabs: All is position 0 and Recent is 1.
        pagerAdapter.addFragment(new AllFragment(), "All");
        pagerAdapter.addFragment(recentFragment, "Recent");
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new PageChangeListener(Primary.this));
        tabLayout.setupWithViewPager(viewPager);

        appHelper.applyToolbarTypeface(toolbar);
        appHelper.applyTabTypeface(tabLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home){
            // Repeats the two steps of onBackPressed directly.
            super.onBackPressed();
            appHelper.showRandomAd(Primary.this, true);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The same parallel fragment and title lists as the Nursery pager; both pages are added before
     * the adapter is set.
     */
    class PrimaryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PrimaryPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
