/*
 * Manages the one-time ad-removal purchase through the Google Play Billing client. connect() must
 * run first: it checks that the Play Store billing service exists, builds the shared BillingClient
 * and wires in purchaseListener. After that, querySkuDetails() fetches the product,
 * launchPurchaseFlow() opens the purchase screen, and purchaseListener receives the outcome,
 * acknowledges a completed purchase and reports it to the PurchaseResultCallback stored by the
 * flow. isPurchased() checks the client's cached purchases without waiting, and can also start a
 * history lookup whose result is only logged.
 */
package com.solnolia.app.easyscreenshot.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.util.CompletionCallback;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.ResultCallback;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买去广告功能
 *
 */
public class BillingManager {

    public static BillingManager instance;

    /**
     * Creates the manager lazily on first call and reuses it from the public static field after
     * that; the BillingClient lives inside this single object.
     */
    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }


    private static final String PRODUCT_ID = "ezscreenshot.ad_removal";

    private BillingClient billingClient;

    /**
     * Set by launchPurchaseFlow so purchaseListener knows whom to notify; it stays null until a
     * flow is launched, and each notification checks for null.
     */
    PurchaseResultCallback callback;

    private BillingManager() {

    }

    /**
     * Matches the Play Store's in-app billing bind action, limited to the Play Store package, so
     * isBillingAvailable can test whether that service can be resolved on the device.
     */
    private static Intent billingServiceIntent() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }


    /**
     * @return true if the purchase history should be queried as well
     */
    private boolean needsHistoryQuery() {
        return UiUtils.isHistoryQueryNeeded(getContext());
    }

    /**
     * Fetch purchase history
     */
    private void queryPurchaseHistory() {
        final String productId = getProductId();
        Logger.logInfo("");
        // Runs asynchronously: the matching record is only logged and never feeds back into
        // isPurchased's return value.
        billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                Logger.logInfo("billingResult.getResponseCode()=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == 0) {
                    PurchaseHistoryRecord record = findHistoryRecord(purchaseHistoryRecordList, productId);
                    Logger.logInfo("record=" + record);
                }
            }
        });

    }

    /**
     * Needs billingClient to have been built by connect. It returns true as soon as a cached
     * "inapp" purchase has this product's SKU and purchase state 1 (PURCHASED). A non-zero
     * response code, a null list or no matching purchase gives false.
     */
    public boolean isPurchased() {
        final String productId = getProductId();
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        if (needsHistoryQuery()) {
            queryPurchaseHistory();
        }
        Logger.logInfo("getResponseCode=" + purchasesResult.getResponseCode());
        if (purchasesResult.getResponseCode() == 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            Logger.logInfo("purchasesList.size=" + (purchasesList == null ? "null" : purchasesList.size()));
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    if (purchase.getSku().equals(productId) && purchase.getPurchaseState() == 1) {
                        Logger.logInfo("purchase=" + purchase.toString());
                        Logger.logInfo("getOrderId=" + purchase.getOrderId());
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Returns the first record whose SKU matches and counts every match for the log. For example,
     * two matching records give count=2 and return the earlier one; a null list gives null.
     */
    private PurchaseHistoryRecord findHistoryRecord(List<PurchaseHistoryRecord> purchaseHistoryRecordList, String productId) {
        PurchaseHistoryRecord record = null;
        int count = 0;
        if (purchaseHistoryRecordList != null) {
            for (PurchaseHistoryRecord historyRecord : purchaseHistoryRecordList) {
                if (historyRecord.getSku().equals(productId)) {
                    if (record == null) {
                        record = historyRecord;
                    }
                    Logger.logInfo("purchaseHistoryRecord=" + historyRecord.toString());
                    count++;
                }
            }
        }
        Logger.logInfo("count=" + count);
        return record;
    }

    /**
     * Unlike findHistoryRecord, each match overwrites result, so with two matching purchases the
     * later one in the list is returned; null or no match gives null.
     */
    private Purchase findPurchase(List<Purchase> purchases, String productId) {
        Purchase result = null;

        int count = 0;
        if (purchases != null) {
            for (Purchase purchase1 : purchases) {

                if (purchase1.getSku().equals(productId)) {
                    Logger.logInfo("purchase=" + purchase1);
                    result = purchase1;
                    count++;
                }
            }
        }
        Logger.logInfo("count=" + count);
        return result;
    }


    /**
     * Only reports that connect has built the client, not that setup succeeded: the client is
     * assigned before startConnection reports back.
     */
    public boolean isConnected() {
        return billingClient != null;
    }


    public Context getContext() {
        return App.getAppContext();
    }


    /**
     * Query the product info by id
     */
    public void querySkuDetails(String productSkuId, final ResultCallback<SkuDetails> callback) {
        Logger.logInfo("productSkuId=" + productSkuId);

        List<String> skuList = new ArrayList<>();
        // The request always asks for PRODUCT_ID; the response is then matched against
        // productSkuId, so the two must be equal for onSuccess to fire.
        skuList.add(PRODUCT_ID);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Logger.logInfo("billingResult.getResponseCode() ="+billingResult.getResponseCode());
                boolean has = false;
                // Response code 0 is BillingClient's OK. Any other code, a null list or a list
                // with no matching SKU leaves has false, so the callback gets exactly one onError.
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        Logger.logInfo("sku=" + sku + ",price=" + skuDetails.getPrice() + ",originalPrice=" + skuDetails.getOriginalPrice());
                        if (productSkuId.equals(sku)) {
                            has = true;
                            if (callback != null)
                                callback.onSuccess(skuDetails);
                            break;
                        }
                    }


                }
                if (!has && callback != null) {
                    callback.onError(new Exception(AppUtils.getStringRes(2131755212)));
                }
            }
        });

    }

    /**
     * callback must be non-null when billing is available, since only the unavailable branch
     * checks it. Once a client exists, later calls complete at once without reconnecting, even if
     * the earlier setup failed.
     */
    public void connect(final CompletionCallback callback) {
        if (isBillingAvailable(getContext())) {
            if (billingClient != null) {
                callback.onComplete();
                return;
            }
            BillingClient.Builder builder = BillingClient.newBuilder(getContext());
            // The billing library requires pending purchases to be enabled; such purchases then
            // arrive in purchaseListener with state 2.
            builder.enablePendingPurchases();
            // Completed purchases are delivered to purchaseListener, so it must be attached before
            // build().
            builder.setListener(purchaseListener);
            billingClient = builder.build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Logger.logInfo("");
                    if (billingResult.getResponseCode() == 0) {
                        callback.onComplete();
                    } else {
                        callback.onError(new Exception(AppUtils.getStringRes(2131755213)));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Logger.logInfo("");
                    callback.onError(new Exception(AppUtils.getStringRes(2131755213)));
                }
            });
        } else {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_purchase_ad_not_supported);
            if (callback != null)
                callback.onError(new Exception(AppUtils.getStringRes(2131755214)));
        }

    }


    /**
     * Nothing is returned here; the result arrives later in purchaseListener, which reads the
     * callback stored below. Requires a successful connect first.
     */
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseResultCallback callback) {
        this.callback = callback;
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        params.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = params.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }


    public static boolean isBillingAvailable(Context context) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(billingServiceIntent(), 0);
        // True when at least one installed service answers the Play Store billing intent; an empty
        // or null result means billing is unsupported.
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // Service found.
            return true;
        }
        return false;
    }


    /**
     * Initialized when the singleton is constructed, so it already exists when connect hands it to
     * the builder.
     */
    PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == 0) {
                final String productId = getProductId();
                Purchase target = findPurchase(purchases, productId);
                if (target != null) {
                    int purchaseState = target.getPurchaseState();
                    // State 1 is PURCHASED. Acknowledgement starts asynchronously and onPurchased
                    // is reported without waiting for it.
                    if (purchaseState == 1) {
                        if (!target.isAcknowledged()) {
                            acknowledgePurchase(target);
                        }
                        if (callback != null)
                            callback.onPurchased();
                    } else if (purchaseState == 2) {
                        Logger.logInfo("purchaseState=" + "PENDING");
                        UiUtils.showToast(getContext(), "pending!!!!");
                        if (callback != null)
                            callback.onInfo("pending");
                    } else {
                        Logger.logInfo("purchaseState=" + purchaseState);
                        if (callback != null)
                            callback.onError(new Exception(String.format(AppUtils.getStringRes(2131755220), purchaseState + "")));
                    }
                } else {
                    if (callback != null)
                        callback.onError(new Exception(AppUtils.getStringRes(2131755219)));
                }

            } else if (billingResult.getResponseCode() == 1) {
                if (callback != null)
                    callback.onCanceled();
            } else if (billingResult.getResponseCode() == 7) {
                if (callback != null)
                    callback.onPurchased();
            } else {
                if (callback != null)
                    callback.onError(new Exception(String.format(AppUtils.getStringRes(2131755221), billingResult.getResponseCode() + "")));
            }
        }
    };

    /**
     * Play Billing expects each completed purchase to be acknowledged, or it is refunded. The
     * response is only logged, so a failed acknowledgement is not retried here and is not reported
     * to the callback.
     */
    private void acknowledgePurchase(Purchase purchase) {
        Logger.logInfo("");
        AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());
        AcknowledgePurchaseParams acknowledgePurchaseParams = params.build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                if (billingResult.getResponseCode() == 0) {
                    Logger.logInfo("Acknowledge purchase success");
                } else {
                    Logger.logInfo("Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\n" + "errorMsg=" + billingResult.getDebugMessage());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


    }

    /**
     * Returns the same value as PRODUCT_ID; isPurchased, queryPurchaseHistory and purchaseListener
     * compare SKUs against it.
     */
    public static String getProductId() {
        return "ezscreenshot.ad_removal";
    }


}
