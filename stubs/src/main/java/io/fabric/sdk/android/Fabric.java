package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stands in for the Fabric SDK entry point (crash reporting and analytics service, not served
 * here). The kits it is given are not started: nothing is sent anywhere.
 */
public final class Fabric {
    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... given) {
        return instance;
    }
}
