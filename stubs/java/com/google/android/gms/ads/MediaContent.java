// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here.
package com.google.android.gms.ads;

/** Stand-in: the media (image or video) of a native ad. */
public interface MediaContent {
}
