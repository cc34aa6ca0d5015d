/*
 * Shows the help screen by loading an HTML page kept in a string resource into a WebView.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.BindView;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.ui.base.BaseBackableToolbarActivity;

public class HelpActivity extends BaseBackableToolbarActivity {
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        String html = getString(R.string.raw_help);
        // The charset travels in the MIME type and the encoding argument is null, so the data is
        // not treated as base64.
        webview.loadData(html, "text/html; charset=UTF-8", null);
    }
}
