/*
 * Decides which ad appears and when, across several ad networks plus house ads drawn from
 * configured image lists, all held in one shared instance from getInstance. Interstitial requests
 * start at showRandomAd, which checks canShowAd and random draws and then falls through a chain:
 * FB interstitial, AdMob interstitial, the local ad activity, then a Unity video or StartApp ad.
 * Each show in that chain calls startAdTimer, which clears canShowAd and starts a countdown.
 * Native slots are filled by loadNativeAdView from a preloaded AdMob ad, an FB native ad or a
 * rotating banner image, and each use triggers the next preload. House images cycle through
 * parallel lists with wrap-around indexes, and a tap opens a store page using the prefix chosen by
 * storeType.
 */
package org.java.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.bramerel.artbackground.effect.AdsInterstitial;
import com.bramerel.artbackground.effect.R;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

import app.common.ads.AdLoadListener;
import effects.lib.model.AdItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Holds both configuration, which callers write directly through the public fields, and rotation
 * and cooldown state that every screen shares through the single instance.
 */
public class AdManager {

    /**
     * Reference screen size for the native ad layout: sizes are written for 720 by 1280 and
     * multiplied by designWidth/720 or designHeight/1280, so changing these rescales every
     * dimension set in loadNativeAdView.
     */
    public int designWidth = 720;
    public int designHeight = 1280;

    public boolean videoEffect = false;
    public String appTitle = "Photo Art Backgroud Effect";

    public String assetBase = "";

    public JSONArray jsonArray = new JSONArray();
    public int adInterval = 5;
    public int adCount = 6;
    public String adsFolder = "ads";
    public String imagePrefix = "";
    public String placeholder = "";
    public int textSize = 12;
    public ArrayList<AdItem> adItems = new ArrayList<>();

    /**
     * Created by the first getInstance call and reused after, so all callers share the indexes,
     * cached ads and canShowAd below.
     */
    public static AdManager instance = null;

    public String bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public String nativeAdUnitId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    public String rewardedAdUnitId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    public String fbInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public String fbNativeId = "YOUR_FB_NATIVE_PLACEMENT_ID";

    /**
     * The next AdMob native ad to render: set by loadNativeAd's callback, read by loadNativeAdView
     * and then replaced by the next load, null until a first load completes.
     */
    UnifiedNativeAd unifiedNativeAd;
    /**
     * Set by loadFbNativeAd and cleared to null on a load error, which sends inflateFbNativeAd to
     * the banner image path.
     */
    NativeAd fbNativeAd;
    InterstitialAd fbInterstitialAd;

    public String adIdPrefix;
    public Typeface typeface;

    /**
     * Read by showRandomAd; this class only ever sets it to false, in startAdTimer, and the
     * AdTimer started there is handed this manager.
     */
    boolean canShowAd = true;
    CountDownTimer adTimer = null;
    com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
    /**
     * Rotation indexes start at -1 so the first advance call yields 0; each must be advanced
     * before its list is read.
     */
    int frameIndex = -1;
    /**
     * frameNames and frameUrls are parallel: advanceFrameIndex wraps by the size of frameNames
     * while loadFrameImage reads frameUrls at the same index, so both need equal length.
     */
    public ArrayList<String> frameNames = new ArrayList<>();
    public ArrayList<String> frameUrls = new ArrayList<>();
    public String urlPrefix = "";

    public String[] tags;
    /**
     * Indexes localImagePaths and is moved by advanceInterstitialIndex.
     */
    int interstitialIndex = -1;
    public ArrayList<String> interstitialPackages = new ArrayList<>();
    public ArrayList<String> interstitialLogos = new ArrayList<>();
    public ArrayList<String> localImagePaths = new ArrayList<>();

    int bannerIndex = -1;
    /**
     * bannerPaths and bannerUrls are parallel: the index wraps by the size of bannerPaths, the
     * image comes from bannerUrls and the tapped package from bannerPaths.
     */
    public ArrayList<String> bannerPaths = new ArrayList<>();
    public ArrayList<String> bannerUrls = new ArrayList<>();

