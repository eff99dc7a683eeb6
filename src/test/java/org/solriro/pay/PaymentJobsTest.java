/*
 * Tests Alipay and WeChat payment through the plug-in, and the parsing of Alipay result strings.
 * Payments answer the page asynchronously, so each test waits with Page.await, which idles the
 * main looper until the callback has come. A WeChat payment is held in PaymentRouter's private
 * payments map until WXPayEntryActivity reports the result, and the entry is gone after that. The
 * activity is started from the intent the app asked for. The router instance is replaced before
 * each test, so entries never carry over.
 */
package org.solriro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.solriro.Page;
import org.solriro.student.wxapi.WXPayEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Rule
    public final Page page = new Page();

    @Before
    public void newRouterForThisApp() {
        PaymentRouter.InstanceHolder.instance = new PaymentRouter();
    }

    /**
     * An order carrying each field the WeChat request uses; only prepayid varies, and an empty one
     * is refused before any request is made.
     */
    private static JSONObject order(String prepayId) throws Exception {
        return new JSONObject().put("partnerid", "p").put("prepayid", prepayId).put("package", "Sign=WXPay")
                .put("noncestr", "n").put("timestamp", "1").put("sign", "s");
    }

    /**
     * Reads the router's private payments map by reflection, since the tests must count entries
     * that have no accessor.
     */
    private static Map<?, ?> payments() throws Exception {
        Field field = PaymentRouter.class.getDeclaredField("payments");
        field.setAccessible(true);
        return (Map<?, ?>) field.get(PaymentRouter.getInstance());
    }

    /** Plays Android starting the activity that the WeChat stand-in asked for. */
    private static void startWxPayEntry() {
        // Takes the next activity the app asked to start, checks that it is WXPayEntryActivity,
        // and builds it with that intent so it can deliver the payment result.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void aliPayAnswersUnpaidToThePageAndPaidWhenTheTestSaysSo() throws Exception {
        // Without answerNextPaid the payment ends unpaid: result 1 with code 10005.
        page.feature.aliPay(page.webview, new JSONArray().put("ali").put("out_trade_no=1"));
        JSONObject unpaid = page.await("ali", 1).get(0);
        assertEquals(1, unpaid.getInt("result"));
        assertEquals(10005, unpaid.getInt("code"));

        // answerNextPaid makes the next payment succeed; the message then begins with "success, "
        // followed by the order string that was passed in.
        PayTask.answerNextPaid();
        page.feature.aliPay(page.webview, new JSONArray().put("ali2").put("out_trade_no=2"));
        JSONObject paid = page.await("ali2", 1).get(0);
        assertEquals(0, paid.getInt("result"));
        assertTrue(paid.getString("message").startsWith("success, out_trade_no=2"));
    }

    @Test
    public void wechatPayAnswersThroughWXPayEntryActivityAndLeavesTheRouter() throws Exception {
        page.feature.wechatPay(page.webview, new JSONArray().put("wx").put(order("prepay-1")));
        // The pending payment stays in the router until WXPayEntryActivity answers, and the map is
        // empty again after the answer.
        assertEquals(1, payments().size());
        startWxPayEntry();
        List<JSONObject> unpaid = page.await("wx", 1);
        assertEquals(1, unpaid.get(0).getInt("result"));
        assertEquals(10005, unpaid.get(0).getInt("code"));
        assertTrue(payments().isEmpty());

        WXAPIFactory.answerNextPaid();
        page.feature.wechatPay(page.webview, new JSONArray().put("wx2").put(order("prepay-2")));
        startWxPayEntry();
        assertEquals(0, page.await("wx2", 1).get(0).getInt("result"));
    }

    @Test
    public void payResultReadsWellFormedAndMalformedStrings() {
        // Segments are split on ';' and read as key=value, in any order; braces around a value are
        // dropped while quotes inside are kept, so "resultStatus={9000}" gives "9000". Unknown or
        // empty segments leave fields null, and so does a null input.
        PayResult ok = new PayResult("resultStatus={9000};result={a=1&b=\"2\"};memo={}");
        assertEquals("9000", ok.getResultStatus());
        assertEquals("a=1&b=\"2\"", ok.getResult());
        PayResult bare = new PayResult("result=x;resultStatus=8000");
        assertEquals("8000", bare.getResultStatus());
        assertEquals("x", bare.getResult());
        PayResult junk = new PayResult("nothing here;;=");
        assertNull(junk.getResultStatus());
        assertNull(new PayResult(null).getResult());
    }

    @Test
    public void wechatWithoutPrepayIdStopsEarlyAndReachesNoPage() throws Exception {
        // An empty prepayid only shows a toast: nothing is stored, no activity starts, and even
        // after idling the page gets no callback.
        page.feature.wechatPay(page.webview, new JSONArray().put("refused").put(order("")));
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(payments().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, page.messages("refused").size());
    }
}
