/*
 * Handles the answer to a purchase history query for one product type. The callback moves the work
 * to the worker executor. There the records become BillingInfo keyed by product id, and the update
 * policy filters them against the stored info. If nothing is new, the result is stored at once.
 * Otherwise it is passed on through a product details query, whose ProductDetailsListener carries
 * the same state forward. Every path that stops early reports the run finished, and the handler
 * leaves the history cache once its work has been handed off.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.ProductType;
import io.appmetrica.analytics.billinginterface.internal.config.BillingConfig;
import io.appmetrica.analytics.billinginterface.internal.library.UtilsProvider;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the purchase history of one product type, keeps what the update policy says is new, and
 * asks for the details of those products.
 */
public final class PurchaseHistoryHandler
implements PurchaseHistoryResponseListener {

    public final BillingConfig config;

    public final BillingClient billingClient;

    public final UtilsProvider utilsProvider;

    public final String productType;

    public final PurchaseHistoryCache historyCache;

    public final UpdateFinishedListener updateFinishedListener;

    public PurchaseHistoryHandler(BillingConfig config, BillingClient billingClient, UtilsProvider utilsProvider, String productType, PurchaseHistoryCache historyCache, UpdateFinishedListener updateFinishedListener) {
        this.config = config;
        this.billingClient = billingClient;
        this.utilsProvider = utilsProvider;
        this.productType = productType;
        this.historyCache = historyCache;
        this.updateFinishedListener = updateFinishedListener;
    }

    /**
     * Maps the billing library's type strings to ProductType. Anything else gives UNKNOWN,
     * including null, since equals is called on the literal.
     */
    static ProductType toProductType(String type) {
        if ("inapp".equals(type)) {
            return ProductType.INAPP;
        }
        return "subs".equals(type) ? ProductType.SUBS : ProductType.UNKNOWN;
    }

    @Override
    public final void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
        this.utilsProvider.getWorkerExecutor().execute(new SafeRunnable() {
            @Override
            public void runSafety() {
                handle(billingResult, list);
                // Removed only after handle, so the handler stays cached until any follow-up
                // listener has been added.
                historyCache.remove(PurchaseHistoryHandler.this);
            }
        });
    }

    private void handle(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        // A non-OK response code or a null list ends the run with nothing stored.
        if (billingResult.getResponseCode() != 0 || list == null) {
            updateFinishedListener.onUpdateFinished();
            return;
        }
        // LinkedHashMap keeps the history order. A product id that appears in several records
        // keeps the last one: records A then B both listing p leave p with B's token and time.
        Map<String, BillingInfo> history = new LinkedHashMap<>();
        for (PurchaseHistoryRecord record : list) {
            for (String productId : record.getProducts()) {
                history.put(productId, new BillingInfo(toProductType(productType), productId, record.getPurchaseToken(), record.getPurchaseTime(), 0));
            }
        }
        BillingInfoManager billingInfoManager = utilsProvider.getBillingInfoManager();
        Map<String, BillingInfo> toUpdate = utilsProvider.getUpdatePolicy().getBillingInfoToUpdate(config, history, billingInfoManager);
        UpdateListenerImpl updateListener = new UpdateListenerImpl(productType, billingInfoManager, toUpdate);
        // Even with nothing new, onUpdate runs, so an inapp run still marks its first check before
        // the run is reported finished.
        if (toUpdate.isEmpty()) {
            updateListener.onUpdate();
            updateFinishedListener.onUpdateFinished();
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : toUpdate.keySet()) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        ProductDetailsListener listener = new ProductDetailsListener(productType, billingClient, utilsProvider, updateListener, list, historyCache, updateFinishedListener);
        // Added before the query so the pending listener is held until ProductDetailsTask removes
        // it.
        historyCache.handlers.add(listener);
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }
}
