/*
 * Tests the push feature through the stub push SDK, where each push reaches the app's receiver as
 * a broadcast whose customContent holds the message JSON. Delivery happens on the main looper, so
 * each push idles it and the receiver has stored the message and handed it to the listeners before
 * the assertions run. Stored messages are then queried, filtered, removed and cleared through the
 * feature's JSON methods, and the uuid and listeners are read back from the PushManager singleton.
 */
package org.solriro.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.android.tpush.XGPushBaseReceiver;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.solriro.Page;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @Rule
    public final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts are delivered on the main looper, so idle() runs the queued receiver call before
     * push returns.
     */
    private void push(String type, String customContent) {
        app.sendBroadcast(XGPushBaseReceiver.broadcast(app, type).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps fields in brackets to form the argument array: "null" asks for every stored message,
     * and a JSON object asks for those matching its fields.
     */
    private JSONArray stored(String fields) throws Exception {
        return new JSONArray(page.feature.getXGMessage(page.webview, new JSONArray("[" + fields + "]")));
    }

    @Test
    public void registerXGAnswersWithTheTokenAndKeepsTheUuid() throws Exception {
        // The arguments are the callback id and the uuid; the stub answers through the main
        // looper, so await waits for that answer.
        page.feature.registerXG(page.webview, new JSONArray().put("reg").put("user-1"));
        JSONObject answer = page.await("reg", 1).get(0);
        assertEquals(0, answer.getInt("result"));
        // The message is "token:" followed by the 36-character UUID that the stub push SDK builds
        // from the package name and the account.
        assertTrue(answer.getString("message").matches("token:[0-9a-f-]{36}"));
        assertEquals("user-1", PushManager.getInstance().getUuid());
        assertEquals("true", page.feature.unregisterXG(page.webview, new JSONArray()));
    }

    @Test
    public void aPushMessageIsStoredWithTheUuidAndHandedToTheListener() throws Exception {
        // The uuid is set before the push so that the stored copy carries it.
        PushManager.getInstance().setUuid("user-2");
        page.feature.addXGMessageListener(page.webview, new JSONArray().put("listen-a"));
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"module\":1,\"grpId\":7,\"msgTitle\":\"hi\",\"msgTime\":5}");
        assertEquals(1, page.messages("listen-a").size());
        assertEquals(7, new JSONObject(page.messages("listen-a").get(0)).getInt("grpId"));
        JSONArray all = stored("null");
        assertEquals(1, all.length());
        assertEquals("user-2", all.getJSONObject(0).getString("uuid"));

        // A custom content with no known fields, and an empty one, are neither stored nor passed
        // to the listener.
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"unknown\":1}");
        push(XGPushBaseReceiver.TYPE_TEXT, "");
        assertEquals(1, stored("null").length());
        assertEquals(1, page.messages("listen-a").size());
    }

    @Test
    public void storedMessagesAreQueriedRemovedAndClearedByFields() throws Exception {
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"module\":1,\"grpId\":1,\"msgTitle\":\"one\"}");
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"module\":3,\"grpId\":2,\"msgTitle\":\"two\"}");
        assertEquals(2, stored("null").length());
        // Filtering by module 3 returns only the second message.
        assertEquals("two", stored("{\"module\":3}").getJSONObject(0).getString("msgTitle"));
        // Removes the message whose grpId matches; the call answers with the string "true".
        assertEquals("true", page.feature.removeXGMessage(page.webview, new JSONArray("[{\"grpId\":1}]")));
        assertEquals(1, stored("null").length());
        assertEquals("true", page.feature.clearXGMessage(page.webview, new JSONArray()));
        assertEquals(0, stored("null").length());
    }

    @Test
    public void oneListenerPerWebviewAndADeadOneRemovesItself() throws Exception {
        // A separate IWebview object, so it keeps its own listener beside the one for
        // page.webview.
        IWebview another = () -> page.view;
        page.feature.addXGMessageListener(page.webview, new JSONArray().put("first"));
        page.feature.addXGMessageListener(page.webview, new JSONArray().put("second"));
        // An IWebview whose view is null stands for a dead page.
        page.feature.addXGMessageListener(() -> null, new JSONArray().put("dead"));
        page.feature.addXGMessageListener(another, new JSONArray().put("after"));
        push(XGPushBaseReceiver.TYPE_TEXT, "{\"module\":2}");
        // The second listener added on the same webview replaced the first.
        assertEquals(0, page.messages("first").size());
        assertEquals(1, page.messages("second").size());
        assertEquals(0, page.messages("dead").size());
        assertEquals(1, page.messages("after").size());
        // After the push, the dead listener must be gone from the PushManager list.
        for (MessageCallback listener : PushManager.getInstance().getListeners()) {
            assertFalse(listener.getCallbackId().equals("dead"));
        }
    }

    @Test
    public void theReceiversOtherCallbacksRun() throws Exception {
        List<String> shown = new ArrayList<>();
        // Catches the notification broadcast and keeps its customContent extra.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent.getStringExtra("customContent"));
            }
        }, new IntentFilter("com.istudy.zuting.XG_NOTIFICATION"));
        push(XGPushBaseReceiver.TYPE_SHOWED, "{\"key\":\"v\"}");
        // A second idle runs the broadcast that the receiver sent while it handled the first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown.size());
        assertEquals("{\"key\":\"v\"}", shown.get(0));
        // None of the other push types may send the notification broadcast, so the count stays at
        // one.
        for (String type : new String[] {XGPushBaseReceiver.TYPE_CLICKED, XGPushBaseReceiver.TYPE_REGISTER,
                XGPushBaseReceiver.TYPE_UNREGISTER, XGPushBaseReceiver.TYPE_SET_TAG, XGPushBaseReceiver.TYPE_DELETE_TAG}) {
            push(type, "{\"key\":\"v\"}");
        }
        assertEquals(1, shown.size());
    }
}
