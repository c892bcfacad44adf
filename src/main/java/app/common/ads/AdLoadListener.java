package app.common.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

/**
 * The AdMob listener that AdManager gives its banner, interstitial and native loads. A failed
 * load leaves the slot to AdManager's fallbacks.
 */
public class AdLoadListener extends AdListener {

    /**
     * Both are fixed at construction and open to subclasses; this class itself reads neither.
     */
    protected final Context context;
    protected final Handler handler;

    public AdLoadListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
}
