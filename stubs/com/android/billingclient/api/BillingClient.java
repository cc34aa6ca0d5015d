/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 3,
 * which no registry here serves). It talks to no billing service and answers unpaid:
 * - startConnection succeeds;
 * - queryPurchases is OK with no purchases, queryPurchaseHistoryAsync is OK with no history;
 * - querySkuDetailsAsync is OK with details only for products a test registered;
 * - launchBillingFlow reports to the PurchasesUpdatedListener that the user cancelled.
 * Listeners are called at once, on the calling thread. Only the static *ForTest hooks below,
 * called by a test, change any of these answers; as a real client does, a flow result that a
 * test set with response OK also adds its purchases to what queryPurchases returns.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;

    // ---- Test hooks: nothing in the app calls these. -------------------------------------------

    /** Products that querySkuDetailsAsync knows, by product id; set only by a test. */
    private static final Map<String, SkuDetails> registeredSkuDetails = new LinkedHashMap<>();
    /** Purchases that queryPurchases returns; set only by a test, or by a flow result it set. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Result of the next launchBillingFlow only; null means "the user cancelled". */
    private static BillingResult nextPurchaseResult;
    private static List<Purchase> nextPurchases;

    /**
     * Test hook: querySkuDetailsAsync will answer for the product {@code sku} with this price
     * (the stand-in has no discounts, so its original price is the same).
     */
    public static void registerSkuDetailsForTest(String sku, String price) {
        registeredSkuDetails.put(sku, new SkuDetails(sku, price));
    }

    /** Test hook: queryPurchases will return these purchases, instead of none. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        ownedPurchases.clear();
        ownedPurchases.addAll(purchases);
    }

    /**
     * Test hook: the next launchBillingFlow (only that one) reports this response code and
     * purchase list to the PurchasesUpdatedListener, instead of USER_CANCELED with no list.
     * With OK, queryPurchases then returns these purchases too.
     */
    public static void setNextPurchaseResultForTest(int responseCode, List<Purchase> purchases) {
        nextPurchaseResult = new BillingResult(responseCode, "set by a test");
        nextPurchases = purchases;
    }

    /** Test hook: back to the unpaid answers (no products, no purchases, flow cancelled). */
    public static void resetForTest() {
        registeredSkuDetails.clear();
        ownedPurchases.clear();
        nextPurchaseResult = null;
        nextPurchases = null;
    }

    // ---- The library's API. -------------------------------------------------------------------

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(OK, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), new ArrayList<>(ownedPurchases));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(new BillingResult(OK, ""), new ArrayList<PurchaseHistoryRecord>());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails skuDetails = registeredSkuDetails.get(sku);
            if (skuDetails != null) {
                found.add(skuDetails);
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(OK, ""), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = nextPurchaseResult;
        List<Purchase> purchases = nextPurchases;
        nextPurchaseResult = null;
        nextPurchases = null;
        if (result == null) {
            result = new BillingResult(USER_CANCELED, "User canceled (billing stand-in)");
        } else if (result.getResponseCode() == OK && purchases != null) {
            ownedPurchases.addAll(purchases);
        }
        listener.onPurchasesUpdated(result, purchases);
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(OK, ""));
    }
}
