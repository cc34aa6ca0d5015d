/*
 * Starts the purchase of the SKU when the sheet's button is clicked and ignores rapid repeat
 * clicks. The button stays disabled until PurchaseCallback re-enables it. The listener keeps the
 * views and the activity that the callback updates.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.solnolia.app.easyscreenshot.util.UiUtils;

class PurchaseClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Button button;
    final SkuDetails sku;
    final TextView statusView;

    PurchaseClickListener(MainActivity context, Button noAds, SkuDetails skuDetail, TextView hasPurchased) {
        this.activity = context;
        this.button = noAds;
        this.sku = skuDetail;
        this.statusView = hasPurchased;
    }

    @Override
    public void onClick(View v) {
        if (UiUtils.isFastClick()) {
            return;
        }
        // Disabling before the call blocks a second purchase request while the first is in flight.
        button.setEnabled(false);
        activity.presenter.purchase(activity.getActivity(), sku, new PurchaseCallback(this));
    }

}
