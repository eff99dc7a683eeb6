/*
 * Stand-in for the HTML5+ web runtime's bridge helpers. execCallback hands a result to the page:
 * here it prints one line per callback on standard output (callback id, status, message,
 * keepCallback). wrapJsVar turns a return value into the JavaScript literal the page receives.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSUtil {

    public static final int OK = 1;

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        System.out.println("callback " + callbackId + " status=" + status + " keep=" + keepCallback + " " + message);
    }

    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }

    public static String wrapJsVar(boolean value) {
        return String.valueOf(value);
    }

    public static String wrapJsVar(JSONObject value) {
        return String.valueOf(value);
    }

    public static String wrapJsVar(JSONArray value) {
        return String.valueOf(value);
    }
}
