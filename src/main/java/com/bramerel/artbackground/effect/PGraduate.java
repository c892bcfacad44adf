/*
 * Pages through created effect files full screen, starting at a chosen index. The "LIST" extra
 * supplies the file paths and the int "NAME" extra supplies the starting index. The share menu
 * item wraps the file at position in a FileProvider content Uri and sends it with a store link.
 * Opening and leaving each show an AdManager ad.
 */
package com.bramerel.artbackground.effect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import effects.lib.adapter.PreviewPagerAdapter;
import org.java.common.AdManager;

public class PGraduate extends AppCompatActivity {

    AdManager appHelper = AdManager.getInstance();
    Toolbar toolbar;
    ViewPager viewPager;
    FrameLayout adBar;
    /**
     * The index into paths that the share action sends. It is set from the "NAME" extra when the
     * screen opens.
     */
    int position;
    ArrayList<String> paths = new ArrayList<>();

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        appHelper.advanceFrameIndex();
        appHelper.showRandomAd(PGraduate.this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pgraduate);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appHelper.showRandomAd(PGraduate.this, false);
        appHelper.advanceFrameIndex();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Created Effect");

        adBar = (FrameLayout) findViewById(R.id.adbar);
        viewPager = (ViewPager) findViewById(R.id.htab_viewpager);

        // "LIST" must be present and hold the index given in "NAME", or sharing and the initial
        // page fail.
        paths = getIntent().getStringArrayListExtra("LIST");
        // "NAME" holds an int index here, not a path.
        position = getIntent().getExtras().getInt("NAME");

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(PGraduate.this, paths);

        viewPager.setAdapter(adapter);
        // Opens the pager on the chosen file rather than on the first one.
        viewPager.setCurrentItem(position);
        // Page changes are handled by PagePositionListener bound to this activity.
        viewPager.setOnPageChangeListener(new PagePositionListener(PGraduate.this));
        appHelper.loadBannerAd(PGraduate.this, adBar, new Handler());
        appHelper.applyToolbarTypeface(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pgraduate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up behaves like back, so the leaving ad is shown too.
        if (id == android.R.id.home) onBackPressed();
        else if (id == R.id.share) {
            // Another app may read a saved effect only through a content Uri that grants it.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(paths.get(position)));
            // One send intent carries both the text link and the file stream.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The MIME type comes from the provider for this file, so a jpg, gif or mp4 is offered
            // to apps with its own type.
            shareIntent.setType(getContentResolver().getType(uri));
            // Lets the receiving app read the content Uri without any storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share by..."));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        appHelper.loadFrameImage((ImageView) findViewById(R.id.banner_ad), getApplicationContext());
    }
}
