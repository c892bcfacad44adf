package org.java.common;

import android.app.Application;

import store.billing.StoreBilling;

/**
 * The app's Application: a handle on the app context, and whether the ad-free item is owned.
 */
public class EffectApplication extends Application {

    /**
     * Must match the product id in the store; another value checks a different item.
     */
    public static final String AD_FREE_SKU = "remove_ads";

    private static EffectApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until the system runs this.
        instance = this;
    }

    public static EffectApplication getInstance() {
        return instance;
    }

    /** True while the ad-free item is owned, as the store's billing says. */
    public static boolean isAdFree() {
        return StoreBilling.isOwned(AD_FREE_SKU);
    }
}
