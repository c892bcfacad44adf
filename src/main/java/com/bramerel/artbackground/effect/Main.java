/*
 * Shows the effects from the first AdManager group in a two-column staggered grid, with ad entries
 * mixed in unless the app is ad-free, and routes each tap to an unlock flow or to the editor. A
 * locked effect opens Job with request code 700, and a finished rewarded video also unlocks it, so
 * both paths write to UnlockStore and refresh the adapter. Opening Primary or Nursery always
 * passes through the storage-permission gate. Because that may resume in
 * onRequestPermissionsResult, selectedPath and goToNursery must be set before the gate is called.
 * onCreate must run loadEffects before showEffectList, which reads the first group.
 */
package com.bramerel.artbackground.effect;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

import effects.lib.adapter.EffectAdapter;
import effects.lib.model.AdItem;
import effects.lib.task.EffectDownloadTask;
import org.java.common.AdManager;
import org.java.common.EffectApplication;
import org.java.common.UnlockStore;
import org.java.image.DrawerFrag;

public class Main extends AppCompatActivity implements EffectAdapter.EffectListener, IUnityAdsListener, DrawerFrag.DrawerCallback {

    /**
     * Both storage permissions are requested together, in this order, by checkPermissionsAndOpen.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Toolbar toolbar;
    FrameLayout adBar;
    DrawerLayout drawerLayout;
    DrawerFrag drawerFragment;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    UnlockStore unlockStore;
    StaggeredGridLayoutManager gridLayoutManager;
    EffectAdapter effectAdapter;
    /**
     * A single shared AdManager instance supplies effect data, ad settings and ad display to every
     * screen.
     */
    AdManager appHelper = AdManager.getInstance();
    /**
     * Replaced by appHelper.adItems in loadEffects; only the element at index 0 is ever read here.
     */
    ArrayList<AdItem> effectGroups = new ArrayList<>();
    /**
     * The grid's contents: effect paths plus appHelper.adsFolder marker entries, so adapter
     * positions index this list and not the raw effect list.
     */
    ArrayList<String> displayPaths = new ArrayList<>();
    /**
     * Chooses where a granted permission leads: true opens Nursery, false opens Primary with
     * selectedPath.
     */
    boolean goToNursery = false;
    /**
     * Names of downloads started from this screen; startDownload skips any name already present.
     */
    public ArrayList<String> queuedDownloads = new ArrayList<>();
    String selectedPath;
    /**
     * Finished after a completed rewarded video; a null value throws there and is caught, so
     * nothing else happens.
     */
    static Job lastActivity;

