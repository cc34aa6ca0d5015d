/*
 * Applies the result of a purchase started from the bottom sheet, using the button, status view
 * and activity held by the originating PurchaseClickListener. Info, error and cancel re-enable the
 * button so the user can try again. On success, the button is disabled and shows the purchased
 * label, the status text appears, an analytics event is sent and the banner ad is hidden. onInfo,
 * onPurchased and onCanceled return early once the activity is no longer alive.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.view.View;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;

class PurchaseCallback implements PurchaseResultCallback {
    final PurchaseClickListener listener;

    PurchaseCallback(PurchaseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInfo(String message) {
        if (!listener.activity.isActivityAlive()) {
            return;
        }
        Logger.logInfo("");
        listener.button.setEnabled(true);
        listener.activity.showToast(message);
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        Logger.logInfo("");
        // Failures are reported as an analytics event before the button is re-enabled.
        EventReporter.reportEvent(listener.activity.getContext(), UmengEvent.ss_purchase_ad_fail);
        listener.button.setEnabled(true);
        listener.activity.showToast(t.getMessage());
    }

    @Override
    public void onPurchased() {
        if (!listener.activity.isActivityAlive()) {
            return;
        }
        Logger.logInfo("");
        listener.button.setEnabled(false);
        listener.statusView.setVisibility(View.VISIBLE);
        listener.button.setText(listener.activity.getString(R.string.purchase_has_purchased));
        UiUtils.showToast(listener.activity.getContext(), R.string.purchase_purchased_success_toast);
        EventReporter.reportEvent(listener.activity.getContext(), UmengEvent.ss_purchase_ad_success);
        // Hides the banner right away instead of waiting for the next resume check.
        listener.activity.updateAdVisibility(false);
    }

    @Override
    public void onCanceled() {
        if (!listener.activity.isActivityAlive()) {
            return;
        }
        Logger.logInfo("");
        EventReporter.reportEvent(listener.activity.getContext(), UmengEvent.ss_purchase_ad_cancel);
        listener.button.setEnabled(true);
    }

}
