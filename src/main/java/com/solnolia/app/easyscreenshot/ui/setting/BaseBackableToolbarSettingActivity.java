/*
 * Base for the setting screens: it sets a translucent single-fragment layout, and getContainerId
 * gives the view id that subclasses place their preference fragment into.
 */
package com.solnolia.app.easyscreenshot.ui.setting;

import android.os.Bundle;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BaseBackableToolbarActivity;

public class BaseBackableToolbarSettingActivity extends BaseBackableToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_single_fragment);
    }

    public int getContainerId() {
        return R.id.container;
    }
}
