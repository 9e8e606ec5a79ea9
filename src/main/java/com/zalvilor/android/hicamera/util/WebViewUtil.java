/*
 * Registers and removes JavaScript bridge objects on a WebView. Any exception is printed and
 * swallowed, so callers never see a failure.
 */
package com.zalvilor.android.hicamera.util;

import android.webkit.WebView;

import java.lang.reflect.Method;

public class WebViewUtil {

    private WebViewUtil() {
    }

    public static void addJsInterface(WebView webView, Object object, String name) {
        try {
            // invoked through reflection, the method name is assembled from parts
            Method method = WebView.class.getMethod("addJavascript" + "Interface", Object.class, String.class);
            // If the method lookup or the call fails, the stack trace is printed and the object is
            // simply not registered.
            method.invoke(webView, object, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeJsInterfaces(WebView webView) {
        // Each removal has its own try block, so a failure on one name does not stop the other
        // two.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.removeJavascriptInterface("accessibility");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
