package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stands in for the Crashlytics crash-reporting kit (service not served here). The user
 * identifier and the custom keys would go with crash reports; nothing is sent anywhere.
 */
public class Crashlytics extends Kit {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setString(String key, String value) {
    }
}
