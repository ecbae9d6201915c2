/*
 * Single callback invoked at the end of each path an update run can take.
 */
package io.appmetrica.analytics.billingv6.impl;

/**
 * Told when an update run of one product type has ended, sent or not.
 */
public interface UpdateFinishedListener {
    void onUpdateFinished();
}
