/*
 * Covers the plug-in's local IM message store: saving and updating messages, field queries,
 * deletes, raw SQL, and the listener callbacks that pages receive for new messages. Messages go in
 * through addOrUpdateIMMessage and come back from getIMMessage as a JSON array. A listener is
 * registered per webview with a callback id and receives each newly inserted message together with
 * the unread count of its target, which Page captures. The handler registry is process-wide state,
 * so the last test inspects it directly after a removal.
 */
package org.solriro.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.solriro.Page;

@RunWith(RobolectricTestRunner.class)
public class IMMessageJobsTest {

    @Rule
    public final Page page = new Page();

    /**
     * Saves one text message for uuid "me" with sentTime 1000, an extra unknownField the store has
     * to tolerate, and content as a nested JSON object; returns the plug-in's "true" or "false"
     * string.
     */
    private String save(String uid, String target, int readStatus) throws Exception {
        JSONObject message = new JSONObject().put("uuid", "me").put("messageUId", uid).put("messageType", "text")
                .put("targetId", target).put("readStatus", readStatus).put("sentTime", 1000).put("unknownField", 1)
                .put("content", new JSONObject().put("text", "hello " + uid));
        return page.feature.addOrUpdateIMMessage(page.webview, new JSONArray().put(message));
    }

    /**
     * fields is spliced into a one-element array: "null" asks for every row, and a JSON object
     * filters on its fields.
     */
    private JSONArray get(String fields) throws Exception {
        return new JSONArray(page.feature.getIMMessage(page.webview, new JSONArray("[" + fields + "]")));
    }

    /**
     * Wraps one SQL string and picks the raw call by name: get returns rows as a JSON array,
     * update and execute return "true" or "false".
     */
    private String raw(String method, String sql) throws Exception {
        JSONArray args = new JSONArray().put(sql);
        switch (method) {
            case "get":
                return page.feature.getIMMessageRaw(page.webview, args);
            case "update":
                return page.feature.updateIMMessageRaw(page.webview, args);
            default:
                return page.feature.executeIMMessageRaw(page.webview, args);
        }
    }

    @Test
    public void newMessagesNotifyListenersWithTheUnreadCountAndAreQueriedDeletedCleared() throws Exception {
        // Listener callbacks arrive during the save itself: they are counted right after saving,
        // without idling any looper.
        page.feature.addIMMessageListener(page.webview, new JSONArray().put("im"));
        assertEquals("true", save("m1", "t1", 0));
        assertEquals("true", save("m2", "t1", 0));
        assertEquals(2, page.messages("im").size());
        // Two unread messages to t1 give unreadCount 2 on the second callback; latestMessage
        // carries content as a JSON string, not as a nested object.
        JSONObject second = page.callbacks("im").get(1);
        assertEquals(2, second.getInt("unreadCount"));
        assertEquals("m2", second.getJSONObject("latestMessage").getString("messageUId"));
        assertEquals("{\"text\":\"hello m2\"}", second.getJSONObject("latestMessage").getString("content"));

        assertEquals(2, get("null").length());
        assertEquals("{\"text\":\"hello m1\"}", get("{\"messageUId\":\"m1\"}").getJSONObject(0).getString("content"));
        // deleteIMMessage takes the same kind of field filter as getIMMessage, while
        // clearIMMessage empties the store.
        assertEquals("true", page.feature.deleteIMMessage(page.webview, new JSONArray("[{\"messageUId\":\"m1\"}]")));
        assertEquals(1, get("null").length());
        assertEquals("true", page.feature.clearIMMessage(page.webview, new JSONArray()));
        assertEquals(0, get("null").length());

        // After the listener is removed, saving m3 sends nothing, so the count stays at 2.
        page.feature.removeIMMessageListener(page.webview, new JSONArray());
        save("m3", "t1", 0);
        assertEquals(2, page.messages("im").size());

        // A message without readStatus, sentTime or content is accepted; saving the same
        // messageUId with content "Hi" updates that row, and plain string content is stored as
        // given. put with null removes uuid, and a message without uuid is refused with "false".
        JSONObject plain = new JSONObject("{\"uuid\":\"me\",\"messageUId\":\"p1\",\"messageType\":\"text\",\"targetId\":\"t1\"}");
        assertEquals("true", page.feature.addOrUpdateIMMessage(page.webview, new JSONArray().put(plain)));
        assertEquals("true", page.feature.addOrUpdateIMMessage(page.webview, new JSONArray().put(plain.put("content", "Hi"))));
        assertEquals("Hi", get("{\"messageUId\":\"p1\"}").getJSONObject(0).getString("content"));
        assertEquals("false", page.feature.addOrUpdateIMMessage(page.webview, new JSONArray().put(plain.put("uuid", null))));
    }

