/*
 * Static holder for two overlays: a small floating button and a big countdown view. The show
 * methods first ask for permission through PermissionHelper and add the window only in the enable
 * callback. Removing a window clears its static field, which is what allows it to be added again.
 * The small window's params are created once and shared with the button, so the position it was
 * dragged to survives hide and show. All calls use one cached WindowManager.
 */
package com.solnolia.app.easyscreenshot.ui.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.Toggleable;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.utils.app.PermissionHelper;

public class FloatingWindowManager {

    private static FloatingButton smallWindow;
    static WindowManager windowManager;
    private static WindowManager.LayoutParams smallWindowParams;
    static CountdownView bigWindow;

    private static void addSmallWindow(Context context) {

        WindowManager windowManager = getWindowManager(context);
        // 获取屏幕宽度
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        // 获取屏幕高度
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Does nothing while a small window exists, so repeated show calls add it only once.
        if (smallWindow == null) {
            Logger.logInfo("smallWindow=null");
            smallWindow = new FloatingButton(context);
            if (smallWindowParams == null) {
                Logger.logInfo("smallWindowParams=null");
                smallWindowParams = new WindowManager.LayoutParams();
                // From Android O on, the application overlay type is the one apps may use for
                // windows drawn over others. Older versions use the system alert type.
                smallWindowParams.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                smallWindowParams.format = PixelFormat.RGBA_8888;
                // NOT_FOCUSABLE leaves key input with the app underneath. NOT_TOUCH_MODAL passes
                // touches outside the button to the windows behind it.
                smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                smallWindowParams.gravity = Gravity.START | Gravity.TOP;
                smallWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                smallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Example: on a 1080x2340 screen the first position is x=1080, y=1170, measured
                // from the top-left.
                smallWindowParams.x = screenWidth;
                smallWindowParams.y = screenHeight / 2;
            }
            smallWindow.setParams(smallWindowParams);
            // If addView fails the user sees a toast and smallWindow is cleared, so a later show
            // call tries again.
            try {
                windowManager.addView(smallWindow, smallWindowParams);
            } catch (Exception e) {
                e.printStackTrace();
                smallWindow = null;
                UiUtils.showToast(App.getAppContext(), R.string.show_float_window_failed);
            }
        }
    }


    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // Cached from the application context of the first context passed in, so no activity is
        // kept; contexts given in later calls are not used for this.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    /**
     * A failed removeView is only printed. The field is cleared either way, so a later show starts
     * fresh.
     */
    public static void removeBigWindow(Context context) {
        if (bigWindow != null) {
            // 如果存在才移除
            WindowManager windowManager = getWindowManager(context);
            try {
                windowManager.removeView(bigWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bigWindow = null;
        }
    }


    /**
     * 将小悬浮窗从屏幕上移除。
     */
    public static void removeSmallWindow(Context context) {
        Logger.logInfo("");
        if (smallWindow != null) {
            // 如果存在才移除
            WindowManager windowManager = getWindowManager(context);
            try {
                windowManager.removeView(smallWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallWindow = null;
        }
    }

    /**
     * On disable only an error is logged and nothing is shown.
     */
    public static void showSmallWindowWithPermission(final Context context) {
        PermissionHelper.requestPermission(context, new Toggleable() {
            @Override
            public void enable() {
                addSmallWindow(context);
            }

            @Override
            public void disable() {
                Logger.logError("fail");
            }
        });

    }

    public static void hideSmallWindow() {
        Logger.logInfo("");
        removeSmallWindow(App.getAppContext());
    }


    /**
     * delay is the countdown length in seconds. onFinish runs after the countdown removes this
     * window.
     */
    public static void showBigWindow(final Activity activity, final int delay, final Runnable onFinish) {
        PermissionHelper.requestPermission(activity, new Toggleable() {
            @Override
            public void enable() {
                addBigWindow(activity, delay, onFinish);
            }

            @Override
            public void disable() {
                Logger.logError("fail");
            }
        });
    }

    private static void addBigWindow(final Context context, int delay, Runnable onFinish) {

        // Constructing the view starts its countdown at once, before it is added to the screen.
        bigWindow = new CountdownView(context, delay, onFinish);
        WindowManager windowManager = getWindowManager(context);
        // 获取屏幕高度
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With BOTTOM gravity, y is measured up from the bottom edge, so half the screen height
        // puts the view's bottom edge at mid-screen, centred horizontally. Example: on a
        // 2340-pixel-high screen the view sits 1170 px above the bottom.
        layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager.addView(bigWindow, layoutParams);
        } catch (Exception e) {
            // On failure only a toast is shown and the stack trace printed.
            UiUtils.showToast(App.getAppContext(), R.string.show_float_window_failed);
            e.printStackTrace();
        }
    }

}
