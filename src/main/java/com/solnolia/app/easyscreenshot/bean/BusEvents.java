/*
 * Pairs a value naming which setting changed with SettingChangedEvent, a wrapper around it, so a
 * receiver can branch on eventType and reload only that setting.
 */
package com.solnolia.app.easyscreenshot.bean;

public class BusEvents {
    public enum SettingEventType {
        HideToolbarStatusbarIconSetting,
        ShakeFunctionSettingChanged, ShakeSpeedThresholdChanged, NotificationBarSettingChanged, FloatwindowSettingChanged, CountDownSettingChanged
    }

    public static class SettingChangedEvent {
        /**
         * Because the no-argument constructor is private, every event has to be built with an
         * explicit type.
         */
        private SettingChangedEvent() {
        }

        public SettingEventType eventType;

        public SettingChangedEvent(SettingEventType eventType) {
            this.eventType = eventType;
        }
    }
}
