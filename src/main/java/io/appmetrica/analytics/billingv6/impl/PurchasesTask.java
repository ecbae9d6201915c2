/*
 * Final step of an update run, run on an executor with the answer to the current purchases query.
 * It indexes current purchases by token and history records by product id. Then, for each product
 * detail that has a record, it builds a ProductInfo from the detail's price data, the record, and
 * the purchase with the same token if there is one. In this order, the list is sent, the update
 * listener stores the billing info, the purchases listener leaves the history cache, and the run
 * is reported finished.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import io.appmetrica.analytics.billinginterface.internal.Period;
import io.appmetrica.analytics.billinginterface.internal.ProductInfo;

import io.appmetrica.analytics.coreutils.internal.executors.SafeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins each product's details with its purchase record (and its current purchase, when there is
 * one), sends the result and has the update listener store it.
 */
public final class PurchasesTask
extends SafeRunnable {

    public final PurchasesListener listener;

    public final BillingResult billingResult;

    public final List purchases;

    public PurchasesTask(PurchasesListener listener, BillingResult billingResult, List purchases) {
        this.listener = listener;
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    @Override
    public final void runSafety() {
        Map<String, Purchase> purchaseByToken = new HashMap<>();
        // A failed or null answer leaves this map empty. The products are still sent, just with
        // auto-renewal false.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Object purchase : purchases) {
                purchaseByToken.put(((Purchase) purchase).getPurchaseToken(), (Purchase) purchase);
            }
        }
        Map<String, PurchaseHistoryRecord> recordByProductId = new HashMap<>();
        for (Object record : listener.purchaseHistory) {
            for (String productId : ((PurchaseHistoryRecord) record).getProducts()) {
                // A product listed in several records maps to the last of them.
                recordByProductId.put(productId, (PurchaseHistoryRecord) record);
            }
        }
        List<ProductInfo> productInfos = new ArrayList<>();
        for (Object object : listener.productDetails) {
            ProductDetails details = (ProductDetails) object;
            PurchaseHistoryRecord record = recordByProductId.get(details.getProductId());
            // Details whose product has no history record are left out of the list that is sent.
            if (record != null) {
                productInfos.add(toProductInfo(details, record, purchaseByToken.get(record.getPurchaseToken())));
            }
        }
        listener.utilsProvider.getBillingInfoSender().sendInfo(productInfos);
        listener.updateListener.onUpdate();
        listener.historyCache.remove(listener);
        listener.updateFinishedListener.onUpdateFinished();
    }

    private static ProductInfo toProductInfo(ProductDetails details, PurchaseHistoryRecord record, Purchase purchase) {
        // These defaults stay when a detail has neither a one-time offer nor a non-empty phase
        // list: zero prices, empty currency, zero cycles and null periods.
        long priceMicros = 0;
        String currency = "";
        long introPriceMicros = 0;
        Period introPeriod = null;
        int introCycles = 0;
        Period subscriptionPeriod = null;
        ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        if (oneTime != null) {
            priceMicros = oneTime.getPriceAmountMicros();
            currency = oneTime.getPriceCurrencyCode();
        } else if (offers != null && !offers.isEmpty()) {
            // The last phase is the recurring price; an earlier first phase is the introductory one.
            List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                ProductDetails.PricingPhase recurring = phases.get(phases.size() - 1);
                priceMicros = recurring.getPriceAmountMicros();
                currency = recurring.getPriceCurrencyCode();
                subscriptionPeriod = Period.parse(recurring.getBillingPeriod());
                // The first phase counts as introductory only when there are two or more phases.
                // Phases [P1W trial, P1M] give intro period P1W and subscription period P1M. A
                // single phase leaves the intro fields at zero and null.
                if (phases.size() > 1) {
                    ProductDetails.PricingPhase intro = phases.get(0);
                    introPriceMicros = intro.getPriceAmountMicros();
                    introPeriod = Period.parse(intro.getBillingPeriod());
                    introCycles = intro.getBillingCycleCount();
                }
            }
        }
        // Quantity, signature, token, time and raw JSON come from the history record, and the
        // product type from the details. Auto-renewal is false unless a current purchase with that
        // token was found.
        return new ProductInfo(PurchaseHistoryHandler.toProductType(details.getProductType()), details.getProductId(), record.getQuantity(), priceMicros, currency, introPriceMicros, introPeriod, introCycles, subscriptionPeriod, record.getSignature(), record.getPurchaseToken(), record.getPurchaseTime(), purchase != null && purchase.isAutoRenewing(), record.getOriginalJson());
    }
}
