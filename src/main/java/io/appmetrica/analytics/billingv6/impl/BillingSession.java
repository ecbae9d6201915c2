/*
 * Bundles everything one billing update run needs in final public fields: the config, the
 * connected client, the utilities provider, the cache of listeners in flight, and the listener
 * told when the run ends. It holds only the references its caller passes in and does no work of
 * its own.
 */
package io.appmetrica.analytics.billingv6.impl;

import com.android.billingclient.api.BillingClient;

import io.appmetrica.analytics.billinginterface.internal.config.BillingConfig;
import io.appmetrica.analytics.billinginterface.internal.library.UtilsProvider;

/**
 * What one update run works with: the settings, the connected billing client and the helpers.
 */
public final class BillingSession {

    public final BillingConfig config;

    public final BillingClient billingClient;

    public final UtilsProvider utilsProvider;

    public final PurchaseHistoryCache historyCache;

    public final UpdateFinishedListener updateFinishedListener;

    public BillingSession(BillingConfig config, BillingClient billingClient, UtilsProvider utilsProvider, PurchaseHistoryCache historyCache, UpdateFinishedListener updateFinishedListener) {
        this.config = config;
        this.billingClient = billingClient;
        this.utilsProvider = utilsProvider;
        this.historyCache = historyCache;
        this.updateFinishedListener = updateFinishedListener;
    }
}
