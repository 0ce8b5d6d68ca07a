package com.microsoft.windowsazure.mobileservices.authentication;

/**
 * Stands in for the Azure Mobile Services SDK's MobileServiceUser (the SDK is not served by
 * Maven Central): a user id and its authentication token.
 */
public class MobileServiceUser {
    private final String userId;
    private String authenticationToken;

    public MobileServiceUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
}
