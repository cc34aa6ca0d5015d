/*
 * Shows a countdown of seconds in an inflated layout, starting as soon as the view is constructed.
 * Each tick shows the number and posts the next tick one second later on the main handler. At zero
 * it removes the big floating window and runs onFinish 100 ms later.
 */
package com.solnolia.app.easyscreenshot.ui.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.MainHandler;

public class CountdownView extends LinearLayout {


    public CountdownView(Context context, final int seconds, final Runnable onFinish) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.countdown_view, this);

        startCountdown(seconds, onFinish);

    }

    private void startCountdown(int seconds, final Runnable onFinish) {
        Logger.logInfo("seconds=" + seconds);
        // Example: seconds=3 shows 3, 2 and 1 one second apart. The call with 0, about three
        // seconds in, removes the window, so zero itself is never shown.
        if (seconds <= 0) {
            FloatingWindowManager.removeBigWindow(getContext());
            MainHandler.getInstance().postDelayed(onFinish, 100);

        } else {
            showSeconds(seconds);
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountdown(seconds - 1,onFinish);
                }
            }, 1000);
        }
    }

    private void showSeconds(int seconds) {
        TextView textView = findViewById(R.id.tv_seconds);
        textView.setText(seconds + "");
    }
}
