/*
 * The contract a purchase screen uses to drive billing through a presenter; PurchasePresenter
 * implements it and reports back through PurchaseView or the callbacks passed in.
 */
package com.solnolia.app.easyscreenshot.ui.purchase;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.solnolia.app.easyscreenshot.util.ResultCallback;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;

public interface PurchaseChecker {
    void loadSkuDetails();

    void purchase(Activity activity, SkuDetails skuDetails, PurchaseResultCallback callback);

    void checkPurchased(ResultCallback<Boolean> callback);

    void checkPurchaseState(boolean silent);
}
