// Stand-in for the Google Mobile Ads SDK (AdMob), which can't be had here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Stand-in: holds the image type of a native ad's assets. */
public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
