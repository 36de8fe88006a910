package com.android.billingclient.api;

import java.util.UUID;

/** Test code only: a store whose purchase flows are paid. */
public class PaidBillingClient extends BillingClient {
    @Override
    public synchronized Purchase launchPurchaseFlow(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }
}
