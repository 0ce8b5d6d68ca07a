/*
 * Carries a store response code and its message to billing listeners; only code 0, RESPONSE_OK,
 * counts as success, and every other value is a failure.
 */
package com.pridevan.lpmandroid.security;

/**
 * A store response code with its message.
 */
public class BillingResult {
    public static final int RESPONSE_OK = 0;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
