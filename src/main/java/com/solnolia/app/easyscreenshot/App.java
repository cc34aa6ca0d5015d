/*
 * Application subclass that stores itself in a static field when created, so any code can get an
 * application Context. It then starts Umeng analytics with automatic page collection and
 * initializes the Mobile Ads SDK.
 */
package com.solnolia.app.easyscreenshot;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends Application {
    /**
     * Stays null until onCreate runs, so lazy singletons that read it must be created after that
     * point.
     */
    static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "googleplay", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
    }
}
