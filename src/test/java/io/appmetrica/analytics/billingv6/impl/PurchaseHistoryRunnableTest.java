/*
 * Runs one PurchaseHistoryRunnable against a fake billing client and fake storage, and checks what
 * reaches the sender and the storage. The client answers each query inside the call, and both
 * executors run tasks inline. The whole chain of history query, details query, storage and sending
 * has therefore finished when run() returns. The shared lists and the counter record what the
 * session's parts did, for the assertions.
 */
package io.appmetrica.analytics.billingv6.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.ProductInfo;
import io.appmetrica.analytics.billinginterface.internal.config.BillingConfig;
import io.appmetrica.analytics.billinginterface.internal.library.UtilsProvider;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoSender;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoStorage;
import io.appmetrica.analytics.billinginterface.internal.update.UpdatePolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class PurchaseHistoryRunnableTest {

    @Test
    public void gathersHistoryAndDetailsAndStoresThemAsBillingInfo() throws Exception {
        final PurchaseHistoryRecord record = new PurchaseHistoryRecord(
            "{\"productIds\":[\"gems\"],\"purchaseToken\":\"t1\",\"purchaseTime\":1000}", "sig");
        final ProductDetails details = new ProductDetails("{\"productId\":\"gems\",\"type\":\"inapp\","
            + "\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}}");
        BillingClient client = new BillingClient() {
            @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) {
                // Only the inapp query returns the record; every other type gets an empty history,
                // so a single purchase flows on to the details query.
                l.onPurchaseHistoryResponse(new BillingResult(0),
                    "inapp".equals(p.getProductType()) ? Collections.singletonList(record) : Collections.emptyList());
            }
            @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
                // Answers every details query with the gems product, whatever ids were asked for.
                l.onProductDetailsResponse(new BillingResult(0), Collections.singletonList(details));
            }
        };
        final List<BillingInfo> stored = new ArrayList<>();
        final ProductBillingInfoManager manager = new ProductBillingInfoManager(new BillingInfoStorage() {
            // Each save replaces the list, so stored holds the latest save.
            @Override public void saveInfo(List<BillingInfo> list, boolean firstInappCheckOccurred) {
                stored.clear();
                stored.addAll(list);
            }
            // A fresh store: no earlier info and no first check yet.
            @Override public List<BillingInfo> getBillingInfo() { return new ArrayList<>(); }
            @Override public boolean isFirstInappCheckOccurred() { return false; }
        });
        final List<ProductInfo> sent = new ArrayList<>();
        UtilsProvider utils = new UtilsProvider() {
            @Override public BillingInfoManager getBillingInfoManager() { return manager; }
            // Returns the history it is given, so the policy filters out no record.
            @Override public UpdatePolicy getUpdatePolicy() { return (config, history, m) -> history; }
            @Override public BillingInfoSender getBillingInfoSender() { return sent::addAll; }
            // Inline executors keep the session's work on the test thread, with nothing left
            // pending after run().
            @Override public Executor getUiExecutor() { return Runnable::run; }
            @Override public Executor getWorkerExecutor() { return Runnable::run; }
        };
        final int[] finished = new int[1];
        BillingSession session = new BillingSession(new BillingConfig(60, 60), client, utils, new PurchaseHistoryCache(), () -> finished[0]++);

        new PurchaseHistoryRunnable(session, new BillingResult(0)).run();

        assertEquals(1, sent.size());
        assertEquals("gems", sent.get(0).sku);
        // 990000 micros is 0.99 in USD, carried over from the offer details.
        assertEquals(990000, sent.get(0).priceMicros);
        assertEquals("t1", stored.get(0).purchaseToken);
        // The storage's isFirstInappCheckOccurred always answers false, so this true comes from
        // the manager's own state after the save.
        assertTrue(manager.isFirstInappCheckOccurred());
        assertEquals(2, finished[0]);
        // Every handler the cache took on during the run was removed by its end.
        assertTrue(session.historyCache.handlers.isEmpty());
    }
}
