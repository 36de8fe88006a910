// Stand-in for the store's billing service (no store is reached). It answers unpaid: a purchase
// flow ends without a payment and nothing is owned. Only test code may set it to paid; then a
// purchase flow buys the product, which stays owned until it is consumed.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {

    /** A product the user owns. */
    public static final class Purchase {
        public final String sku;
        public final String token;
        boolean acknowledged;

        Purchase(String sku, String token) {
            this.sku = sku;
            this.token = token;
        }

        public boolean isAcknowledged() {
            return acknowledged;
        }
    }

    private static volatile boolean paid;
    private final List<Purchase> owned = new ArrayList<>();

    /** For tests only: whether purchase flows are paid. */
    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** The purchase made, or null when it was not paid. */
    public synchronized Purchase launchPurchaseFlow(String sku) {
        if (!paid) return null;
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    public synchronized List<Purchase> queryPurchases() {
        return new ArrayList<>(owned);
    }

    public synchronized void consume(String token) {
        owned.removeIf(p -> p.token.equals(token));
    }

    public synchronized void acknowledge(String token) {
        for (Purchase p : owned) if (p.token.equals(token)) p.acknowledged = true;
    }
}
