/*
 * Lazily created singleton that drives the floating screenshot window through
 * FloatingWindowManager. Both initialize entry points check the preference flag again: when it is
 * set, the small window is shown through showSmallWindowWithPermission, and otherwise it is
 * hidden. Pausing and stopping both hide the window. A separate pair of methods removes the window
 * for a while and shows it again later.
 */
package com.solnolia.app.easyscreenshot.bean;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.ui.window.FloatingWindowManager;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class FloatWindowFunction implements BaseFunction {
    static FloatWindowFunction function;

    private FloatWindowFunction() {
    }

    public static FloatWindowFunction getInstance() {
        if (function == null) {
            function = new FloatWindowFunction();
        }
        return function;
    }

    /**
     * Shared by both initialize methods. The Activity or Service only matters when the window is
     * shown, where it is passed on as a plain Context.
     */
    private void toggleFunction(Context context) {
        Logger.logInfo("11");
        if (isFunctionOpen()) {
            Logger.logInfo("22");
            FloatingWindowManager.showSmallWindowWithPermission(context);
        } else {
            Logger.logInfo("33");
            stopFunction();
        }
    }

    @Override
    public void initializeFunctionFromActivity(Activity context) {
        toggleFunction(context);
    }

    @Override
    public void initializeFunctionFromService(Service context) {
        toggleFunction(context);
    }

    @Override
    public boolean isFunctionOpen() {
        return AppUtils.isPrefFlagFive();
    }

    @Override
    public void pauseFunction() {
        stopFunction();
    }

    @Override
    public void stopFunction() {
        Logger.logInfo("");
        FloatingWindowManager.hideSmallWindow();
    }

    /**
     * Calls removeSmallWindow rather than the hideSmallWindow call used by stopFunction.
     * tryResumeFloatWindow brings the window back.
     */
    public void tryTemporarilyHideFloatWindow(Context context) {
        FloatingWindowManager.removeSmallWindow(context);
    }

    //恢复悬浮球
    public void tryResumeFloatWindow(Activity context) {
        FloatingWindowManager.showSmallWindowWithPermission(context);
    }
}
