/*
 * Ways a finished screenshot can be reported, each paired with a summary string resource.
 */
package com.solnolia.app.easyscreenshot.bean;

public enum NotificationType {
    PreviewImgActivityNotification(2131755183),
    FrontNotification(2131755182),
    SilentNotification(2131755184);
    public int showSummaryStringRes;

    NotificationType(int showSummaryStringRes) {
        this.showSummaryStringRes = showSummaryStringRes;
    }
}
