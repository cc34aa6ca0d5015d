/*
 * Pairs each switchable feature with its singleton so that all three can be walked in order.
 * Loading this enum creates the singletons, so this must happen after App.onCreate or two of them
 * keep a null context.
 */
package com.solnolia.app.easyscreenshot.bean;

public enum FunctionsItem {
    SHAKE(ShakeFunction.getInstance()),
    NOTIFICATION_TOOL(NotificationToolbarFunction.getInstance()),
    FLOATING_TOOL(FloatWindowFunction.getInstance());
    public BaseFunction function;

    FunctionsItem(BaseFunction function) {
        this.function = function;
    }
}
