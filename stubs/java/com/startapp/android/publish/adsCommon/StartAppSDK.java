// Stand-in for the StartApp (Start.io) SDK, which can't be had here.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/** Stand-in: initialising does nothing. */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
