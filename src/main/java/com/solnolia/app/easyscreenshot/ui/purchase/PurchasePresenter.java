/*
 * Drives a purchase screen by running BillingManager calls and passing the results to a
 * PurchaseView. Each billing call is preceded by a connection check. If connected, the singleton
 * is called directly; otherwise the presenter connects and makes the same call from the completion
 * callback, sending connection errors to the caller's callback. The only state kept is the last
 * loaded SkuDetails. The asynchronous callbacks in checkPurchased and loadSkuDetails check
 * view.isAlive(), so a screen that has gone away gets no updates.
 */
package com.solnolia.app.easyscreenshot.ui.purchase;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.solnolia.app.easyscreenshot.util.CompletionCallback;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;
import com.solnolia.app.easyscreenshot.util.ResultCallback;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;
import com.solnolia.app.easyscreenshot.utils.app.BillingManager;

public class PurchasePresenter implements PurchaseChecker {
    PurchaseView view;
    /**
     * Set after the first successful query. While it is non-null, loadSkuDetails answers from it
     * without showing loading or contacting billing.
     */
    SkuDetails skuDetails;

    public PurchasePresenter(Activity activity, PurchaseView view) {
        this.view = view;
    }

    @Override
    public void checkPurchased(final ResultCallback<Boolean> callback) {

        // When already connected, the answer is delivered at once on the caller's thread with no
        // isAlive check. Otherwise it arrives after connect completes and is dropped if the view
        // is gone.
        if (BillingManager.getInstance().isConnected()) {
            boolean isPurchased = BillingManager.getInstance().isPurchased();
            Logger.logInfo("isPurchased=" + isPurchased);
            callback.onSuccess(isPurchased);
        } else {

            BillingManager.getInstance().connect(new CompletionCallback() {
                @Override
                public void onComplete() {
                    if (!view.isAlive()) {
                        return;
                    }
                    boolean isPurchased = BillingManager.getInstance().isPurchased();
                    Logger.logInfo("isPurchased=" + isPurchased);
                    callback.onSuccess(isPurchased);
                }

                @Override
                public void onError(Throwable error) {
                    if (!view.isAlive()) {
                        return;
                    }
                    callback.onError(error);
                }
            });
        }


    }

    @Override
    public void checkPurchaseState(boolean hideError) {
        checkPurchased(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                view.onPurchaseChecked(data.booleanValue());
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (!hideError) {
                    view.onError(error);
                }
            }
        });
    }

    @Override
    public void loadSkuDetails() {
        Logger.logInfo("currentSkuDetails=" + skuDetails);
        // The first call shows loading and runs the query. The details are stored before the
        // delayed hand-off, so a call made during that delay already takes the cached branch.
        if (skuDetails == null) {
            view.showLoading();
            querySkuDetails(BillingManager.getProductId(), new ResultCallback<SkuDetails>() {
                @Override
                public void onSuccess(SkuDetails data) {
                    if (!view.isAlive()) {
                        return;
                    }
                    Logger.logInfo("data=" + data);
                    skuDetails = data;
                    // Delivery is posted through MainHandler with a 500 ms delay, and isAlive is
                    // checked again when it runs, because the view may close during the delay.
                    MainHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!view.isAlive()) {
                                return;
                            }

                            view.hideLoading();
                            view.onSkuDetailsLoaded(skuDetails);
                        }
                    }, 500);
                }

                @Override
                public void onError(Throwable error) {
                    if (!view.isAlive()) {
                        return;
                    }
                    // Loading is hidden and the error shown. skuDetails stays null, so the next
                    // call queries again.
                    error.printStackTrace();
                    view.hideLoading();
                    view.onError(error);
                }
            });

        } else {
            view.onSkuDetailsLoaded(skuDetails);
        }
    }


    private void querySkuDetails(final String productId, final ResultCallback<SkuDetails> callback) {

        // A connection failure goes to the same callback, whose isAlive checks in loadSkuDetails
        // guard the view.
        if (BillingManager.getInstance().isConnected()) {
            BillingManager.getInstance().querySkuDetails(productId, callback);
        } else {

            BillingManager.getInstance().connect(new CompletionCallback() {
                @Override
                public void onComplete() {

                    BillingManager.getInstance().querySkuDetails(productId, callback);

                }


                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }
            });
        }


    }

    @Override
    public void purchase(final Activity activity, final SkuDetails skuDetails, final PurchaseResultCallback callback) {
        // launchPurchaseFlow reports through callback; a failed connection calls callback.onError
        // without starting the flow.
        if (BillingManager.getInstance().isConnected()) {
            BillingManager.getInstance().launchPurchaseFlow(activity, skuDetails, callback);
        } else {

            BillingManager.getInstance().connect(new CompletionCallback() {
                @Override
                public void onComplete() {

                    BillingManager.getInstance().launchPurchaseFlow(activity, skuDetails, callback);

                }


                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }
            });
        }

    }


}
