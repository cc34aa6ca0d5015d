/*
 * Runs a two-tab screen with a bottom navigation bar and lets the user buy ad removal. Each tab's
 * fragment is stored in the fragment manager under the tab's enum name. Fragments are added once
 * and then hidden or shown, never replaced. currentFragmentTag records the visible tab; it is
 * saved in the instance state and used to reselect that tab when the activity is recreated. On
 * every resume the purchase presenter checks whether the user has paid, and the banner ad is shown
 * or hidden to match. An EventShowPurchaseDialog event loads the SKU details, checks whether it
 * was already bought, and then opens a bottom sheet whose button starts the purchase.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.solnolia.app.easyscreenshot.event.EventShowPurchaseDialog;
import com.solnolia.app.easyscreenshot.ui.base.BaseToolbarActivity;
import com.solnolia.app.easyscreenshot.ui.gallery.GalleryFragment;
import com.solnolia.app.easyscreenshot.ui.home.SettingFragment;
import com.solnolia.app.easyscreenshot.ui.purchase.PurchaseChecker;
import com.solnolia.app.easyscreenshot.ui.purchase.PurchasePresenter;
import com.solnolia.app.easyscreenshot.ui.purchase.PurchaseView;
import com.solnolia.app.easyscreenshot.util.EventReporter;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.ResultCallback;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseToolbarActivity implements PurchaseView {

    @BindView(R.id.bottom_navigation)
    BottomNavigationView bottomNavigationView;

    /**
     * Every fragment add transaction in this class places the fragment in this container.
     */
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * When ads are shown, a fresh ad request is sent on every call. When they are hidden, the view
     * is set to GONE so it takes no layout space. Callers pass the opposite of the purchase state.
     */
    void updateAdVisibility(boolean showAds) {
        if (showAds) {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            Logger.logInfo("will initialize");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The constant names double as fragment tags and as the value saved in the instance state, so
     * renaming a constant stops a saved tag from matching.
     */
    public enum Tab {
        home(AppUtils.getStringRes(R.string.tab_title_home)),
        gallery(AppUtils.getStringRes(R.string.tab_title_gallery));

        Tab(String title) {
        }

        /**
         * Matching is exact and case-sensitive. For example, "gallery" gives gallery, while
         * "Gallery", null or an unknown string gives null.
         */
        public static Tab fromTag(String tabName) {
            if (tabName != null) {
                Tab[] values = Tab.values();
                for (Tab value : values) {
                    if (value.name().equals(tabName)) {
                        return value;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Null means no tab fragment has been added yet, which makes switchFragment take its first-add
     * path.
     */
    String currentFragmentTag = null;

    /**
     * Used after recreation, when the fragment manager has already restored the tab fragments
     * under their tags. It moves the highlight and reinstalls the item listener. Then, in one
     * transaction, it shows the tab's fragment and hides each other tab's fragment that exists.
     */
    private void selectTab(Tab tab) {
        clearReselectListener();
        if (tab == Tab.gallery) {
            bottomNavigationView.setSelectedItemId(R.id.action_item2);
        } else if (tab == Tab.home) {
            bottomNavigationView.setSelectedItemId(R.id.action_item1);
        }

        onTabChanged(tab);

        setupNavigationListener();

        if (tab != null) {
            List<Tab> others = new ArrayList<>();
            for (Tab t : Tab.values()) {
                if (tab != t) {
                    others.add(t);
                }
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tab.name());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            for (Tab other : others) {
                Fragment otherFragment = getSupportFragmentManager().findFragmentByTag(other.name());
                if (otherFragment != null) {
                    transaction.hide(otherFragment);
                }
            }
            transaction.commit();
        }
    }

    /**
     * Handles three cases. With no current tag, it creates and adds the fragment. For a different
     * tab, it hides the current fragment and then either shows the existing target or creates and
     * adds it. For the same tab, it only refreshes. Example: home is current and gallery is picked
     * for the first time, so gallery is not found, home is hidden and gallery is added. Going back
     * to home finds it, hides gallery, shows home, and ends gallery's selection mode.
     */
    private void switchFragment(Tab tab) {
        String tabName = tab.name();
        Logger.logInfo("currentFragTag=" + currentFragmentTag + ",targetTag=" + tabName);
        if (currentFragmentTag == null) {
            //初次开启该APP
            Fragment newFragment = createFragment(tab);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(getContainerId(), newFragment, tabName);
            transaction.commit();
            // The tag is recorded only after the commit, so the next call takes the hide/show
            // path.
            currentFragmentTag = tabName;
            onTabChanged(tab);
        } else if (!currentFragmentTag.equals(tabName)) {
            //不同Fragment切换
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(tabName);
            if (targetFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(currentFragment);
                transaction.show(targetFragment);
                transaction.commit();
                // refreshFragment acts on the outgoing fragment, so leaving the gallery ends its
                // selection mode.
                refreshFragment(currentFragment, targetFragment);
            } else {
                targetFragment = createFragment(tab);
                Logger.logInfo("targetFragment==null?" + (targetFragment==null));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(currentFragment);
                transaction.add(getContainerId(), targetFragment, tabName);
                transaction.commit();
            }
            currentFragmentTag = tabName;
            onTabChanged(tab);
        } else {
            Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(tabName);
            // Reselecting the visible tab passes the same fragment as both arguments, so tapping
            // gallery again also ends its selection mode.
            refreshFragment(targetFragment, targetFragment);
        }
    }


    private void onTabChanged(Tab tab) {
    }

    private void setupNavigationListener() {
        // Marks the tapped item checked and routes it to switchFragment. Ids other than the two
        // tab items are ignored. Returning true tells the bar to keep the item selected.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                item.setChecked(true);
                if (item.getItemId() == R.id.action_item1) {
                    Logger.logInfo("1");
                    switchFragment(Tab.home);
                } else if (item.getItemId() == R.id.action_item2) {
                    Logger.logInfo("2");
                    switchFragment(Tab.gallery);
                }
                return true;
            }
        });
    }

    private void clearReselectListener() {
        bottomNavigationView.setOnNavigationItemReselectedListener(null);
    }

    /**
     * Only moves the highlight to the home item. The fragment is added by the item listener that
     * onCreate installs first.
     */
    private void selectHomeTab() {
        bottomNavigationView.setSelectedItemId(R.id.action_item1);
        onTabChanged(Tab.home);
    }

    /**
     * Created in onCreate. It is package-visible because PurchaseClickListener starts purchases
     * through it.
     */
    PurchaseChecker presenter;

    /**
     * The SKU details come back asynchronously through onSkuDetailsLoaded.
     */
    public void queryPurchases() {
        presenter.loadSkuDetails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        presenter = new PurchasePresenter(this, this);

        // The listener must be in place before the first selection, so that selecting home reaches
        // switchFragment and adds the first fragment.
        setupNavigationListener();

        if (savedInstanceState == null) {
            //第一次开启
            selectHomeTab();
        } else {
            // The saved tag is read here as well as in onRestoreInstanceState, because that method
            // runs after onCreate and selectTab needs the tab now. A missing or unknown tag falls
            // back to home.
            currentFragmentTag = savedInstanceState.getString("BUNDLE_KEY_FRAGMENT_TAG");
            Tab tab = Tab.fromTag(currentFragmentTag);
            if (tab != null) {
                selectTab(tab);
            } else {
                selectHomeTab();
            }
        }

    }

    @Override
    public void onError(Throwable t) {
        UiUtils.showToast(getContext(), t.getMessage());
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Only delivered because isEventBusEnabled returns true.
     */
    @Subscribe
    public void onEvent(EventShowPurchaseDialog event) {
        queryPurchases();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentFragmentTag = savedInstanceState.getString("BUNDLE_KEY_FRAGMENT_TAG");
    }

    /**
     * Rechecking on every resume keeps the ad visibility in line with purchases made while the
     * screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.checkPurchaseState(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tag is written before calling super, so it is part of the bundle that super saves.
        outState.putString("BUNDLE_KEY_FRAGMENT_TAG", currentFragmentTag);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the outgoing fragment is used, and only when it is a GalleryFragment; targetFragment is
     * not read.
     */
    private void refreshFragment(Fragment currentFragment, Fragment targetFragment) {
        if (currentFragment != null && currentFragment instanceof GalleryFragment) {
            ((GalleryFragment) currentFragment).finishSelectionMode();
        }
    }

    /**
     * home maps to SettingFragment and gallery maps to GalleryFragment.
     */
    private Fragment createFragment(Tab tab) {
        Logger.logInfo("tab=" + tab);
        switch (tab) {
            case home:
                return new SettingFragment();
            case gallery:
                return new GalleryFragment();
        }
        Logger.logInfo("???!!!1");
        return null;
    }

    /**
     * Holds the dialog between showLoading and hideLoading.
     */
    WaitingDialog waitingDialog;

    @Override
    public void showLoading() {
        waitingDialog = new WaitingDialog(getContext());
        waitingDialog.show();
    }

    @Override
    public void onPurchaseChecked(boolean purchased) {
        Logger.logInfo("isPurchased=" + purchased);
        updateAdVisibility(!purchased);
    }

    /**
     * Works in two steps: after the SKU loads, the presenter is asked whether it is already owned,
     * and only then is the sheet shown. A failure in the check is shown as a toast instead.
     */
    @Override
    public void onSkuDetailsLoaded(SkuDetails skuDetails) {
        Logger.logInfo("skuDetail=" + skuDetails);
        presenter.checkPurchased(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean purchased) {
                showPurchaseSheet(skuDetails, purchased);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                showToast(t.getMessage());
            }
        });
    }
    void showToast(String message) {
        UiUtils.showToast(getContext(), message);
    }

    /**
     * Reports an analytics event each time it opens. If the item is owned, the button is disabled
     * with the purchased label and the status text is shown. Otherwise the button shows the price
     * and the status is INVISIBLE, which keeps its layout space. The click listener is attached in
     * both cases.
     */
    private void showPurchaseSheet(SkuDetails skuDetail, boolean purchased) {
        EventReporter.reportEvent(getContext(), UmengEvent.ss_purchase_ad_open_bottom_dialog);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialog_purchase, null);
        Button noAds = view.findViewById(R.id.btn_remove_ads);
        TextView hasPurchased = view.findViewById(R.id.tv_has_purchased);
        if (purchased) {
            noAds.setEnabled(false);
            noAds.setText(getString(R.string.purchase_has_purchased));
            hasPurchased.setVisibility(View.VISIBLE);
        } else {
            noAds.setEnabled(true);
            hasPurchased.setVisibility(View.INVISIBLE);
            noAds.setText(skuDetail.getPrice());
        }
        noAds.setOnClickListener(new PurchaseClickListener(this, noAds, skuDetail, hasPurchased));
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void hideLoading() {
        // Clearing the reference makes repeated calls do nothing.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    @Override
    public boolean isAlive() {
        return isActivityAlive();
    }


}
