// Plain stand-in for the Crashlytics kit handed to Fabric.with (crash-reporting service, not available here).
package com.crashlytics.android;

public class Crashlytics {

    @Override
    public String toString() {
        return "Crashlytics (stand-in)";
    }
}
