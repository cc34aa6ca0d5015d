/*
 * Stand-in for com.android.billingclient.api.PurchaseHistoryRecord (Google Play Billing
 * Library 3). The stand-in has no purchase history, so none is ever made.
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;

    private PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