    /**
     * If reading adItems throws, the trace is printed and effectGroups keeps its previous value,
     * which starts out empty.
     */
    private void loadEffects(){
        try {
            effectGroups = appHelper.adItems;
            progressBar.setVisibility(View.GONE);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEffectClick(int position) {
        // The position counts ad entries, because it indexes displayPaths.
        selectedPath = displayPaths.get(position);
        // Cleared so a permission result that arrives later opens Primary rather than Nursery.
        goToNursery = false;

        // A lock state of "1" sends the user to Job and waits for result 700. Any other state goes
        // straight to the permission gate.
        if (unlockStore.getLockState(selectedPath).equals("1"))
            startActivityForResult(new Intent(Main.this, Job.class), 700);
        else
            checkPermissionsAndOpen(Main.this);
    }

    @Override
    public void onDrawerItemSelected(int position) {
        drawerLayout.closeDrawers();

        // Positions 0, 1 and 2 map to created effects, rate and share; any other position only
        // closes the drawer.
        if (position == 0) openCreatedEffects();
        else if (position == 1) rateApp();
        else if (position == 2) shareApp();
    }

    @Override
    public void onDownloadRequest(String name) {
        // Routed through startDownload so a name already queued does not start a second task.
        startDownload(name);
    }

    /**
     * Example with adCount 4 and effects p0 to p9: the list becomes p0 p1 p2 p3 AD p4 p5 p6 p7 AD
     * p8 p9. No ad entry comes first, because i 0 is skipped. While ads are on, adCount is a
     * divisor and must not be zero.
     */
    public void showEffectList(String title){
        getSupportActionBar().setTitle(title);

        // When textSize is 0, the app name replaces the given title.
        if (appHelper.textSize == 0)
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // A new list each call, so the adapter built below holds this exact instance, and
        // UnlockTask later edits it in place.
        displayPaths = new ArrayList<>();

        // Needs at least one group in effectGroups, or get(0) throws.
        for (int i=0; i<effectGroups.get(0).getPaths().size(); i++) {
            // an ad entry goes before every adCount-th effect unless ads are off
            if (!EffectApplication.isAdFree() && i != 0 && i % appHelper.adCount == 0) {
                displayPaths.add(appHelper.adsFolder);
            }
            displayPaths.add(effectGroups.get(0).getPaths().get(i));
        }

        // The adapter is rebuilt on every call and reports clicks and download requests back to
        // this activity.
        effectAdapter = new EffectAdapter(Main.this, displayPaths, Main.this);
        recyclerView.setAdapter(effectAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // OK unlocks only the effect chosen in the last onEffectClick. RESULT_FIRST_USER instead
        // clears every unlock and strips the ad entries in the background.
        if (requestCode == 700) {
            // Unlocks selectedPath, which is still the effect tapped in onEffectClick, then
            // redraws the grid.
            if (resultCode == Activity.RESULT_OK) {
                unlockStore.markUnlocked(selectedPath);
                effectAdapter.refresh();
            }

            if (resultCode == Activity.RESULT_FIRST_USER) new UnlockTask().execute();
        }
    }

    @Override
    public void onBackPressed(){
        // With the drawer open, back only closes it. Otherwise a three-button rating dialog is
        // shown instead of leaving at once.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawers();
        else {
            // Cancelable, so back or a touch outside dismisses the dialog without choosing a
            // button.
            AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
            builder.setCancelable(true)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy this app, please take a moment to rate this app. It won't take " +
                            "more than a minute.\nThank you for your support!\n\n- Jordan Vale")
                    .setPositiveButton("RATE", new RateClickListener(this))
                    .setNegativeButton("NO, THANKS", new NoThanksClickListener(this))
                    .setNeutralButton("EXIT", new ExitClickListener(this));

            builder.create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sr_kg);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            // Registers this activity as the Unity Ads listener, so onUnityAdsFinish arrives here.
            // Any exception during initialization is swallowed.
            UnityAds.initialize(Main.this, "YOUR_UNITY_GAME_ID", Main.this, false);
        } catch (Exception e){

        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        appHelper.advanceFrameIndex();

        unlockStore = new UnlockStore(Main.this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.main_progress);
        adBar = (FrameLayout) findViewById(R.id.adbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer fragment comes from the layout; setCallback makes onDrawerItemSelected fire
        // on this activity.
        drawerFragment = (DrawerFrag) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        drawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawerFragment.setCallback(this);

        // Two columns scrolling vertically.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Must run before showEffectList, which reads effectGroups.get(0).
        loadEffects();
        appHelper.loadBannerAd(this, adBar, new Handler());
        appHelper.applyToolbarTypeface(toolbar);

        showEffectList("Art Background");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.senior, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu reuses the same helpers as the drawer, and the result of super is always
        // returned.
        if (id == R.id.rate) rateApp();
        else if (id == R.id.save) openCreatedEffects();
        else if (id == R.id.share) shareApp();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles any request code. An empty result, as from a cancelled request, or a denial of
        // the first permission (read) leaves the user on this screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Same destinations as the granted branch of checkPermissionsAndOpen, chosen by the
            // flag set before the request.
            if (goToNursery) startActivity(new Intent(Main.this, Nursery.class));
            else {
                Intent intent = new Intent(Main.this, Primary.class);
                intent.putExtra("NAME", selectedPath);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The frame image is reloaded on every resume, including returns from Job, Primary and
        // Nursery.
        appHelper.loadFrameImage((ImageView) findViewById(R.id.banner_ad), getApplicationContext());
    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Only the rewardedVideo placement can unlock. Any other placement that finishes restarts
        // the ad timer.
        if (placementId.equals("rewardedVideo")) {
            // Only a video watched to its end earns the reward.
            if (finishState != UnityAds.FinishState.COMPLETED) return;

            try {
                Toast.makeText(getApplicationContext(), "Congratulations! You have unlocked effect!", Toast.LENGTH_SHORT).show();
            } catch (Exception e){

            }

            // Same unlock as the RESULT_OK path, keyed on the last selectedPath.
            unlockStore.markUnlocked(selectedPath);
            effectAdapter.refresh();

            try {
                // Closes the screen held in lastActivity; a null reference throws here and is
                // caught.
                lastActivity.finish();
            } catch (Exception e){
                e.printStackTrace();
            }

        } else appHelper.startAdTimer();
    }

    /**
     * The flag must be set before the gate, because the permission result reads it later.
     */
    void openCreatedEffects() {
        goToNursery = true;
        checkPermissionsAndOpen(this);
    }

    /**
     * A linear scan by equals: with "a" already queued, a second request for "a" starts no task.
     */
    public void startDownload(String toDownload){
        boolean inQueue = false;
        for (int i = 0; i < queuedDownloads.size(); i++) {
            if (queuedDownloads.get(i).equals(toDownload)) inQueue = true;
        }

        if (!inQueue) {
            queuedDownloads.add(toDownload);
            // The task receives this activity as its context.
            new EffectDownloadTask(Main.this, toDownload).execute();
        }
    }

    /**
     * Tries the store app's scheme first. If no activity handles it, the same page opens as a web
     * link.
     */
    void rateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * The permission check and request use the given activity, but the screens are always started
     * from Main.this.
     */
    public void checkPermissionsAndOpen(Activity activity) {
        int permissionWrite = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If either permission is missing, both are requested with code 1, and
        // onRequestPermissionsResult continues the flow.
        if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        else {
            if (goToNursery) startActivity(new Intent(Main.this, Nursery.class));
            else {
                Intent intent = new Intent(Main.this, Primary.class);
                intent.putExtra("NAME", selectedPath);
                startActivity(intent);
            }
        }
    }

    /**
     * A plain-text share through a chooser. If no app can receive it, a toast is shown instead.
     */
    void shareApp(){
        String shareText = "Hey, Make your best Photo with this amazing Photo Art Background Effect app. Download from here:\n" +
                "http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        try {
            startActivity(Intent.createChooser(intent,"Share App by..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "No Application can found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a blocking dialog, resets unlocks and removes ad entries off the main thread, then
     * hides the ad bar and redraws the grid on the main thread.
     */
    private class UnlockTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog title is appHelper.assetBase. Making it non-cancelable keeps the user
            // waiting until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(Main.this, appHelper.assetBase, "Unlocking...");
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... args) {
            unlockStore.resetUnlocks();

            // Edits the list the adapter already holds, so the refresh in onPostExecute shows the
            // grid without ad entries and no new adapter is needed.
            for (int i=0; i < displayPaths.size(); i++)
                if (displayPaths.get(i).equals(appHelper.adsFolder)) displayPaths.remove(i);

            return null;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);

            try {
                // A dismiss failure is only printed, so the ad bar is still hidden and the grid
                // still refreshed.
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

            // Hides the banner area along with the removed grid ads.
            adBar.setVisibility(View.GONE);
            effectAdapter.refresh();
        }
    }
}
