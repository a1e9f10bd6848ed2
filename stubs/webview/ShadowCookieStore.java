/*
 * Stands in for the device WebView's CookieManager. Robolectric's keeps cookies but ignores
 * third-party acceptance and flush(); this one keeps cookies, records third-party acceptance per
 * WebView and counts flushes.
 */
package webview;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CookieManager.class)
public class ShadowCookieStore {
    private static final Cookies cookies = new Cookies();

    @Implementation
    protected static CookieManager getInstance() {
        return cookies;
    }

    public static class Cookies extends RoboCookieManager {
        private final Map<WebView, Boolean> thirdParty = new WeakHashMap<>();
        private int flushes;

        @Override
        public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
            thirdParty.put(webView, accept);
        }

        @Override
        public boolean acceptThirdPartyCookies(WebView webView) {
            return thirdParty.getOrDefault(webView, false);
        }

        @Override
        public void flush() {
            flushes++;
        }

        public int flushes() {
            return flushes;
        }
    }
}
