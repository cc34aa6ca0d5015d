/*
 * Wraps the bundled native library "native-lib", which is loaded when the class is first used. A
 * lazily created single instance sends signature checks to the native jniCheckSignature. closeApp
 * logs the calling thread and hands off to UiUtils.exitApp.
 */
package com.solnolia.app.easyscreenshot.utils.app;

import android.content.Context;

import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;

public class TempTools {

    private static TempTools jniTools;

    public static TempTools get() {
        if (jniTools == null)
            jniTools = new TempTools();
        return jniTools;
    }

    static {
        // Throws UnsatisfiedLinkError while the class is loading if the library cannot be found,
        // so no TempTools method can be used after that.
        System.loadLibrary("native-lib");
    }

    public native boolean jniCheckSignature(Context context);

    public void closeApp(Context context) {
        Logger.logInfo("xxx zzzzzz  context==null?" + (context == null) + ",threadid=" + Thread.currentThread().getId());
        UiUtils.exitApp(context);
    }

    public void test() {
        System.exit(1);
    }

    public boolean validate(Context context) {
        return jniCheckSignature(context);
    }

    public void test2() {
        int k = 1 / 0;
    }
}
