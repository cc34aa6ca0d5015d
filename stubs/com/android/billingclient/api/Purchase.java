/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 3). The
 * stand-in BillingClient makes none: only a test builds one, for BillingClient's test hooks.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final int purchaseState;

    /**
     * For tests only. purchaseState: 1 PURCHASED, 2 PENDING (0 UNSPECIFIED_STATE). The purchase
     * has no order id and no token (null) and is not acknowledged.
     */
    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return null;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return null;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", purchaseState=" + purchaseState + "}";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
