package com.microsoft.windowsazure.mobileservices.authentication;

/**
 * Stands in for the Azure Mobile Services SDK's MobileServiceAuthenticationProvider (the SDK is
 * not served by Maven Central); only the provider the app uses.
 */
public enum MobileServiceAuthenticationProvider {
    Google
}
