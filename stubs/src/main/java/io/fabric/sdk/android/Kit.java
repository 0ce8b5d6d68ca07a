package io.fabric.sdk.android;

/**
 * Stands in for the Fabric SDK's kit base class (crash reporting and analytics service, not
 * served here).
 */
public abstract class Kit {
}
