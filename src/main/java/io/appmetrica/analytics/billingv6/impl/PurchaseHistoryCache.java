/*
 * Keeps strong references to pending billing listeners in a synchronized set, so threads can add
 * and remove them concurrently. Removing a handler that is absent does nothing.
 */
package io.appmetrica.analytics.billingv6.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the listeners of the billing queries in flight until each has had its answer.
 */
public final class PurchaseHistoryCache {

    public final Set<Object> handlers = Collections.synchronizedSet(new HashSet<>());

    public void remove(Object handler) {
        handlers.remove(handler);
    }
}
