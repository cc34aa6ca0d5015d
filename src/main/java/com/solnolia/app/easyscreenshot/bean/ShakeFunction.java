/*
 * Singleton that turns shake detection on and off according to a preference flag. When the flag is
 * on, it lazily creates one listener and one ShakeDetector built with the stored application
 * context. Each detected shake asks ScreenshotService to take a screenshot. Pausing and stopping
 * both unregister the detector and drop both references, so the next enable builds new ones.
 */
package com.solnolia.app.easyscreenshot.bean;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;
import com.solnolia.app.easyscreenshot.utils.app.ShakeDetector;

public class ShakeFunction implements BaseFunction {
    static ShakeFunction function;

    private ShakeFunction(Context context) {
        this.mContext = context;
    }

    /**
     * Unregistering the sensor before the detector is dropped stops shake callbacks. When neither
     * the listener nor the detector exists, the method does nothing.
     */
    private void destroyShakeListener() {
        if (onShakeListener != null) {
            onShakeListener = null;
        }
        if (shakeHandler != null) {
            shakeHandler.unregisterSensor();
            shakeHandler = null;
        }
    }

    public static ShakeFunction getInstance() {
        if (function == null) {
            function = new ShakeFunction(App.getAppContext());
        }
        return function;
    }

    /**
     * Each part is created only when it is missing, so repeated enables keep a single detector. An
     * existing listener, for example one set through setOnShakeListener, is kept instead of the
     * default one.
     */
    private void initShakeHandler() {
        if (onShakeListener == null) {
            onShakeListener = new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    Logger.logInfo("onshake ");
                    ScreenshotService.startShakeScreenshot(App.getAppContext());
                }
            };
        }
        if (shakeHandler == null) {
            shakeHandler = new ShakeDetector(getContext());
            shakeHandler.setOnShakeListener(onShakeListener);
        }

    }

    ShakeDetector shakeHandler;
    ShakeDetector.OnShakeListener onShakeListener;
    Context mContext;

    public Context getContext() {
        return mContext;
    }

    /**
     * The passed Activity is ignored. The detector always uses the context captured in
     * getInstance.
     */
    @Override
    public void initializeFunctionFromActivity(Activity context) {
        toggleFunction();
    }

    @Override
    public void initializeFunctionFromService(Service context) {
        toggleFunction();
    }

    @Override
    public boolean isFunctionOpen() {
        return AppUtils.isPrefFlagEight();
    }

    @Override
    public void pauseFunction() {
        destroyShakeListener();
    }

    /**
     * Takes effect only when the next detector is created, because the listener is attached once,
     * at creation. An existing detector keeps its old listener, and destroyShakeListener clears
     * this field.
     */
    public void setOnShakeListener(ShakeDetector.OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    private void toggleFunction() {
        if (isFunctionOpen()) {
            initShakeHandler();
        } else {
            stopFunction();
        }
    }

    @Override
    public void stopFunction() {
        destroyShakeListener();
    }
}
