/*
 * Lists the settings sections. Each section has a layout resource. The four switchable features
 * also have a preference key and a default value, and both are read from resources when the enum
 * class is initialized.
 */
package com.solnolia.app.easyscreenshot.bean;

import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public enum FeatureType {
    float_window_screenshot(2131492937, AppUtils.getStringRes(2131755189), AppUtils.getBooleanRes(2131034117)),
    shake_screenshot(2131492941, AppUtils.getStringRes(2131755199), AppUtils.getBooleanRes(2131034121)),
    notification_toolbar_screenshot(2131492938, AppUtils.getStringRes(2131755193), AppUtils.getBooleanRes(2131034119)),
    count_down_switch(2131492936, AppUtils.getStringRes(2131755203), AppUtils.getBooleanRes(2131034123)),
    /**
     * The last two sections use the one-argument constructor, which leaves prefenceKey null and
     * the default false. A null key therefore marks a section that has no preference switch to
     * read.
     */
    other_settings(2131492939),
    ad_settings(2131492940);

    public int layoutId;
    public String prefenceKey;
    public boolean defaultPreferenceValue;

    FeatureType(int layoutId, String prefenceKey, boolean defaultPreferenceValue) {
        this.layoutId = layoutId;
        this.prefenceKey = prefenceKey;
        this.defaultPreferenceValue = defaultPreferenceValue;
    }

    FeatureType(int layoutId) {
        this.layoutId = layoutId;
        this.prefenceKey = null;
        this.defaultPreferenceValue = false;
    }

}