    int nativeSmallIndex = -1;
    public ArrayList<String> nativeSmallPackages = new ArrayList<>();
    public ArrayList<String> nativeSmallLogos = new ArrayList<>();

    /**
     * Each store has a deep-link prefix tried first and a web URL used when no app handles the
     * link; the package name is appended to either.
     */
    public final String marketUrl = "market://details?id=";
    public final String playStoreUrl = "http://play.google.com/store/apps/details?id=";
    public final String samsungDeepLink = "samsungapps://ProductDetail/";
    public final String samsungStoreUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
    public final String amazonDeepLink = "amzn://apps/android?p=";
    public final String amazonStoreUrl = "http://www.amazon.com/gp/mas/dl/android?p=";
    int storeType = 0; // 0:Google, 1: Amazon, 2: Samsung

    public static AdManager getInstance() {

        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /**
     * Maps storeType to a deep-link prefix, with 0, 1 and 2 choosing the matching constants above;
     * any other value yields an empty string, so the link becomes the bare package name.
     */
    public String getMarketPrefix() {

        if (storeType == 0)
            return marketUrl;
        else if (storeType == 1)
            return amazonDeepLink;
        else if (storeType == 2)
            return samsungDeepLink;
        else
            return "";
    }

    /**
     * Same mapping as getMarketPrefix, but to the web URLs used after the deep link finds no
     * handler.
     */
    public String getWebStorePrefix() {

        if (storeType == 0)
            return playStoreUrl;
        else if (storeType == 1)
            return amazonStoreUrl;
        else if (storeType == 2)
            return samsungStoreUrl;
        else
            return "";
    }

    /**
     * Walks two levels: the TabLayout's first child is cast to the strip holding the tabs, and
     * each tab is cast to a ViewGroup whose direct TextView children get the shared typeface. A
     * view tree of another shape throws ClassCastException, which is not caught here.
     */
    public void applyTabTypeface(TabLayout tabLayout) {

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Matches by text, so it must run after the title is set; only the first direct TextView equal
     * to the title is changed, and if none matches nothing happens.
     */
    public void applyToolbarTypeface(Toolbar toolbar) {

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);

            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().equals(toolbar.getTitle())) {
                    textView.setTypeface(typeface);
                    return;
                }
            }
        }
    }

    /**
     * Shows the image at interstitialIndex, so advanceInterstitialIndex must run first; with the
     * index at -1 or an empty list, get throws and the catch leaves the view unchanged.
     */
    public void loadLocalImage(ImageView imageView, Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            com.bumptech.glide.Glide.with(ctx)
                    .load(new File(localImagePaths.get(interstitialIndex)))
                    .into(imageView);
            // A tap starts the cooldown and finishes the activity that shows the image.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startAdTimer();
                        ctx.finish();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Loads urlPrefix plus the frame URL at frameIndex, which must already have been advanced.
     */
    public void loadFrameImage(ImageView imageView, Context ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            com.bumptech.glide.Glide.with(ctx)
                    .load(urlPrefix + frameUrls.get(frameIndex))
                    .asBitmap()
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // frameIndex is read when the image is tapped, so the package follows the
                        // index at that moment, not the one used when the image was loaded.
                        String packageName = frameNames.get(frameIndex);
                        try {
                            // Deep link first; when no app handles it, startActivity throws
                            // ActivityNotFoundException and the web store URL is opened instead.
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketPrefix() + packageName)));
                        } catch (ActivityNotFoundException e) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebStorePrefix() + packageName)));
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Wraps to 0 on reaching the list size: with 3 paths the index runs -1, 0, 1, 2, 0. With an
     * empty list it stays at 0, and the later read throws.
     */
    public void advanceInterstitialIndex() {

        interstitialIndex++;
        if (interstitialIndex >= localImagePaths.size())
            interstitialIndex = 0;
    }

    public void advanceFrameIndex() {

        frameIndex++;
        if (frameIndex >= frameNames.size())
            frameIndex = 0;
    }

    public void advanceBannerIndex() {

        bannerIndex++;
        if (bannerIndex >= bannerPaths.size())
            bannerIndex = 0;
    }

    /**
     * Keeps the part before the first underscore and caches it in adIdPrefix: "abc_123_x" gives
     * "abc", an id with no underscore comes back whole, and a null id throws.
     */
    public String parseIdPrefix(String id) {

        adIdPrefix = id.split("_")[0];
        return adIdPrefix;
    }

    /**
     * Runs after each full-screen ad: it cancels any running countdown so repeated shows restart
     * it rather than stack, clears canShowAd so showRandomAd refuses, and starts an 18 s AdTimer
     * with 1 s ticks that is given this manager.
     */
    public void startAdTimer() {

        try {

            if (EffectApplication.isAdFree()) return;

            try {
                if (adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            canShowAd = false;
            long interval = 1000;
            long duration = 18 * 1000;
            adTimer = new AdTimer(this, duration, interval).start();
        } catch (Exception e) {
        }
    }

    /**
     * Operator precedence makes this (mobile present and CONNECTED) or (Wi-Fi present and
     * CONNECTED); each null check guards the getState call after it. Other network types count as
     * not connected.
     */
    public boolean isNetworkConnected(Context ctx) {

        if (ctx == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Builds a new interstitial on each call, replacing any earlier one. Loading here also shows
     * it: once the load succeeds the listener waits 1 s, shows the ad and starts the cooldown.
     */
    public void loadAdMobInterstitial(Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(ctx);
            admobInterstitial.setAdUnitId(interstitialAdUnitId);
            AdRequest request = new AdRequest.Builder().build();
            admobInterstitial.loadAd(request);
            admobInterstitial.setAdListener(new AdLoadListener(ctx, new Handler()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            admobInterstitial.show();
                            startAdTimer();
                        }
                    }, 1000);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when an already loaded ad was shown now. Otherwise it starts a load, and
     * since loadAdMobInterstitial shows on load, an ad may still appear about a second later while
     * this has returned false and the caller moves on to another source.
     */
    public boolean showAdMobInterstitial(Activity ctx) {

        boolean res = false;
        try {

            if (EffectApplication.isAdFree()) return res;

            try {
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                    startAdTimer();
                    res = true;
                } else {
                    loadAdMobInterstitial(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadAdMobInterstitial(ctx);
            }
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Starts the local ad activity on only one call in three: nextInt(3) gives 0, 1 or 2, and 0
     * and 1 return false. It also needs at least one local image, leaves the ad-free check to its
     * callers, and returns true once the activity is started and the cooldown begun.
     */
    public boolean showLocalAdActivity(Activity ctx) {

        try {

            if (new Random().nextInt(3) <= 1)
                return false;

            if (localImagePaths == null || localImagePaths.size() <= 0) {
                return false;
            }

            ctx.startActivity(new Intent(ctx, AdsInterstitial.class));

            try {
                startAdTimer();
            } catch (Exception e) {
            }

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Tries the local ad activity first and, when that returns false or throws, a network video or
     * StartApp ad.
     */
    public void showLocalOrVideoAd(Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            try {
                if (!showLocalAdActivity(ctx)) {
                    showVideoOrStartAppAd(ctx);
                }
            } catch (Exception e) {
                showVideoOrStartAppAd(ctx);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The draw takes the Unity branch for 0 and 1 out of 0 to 2, about two calls in three, and
     * even then falls back to StartApp when the "video" placement is not ready or throws; every
     * branch starts the cooldown.
     */
    public void showVideoOrStartAppAd(Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            // a Unity video is only tried on some calls, StartApp covers the rest
            if (new Random().nextInt(3) <= 1) {
                try {
                    if (UnityAds.isReady("video")) {
                        UnityAds.show(ctx, "video");
                        startAdTimer();
                    } else {
                        StartAppAd.showAd(ctx);
                        startAdTimer();
                    }
                } catch (Exception e) {
                    StartAppAd.showAd(ctx);
                    startAdTimer();
                }
            } else {
                StartAppAd.showAd(ctx);
                startAdTimer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for an occasional interstitial: nothing happens during the cooldown, and a coin
     * flip drops half the remaining calls. With useAdMob the AdMob chain runs; otherwise draws of
     * 1 or 2 (two in three) try FB first and a draw of 0 goes to the AdMob chain.
     */
    public void showRandomAd(Activity ctx, boolean useAdMob) {

        try {

            if (EffectApplication.isAdFree()) return;

            if (!canShowAd)
                return;
            if (new Random().nextInt(2) != 1)
                return;

            if (useAdMob) {
                showAdMobOrFallback(ctx);
            } else {
                if (new Random().nextInt(3) >= 1)
                    showInterstitialWithFallback(ctx);
                else
                    showAdMobOrFallback(ctx);
            }
        } catch (Exception e) {
        }
    }

    /**
     * FB interstitial first; when none is loaded and shown, the AdMob chain runs.
     */
    public void showInterstitialWithFallback(Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            if (!showFbInterstitial(ctx)) {
                showAdMobOrFallback(ctx);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Draws of 0 or 1 try an AdMob interstitial and fall to the local or video chain when none was
     * shown at once; a draw of 2 skips AdMob. End to end, with useAdMob true about 1/2 × 2/3 = 1/3
     * of showRandomAd calls outside the cooldown reach the AdMob attempt.
     */
    public void showAdMobOrFallback(Activity ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            if (new Random().nextInt(3) <= 1) {

                boolean status = showAdMobInterstitial(ctx);
                if (!status) {

                    showLocalOrVideoAd(ctx);
                }
            } else {

                showLocalOrVideoAd(ctx);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests one AdMob native ad whose video starts muted; the callback stores it in
     * unifiedNativeAd, replacing any unused one, for the next loadNativeAdView. Nothing is shown
     * here.
     */
    public void loadNativeAd(final Context ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            AdLoader.Builder builder = new AdLoader.Builder(ctx, nativeAdUnitId);
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    unifiedNativeAd = ad;
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdLoadListener(ctx, new Handler())).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
        }
    }

    /**
     * Only a draw of 2 (one call in three) takes this branch, which splits again: two in three an
     * FB native ad, one in three a banner image. The other two calls in three render the cached
     * AdMob ad into layoutId, whose root must be a UnifiedNativeAdView holding the ad_ ids used
     * below.
     */
    public void loadNativeAdView(Context ctx, FrameLayout layout, int layoutId) {

        try {

            if (EffectApplication.isAdFree()) return;

            if (new Random().nextInt(3) > 1) {

                if (new Random().nextInt(3) <= 1)
                    inflateFbNativeAd(ctx, layout, R.layout.ads_fb_native);
                else
                    showImageFallback(ctx, layout, layoutId);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // With no AdMob ad cached yet, the slot is filled from FB or an image now and a load
            // starts so a later call has one.
            if (unifiedNativeAd == null) {
                inflateFbNativeAd(ctx, layout, R.layout.ads_fb_native);
                loadNativeAd(ctx);
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(ctx);

            final UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(layoutId, null);
            ImageView adImage = adView.findViewById(R.id.ad_app_icon);

            TextView adHeadline = adView.findViewById(R.id.ad_headline);
            TextView adBody = adView.findViewById(R.id.ad_body);
            AppCompatRatingBar adStars = adView.findViewById(R.id.ad_stars);
            TextView adPrice = adView.findViewById(R.id.ad_price);
            Button adCallToAction = adView.findViewById(R.id.ad_call_to_action);

            adHeadline.setTypeface(typeface);
            adBody.setTypeface(typeface);
            adPrice.setTypeface(typeface);
            adCallToAction.setTypeface(typeface);

            // Text sizes are pixels scaled from the 720-wide design: the headline's 32 gives 32 px
            // at 720 wide and 48 px at 1080, with integer division rounding down.
            adHeadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, designWidth * 32 / 720);
            adBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, designWidth * 21 / 720);
            adPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, designWidth * 25 / 720);

            adCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, designWidth * 25 / 720);

            // Button height is 100 of 1280: 100 px at 1280 tall, 150 px at 1920.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, designHeight * 100 / 1280);
            adCallToAction.setLayoutParams(params);

            // This size is the one the button keeps, replacing the 25-unit value set above: 30 px
            // at 720 wide.
            adCallToAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, designWidth * 30 / 720);

            // The square icon's side scales with height, 80 px at 1280, while its side margins
            // scale with width, 5 px at 720.
            params = new LinearLayout.LayoutParams(designHeight * 80 / 1280, designHeight * 80 / 1280);
            params.leftMargin = params.rightMargin = designWidth * 5 / 720;
            adImage.setLayoutParams(params);

            // Video setup failures are only logged, so an ad without usable media still renders
            // its text assets.
            try {
                VideoController vc = unifiedNativeAd.getVideoController();
                vc.setVideoLifecycleCallbacks(new VideoCallbacks(this));
                adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.ad_media));
                adView.getMediaView().setMediaContent(unifiedNativeAd.getMediaContent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The slot is cleared before adding, so repeated calls replace the previous ad instead
            // of stacking views.
            layout.removeAllViews();
            layout.addView(adView);
            // Asset views are registered with the ad view first; setNativeAd further down then
            // binds the ad to them.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

            // Missing optional assets are hidden with INVISIBLE rather than GONE, so they keep
            // their space and the layout does not shift.
            if (unifiedNativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        unifiedNativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (unifiedNativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
            }

            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(unifiedNativeAd);

            // The cached ad is now used; the new load replaces it on arrival, so the next call
            // shows a fresh ad if the load finishes in time.
            loadNativeAd(ctx);
        } catch (Exception e) {
            // Any failure while rendering requests a new AdMob ad and fills the slot from FB or an
            // image instead.
            try {
                loadNativeAd(ctx);

                inflateFbNativeAd(ctx, layout, R.layout.ads_fb_native);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Each call creates and requests a new FB native ad and replaces the field at once, so
     * inflateFbNativeAd sees isAdLoaded false until this one finishes.
     */
    public void loadFbNativeAd(final Context ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            fbNativeAd = new NativeAd(ctx, fbNativeId);

            NativeAdListener listener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        // Cleared so inflateFbNativeAd takes its null check and shows a banner
                        // image.
                        fbNativeAd = null;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };

            fbNativeAd.setAdListener(listener);
            fbNativeAd.loadAd();
        } catch (Exception e) {
        }
    }

    /**
     * Renders the current FB native ad if it is loaded, else a banner image, and then in both
     * cases requests the next FB ad; only the ad-free early return skips that request. layoutId
     * must inflate to a LinearLayout holding the native_ad ids and ad_choices_container used
     * below.
     */
    private void inflateFbNativeAd(Context ctx, FrameLayout layout, int layoutId) {

        try {

            if (EffectApplication.isAdFree()) return;

            if (fbNativeAd == null || !fbNativeAd.isAdLoaded()) {
                showImageFallback(ctx, layout, layoutId);
            } else {

                // Detaches the ad from any view it was registered with before, ahead of
                // registering it with the new one.
                fbNativeAd.unregisterView();

                NativeAdLayout adView = new NativeAdLayout(ctx);
                LayoutInflater inflater = LayoutInflater.from(ctx);
                // Inflated against adView for its layout params but not attached, then added
                // explicitly so the NativeAdLayout wraps the ad content.
                LinearLayout adRoot = (LinearLayout) inflater.inflate(layoutId, adView, false);
                adView.addView(adRoot);
                layout.removeAllViews();
                layout.addView(adView);

                LinearLayout adChoicesContainer = adRoot.findViewById(R.id.ad_choices_container);
                // The container is emptied before the options view goes in at index 0, so
                // re-rendering leaves exactly one.
                AdOptionsView adOptionsView = new AdOptionsView(ctx, fbNativeAd, adView);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                AdIconView nativeAdIcon = adRoot.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adRoot.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adRoot.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adRoot.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adRoot.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adRoot.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adRoot.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setTypeface(typeface);
                nativeAdSocialContext.setTypeface(typeface);
                nativeAdBody.setTypeface(typeface);
                sponsoredLabel.setTypeface(typeface);
                nativeAdCallToAction.setTypeface(typeface);

                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                nativeAdSocialContext.setText(fbNativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space when the ad has no call to action.
                nativeAdCallToAction.setVisibility(fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());
                sponsoredLabel.setText(fbNativeAd.getSponsoredTranslation());

                // Only the title and button take taps; the media and icon views are passed
                // separately for rendering.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                fbNativeAd.registerViewForInteraction(
                        adRoot,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }
        } catch (Exception e) {
            // Any failure while binding falls back to a banner image in the same slot.
            showImageFallback(ctx, layout, layoutId);
        }

        // Runs after success and fallback alike, so each rendered slot triggers a fresh request.
        loadFbNativeAd(ctx);
    }

    /**
     * Replaces the slot's content with a new ImageView and advances to the next banner before
     * loading it, so the first fallback shows banner 0 and each later one the next, wrapping at
     * the end.
     */
    public void showImageFallback(Context ctx, FrameLayout layout, int layoutId) {

        try {

            if (EffectApplication.isAdFree()) return;

            layout.removeAllViews();

            ImageView image = new ImageView(ctx);
            layout.addView(image);

            advanceBannerIndex();
            loadBannerImage(image, ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads urlPrefix plus the bannerUrls entry at bannerIndex; a tap opens the store page for
     * imagePrefix plus the matching bannerPaths entry, deep link first and the web URL on
     * ActivityNotFoundException.
     */
    public void loadBannerImage(ImageView imageView, Context ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            // The banner shown is kept with its view, as the shared index moves on with each slot.
            final int index = bannerIndex;
            com.bumptech.glide.Glide.with(ctx)
                    .load(urlPrefix + bannerUrls.get(bannerIndex))
                    .asBitmap()
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String packageName = imagePrefix + bannerPaths.get(index);
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketPrefix() + packageName)));
                        } catch (ActivityNotFoundException e) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebStorePrefix() + packageName)));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a smart-size AdMob banner at the bottom center of the layout and requests it. Unlike
     * most methods here nothing is caught, and nothing is removed first, so each call adds another
     * banner view.
     */
    public void loadBannerAd(final Context ctx, FrameLayout layout, Handler handler) {

        if (EffectApplication.isAdFree()) return;

        AdView adView = new AdView(ctx);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdLoadListener(ctx, handler));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layout.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates and requests a new FB interstitial, replacing any earlier one; no listener is set,
     * so showFbInterstitial learns readiness only through isAdLoaded.
     */
    public void loadFbInterstitial(final Context ctx) {

        try {

            if (EffectApplication.isAdFree()) return;

            fbInterstitialAd = new InterstitialAd(ctx, fbInterstitialId);
            fbInterstitialAd.loadAd();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when a loaded FB interstitial was shown now, which also starts the
     * cooldown; no replacement is requested after showing.
     */
    public boolean showFbInterstitial(Context ctx) {

        boolean res = false;
        try {

            if (EffectApplication.isAdFree()) return false;

            try {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                    res = true;
                    startAdTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        } catch (Exception e) {
            loadFbInterstitial(ctx);
        }

        return false;
    }

    /**
     * Derives a width from a ratio coded in the file name: the last path part is split on "_", the
     * third token loses its extension, its first three digits form the denominator and the rest
     * the numerator. Example: "x_y_100150.png" at height 200 gives 150/100 and width 200 * 150 /
     * 100 = 300. Fewer than three tokens, no dot, under four digits or a zero denominator throws;
     * integer division truncates.
     */
    public int calcScaledWidth(int height, String filename) {

        String[] tokens = filename.substring(filename.lastIndexOf("/") + 1).split("_");
        String str = tokens[2].substring(0, tokens[2].lastIndexOf("."));
        int denominator = Integer.parseInt(str.substring(0, 3));
        int numerator = Integer.parseInt(str.substring(3, str.length()));
        return (height * numerator) / denominator;
    }
}
