/*
 * Receives the outcome of a purchase: cancelled, failed, completed, or an informational message.
 */
package com.solnolia.app.easyscreenshot.bean;

public interface PurchaseResultCallback {
    void onCanceled();

    void onError(Throwable e);

    void onPurchased();

    void onInfo(String message);
}
