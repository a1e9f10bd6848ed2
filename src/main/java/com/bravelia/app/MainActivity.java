/*
 * Hosts the bridge's WebView and covers it with a native splash until the page has loaded enough
 * to show. onCreate turns on cookies, gives the WebView the same background color as the splash,
 * adds the overlay, and starts a poll on the main thread every 120 ms that fades the overlay out
 * once the page is ready. The fields splashOverlay, splashDismissed and splashShownAtMs are shared
 * by the poll and the fade-out. Back presses walk the WebView history before leaving, and cookies
 * are flushed whenever the activity pauses or stops.
 */
package com.bravelia.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private View splashOverlay;
    /**
     * Set once the fade-out starts and never cleared, so the overlay is dismissed at most once.
     */
    private boolean splashDismissed = false;
    /**
     * Wall-clock start of the splash, used by the poll to measure elapsed time.
     */
    private long splashShownAtMs = 0;
    /**
     * Bound to the main looper so the poll and its view changes run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bridge is read only after the superclass has run, since getBridge() may still return
        // null before then.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        // Acepta cookies, incluidas las de terceros, en el WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        WebView initialWebView = getBridge() != null ? getBridge().getWebView() : null;
        if (initialWebView != null) {
            // Evita que un flash blanco previo a la primera pintura tape nuestro splash.
            initialWebView.setBackgroundColor(Color.parseColor("#F4ECDE"));
            cookieManager.setAcceptThirdPartyCookies(initialWebView, true);
        }

        // Capa de splash nativa sobre el contenido hasta que el WebView cargue.
        attachSplashOverlay();

        // Handle back button to navigate back in WebView
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebView webView = getBridge() != null ? getBridge().getWebView() : null;
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Deshabilitar temporalmente este callback y dejar que el sistema maneje el regreso
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    // Turned back on right after passing the press along, so later presses still
                    // try WebView history first.
                    setEnabled(true);
                }
            }
        });
    }

    /**
     * The overlay is added to the content root after the bridge's views, so it is drawn on top of
     * the WebView.
     */
    private void attachSplashOverlay() {
        ViewGroup root = findViewById(android.R.id.content);
        // With no content root there is no overlay and no poll, and the splash fields keep their
        // defaults.
        if (root == null) return;

        float density = getResources().getDisplayMetrics().density;
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(Color.parseColor("#F4ECDE"));
        // Not clickable or focusable, so touches can reach the WebView while the overlay is still
        // visible or fading.
        overlay.setClickable(false);
        overlay.setFocusable(false);

        LinearLayout stack = new LinearLayout(this);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.splash_logo);
        // 84 dp in pixels.
        int logoSize = Math.round(84f * density);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        stack.addView(logo, logoParams);

        TextView brandTitle = new TextView(this);
        brandTitle.setText("horio");
        brandTitle.setTextColor(Color.parseColor("#211B16"));
        brandTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        brandTitle.setTypeface(Typeface.DEFAULT_BOLD);
        brandTitle.setLetterSpacing(-0.02f);
        brandTitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.topMargin = Math.round(16f * density);
        stack.addView(brandTitle, titleParams);

        TextView slogan = new TextView(this);
        slogan.setText("Tu agenda llena, sin comisiones.");
        slogan.setTextColor(Color.parseColor("#6E6053"));
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        slogan.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams sloganParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        sloganParams.topMargin = Math.round(6f * density);
        stack.addView(slogan, sloganParams);

        FrameLayout.LayoutParams stackParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        );
        overlay.addView(stack, stackParams);

        root.addView(overlay, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));
        splashOverlay = overlay;
        // The timestamp is taken after the overlay is attached, so the 450 ms and 3500 ms limits
        // count from when it is shown.
        splashShownAtMs = System.currentTimeMillis();
        scheduleSplashCheck();
    }

    private void scheduleSplashCheck() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the chain once the overlay is gone or being dismissed, so no further posts
                // are made.
                if (splashDismissed || splashOverlay == null) return;

                long elapsed = System.currentTimeMillis() - splashShownAtMs;
                WebView webView = getBridge() != null ? getBridge().getWebView() : null;
                // Se considera lista la web con un progreso de carga de al menos 85.
                boolean webReady = webView != null && webView.getProgress() >= 85;

                // Quita el splash si la web esta lista tras 450 ms, o tras 3500 ms en cualquier caso.
                if ((elapsed >= 450 && webReady) || elapsed >= 3500) {
                    dismissSplashOverlay();
                } else {
                    // Reposts the same Runnable, so only one poll is ever pending.
                    mainHandler.postDelayed(this, 120);
                }
            }
        }, 120);
    }

    private void dismissSplashOverlay() {
        if (splashDismissed || splashOverlay == null) return;
        // Set before the 260 ms animation, so a second call made during the fade returns at once.
        splashDismissed = true;
        // A local copy for the end action, so it removes the view the fade was started on.
        View overlay = splashOverlay;
        overlay
            .animate()
            .alpha(0f)
            .setDuration(260)
            .withEndAction(() -> {
                // Only removes the view if it is still attached, so a detached overlay is left as
                // is.
                ViewGroup parent = (ViewGroup) overlay.getParent();
                if (parent != null) parent.removeView(overlay);
                splashOverlay = null;
            })
            .start();
    }

    @Override
    public void onPause() {
        // Persiste las cookies a disco antes de que el SO pueda matar el proceso.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Flushed again in onStop, since flush() in onPause has already run but pages can keep
        // setting cookies while the activity is still visible.
        CookieManager.getInstance().flush();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops a pending poll, so it never runs against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
