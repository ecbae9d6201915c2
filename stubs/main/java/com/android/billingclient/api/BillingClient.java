// Stand-in for the Play Billing client (com.android.billingclient:billing): connected, and every query answers OK with no purchases.
package com.android.billingclient.api;

import java.util.Collections;

public class BillingClient {

    public boolean isReady() {
        return true;
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        // Answers at once, OK and empty; the real client queries Google Play asynchronously.
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResult.OK), Collections.emptyList());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(new BillingResult(BillingResult.OK), Collections.emptyList());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK), Collections.emptyList());
    }
}
