package org.java.common;

import android.os.CountDownTimer;

/**
 * The countdown that keeps ads apart: while it runs AdManager shows none; when it finishes, ads
 * may show again.
 */
public class AdTimer extends CountDownTimer {

    private final AdManager manager;

    public AdTimer(AdManager manager, long duration, long interval) {
        super(duration, interval);
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // Cancelling the timer skips this, so ads stay off until a new countdown finishes.
        manager.canShowAd = true;
    }
}
