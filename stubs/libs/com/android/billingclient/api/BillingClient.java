// Stand-in for the store's billing service (no store is reached). It answers unpaid: a purchase
// flow ends without a payment and nothing is owned. Only code among the tests, a subclass whose
// purchase flows pay, can own products; they stay owned until they are consumed.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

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

    protected final List<Purchase> owned = new ArrayList<>();

    /** The purchase made, or null when it was not paid: the store here is never paid. */
    public synchronized Purchase launchPurchaseFlow(String sku) {
        return null;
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
