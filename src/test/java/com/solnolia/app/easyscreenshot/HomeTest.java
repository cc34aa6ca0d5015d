/*
 * Robolectric tests of MainActivity's home tab: the storage permission prompt, the denial path
 * through AndPermission, feature cards bound with their own layouts, and bottom navigation that
 * survives recreation. Each test builds the activity with setup and idles the main looper so
 * delayed dialogs and fragment changes run. Prompts are read from ShadowDialog's latest dialog, so
 * it is reset before a step that expects none.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.ui.FeatureRecyclerAdapter;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.gallery.GalleryFragment;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home tab and the bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void homeTabAsksForStorageOnlyWhenThePermissionIsMissing() {
        // Without WRITE_EXTERNAL_STORAGE granted, a prompt dialog is showing after one second on
        // the home tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        assertEquals(activity.getString(R.string.title_settings), activity.getSupportActionBar().getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The reset drops the first activity's dialog so a null below means the second activity
        // showed none.
        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingStorageForGoodOffersTheAppSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // the user refuses on AndPermission's own screen
        BridgeActivity asking = PermissionAsk.open();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request code comes from the shadow's last request, so the denial is delivered to the
        // request actually made.
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog denied = null;
        // Up to 100 rounds of 50 ms looper time plus 50 ms real sleep, since the denial may be
        // handled off the main thread before its dialog is posted.
        for (int i = 0; i < 100 && (denied == null || !denied.isShowing()); i++) {
            idle(50);
            Thread.sleep(50);
            denied = ShadowDialog.getLatestDialog();
        }
        assertEquals(activity.getString(2131755092),
                ((TextView) denied.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void aChangedFeatureListShowsEachCardWithItsOwnLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        RecyclerView cards = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name())
                .getView().findViewById(R.id.recycler_view);
        // The list without the float window feature is passed to the adapter; each of the first
        // three positions must hold the switch id paired with it, so a card bound with another
        // card's layout fails.
        List<FeatureType> features = new ArrayList<>(Arrays.asList(FeatureType.values()));
        features.remove(FeatureType.float_window_screenshot);
        ((FeatureRecyclerAdapter) cards.getAdapter()).setFeatures(features);
        idle(100);
        int[] switches = {R.id.switch_shake_screenshot, R.id.switch_notification_toolbar, R.id.switch_countdown};
        for (int position = 0; position < switches.length; position++) {
            View card = cards.findViewHolderForAdapterPosition(position).itemView;
            assertNotNull(card.findViewById(switches[position]));
        }
    }

    @Test
    public void bottomNavigationSwitchesTabsAndRecreationKeepsTheTab() {
        // Moving to the gallery keeps both tab fragments, showing the gallery and hiding home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_item2);
        idle(100);
        Fragment gallery = controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.gallery.name());
        assertTrue(gallery instanceof GalleryFragment);
        assertTrue(gallery.isVisible());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isHidden());

        // Recreation must restore the selected item and the same shown and hidden fragments.
        controller.recreate();
        idle(100);
        MainActivity recreated = controller.get();
        assertEquals(R.id.action_item2, ((BottomNavigationView) recreated.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.gallery.name()).isVisible());
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isHidden());

        // The navigation view is looked up again because the earlier one belongs to the destroyed
        // activity.
        navigation = recreated.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_item1);
        idle(100);
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isVisible());
    }
}
