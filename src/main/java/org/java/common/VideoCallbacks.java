package org.java.common;

import com.google.android.gms.ads.VideoController;

/**
 * Lifecycle callbacks of the video in an AdMob native ad that AdManager binds to a tile.
 */
public class VideoCallbacks extends VideoController.VideoLifecycleCallbacks {

    private final AdManager manager;

    /**
     * No lifecycle method is overridden, so video events keep the base behaviour.
     */
    public VideoCallbacks(AdManager manager) {
        this.manager = manager;
    }
}
