/*
 * Notification channel ids and display names. The toolbar uses the silent channel when its
 * preference flag is set, and the service-running notice always uses the silent channel.
 */
package com.solnolia.app.easyscreenshot.bean;

public enum MyNotificationChannel {
    TOOLBAR_CHANNEL("EZScreenshot-toolbar1", "Notification Toolbar"),
    SILENT_TOOLBAR_CHANNEL("EZScreenshot-toolbar2", "Silent Notification Toolbar"),
    SCREENSHOT_CHANNEL("EZScreenshot-screenshot", "Screenshot");

    public String channelId;
    public String channelName;

    MyNotificationChannel(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }
}
