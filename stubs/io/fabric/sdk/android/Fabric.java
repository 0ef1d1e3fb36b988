// Plain stand-in for Fabric's SDK entry point (the crash-reporting service is not available here):
// it keeps the kits it is started with and logs them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(Arrays.asList(kits));
        Log.i("Fabric", "started with " + singleton.kits);
        return singleton;
    }
}
