/*
 * Stores the billing info chosen for update once a run's data has been handled. onUpdate stamps
 * every entry with one shared current time and hands the map to the BillingInfoManager unless it
 * is empty. For the inapp type it also marks the first in-app check, even when there was nothing
 * to store.
 */
package io.appmetrica.analytics.billingv6.impl;

import io.appmetrica.analytics.billinginterface.internal.BillingInfo;
import io.appmetrica.analytics.billinginterface.internal.storage.BillingInfoManager;

import java.util.Map;

import callback.UpdateListener;

/**
 * Stores the billing info that was sent, stamped with the send time, and notes that the in-app
 * history has been checked.
 */
public final class UpdateListenerImpl
implements UpdateListener {

    public final String productType;

    public final BillingInfoManager billingInfoManager;

    public final Map<String, BillingInfo> billingInfo;

    public UpdateListenerImpl(String productType, BillingInfoManager billingInfoManager, Map<String, BillingInfo> billingInfo) {
        this.productType = productType;
        this.billingInfoManager = billingInfoManager;
        this.billingInfo = billingInfo;
    }

    @Override
    public final void onUpdate() {
        // Read once, so all entries of one run carry the same send time.
        long now = System.currentTimeMillis();
        for (BillingInfo info : billingInfo.values()) {
            info.sendTime = now;
        }
        if (!billingInfo.isEmpty()) {
            billingInfoManager.update(billingInfo);
        }
        if ("inapp".equals(productType)) {
            billingInfoManager.markFirstInappCheckOccurred();
        }
    }
}
