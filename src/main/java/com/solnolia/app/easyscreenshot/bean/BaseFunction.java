/*
 * Contract for a switchable feature: it is started from an Activity or a Service, asked whether it
 * is enabled, and then paused or stopped.
 */
package com.solnolia.app.easyscreenshot.bean;

import android.app.Activity;
import android.app.Service;

public interface BaseFunction {

    void initializeFunctionFromActivity(Activity context);

    void initializeFunctionFromService(Service context);

    boolean isFunctionOpen();

    void pauseFunction();
    void stopFunction();
}
