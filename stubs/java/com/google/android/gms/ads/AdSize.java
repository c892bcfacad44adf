// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here.
package com.google.android.gms.ads;

/** Stand-in: an ad size constant. */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
