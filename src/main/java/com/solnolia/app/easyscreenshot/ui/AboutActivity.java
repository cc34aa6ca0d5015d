/*
 * Shows the about screen and puts the text from AppUtils.getVersionLabel() into its version text
 * view.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BaseBackableToolbarActivity;
import com.solnolia.app.easyscreenshot.utils.app.AppUtils;

public class AboutActivity extends BaseBackableToolbarActivity {

    @BindView(R.id.version_txtv)
    TextView version_txtv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // version_txtv comes from its @BindView binding and must be set by this point, or this
        // line throws.
        version_txtv.setText(AppUtils.getVersionLabel());
    }
}
