// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in: initialising does nothing. */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
