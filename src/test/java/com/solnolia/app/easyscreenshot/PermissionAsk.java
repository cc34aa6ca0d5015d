package com.solnolia.app.easyscreenshot;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * AndPermission asks from its worker thread through its own screen; this waits for that screen
 * and opens it, so a test can answer as the user.
 */
public class PermissionAsk {
    public static BridgeActivity open() throws InterruptedException {
        Intent ask = null;
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(50);
            ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
    }
}
