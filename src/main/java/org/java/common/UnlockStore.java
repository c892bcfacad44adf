package org.java.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lock state of each effect, kept in SharedPreferences: "1" (locked) until the effect is
 * unlocked, "0" after; "0" for every effect while the app is ad-free.
 */
public class UnlockStore {

    private final SharedPreferences prefs;

    public UnlockStore(Context ctx) {
        prefs = ctx.getSharedPreferences("unlocks", Context.MODE_PRIVATE);
    }

    public String getLockState(String path) {
        // Ad-free overrides without touching stored values, so losing it brings earlier locks
        // back.
        if (EffectApplication.isAdFree()) return "0";
        // Effects never unlocked, and unknown paths, read as locked.
        return prefs.getString(path, "1");
    }

    public void markUnlocked(String path) {
        prefs.edit().putString(path, "0").apply();
    }

    public void resetUnlocks() {
        prefs.edit().clear().apply();
    }
}
