/*
 * Preference dialog that uses a seek bar to pick an int scale in tenths and shows the resulting
 * pixel size. onCreateDialogView inflates the layout and keeps its views, and onBindDialogView
 * then loads the persisted value into the bar. showDialog routes the positive button to onClick,
 * which saves the bar's progress.
 */
package com.solnolia.app.easyscreenshot.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class ResolutionSeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private Context context;

    private String dialogMessage;
    private TextView resolutionView;
    int currentValue;
    int defaultValue;
    private SeekBar seekBar;
    private TextView messageView;

    public ResolutionSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // android:dialogMessage may be a resource reference or literal text. A resource id of 0
        // means the message is literal or absent, and an absent message leaves dialogMessage null.
        int dialogMessageId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "dialogMessage", 0);
        if (dialogMessageId == 0) {
            dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        } else {
            dialogMessage = this.context.getString(dialogMessageId);
        }

        Logger.logInfo("mvalue=" + currentValue);
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        seekBar.setMax(10);
        // The default comes from the same integer resource that AppUtils.getScalePercent falls
        // back to.
        defaultValue = AppUtils.getDefaultQualityRes();
        if (shouldPersist()) {
            currentValue = getPersistedInt(defaultValue);
            Logger.logInfo("shouldPersist  mValue=" + currentValue + ",DefaultValue=" + defaultValue);
        } else {
            currentValue = defaultValue;
            Logger.logInfo("shouldPersist=false  DefaultValue=" + defaultValue);
        }
        seekBar.setProgress(currentValue);
    }

    @Override
    public void onClick(View view) {
        //positive button is clicked
        if (shouldPersist()) {
            persistInt(seekBar.getProgress());
            callChangeListener(seekBar.getProgress());
        }
        getDialog().dismiss();
    }

    @Override
    protected View onCreateDialogView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.resolution_seek_dialog_layout, null);

        messageView = view.findViewById(R.id.txt_views_message_text);
        resolutionView = view.findViewById(R.id.txt_resolution_text_view);
        seekBar = view.findViewById(R.id.seekbar_resolution);
        if (dialogMessage != null) {
            messageView.setText(dialogMessage);
        }

        seekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        Logger.logInfo("value=" + value);
        int progress = value;
        // Clamps to the range 4 through 10, while the bar runs from 0 to 10. setProgress with the
        // clamped value calls this method again, so a drag to 2 snaps back to 4 and the label
        // shows the size for 4 tenths.
        if (progress > 10) {
            progress = 10;
        }
        if (progress < 4) {
            progress = 4;
        }

        if (progress != value) {
            seekBar.setProgress(progress);
        }

        String resolutionLabel = AppUtils.formatResolution(progress);
        resolutionView.setText(resolutionLabel);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }


}
