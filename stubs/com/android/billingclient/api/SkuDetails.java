/*
 * Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing Library 3). Made
 * only from what a test registered with BillingClient.registerSkuDetailsForTest.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    /** The stand-in has no discounts: the original price is the price. */
    public String getOriginalPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", price=" + price + "}";
    }
}
