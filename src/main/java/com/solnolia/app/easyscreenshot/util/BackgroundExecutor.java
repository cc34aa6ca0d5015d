/*
 * Runs tasks off the main thread, one at a time, on AsyncTask's default serial executor.
 */
package com.solnolia.app.easyscreenshot.util;

import android.os.AsyncTask;

public class BackgroundExecutor {

    public static void execute(Runnable runnable) {
        AsyncTask.execute(runnable);
    }
}
