/*
 * Progress dialog with an optional message line: a null or empty message hides the text view, and
 * any other text is shown.
 */
package com.solnolia.app.easyscreenshot.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnolia.app.easyscreenshot.R;

public class WaitingDialog extends Dialog {

    TextView messageView;
    String message = "";

    public WaitingDialog(Context context) {
        // Applies a dialog style and keeps the empty message, so no text line appears. Cancel
        // settings stay at Dialog's defaults.
        super(context, R.style.dialogWindowMistlike);
    }

    public WaitingDialog(Context context, String message, boolean cancelable) {
        this(context, message, cancelable, null);
    }

    protected WaitingDialog(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.message = message;
        // cancelable controls both back-key dismissal and dismissal by touching outside.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    private void updateMessageView() {
        // Does nothing until onCreate has looked up the view.
        if (messageView != null) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting_progress);
        messageView = findViewById(R.id.txt_message);
        updateMessageView();
    }
}
