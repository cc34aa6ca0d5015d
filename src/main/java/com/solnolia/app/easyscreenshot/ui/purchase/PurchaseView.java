/*
 * Callbacks a purchase screen implements; isAlive lets the presenter drop late results once the
 * screen is gone.
 */
package com.solnolia.app.easyscreenshot.ui.purchase;

import com.android.billingclient.api.SkuDetails;

public interface PurchaseView {
    void onPurchaseChecked(boolean isPurchased);

    void onSkuDetailsLoaded(SkuDetails skuDetails);

    void showLoading();

    void hideLoading();

    void onError(Throwable error);

    boolean isAlive();
}
