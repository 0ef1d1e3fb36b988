package com.facebook.ads;

/**
 * Plain stand-in for the Audience Network ad object (com.facebook.ads) of the picker's ad row: no
 * ad service is reached. i() is the ad's destroy: it frees the ad, after which it is no longer
 * live.
 */
public class n {

    private boolean destroyed;

    /** Destroys the ad. */
    public void i() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
