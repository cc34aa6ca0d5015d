package com.solnolia.app.easyscreenshot.utils.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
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

    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }


    private static final String PRODUCT_ID = "ezscreenshot.ad_removal";

    private d_2 billingClient;

    PurchaseResultCallback callback;

    private BillingManager() {

    }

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
        billingClient.a("inapp", new m() {
            @Override
            public void a(g_2 billingResult, List<l> purchaseHistoryRecordList) {
                Logger.logInfo("billingResult.getResponseCode()=" + billingResult.b());
                if (billingResult.b() == 0) {
                    l record = findHistoryRecord(purchaseHistoryRecordList, productId);
                    Logger.logInfo("record=" + record);
                }
            }
        });

    }

    public boolean isPurchased() {
        final String productId = getProductId();
        j.a purchasesResult = billingClient.a("inapp");
        if (needsHistoryQuery()) {
            queryPurchaseHistory();
        }
        Logger.logInfo("getResponseCode=" + purchasesResult.c());
        if (purchasesResult.c() == 0) {
            List<j> purchasesList = purchasesResult.b();
            Logger.logInfo("purchasesList.size=" + (purchasesList == null ? "null" : purchasesList.size()));
            if (purchasesList != null) {
                for (j purchase : purchasesList) {
                    if (purchase.f().equals(productId) && purchase.c() == 1) {
                        Logger.logInfo("purchase=" + purchase.toString());
                        Logger.logInfo("getOrderId=" + purchase.a());
                        return true;
                    }

                }
            }
        }
        return false;
    }

    private l findHistoryRecord(List<l> purchaseHistoryRecordList, String productId) {
        l record = null;
        int count = 0;
        if (purchaseHistoryRecordList != null) {
            for (l historyRecord : purchaseHistoryRecordList) {
                if (historyRecord.d().equals(productId)) {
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

    private j findPurchase(List<j> purchases, String productId) {
        j result = null;

        int count = 0;
        if (purchases != null) {
            for (j purchase1 : purchases) {

                if (purchase1.f().equals(productId)) {
                    Logger.logInfo("purchase=" + purchase1);
                    result = purchase1;
                    count++;
                }
            }
        }
        Logger.logInfo("count=" + count);
        return result;
    }


    public boolean isConnected() {
        return billingClient != null;
    }


    public Context getContext() {
        return App.getAppContext();
    }


    /**
     * Query the product info by id
     */
    public void querySkuDetails(String productSkuId, final ResultCallback<o> callback) {
        Logger.logInfo("productSkuId=" + productSkuId);

        List<String> skuList = new ArrayList<>();
        skuList.add(PRODUCT_ID);
        final p.b params = p.c();
        params.a(skuList);
        params.a("inapp");
        billingClient.a(params.a(), new q() {
            @Override
            public void a(g_2 billingResult, List<o> skuDetailsList) {
                Logger.logInfo("billingResult.getResponseCode() ="+billingResult.b());
                boolean has = false;
                if (billingResult.b() == 0 && skuDetailsList != null) {
                    for (o skuDetails : skuDetailsList) {
                        String sku = skuDetails.c();
                        Logger.logInfo("sku=" + sku + ",price=" + skuDetails.b() + ",originalPrice=" + skuDetails.a());
                        if (productSkuId.equals(sku)) {
                            has = true;
                            if (callback != null)
                                callback.onSuccess(skuDetails);
                            break;
                        }
                    }


                }
                if (!has && callback != null) {
                    callback.onError(new Exception(UiUtils.getString(2131755212)));
                }
            }
        });

    }

    public void connect(final CompletionCallback callback) {
        if (isBillingAvailable(getContext())) {
            if (billingClient != null) {
                callback.onComplete();
                return;
            }
            d_2.b builder = d_2.a(getContext());
            builder.b();
            builder.a(purchaseListener);
            billingClient = builder.a();
            billingClient.a(new e_2() {
                @Override
                public void a(g_2 billingResult) {
                    Logger.logInfo("");
                    if (billingResult.b() == 0) {
                        callback.onComplete();
                    } else {
                        callback.onError(new Exception(UiUtils.getString(2131755213)));
                    }
                }

                @Override
                public void a() {
                    Logger.logInfo("");
                    callback.onError(new Exception(UiUtils.getString(2131755213)));
                }
            });
        } else {
            EventReporter.reportEvent(getContext(), UmengEvent.ss_purchase_ad_not_supported);
            if (callback != null)
                callback.onError(new Exception(UiUtils.getString(2131755214)));
        }

    }


    public void launchPurchaseFlow(Activity activity, o skuDetails, PurchaseResultCallback callback) {
        this.callback = callback;
        f_2.b params = f_2.k();
        params.a(skuDetails);
        f_2 flowParams = params.a();
        billingClient.a(activity, flowParams);
    }


    public static boolean isBillingAvailable(Context context) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(billingServiceIntent(), 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // Service found.
            return true;
        }
        return false;
    }


    n purchaseListener = new n() {
        @Override
        public void a(g_2 billingResult, List<j> purchases) {
            if (billingResult.b() == 0) {
                final String productId = getProductId();
                j target = findPurchase(purchases, productId);
                if (target != null) {
                    int purchaseState = target.c();
                    if (purchaseState == 1) {
                        if (!target.g()) {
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
                            callback.onError(new Exception(String.format(UiUtils.getString(2131755220), purchaseState + "")));
                    }
                } else {
                    if (callback != null)
                        callback.onError(new Exception(UiUtils.getString(2131755219)));
                }

            } else if (billingResult.b() == 1) {
                if (callback != null)
                    callback.onCanceled();
            } else if (billingResult.b() == 7) {
                if (callback != null)
                    callback.onPurchased();
            } else {
                if (callback != null)
                    callback.onError(new Exception(String.format(UiUtils.getString(2131755221), billingResult.b() + "")));
            }
        }
    };

    private void acknowledgePurchase(j purchase) {
        Logger.logInfo("");
        a.b params = a.c();
        params.a(purchase.d());
        a acknowledgePurchaseParams = params.a();
        b acknowledgePurchaseResponseListener = new b() {
            @Override
            public void a(g_2 billingResult) {

                if (billingResult.b() == 0) {
                    Logger.logInfo("Acknowledge purchase success");
                } else {
                    Logger.logInfo("Acknowledge purchase failed,code=" + billingResult.b() + ",\n" + "errorMsg=" + billingResult.a());
                }
            }
        };
        billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);


    }

    public static String getProductId() {
        return "ezscreenshot.ad_removal";
    }


}
