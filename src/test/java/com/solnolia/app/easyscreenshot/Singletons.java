package com.solnolia.app.easyscreenshot;

import com.solnolia.app.easyscreenshot.bean.NotificationToolbarFunction;
import com.solnolia.app.easyscreenshot.bean.ShakeFunction;
import com.solnolia.app.easyscreenshot.ui.window.FloatingWindowManager;

import java.lang.reflect.Field;

/**
 * The app keeps singletons that hold the Application of the test that made them; Robolectric
 * makes a new Application for every test, so tests that use them start from none.
 */
public class Singletons {
    public static void reset() throws Exception {
        clear(ShakeFunction.class, "function");
        clear(NotificationToolbarFunction.class, "function");
        clear(FloatingWindowManager.class, "windowManager");
        clear(FloatingWindowManager.class, "smallWindow");
        clear(FloatingWindowManager.class, "bigWindow");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
