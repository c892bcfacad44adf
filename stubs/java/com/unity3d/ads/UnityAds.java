// Stand-in for the Unity Ads SDK, which can't be had here.
package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in: keeps the listener it is initialised with; once initialised every placement is
 * ready, and showing one reports its start and then its completed finish to that listener.
 */
public class UnityAds {

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null)
            return;
        // Both run before show returns, unlike the SDK's later callbacks.
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
