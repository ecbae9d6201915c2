/*
 * Receives product details results from the Play Billing client and moves their handling off the
 * callback onto the worker executor from UtilsProvider. The listener holds everything a
 * ProductDetailsTask built from it needs: the product type, client, update listener, earlier
 * purchase history, history cache and finish listener.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import io.appmetrica.analytics.billinginterface.internal.library.UtilsProvider;

import java.util.List;

import callback.UpdateListener;

public final class ProductDetailsListener
implements ProductDetailsResponseListener {

    public final String productType;

    public final BillingClient billingClient;

    public final UtilsProvider utilsProvider;

    public final UpdateListener updateListener;

    public final List purchaseHistory;

    public final PurchaseHistoryCache historyCache;

    public final UpdateFinishedListener updateFinishedListener;

    /**
     * The update listener arrives as UpdateListenerImpl but is kept only as an UpdateListener.
     */
    public ProductDetailsListener(String productType, BillingClient billingClient, UtilsProvider utilsProvider, UpdateListenerImpl updateListener, List purchaseHistory, PurchaseHistoryCache purchaseHistoryCache, UpdateFinishedListener updateFinishedListener) {
        this.productType = productType;
        this.billingClient = billingClient;
        this.utilsProvider = utilsProvider;
        this.updateListener = updateListener;
        this.purchaseHistory = purchaseHistory;
        this.historyCache = purchaseHistoryCache;
        this.updateFinishedListener = updateFinishedListener;
    }

    public final void onProductDetailsResponse(BillingResult billingResult, List list) {
        // Only schedules work. The result and list pass through unchanged, together with this
        // listener.
        this.utilsProvider.getWorkerExecutor().execute(new ProductDetailsTask(this, billingResult, list));
    }
}
