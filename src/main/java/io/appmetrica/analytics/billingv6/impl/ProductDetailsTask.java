/*
 * Runs on an executor as the step after a product details query. When the response is OK (0) and
 * at least one detail came back, it builds a PurchasesListener from the state carried by the
 * ProductDetailsListener. It then queries the current purchases of the same product type.
 * Otherwise the run is reported finished at once. Either way, the details listener then leaves the
 * history cache.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;

import io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable;

import java.util.List;

/**
 * With the product details in hand, asks for the current purchases of the same type.
 */
public final class ProductDetailsTask
extends SafeRunnable {

    public final ProductDetailsListener listener;

    public final BillingResult billingResult;

    public final List productDetails;

    public ProductDetailsTask(ProductDetailsListener listener, BillingResult billingResult, List productDetails) {
        this.listener = listener;
        this.billingResult = billingResult;
        this.productDetails = productDetails;
    }

    @Override
    public final void runSafety() {
        if (billingResult.getResponseCode() == 0 && productDetails != null && !productDetails.isEmpty()) {
            PurchasesListener purchasesListener = new PurchasesListener(listener.utilsProvider, listener.updateListener, listener.purchaseHistory, productDetails, listener.historyCache, listener.updateFinishedListener);
            // Registered before the async query so the listener stays referenced while its answer
            // is pending; the matching PurchasesTask takes it out again.
            listener.historyCache.handlers.add(purchasesListener);
            listener.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(listener.productType).build(), purchasesListener);
        } else {
            listener.updateFinishedListener.onUpdateFinished();
        }
        listener.historyCache.remove(listener);
    }
}
