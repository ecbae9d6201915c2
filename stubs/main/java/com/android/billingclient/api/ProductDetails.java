// Stand-in for Play Billing's ProductDetails: a product's id, type and prices, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;

    public ProductDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductType() {
        return json.optString("type");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        }
        return list;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final JSONArray phases;

        PricingPhases(JSONArray phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> list = new ArrayList<>();
            for (int i = 0; phases != null && i < phases.length(); i++) {
                list.add(new PricingPhase(phases.optJSONObject(i)));
            }
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        public String getBillingPeriod() {
            return json.optString("billingPeriod");
        }

        public int getBillingCycleCount() {
            return json.optInt("billingCycleCount");
        }
    }
}
