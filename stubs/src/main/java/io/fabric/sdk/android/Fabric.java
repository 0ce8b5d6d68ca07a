package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the Fabric SDK entry point (crash reporting and analytics service, not served
 * here). It only records the kits it is given; nothing is sent anywhere.
 */
public final class Fabric {
    private static final List<Kit> kits = Collections.synchronizedList(new ArrayList<Kit>());
    private static final Fabric instance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... given) {
        Collections.addAll(kits, given);
        return instance;
    }
}
