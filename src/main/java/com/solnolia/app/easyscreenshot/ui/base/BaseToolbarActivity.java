package com.solnolia.app.easyscreenshot.ui.base;

/**
 * A page whose layout holds R.id.toolbar, used as its action bar.
 */
public class BaseToolbarActivity extends BaseActivity {
    @Override
    public boolean isToolbarEnabled() {
        return true;
    }
}
