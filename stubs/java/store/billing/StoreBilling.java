/*
 * Stand-in for the store's billing, which can't be had here. Every purchase answers unpaid;
 * only a test's own call to setOwned marks an item owned.
 */
package store.billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling {

    private static final Set<String> owned = new HashSet<>();

    public static boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /** Unpaid here: returns whether the item was already owned. */
    public static boolean purchase(Activity activity, String sku) {
        return isOwned(sku);
    }

    /** For tests only. */
    public static void setOwned(String sku, boolean isOwned) {
        if (isOwned) owned.add(sku);
        else owned.remove(sku);
    }
}
