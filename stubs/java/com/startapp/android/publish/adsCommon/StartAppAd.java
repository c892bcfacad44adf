// Stand-in for the StartApp (Start.io) SDK, which can't be had here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in: no ad is ever there to show. */
public class StartAppAd {

    public static void disableAutoInterstitial() {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