    @Test
    public void anUpdateSendsNothingAndTheCountIsOfUnreadRowsOfThatTarget() throws Exception {
        page.feature.addIMMessageListener(page.webview, new JSONArray().put("count"));
        // Trace: a is inserted read on t1, b unread on t2, c unread on t1, then a is saved again
        // unread. Only the three inserts call back. The third callback, for c, counts the unread
        // rows of t1 at that moment, only c, so 1. The repeat of a updates readStatus to 0 without
        // a callback and adds no row.
        save("a", "t1", 1);
        save("b", "t2", 0);
        save("c", "t1", 0);
        save("a", "t1", 0);
        assertEquals(3, page.messages("count").size());
        assertEquals(1, page.callbacks("count").get(2).getInt("unreadCount"));
        assertEquals(0, get("{\"messageUId\":\"a\"}").getJSONObject(0).getInt("readStatus"));
        assertEquals(3, get("null").length());
    }

    @Test
    public void rawStatementsRunAsThePageGivesThem() throws Exception {
        save("r1", "t1", 0);
        save("r2", "t2", 0);
        // Raw get returns every column, including targetId and sentTime, as JSON objects in the
        // order the SQL asks for.
        JSONArray all = new JSONArray(raw("get", "select * from tb_im_message order by messageUId"));
        assertEquals(2, all.length());
        assertEquals("r2", all.getJSONObject(1).getString("messageUId"));
        assertEquals("t2", all.getJSONObject(1).getString("targetId"));
        assertEquals(1000, all.getJSONObject(1).getLong("sentTime"));
        // An empty statement passed to raw get still lists every row.
        assertEquals(2, new JSONArray(raw("get", "")).length());

        assertEquals("true", raw("update", "update tb_im_message set readStatus = 1 where targetId = 't1'"));
        assertEquals(1, get("{\"readStatus\":1}").length());
        // offLineMessage is a stored column; once set to 1 it reads back as true through
        // getBoolean.
        assertEquals("true", raw("update", "update tb_im_message set offLineMessage = 1 where targetId = 't1'"));
        assertTrue(new JSONArray(raw("get", "select * from tb_im_message where targetId = 't1'")).getJSONObject(0).getBoolean("offLineMessage"));
        assertEquals("true", raw("execute", "delete from tb_im_message where targetId = 't2'"));
        assertEquals(1, get("null").length());

        // Empty statements, unknown tables and text that is not SQL all answer "false" instead of
        // throwing.
        assertEquals("false", raw("update", ""));
        assertEquals("false", raw("execute", ""));
        assertEquals("false", raw("update", "update no_such_table set x = 1"));
        assertEquals("false", raw("execute", "not sql"));
    }

    @Test
    public void oneHandlerPerWebviewAndADeadOneUnregistersItself() throws Exception {
        // A second IWebview over the same WebView is registered separately from page.webview.
        IWebview another = () -> page.view;
        page.feature.addIMMessageListener(page.webview, new JSONArray().put("old"));
        // Registering again from the same webview replaces the earlier handler, so only "new" is
        // called.
        page.feature.addIMMessageListener(page.webview, new JSONArray().put("new"));
        // A webview whose getWebview returns null receives no callback.
        page.feature.addIMMessageListener(() -> null, new JSONArray().put("dead"));
        page.feature.addIMMessageListener(another, new JSONArray().put("other"));
        save("x", "t1", 0);
        assertEquals(0, page.messages("old").size());
        assertEquals(1, page.messages("new").size());
        assertEquals(0, page.messages("dead").size());
        assertEquals(1, page.messages("other").size());
        page.feature.removeIMMessageListener(another, new JSONArray());
        // The registry is a process-wide singleton, so all handlers are scanned: neither the
        // removed webview nor the dead one may remain.
        for (WebviewHandler handler : WebviewHandlerRegistry.getInstance().getHandlers()) {
            assertEquals(false, handler.getWebview() == another || handler.getCallbackId().equals("dead"));
        }
    }
}
