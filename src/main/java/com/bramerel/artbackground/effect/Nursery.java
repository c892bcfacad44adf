/*
 * Lists the user's created effects in three tabs, Image, GIF and Video. Each tab is an
 * ImageListFragment whose "WHAT" argument carries a file extension. NurseryPagerAdapter keeps
 * fragments and titles in parallel lists, so each tab's title lines up with its page. An AdManager
 * ad is shown on opening and again on leaving, and a banner is loaded into the ad bar.
 */
package com.bramerel.artbackground.effect;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.java.common.AdManager;
import org.java.image.ImageListFragment;

public class Nursery extends AppCompatActivity {

    AdManager appHelper = AdManager.getInstance();
    Toolbar toolbar;
    FrameLayout adBar;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Example: ".gif" is stored under "WHAT", which the fragment receives as its argument bundle.
     */
    public ImageListFragment createEffectFragment(String extension){
        ImageListFragment fragment = new ImageListFragment();
        Bundle bundle = new Bundle();

        bundle.putString("WHAT", extension);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onBackPressed(){
        // super runs first and finishes the screen, then the ad call follows; leaving passes true,
        // while onCreate passes false.
        super.onBackPressed();
        appHelper.advanceFrameIndex();
        appHelper.showRandomAd(Nursery.this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nursery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appHelper.advanceFrameIndex();
        appHelper.showRandomAd(Nursery.this, false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Created Effect");

        adBar = (FrameLayout) findViewById(R.id.adbar);
        tabLayout = (TabLayout) findViewById(R.id.htab_tabs);
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);

        // The tab strip is made visible explicitly.
        tabLayout.setVisibility(View.VISIBLE);

        NurseryPagerAdapter nurseryAdapter = new NurseryPagerAdapter(getSupportFragmentManager());

        // The order of these calls fixes the tab order: Image is position 0, GIF 1 and Video 2.
        nurseryAdapter.addFragment(createEffectFragment(".jpg"), "Image");
        nurseryAdapter.addFragment(createEffectFragment(".gif"), "GIF");
        nurseryAdapter.addFragment(createEffectFragment(".mp4"), "Video");
        viewPager.setAdapter(nurseryAdapter);

        // Called after setAdapter, so the tabs take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        appHelper.applyToolbarTypeface(toolbar);
        appHelper.applyTabTypeface(tabLayout);
        appHelper.loadBannerAd(Nursery.this, adBar, new Handler());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up goes through onBackPressed, so it also advances the frame index and shows the ad.
        if (id == android.R.id.home) onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        appHelper.loadFrameImage((ImageView) findViewById(R.id.banner_ad), getApplicationContext());
    }

    /**
     * All pages are added before the adapter is set on the pager. addFragment appends to both
     * lists, so index i of each describes the same tab.
     */
    class NurseryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public NurseryPagerAdapter(FragmentManager manager) {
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
