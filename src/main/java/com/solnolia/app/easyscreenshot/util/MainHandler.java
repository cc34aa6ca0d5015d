/*
 * Lazily created Handler bound to the main looper, so posted Runnables run on the UI thread no
 * matter which thread posts them.
 */
package com.solnolia.app.easyscreenshot.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler(Looper looper) {
        super(looper);
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler(Looper.getMainLooper());
        }
        return instance;
    }
}
