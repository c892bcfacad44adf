// Stand-in for the Facebook Audience Network SDK, which can't be had here.
package com.facebook.ads;

/** Stand-in: the callbacks of a native ad. */
public interface NativeAdListener {

    void onMediaDownloaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
