package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

/**
 * Stands in for the Answers analytics kit (service not served here); it is only handed to
 * Fabric.with.
 */
public class Answers extends Kit {
}
