/*
 * Sends an analytics event under the enum constant's name. When either the context or the event is
 * null, nothing is sent and no error is raised.
 */
package com.solnolia.app.easyscreenshot.util;

import android.content.Context;

import com.solnolia.app.easyscreenshot.bean.UmengEvent;
import com.umeng.analytics.MobclickAgent;

public class EventReporter {

    public static void reportEvent(Context context, UmengEvent event) {
        if (context != null && event != null) {
            MobclickAgent.onEvent(context, event.name());
        }
    }
}
