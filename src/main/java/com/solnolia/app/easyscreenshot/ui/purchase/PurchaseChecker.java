package com.solnolia.app.easyscreenshot.ui.purchase;

import android.app.Activity;

import com.android.billingclient.api.o;
import com.solnolia.app.easyscreenshot.util.ResultCallback;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;

/**
 * Billing operations a purchase screen needs; results come back through callbacks, not return
 * values.
 */
public interface PurchaseChecker {
    void loadSkuDetails();

    void purchase(Activity activity, o skuDetails, PurchaseResultCallback callback);

    void checkPurchased(ResultCallback<Boolean> callback);

    void checkPurchaseState(boolean silent);
}
