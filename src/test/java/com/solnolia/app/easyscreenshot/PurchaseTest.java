/*
 * Covers the remove-ads card on the home tab, the waiting dialog and the purchase sheet it opens,
 * and how each purchase result updates the sheet, toasts and ad banner. Billing outcomes come from
 * BillingClient's test hooks: queued purchase results, the owned-purchase list and registered
 * prices. setUp clears those hooks and BillingManager's static instance before each test, since
 * both outlive a single test. Whether the billing service resolves decides whether the sheet
 * appears at all, so tests that expect a sheet install that resolution first. The last test calls
 * PurchasePresenter directly to check result handling and the rule for what counts as purchased.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.bean.PurchaseResultCallback;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.purchase.PurchasePresenter;
import com.solnolia.app.easyscreenshot.utils.app.BillingManager;
import com.solnolia.app.easyscreenshot.view.WaitingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The remove-ads card, the purchase sheet and flow, and the banner that follows the purchase
 * state; then BillingManager's rules that the job's path does not reach.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Taken from BillingManager so the test and the code agree on the product.
     */
    private static final String SKU = BillingManager.getProductId();
    /**
     * The purchase-state codes these tests give to Purchase objects; the last test also uses 0.
     */
    private static final int PURCHASED = 1, PENDING = 2;

    private static void idle(long millis) {
        // idleFor advances the looper's clock, so delayed posts within that time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Purchase> purchase(String sku, int state) {
        return Collections.singletonList(new Purchase(sku, state));
    }

    @Before
    public void setUp() {
        // Clears results, prices and purchases queued by an earlier test.
        BillingClient.resetForTest();
        // Dropping the static instance makes the next getInstance build a fresh manager on the
        // reset client.
        BillingManager.instance = null;
        // The sheet's button is expected to show this registered price.
        BillingClient.registerSkuDetailsForTest(SKU, "$1.99");
        // Granting storage permission up front keeps flows that check it from stopping to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Google Play's billing service, as a device with Play has it. */
    private static void installBillingService() {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        // The bind intent's action and package must match what the billing code queries; without
        // this entry the card takes the not-supported path, as the second test shows.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, service);
    }

    /** Taps this view of the remove-ads card on the home tab. */
    private static void tapRemoveAdsCard(MainActivity activity, int viewId) {
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        // The test takes the card's adapter position to be the constant's ordinal.
        int position = FeatureType.ad_settings.ordinal();
        // A position that is not laid out has no view holder, so the lookup below would return
        // null without this scroll.
        cards.scrollToPosition(position);
        idle(100);
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    private static int bannerVisibility(MainActivity activity) {
        return activity.findViewById(R.id.adView).getVisibility();
    }

    /** Taps the sheet's button with the flow ending in this result (code -1: the stand-in's cancel). */
    private static void tapWithResult(Button button, int code, List<Purchase> purchases) {
        // A negative code queues nothing, which is how the cancel case is driven.
        if (code >= 0) {
            BillingClient.setNextPurchaseResultForTest(code, purchases);
        }
        // A full second since the last tap clears the 500 ms window, so this click counts.
        idle(1000); // taps closer together than 500 ms count as one
        button.performClick();
        // Lets result callbacks posted to the main looper update the sheet before checks.
        idle(100);
    }

    @Test
    public void removeAdsCardOpensTheSheetAndEachPurchaseResultIsHandled() {
        installBillingService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Gives billing setup time to finish before the banner is read.
        idle(100);
        assertEquals(View.VISIBLE, bannerVisibility(activity));
        BillingClient.setPurchasesForTest(purchase(SKU, PURCHASED));
        // A pause and resume makes the activity check purchases again, so the banner follows the
        // list just set.
        controller.pause().resume();
        assertEquals(View.GONE, bannerVisibility(activity));
        BillingClient.setPurchasesForTest(Collections.<Purchase>emptyList());
        controller.pause().resume();
        assertEquals(View.VISIBLE, bannerVisibility(activity));

        tapRemoveAdsCard(activity, R.id.click_view_center);
        // The card tap first shows a waiting dialog; after a second the sheet replaces it as the
        // latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitingDialog);
        idle(1000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        Button button = sheet.findViewById(R.id.btn_remove_ads);
        View purchasedStatus = sheet.findViewById(R.id.tv_has_purchased);
        assertEquals("$1.99", button.getText().toString());
        assertTrue(button.isEnabled());
        // INVISIBLE keeps the status's layout space while hiding it.
        assertEquals(View.INVISIBLE, purchasedStatus.getVisibility());

        // Cancel, pending and error results each leave the button enabled and the banner visible;
        // only the error shows its code in the toast.
        tapWithResult(button, -1, null);
        assertTrue(button.isEnabled());
        tapWithResult(button, 0, purchase(SKU, PENDING));
        assertEquals("pending", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        tapWithResult(button, 6, null);
        assertEquals(activity.getString(R.string.billing_fmt_error_code, "6"), ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, bannerVisibility(activity));

        // A completed purchase of this product disables the button, shows the purchased status and
        // hides the banner at once.
        tapWithResult(button, 0, purchase(SKU, PURCHASED));
        assertFalse(button.isEnabled());
        assertEquals(activity.getString(R.string.purchase_has_purchased), button.getText().toString());
        assertEquals(View.VISIBLE, purchasedStatus.getVisibility());
        assertEquals(activity.getString(R.string.purchase_purchased_success_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bannerVisibility(activity));
        // The banner stays hidden after a resume, though the owned list last set in this test is
        // empty.
        controller.pause().resume();
        assertEquals(View.GONE, bannerVisibility(activity));
    }

    @Test
    public void withoutTheBillingServiceTheCardShowsNotSupportedAndNoSheet() {
        // No billing service is installed here, so the card cannot reach the sheet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRemoveAdsCard(activity, R.id.btn_card_more_setting);
        idle(1000);
        assertEquals(activity.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // The waiting dialog was shown and then dismissed, and no sheet followed.
        assertTrue(latest instanceof WaitingDialog);
        assertFalse(latest.isShowing());
    }

    @Test
    public void purchaseResultsOffTheSheetsPathAndOwnedPurchasesFollowBillingManagersRules() {
        installBillingService();
        final StringBuilder results = new StringBuilder();
        PurchaseResultCallback record = new PurchaseResultCallback() {
            public void onCanceled() { results.append("canceled;"); }
            public void onError(Throwable e) { results.append(e.getMessage()).append(';'); }
            public void onPurchased() { results.append("purchased;"); }
            public void onInfo(String message) { results.append(message).append(';'); }
        };
        // The presenter and purchase get nulls for arguments that the results below do not use.
        PurchasePresenter presenter = new PurchasePresenter(null, null);
        // A state of 0 is neither purchased nor pending and comes back as info carrying that
        // state.
        BillingClient.setNextPurchaseResultForTest(0, purchase(SKU, 0));
        presenter.purchase(null, null, record);
        // A completed purchase of another product is reported as an error that this product was
        // not found.
        BillingClient.setNextPurchaseResultForTest(0, purchase("another.product", PURCHASED));
        presenter.purchase(null, null, record);
        // Result code 7 counts as purchased.
        BillingClient.setNextPurchaseResultForTest(7, null); // already owned
        presenter.purchase(null, null, record);
        Context app = RuntimeEnvironment.getApplication();
        // No looper idle runs before this check, so each result reaches the callback within its
        // purchase call, in call order.
        assertEquals(app.getString(R.string.billing_fmt_purchase_state, "0") + ";"
                + app.getString(R.string.billing_error_purchase_not_found) + ";purchased;", results.toString());

        // only a completed purchase of this product counts as paid
        BillingClient.setPurchasesForTest(Arrays.asList(new Purchase(SKU, PENDING), new Purchase("another.product", PURCHASED)));
        // A pending purchase of this product and a completed one of another product both leave
        // isPurchased false.
        assertFalse(BillingManager.getInstance().isPurchased());
    }
}
