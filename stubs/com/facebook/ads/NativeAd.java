package com.facebook.ads;

/**
 * Plain stand-in for the Audience Network NativeAd (com.facebook.ads) of the picker's ad row and
 * the lock-screen gate: no ad service is reached, so there is nothing for destroy() to free.
 */
public class NativeAd {

    /** Destroys the ad. */
    public void destroy() {
    }
}
