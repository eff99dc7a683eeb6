/*
 * Stand-in for the HTML5+ web runtime's webview handle (the runtime is a host program that can't
 * be had here). The host hands one to each plug-in call; obtainWebview() gives the page's
 * WebView, or null once the page is gone.
 */
package io.dcloud.common.DHInterface;

import android.webkit.WebView;

public interface IWebview {

    WebView obtainWebview();
}
