/*
 * Tests MainActivity under Robolectric with the webview shadows. JUnit builds a new test instance
 * for each test, so every test gets a freshly set-up activity, its bridge's WebView, the content
 * root and that root's last child as the splash overlay. Splash timing tests set page progress
 * through ShadowEngineWebView and then advance the main looper clock. Cookie tests read the
 * ShadowCookieStore singleton. Lifecycle steps go through the shared controller, which needs
 * pause, stop and destroy in that order.
 */
package com.bravelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import webview.ShadowCookieStore;
import webview.ShadowEngineWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so the views the following
     * fields look up already exist.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final WebView webView = activity.getBridge().getWebView();
    private final ViewGroup root = activity.findViewById(android.R.id.content);
    /**
     * The overlay is captured once, before any test step. Tests then check its parent to tell
     * whether it is still shown (parent is root) or has been removed (null).
     */
    private final View overlay = root.getChildAt(root.getChildCount() - 1);

    private static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * This only changes what getProgress reports, so the activity notices it only the next time it
     * polls.
     */
    private void setProgress(int progress) {
        ((ShadowEngineWebView) Shadow.extract(webView)).setProgress(progress);
    }

    @Test
    public void startLoadsTheAppUnderTheSplashColour() {
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Color.parseColor("#F4ECDE"), shadowOf(webView).getBackgroundColor());
    }

    @Test
    public void acceptsCookiesIncludingThirdPartyForTheWebView() {
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(CookieManager.getInstance().acceptThirdPartyCookies(webView));
    }

    @Test
    public void splashOverlayShowsLogoTitleAndSloganAndLetsTouchesThrough() {
        assertFalse(overlay.isClickable());
        ViewGroup stack = (ViewGroup) ((ViewGroup) overlay).getChildAt(0);
        assertNotNull(((ImageView) stack.getChildAt(0)).getDrawable());
        assertEquals("horio", ((TextView) stack.getChildAt(1)).getText().toString());
        assertEquals("Tu agenda llena, sin comisiones.", ((TextView) stack.getChildAt(2)).getText().toString());
    }

    @Test
    public void readyPageKeepsSplashUntil450MsThenFadesItOut() {
        // 85 passes as ready, while the next test shows 84 does not.
        setProgress(85);
        advance(400);
        assertSame(root, overlay.getParent());
        advance(100);
        assertEquals(260, overlay.animate().getDuration());
        assertEquals(0f, overlay.getAlpha(), 0f);
        assertNull(overlay.getParent());
        // ZERO here means nothing is left queued, so the poll stopped once the overlay was gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void pageBelow85IsNotReadyAndSplashGoesAt3500Ms() {
        setProgress(84);
        advance(3300);
        assertSame(root, overlay.getParent());
        // 3300 + 600 = 3900 ms, which crosses the 3500 ms fallback that 3300 alone did not reach.
        advance(600);
        assertNull(overlay.getParent());
    }

    @Test
    public void backWalksWebViewHistoryThenLeaves() {
        shadowOf(webView).pushEntryToHistory("https://localhost");
        shadowOf(webView).pushEntryToHistory("https://localhost/next");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }

    @Test
    public void flushesCookiesOnPauseAndAgainOnStop() {
        ShadowCookieStore.Cookies cookies = (ShadowCookieStore.Cookies) CookieManager.getInstance();
        // The counter is taken as a baseline, so any flushes before this point don't affect the
        // expected counts.
        int flushes = cookies.flushes();
        controller.pause();
        assertEquals(flushes + 1, cookies.flushes());
        controller.stop();
        assertEquals(flushes + 2, cookies.flushes());
    }

    @Test
    public void destroyDropsThePendingPoll() {
        controller.pause().stop().destroy();
        // 4000 ms passes both the 450 ms and the 3500 ms marks, yet the overlay stays, because
        // destroy dropped the pending poll.
        advance(4000);
        assertSame(root, overlay.getParent());
    }
}
