/*
 * Robolectric tests for CustomToolbarWebUI, which is opened through createIntent with a title and
 * a URL. They check the toolbar title, the loaded URL, that links open inside the page, that back
 * steps through history before closing, the close button, the copy and open-in-browser menu items,
 * and the confirmation shown on leaving. The open and click helpers idle the main looper, so
 * posted work is done before each check.
 */
package com.solnolia.app.easyscreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.solnolia.app.easyscreenshot.ui.CustomToolbarWebUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The WebView shadow only records the loads it is given, so this URL is never fetched.
     */
    private static final String URL = "https://example.com/a";

    private static CustomToolbarWebUI open() {
        Intent intent = CustomToolbarWebUI.createIntent(RuntimeEnvironment.getApplication(), "Result", URL);
        CustomToolbarWebUI page = Robolectric.buildActivity(CustomToolbarWebUI.class, intent).setup().get();
        // idle() runs the tasks that are already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void click(CustomToolbarWebUI page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoadsUnderItsTitleAndBackStepsThroughHistoryThenCloses() {
        CustomToolbarWebUI page = open();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        assertEquals("Result", toolbar.getTitle());
        WebView web = page.findViewById(R.id.webview);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // a link followed in the page stays in the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/b");
        // Calling the page's WebViewClient directly shows that a followed link loads in the same
        // WebView.
        assertEquals("https://example.com/b", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(URL);
        // Two history entries allow one step back: the first press goes back and the page stays
        // open, the second press finishes it.
        shadowOf(web).pushEntryToHistory("https://example.com/b");
        click(page, R.id.back_button);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        click(page, R.id.back_button);
        assertTrue(page.isFinishing());

        // A new page is opened because the first one is already finishing.
        CustomToolbarWebUI other = open();
        click(other, R.id.close_button);
        assertTrue(other.isFinishing());
    }

    @Test
    public void menuCopiesAndOpensTheUrlAndLeavingAsksFirst() {
        CustomToolbarWebUI page = open();
        Toolbar toolbar = page.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item's handler as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.copy_url, 0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(page.getString(R.string.common_done), ShadowToast.getTextOfLatestToast());

        toolbar.getMenu().performIdentifierAction(R.id.open_in_browser, 0);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());

        // With no history to go back through, back does not finish the page; it shows a dialog,
        // and only its positive button closes the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
