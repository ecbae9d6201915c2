/*
 * Keeps billing records in a map keyed by product id, loaded once from a BillingInfoStorage
 * together with a first in-app check flag. Lookups read only the map. Both update and the first
 * markFirstInappCheckOccurred call write the whole value list and the flag back, so storage always
 * receives a full snapshot rather than a single change.
 */
package io.appmetrica.analytics.billingv6.impl;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoStorage;

import java.util.LinkedHashMap;
import java.util.Map;

import util.ListUtils;

public final class ProductBillingInfoManager
implements BillingInfoManager {

    public final BillingInfoStorage storage;

    /**
     * Keeps first insertion order, so putting an existing product id again replaces its record
     * without moving it in the saved list.
     */
    public final LinkedHashMap billingInfoByProductId;

    public boolean firstInappCheckOccurred;

    public ProductBillingInfoManager(BillingInfoStorage billingInfoStorage) {
        this.storage = billingInfoStorage;
        this.firstInappCheckOccurred = billingInfoStorage.isFirstInappCheckOccurred();
        LinkedHashMap byProductId = new LinkedHashMap();
        // If storage holds two records with the same product id, the later one wins.
        for (Object info : billingInfoStorage.getBillingInfo()) {
            byProductId.put(((BillingInfo)info).productId, info);
        }
        this.billingInfoByProductId = byProductId;
    }

    @Override
    public final BillingInfo get(String productId) {
        return (BillingInfo)this.billingInfoByProductId.get(productId);
    }

    @Override
    public final boolean isFirstInappCheckOccurred() {
        return this.firstInappCheckOccurred;
    }

    @Override
    public final void markFirstInappCheckOccurred() {
        // Only the first call saves, and later calls change nothing.
        if (!this.firstInappCheckOccurred) {
            this.firstInappCheckOccurred = true;
            this.storage.saveInfo(ListUtils.toList(this.billingInfoByProductId.values()), this.firstInappCheckOccurred);
        }
    }

    @Override
    public final void update(Map<String, BillingInfo> map) {
        for (BillingInfo billingInfo : map.values()) {
            this.billingInfoByProductId.put(billingInfo.productId, billingInfo);
        }
        // Saves even when the given map is empty, rewriting the unchanged snapshot.
        this.storage.saveInfo(ListUtils.toList(this.billingInfoByProductId.values()), this.firstInappCheckOccurred);
    }
}
