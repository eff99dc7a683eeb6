/*
 * Exercises three page-facing calls of the plug-in under Robolectric: request-header signing, link
 * sharing and device info. Each test calls the feature through the Page rule's webview. It then
 * reads what reached the page, either as a returned JSON string or as callbacks that Page captured
 * under a callback id. getHeader and getDeviceInfo answer through their return value, while
 * sharing does work on the main looper, so its helper idles the looper before callbacks are read.
 */
package org.solriro.jsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.umeng.socialize.Config;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solriro.Page;
import org.solriro.security.Md5Util;
import org.solriro.share.ProgressDialog;
import org.solriro.widget.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * A fresh Page per test builds a new WebView and captures standard output before the test, and
     * restores System.out after it, so callback lists never carry over from one test to the next.
     */
    @Rule
    public final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the single argument getHeader takes: a session (JSON text, JSONObject.NULL or junk),
     * the path, a fixed Accept header, and params put in b-then-a order so the signature check can
     * show they are sorted by key. The returned string is parsed as the header object.
     */
    private JSONObject header(Object session, String path, String paramB) throws Exception {
        JSONObject args = new JSONObject().put("session", session).put("path", path)
                .put("headers", new JSONObject().put("Accept", "application/json"))
                .put("params", new JSONObject().put("b", paramB).put("a", "1"));
        return new JSONObject(page.feature.getHeader(page.webview, new JSONArray().put(args)));
    }

    @Test
    public void getHeaderKeepsTheHeadersAndSignsPathSortedParamsAndTimeWithTheToken() throws Exception {
        // name is an extra field; only uuid and token are expected to reach the headers and the
        // signature.
        String session = "{\"uuid\":\"u-1\",\"token\":\"secret\",\"name\":\"ignored\"}";
        JSONObject headers = header(session, "/api/list", "2");
        assertEquals("application/json", headers.getString("Accept"));
        assertEquals("u-1", headers.getString("uuid"));
        // The timestamp comes back among the headers, so the test rebuilds the signed text from
        // it: path, '?', params sorted by key, then the timestamp, for example "/api/list?a=1&b=2"
        // plus the time, signed with the token as key.
        String time = headers.getString("timestamp");
        assertEquals(Md5Util.sign("/api/list?a=1&b=2" + time, "secret", "UTF-8"), headers.getString("sign"));
        // Changing one param value must change the signature, which shows the params really feed
        // the sign.
        assertNotEquals(headers.getString("sign"), Md5Util.sign("/api/list?a=1&b=3" + time, "secret", "UTF-8"));

        // A null session and a session string that is not JSON both count as no session: no uuid
        // header, Accept kept, and the signature made with "" in place of the token.
        for (Object noSession : new Object[] {JSONObject.NULL, "not json"}) {
            JSONObject anonymous = header(noSession, "/api/list", "2");
            assertFalse(anonymous.has("uuid"));
            assertEquals("application/json", anonymous.getString("Accept"));
            assertEquals(Md5Util.sign("/api/list?a=1&b=2" + anonymous.getString("timestamp"), "", "UTF-8"), anonymous.getString("sign"));
        }
    }

    /**
     * Sends [callbackId] or [callbackId, param] to shareLink, then idles the main looper so work
     * shareLink queued there runs before callbacks are read.
     */
    private void share(String callbackId, JSONObject param) {
        page.feature.shareLink(page.webview, param == null ? new JSONArray().put(callbackId) : new JSONArray().put(callbackId).put(param));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareLinkCopiesOrSharesThroughTheSdkAndReports() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // Type 1 copies the link: the callback carries result 0 and the link is on the clipboard,
        // read through the older text ClipboardManager.
        share("copy", new JSONObject().put("type", 1).put("link", "http://a.example/1"));
        assertEquals(0, page.callbacks("copy").get(0).getInt("result"));
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.example/1", clipboard.getText().toString());

        // Types 3 through 6 go through the sharing SDK: right after the call, Config.dialog holds
        // a showing ProgressDialog; idling the looper finishes the share, closes that dialog and
        // sends result 0.
        for (int type = 3; type <= 6; type++) {
            page.feature.shareLink(page.webview, new JSONArray().put("share" + type).put(new JSONObject().put("type", type).put("title", "t").put("link", "http://a.example/2")));
            Dialog shown = Config.dialog;
            assertTrue(shown instanceof ProgressDialog && shown.isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shown.isShowing());
            assertEquals(0, page.callbacks("share" + type).get(0).getInt("result"));
        }
        // A share type with no link answers with code 10002, and a call carrying only the callback
        // id answers with code 10001.
        share("nolink", new JSONObject().put("type", 5));
        assertEquals(10002, page.callbacks("nolink").get(0).getInt("code"));
        share("noargs", null);
        assertEquals(10001, page.callbacks("noargs").get(0).getInt("code"));
        // Type 2 sends no callback at all, so its message list stays empty.
        share("qrcode", new JSONObject().put("type", 2));
        assertEquals(0, page.messages("qrcode").size());
    }

    @Test
    public void getDeviceInfoFillsEveryFieldFromTheDevice() throws Exception {
        // Every source getDeviceInfo reads is filled first (phone-state permission, ANDROID_ID,
        // line number, operator name, total memory), so the test can demand that no field comes
        // back empty.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number("13800000000");
        shadowOf(telephony).setNetworkOperatorName("China Mobile");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB, 4,294,967,296 bytes, and must come back as mem unchanged.
        memory.totalMem = 4L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        // An empty argument array is enough; the result is JSON text with exactly 13 keys.
        JSONObject info = new JSONObject(page.feature.getDeviceInfo(page.webview, new JSONArray()));
        assertEquals(13, info.length());
        // Each key must be non-null and non-empty as a string; the key is the assertion message,
        // so a failure names the field.
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertFalse(key, info.isNull(key) || info.getString(key).isEmpty());
        }
        assertEquals("a1b2c3", info.getString("devId"));
        assertEquals("13800000000", info.getString("mobile"));
        assertEquals("China Mobile", info.getString("isp"));
        assertEquals(4L << 30, info.getLong("mem"));
        assertEquals("1.0", info.getString("appVer"));
        assertEquals("Android", info.getString("os"));
        // res must be two runs of digits joined by x, such as 480x800.
        assertTrue(info.getString("res").matches("\\d+x\\d+"));
    }
}
