/*
 * A draggable overlay button. Touch events move it by rewriting its window layout params, and a
 * tap dismisses popups and starts the screenshot service from the small window. setParams must be
 * called before any drag, because updatePosition writes into those params. The status bar height
 * is subtracted from raw Y so finger positions match the window's y. That height is looked up once
 * by reflection and cached in a static field shared by all instances.
 */
package com.solnolia.app.easyscreenshot.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.solnolia.app.easyscreenshot.App;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.service.ScreenshotService;

import java.lang.reflect.Field;

public class FloatingButton extends LinearLayout {


    /**
     * 悬浮球所在位置到手指位置之间的距离
     */
    private float touchOffsetX;
    private float touchOffsetY;

    private WindowManager.LayoutParams layoutParams;
    private float currentY;
    private float currentX;
    private WindowManager windowManager;
    private float downX;
    private float downY;
    /**
     * Distance in pixels. The finger must move less than this on both axes for the gesture to
     * count as a tap.
     */
    private int touchSlop = 20;

    public FloatingButton(Context context) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.floating_button_view, this);
    }


    private void openBigWindow() {
        Logger.logInfo("openBigWindow 222");
        UiUtils.dismissPopups(App.getAppContext());
        ScreenshotService.startFromSmallFloatWindow(getContext());
    }


    /**
     * 更新悬浮球位置
     */
    private void updatePosition() {
        // Places the top-left corner at the finger position minus the spot inside the view that
        // was first touched, so that spot stays under the finger. Example: finger at (300, 500),
        // touched 40,30 into the view, gives x=260, y=470.
        layoutParams.x = (int) (currentX - touchOffsetX);
        layoutParams.y = (int) (currentY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private static int cachedStatusBarHeight;

    /**
     * 用于获取status bar的高度。
     *
     * @return status bar 高度的像素值。
     */
    private int getStatusBarHeight() {
        // Zero means not found yet. If reflection throws, the value stays 0, 0 is returned, and
        // the lookup runs again on the next call.
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Logger.logInfo("ACTION_DOWN");
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downX = event.getRawX();
                downY = event.getRawY() - getStatusBarHeight();
                currentX = event.getRawX();
                currentY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.logInfo("ACTION_MOVE");
                currentX = event.getRawX();
                currentY = event.getRawY() - getStatusBarHeight();
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at (100, 200) and last move at (110, 215) gives differences of 10
                // and 15, both under 20, so this is a tap.
                if (Math.abs(currentX - downX) < touchSlop && Math.abs(currentY - downY) < touchSlop) {
                    Logger.logInfo("clicked!!!");
                    openBigWindow();
                } else {
                    Logger.logInfo("finger moved! not click event!!!");
                }
            default:
                break;
        }
        // Returns true for every action, so this view keeps receiving the later events of the
        // gesture after ACTION_DOWN.
        return true;
    }


    @Override
    public boolean performClick() {

        Logger.logInfo("111");
        openBigWindow();
        return true;
    }

    public void setParams(WindowManager.LayoutParams smallWindowParams) {
        this.layoutParams = smallWindowParams;
    }
}
