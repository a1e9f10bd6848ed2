/*
 * Stands in for what the device's WebView engine reports and Robolectric's ShadowWebView lacks: the
 * installed WebView package (a current version) and the page's load progress, which whoever drives
 * the page sets.
 */
package webview;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowEngineWebView extends ShadowWebView {
    private int progress;

    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.webview";
        info.versionName = "131.0.6778.200";
        return info;
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
