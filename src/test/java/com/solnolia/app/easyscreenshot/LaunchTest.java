/*
 * Checks that a launcher start of the app resolves to exactly one entry activity, which finishes
 * itself and forwards to the screen the user actually sees. startFromLauncher builds the entry
 * with the launcher's own intent, takes the intent it started next, builds that activity too and
 * flushes the main looper before returning it. The first test checks that the landed screen is
 * MainActivity showing its cards with no service started, then draws the whole window into a PNG
 * under target/screenshots. The second test turns one function on before launching and expects the
 * launch to start ScreenshotService with its first-start action.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.solnolia.app.easyscreenshot.bean.FeatureType;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.MainActivity;
import com.solnolia.app.easyscreenshot.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app starts as the launcher starts it. Also the README's start command: it writes a PNG
 * of the screen that the start lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class LaunchTest {

    /**
     * Starts the launcher's entry of this package and follows it to the screen it opens.
     */
    private Activity startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own launcher entries, so the count checked
        // next ignores any other installed app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher entry must exist; with zero or several the test stops here instead
        // of picking one arbitrarily.
        assertEquals(1, entries.size());
        // Making the intent explicit gives the built activity the same component-bearing intent
        // that the launcher would deliver.
        launcher.setClassName(app, entries.get(0).activityInfo.name);
        // The manifest's class name is loaded reflectively; asSubclass throws ClassCastException
        // if the entry is not an Activity.
        Class<? extends Activity> launchClass = Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity launch = Robolectric.buildActivity(launchClass, launcher).setup().get();
        // The entry must finish during setup, handing off rather than staying on screen.
        assertTrue(launch.isFinishing());
        // This takes the intent the entry started; if it started none, next is null and the
        // following line throws.
        Intent next = shadowOf(launch).getNextStartedActivity();
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity landed = Robolectric.buildActivity(nextClass, next).setup().get();
        // Runs work posted to the main looper during setup, such as list layout, before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return landed;
    }

    @Test
    public void launcherOpensTheHomeTabWithItsSixCards() throws Exception {
        Activity landed = startFromLauncher();
        assertTrue(landed instanceof MainActivity);
        RecyclerView cards = landed.findViewById(R.id.recycler_view);
        // The adapter holds one item per FeatureType constant.
        assertEquals(FeatureType.values().length, cards.getAdapter().getItemCount());
        // Child count is only the views actually laid out, which depends on the 400x800dp window
        // from @Config, not on the adapter's item count.
        assertEquals(6, cards.getChildCount());
        // nothing is on, so no service was started
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The decor view covers the whole window, so the image shows everything on screen, not
        // just the list.
        View root = landed.getWindow().getDecorView();
        // Its size comes from the setup layout pass; at xhdpi the configured 400x800dp is 800x1600
        // px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test JVM's working directory; getAbsoluteFile
        // makes the printed path usable from anywhere.
        File png = new File("target/screenshots/start.png").getAbsoluteFile();
        // mkdirs returns false when the directory already exists, which is harmless here.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printing the absolute path lets a run's log show where the image was written.
        System.out.println("Start screen: " + png);
    }

    @Test
    public void launchStartsTheServiceWhenAFunctionIsOn() throws Exception {
        // The launch path reads this preference, so it must be stored before startFromLauncher
        // runs.
        Preferences.putBoolean(FeatureType.shake_screenshot.prefenceKey, true);
        startFromLauncher();
        // getNextStartedService returns the first service intent the application started, or null
        // if none.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), service.getComponent().getClassName());
        // The action string must match the one the service handles for its first start.
        assertEquals("ACTION_FIRST_START_SERVICE", service.getAction());
    }
}
