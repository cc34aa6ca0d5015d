package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.ui.gallery.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J2 and J3: the home tab and the bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void homeTabAsksForStorageOnlyWhenThePermissionIsMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        assertEquals(activity.getString(R.string.title_settings), activity.getSupportActionBar().getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ShadowDialog.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndRecreationKeepsTheTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_item2);
        idle(100);
        Fragment gallery = controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.gallery.name());
        assertTrue(gallery instanceof GalleryFragment);
        assertTrue(gallery.isVisible());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isHidden());

        controller.recreate();
        idle(100);
        MainActivity recreated = controller.get();
        assertEquals(R.id.action_item2, ((BottomNavigationView) recreated.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.gallery.name()).isVisible());
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isHidden());

        navigation = recreated.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.action_item1);
        idle(100);
        assertTrue(recreated.getSupportFragmentManager().findFragmentByTag(MainActivity.Tab.home.name()).isVisible());
    }
}
