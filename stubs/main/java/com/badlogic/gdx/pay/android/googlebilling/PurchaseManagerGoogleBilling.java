// Stand-in for gdx-pay's Google Play billing purchase manager (gdx-pay-android-googlebilling): installs, answers every purchase and restore unpaid unless a test's own call sets a product paid.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseManagerGoogleBilling implements PurchaseManager {

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private final Set<String> paid = new HashSet<String>();

    /**
     * The activity is ignored; gdx-pay's manager uses it for its Google Play billing client.
     */
    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    /** For tests only: makes the product count as bought (or not) from now on. */
    public void setPaid(String identifier, boolean isPaid) {
        if (isPaid) paid.add(identifier); else paid.remove(identifier);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        // Reports the install at once and ignores autoFetchInformation, while gdx-pay's manager
        // first connects to Google Play billing.
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
        config = null;
    }

    @Override
    public void purchase(String identifier) {
        if (observer == null) return;
        // Answers at once instead of launching the Google Play purchase flow as gdx-pay does.
        if (paid.contains(identifier)) observer.handlePurchase(transaction(identifier));
        else observer.handlePurchaseCanceled();
    }

    @Override
    public void purchaseRestore() {
        if (observer == null) return;
        List<Transaction> restored = new ArrayList<Transaction>();
        for (String identifier : paid) restored.add(transaction(identifier));
        observer.handleRestore(restored.toArray(new Transaction[0]));
    }

    /** An offer that was installed gets a price; any other product is unavailable. */
    @Override
    public Information getInformation(String identifier) {
        if (config == null || config.getOffer(identifier) == null) return Information.UNAVAILABLE;
        return Information.newBuilder().localName(identifier).localPricing("0.99")
                .priceCurrencyCode("USD").priceInCents(99).build();
    }

    private Transaction transaction(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setPurchaseTime(new Date());
        return transaction;
    }
}
