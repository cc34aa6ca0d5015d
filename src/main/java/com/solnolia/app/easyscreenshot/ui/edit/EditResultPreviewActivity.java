/*
 * Shows an image file handed in by start and lets the user accept or dismiss it. start puts a Uri
 * and a File under two string keys that onCreate reads back, so the keys must match in both
 * places. Confirm posts both values as an EventCropOK on the default EventBus and then closes the
 * page; close only closes it.
 */
package com.solnolia.app.easyscreenshot.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.event.EventCropOK;
import com.solnolia.app.easyscreenshot.ui.base.BaseBackableToolbarActivity;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class EditResultPreviewActivity extends BaseBackableToolbarActivity {

    File file;
    Uri uri;

    @BindView(R.id.imgv_content)
    ImageView imgv_content;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_result_preview);
        // The File comes back through the Serializable getter and the Uri through the Parcelable
        // one, matching how start stored them.
        file = (File) getIntent().getSerializableExtra("BUNDLE_KEY_FILE");
        uri=getIntent().getParcelableExtra("BUNDLE_KEY_URI");
        // Unless both extras are present, nothing is loaded and the image view stays blank.
        if(uri==null || file==null){
            Logger.logInfo("xxxxx");
            return;
        }
        Logger.logInfo(" uri="+uri+", file="+file);
        Glide.with(this).load(file).into(imgv_content);
    }

    @OnClick({R.id.btn_confirm, R.id.btn_close})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                closePage();
                break;
            case R.id.btn_confirm:
                Logger.logInfo("event EventCropOK");
                // A subscriber using the default thread mode runs inside this post call, so it has
                // handled the event before closePage runs.
                EventBus.getDefault().post(new EventCropOK(file, uri));
                closePage();
                break;
        }
    }

    public static void start(Context context, File file,Uri uri) {
        Intent intent = new Intent(context, EditResultPreviewActivity.class);
        intent.putExtra("BUNDLE_KEY_URI", uri);
        intent.putExtra("BUNDLE_KEY_FILE", file);
        context.startActivity(intent);
    }

}
