// Stand-in for Play Billing's BillingResult: the response code of a billing call (0 is OK).
package com.android.billingclient.api;

public final class BillingResult {
    public static final int OK = 0;

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
