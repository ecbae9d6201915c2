/*
 * Reacts to a billing result. On any failure code it reports the update finished at once.
 * Otherwise it starts purchase history queries for "inapp" and then "subs", each with its own
 * PurchaseHistoryHandler. Each handler is registered in the session's history cache before its
 * query starts and removed again if the client is not ready.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable;

import util.ListUtils;

public final class PurchaseHistoryRunnable
extends SafeRunnable {

    public final BillingSession billingSession;

    public final BillingResult billingResult;

    public PurchaseHistoryRunnable(BillingSession billingSession, BillingResult billingResult) {
        this.billingSession = billingSession;
        this.billingResult = billingResult;
    }

    @Override
    public final void runSafety() {
        // any response code other than 0 (OK) ends the update
        if (billingResult.getResponseCode() != 0) {
            billingSession.updateFinishedListener.onUpdateFinished();
            return;
        }
        // If the client is not ready for both types, onUpdateFinished fires twice, once per type.
        for (String productType : ListUtils.listOf(new String[]{"inapp", "subs"})) {
            PurchaseHistoryHandler purchaseHistoryHandler = new PurchaseHistoryHandler(billingSession.config, billingSession.billingClient, billingSession.utilsProvider, productType, billingSession.historyCache, billingSession.updateFinishedListener);
            // Registering before the async call means the handler is already in the cache whenever
            // the client invokes it.
            billingSession.historyCache.handlers.add(purchaseHistoryHandler);
            if (!billingSession.billingClient.isReady()) {
                // Undoes the registration, since no query is started for this handler.
                billingSession.historyCache.remove(purchaseHistoryHandler);
                billingSession.updateFinishedListener.onUpdateFinished();
                continue;
            }
            billingSession.billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(), purchaseHistoryHandler);
        }
    }
}
