package com.crashlytics.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

/**
 * Stands in for the Crashlytics crash-reporting kit (service not served here). It keeps the user
 * identifier and the custom keys in memory; nothing is sent anywhere.
 */
public class Crashlytics extends Kit {
    private static volatile String userIdentifier;
    private static final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setString(String key, String value) {
        values.put(key, value);
    }
}
