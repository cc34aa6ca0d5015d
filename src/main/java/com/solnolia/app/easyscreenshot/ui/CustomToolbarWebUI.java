/*
 * An activity that shows a web page under a toolbar, with the title and URL taken from the extras
 * written by createIntent. onCreate sets the title, enables JavaScript and DOM storage, installs a
 * client that keeps http and https links inside the WebView and sends mailto links to a mail app,
 * then loads the URL. Back navigation steps through WebView history first. At the start of history
 * the system back key asks for confirmation, while the toolbar back and close buttons finish
 * directly. The menu copies the URL or opens it in an external app.
 */
package com.solnolia.app.easyscreenshot.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.solnolia.app.easyscreenshot.R;
import com.solnolia.app.easyscreenshot.util.Logger;
import com.solnolia.app.easyscreenshot.util.UiUtils;
import com.solnolia.app.easyscreenshot.ui.base.BaseActivity;

/*
 * title + url
 */
public class CustomToolbarWebUI extends BaseActivity {
    /**
     * Kept from the intent, so the copy and open-in-browser menu items use the starting URL rather
     * than the page now shown.
     */
    String url;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.webview)
    WebView webview;

    public static void start(Context context, String title, String url) {
        context.startActivity(createIntent(context, title, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webui);
        String title = getIntent().getStringExtra("BUNDLE_KEY_TITLE");
        url = getIntent().getStringExtra("BUNDLE_KEY_URL");
        setSupportActionBar(toolbar);
        ViewCompat.setElevation(toolbar, UiUtils.dpToPx(getContext(), 4.0F));
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(title);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new CustomWebViewClient());
        webview.loadUrl(url);
    }

    @OnClick({R.id.back_button, R.id.close_button})
    public void onClick(View v) {
        // The toolbar back button walks WebView history like the back key does. With no history
        // left, though, it finishes without asking.
        if (v.getId() == R.id.back_button) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.close_button) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            // At the start of history the user must confirm; only then does the default back
            // handling finish the activity.
            showExitConfirmDialog(new Runnable() {
                @Override
                public void run() {
                    CustomToolbarWebUI.super.onBackPressed();
                }
            });
        }
    }

    class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logInfo("url");
            if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                // resolveActivity returns null when no installed app handles the mailto intent, so
                // startActivity is skipped and cannot throw ActivityNotFoundException.
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                }
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            }
            return true;// every URL is handled here
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.copy_url) {
            UiUtils.copyToClipboard(CustomToolbarWebUI.this, url);
            UiUtils.notifyCopied(CustomToolbarWebUI.this);
            UiUtils.showToast(getContext(), R.string.common_done);
        } else if (item.getItemId() == R.id.open_in_browser) {
            // Opens the starting URL from the intent in whichever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, CustomToolbarWebUI.class);
        intent.putExtra("BUNDLE_KEY_TITLE", title);
        intent.putExtra("BUNDLE_KEY_URL", url);

        return intent;
    }

    /**
     * Tapping yes runs exitAction if it is non-null; tapping no only dismisses the dialog.
     */
    private void showExitConfirmDialog(final Runnable exitAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_are_you_sure_you_want_to_exit);
        builder.setMessage(R.string.common_any_unsaved_information_may_be_lost);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitAction != null) {
                    exitAction.run();
                }
            }
        }).setNegativeButton(R.string.common_no, null);
        builder.create().show();
    }
}
