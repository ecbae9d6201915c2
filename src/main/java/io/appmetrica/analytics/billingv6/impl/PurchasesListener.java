/*
 * Receives the result of a purchases query and moves its handling onto the worker executor inside
 * a PurchasesTask. It holds the purchase history and product details gathered earlier, plus the
 * update listener, history cache and finish listener, so that task can read them.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import io.appmetrica.analytics.billinginterface.internal.library.UtilsProvider;

import java.util.List;

import callback.UpdateListener;

public final class PurchasesListener
implements PurchasesResponseListener {

    public final UtilsProvider utilsProvider;

    public final UpdateListener updateListener;

    public final List purchaseHistory;

    public final List productDetails;

    public final PurchaseHistoryCache historyCache;

    public final UpdateFinishedListener updateFinishedListener;

    public PurchasesListener(UtilsProvider utilsProvider, UpdateListener updateListener, List purchaseHistory, List productDetails, PurchaseHistoryCache purchaseHistoryCache, UpdateFinishedListener updateFinishedListener) {
        this.utilsProvider = utilsProvider;
        this.updateListener = updateListener;
        this.purchaseHistory = purchaseHistory;
        this.productDetails = productDetails;
        this.historyCache = purchaseHistoryCache;
        this.updateFinishedListener = updateFinishedListener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Nothing is processed on the callback thread. The result and list pass through unchanged.
        this.utilsProvider.getWorkerExecutor().execute(new PurchasesTask(this, billingResult, list));
    }
}
