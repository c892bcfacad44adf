// Stand-in for the Facebook Audience Network SDK, which can't be had here.
package com.facebook.ads;

/** Stand-in: why an ad did not load. */
public class AdError {

    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
