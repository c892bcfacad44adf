package org.java.common;

import java.security.GeneralSecurityException;

/**
 * The app's hidden strings (the config address and the image URL prefix) are not decoded here:
 * decrypt always throws, and its callers catch.
 */
public class CryptoUtil {

    /**
     * Both arguments are ignored; every call throws, so callers need their own fallback.
     */
    public static String decrypt(String key, String data) throws GeneralSecurityException {
        throw new GeneralSecurityException("hidden strings are not decoded");
    }
}
