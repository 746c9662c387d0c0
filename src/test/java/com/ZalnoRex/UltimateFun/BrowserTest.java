/*
 * Robolectric test of the in-app browser. It covers attachment and user agent, which addresses
 * stay in the browser, and how back first goes back a page and then closes the browser.
 */
package com.ZalnoRex.UltimateFun;

import static com.ZalnoRex.UltimateFun.ScreenTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BrowserView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void browserShowsThePageAndBackGoesBackThenCloses() {
        UltimateFun fun = Robolectric.buildActivity(UltimateFun.class).setup().get();
        fun.openBrowser("https://example.test/a");
        // The browser is attached through posted UI work, so idle() runs it before the checks.
        idle();
        BrowserView browser = UltimateFun.browserView;
        assertSame(UltimateFun.rootLayout, browser.getParent());
        assertEquals(UltimateFun.getUserAgent(), browser.getSettings().getUserAgentString());
        assertEquals("https://example.test/a", shadowOf(browser).getLastLoadedUrl());

        WebViewClient client = shadowOf(browser).getWebViewClient();
        // https stays in the web view, while mailto is handed to another app as an ACTION_VIEW
        // intent.
        assertFalse(client.shouldOverrideUrlLoading(browser, "https://example.test/b"));
        assertTrue(client.shouldOverrideUrlLoading(browser, "mailto:fan@example.test"));
        Intent sent = shadowOf(fun).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto:fan@example.test", sent.getDataString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history available, back must go back once and leave the browser shown.
        shadowOf(browser).setCanGoBack(true);
        assertTrue(fun.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertTrue(UltimateFun.browserShown);
        shadowOf(browser).setCanGoBack(false);
        // With no history left, back closes the browser, and the detach shows only after idle().
        assertTrue(fun.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertFalse(UltimateFun.browserShown);
        assertNull(browser.getParent());
    }
}
