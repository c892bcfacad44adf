// Stand-in for the Unity Ads SDK, which can't be had here.
package com.unity3d.ads;

/** Stand-in: the callbacks of Unity Ads. */
public interface IUnityAdsListener {

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
