/*
 * An entry screen that does not stay open: it starts the screenshot service when
 * countOpenFunctions reports more than zero, opens the main screen and then exits.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.os.Bundle;

import com.solnolia.app.easyscreenshot.service.ScreenshotService;
import com.solnolia.app.easyscreenshot.ui.base.BaseActivity;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;

public class LaunchActivity extends BaseActivity {
    private void startScreenshotServiceIfNeeded() {
        if(ScreenshotService.countOpenFunctions()>0){
            ScreenshotService.startFirstStartService(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs how many pixels one dp covers on this device.
        Logger.logInfo("dp1="+UiUtils.dpToPx(this,1.0F)+"px");
        startScreenshotServiceIfNeeded();
        UiUtils.startActivity(this, MainActivity.class);
        // Exit runs after the main screen has been requested, so this screen closes behind it.
        exit();
    }
}
