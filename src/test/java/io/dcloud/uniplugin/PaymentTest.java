/*
 * Drives TestModule through its payment paths on a Robolectric activity. These are: a prepay POST
 * to a local HttpServer followed by a UnifyPay request, picking a channel from the first non-empty
 * package in a client's dicK, UnionPay launches, the native photo page, the HTTP and sign helpers,
 * and WeChat's entry activity. setUp gives every test a fresh activity and a module whose
 * mUniSDKInstance wraps it, which is how the module reaches its context. UnifyPayPlugin posts each
 * outcome to the main looper, so the tests pass HostsExample.settle the condition they need before
 * asserting.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import cn.seldevia.zsb.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.cymevex.facelibrary.TestActivity;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.UPPayAssistEx;

import example.HostsExample;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity host;
    private TestModule module;
    /**
     * JS callback payloads in the order they arrive. Tests use the count to show that a payment
     * was made exactly once or not at all.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TestModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
    }

    /**
     * Builds the client object the async payment takes, {"dicK": {zfbDataPackage, wxDataPackage,
     * ysfDataPackage}}. An empty string marks a channel that was not chosen.
     */
    private static JSONObject dicK(String zfb, String wx, String ysf) {
        JSONObject dicK = new JSONObject();
        dicK.put("zfbDataPackage", zfb);
        dicK.put("wxDataPackage", wx);
        dicK.put("ysfDataPackage", ysf);
        JSONObject client = new JSONObject();
        client.put("dicK", dicK);
        return client;
    }

    @Test
    public void syncFuncAnswersSuccess() {
        assertEquals("success", module.testSyncFunc().getString("code"));
    }

    /**
     * The server listens on loopback with port 0, so the system picks a free port. It records each
     * request body and answers errCode SUCCESS with appPayRequest pay-1. The module must post a
     * trade.precreate carrying the client's merOrderId, show a dialog while the POST runs, close
     * the dialog, and send pay-1 to UnifyPayPlugin on channel 03.
     */
    @Test
    public void syncFuncWithAClientPostsItsAlipayOrderBehindAProgressDialogAndPaysTheAnswer() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"errCode\":\"SUCCESS\",\"appPayRequest\":\"pay-1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<String> paid = new ArrayList<>();
        // The listener is set before the call because UnifyPayPlugin reads its listener when a
        // request is sent. A listener set afterwards would miss the outcome.
        UnifyPayPlugin.getInstance(host).setListener((code, info) -> paid.add(info));
        try {
            JSONObject client = JSONObject.parseObject("{\"test\":\"t\",\"nick\":\"n\",\"tid\":\"T1\",\"merOrderId\":\"M1\"}");
            client.put("urlStr", "http://localhost:" + server.getAddress().getPort() + "/prepay");
            module.testSyncFunc(client);
            // Taken right after the call, while the POST may still be pending. By the time the
            // listener has fired, the dialog must be hidden.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("提示", String.valueOf(shadowOf(dialog).getTitle()));
            HostsExample.settle(() -> !paid.isEmpty());
            assertFalse(dialog.isShowing());
            JSONObject posted = JSONObject.parseObject(received.get(0));
            assertEquals("trade.precreate", posted.getString("msgType"));
            assertEquals("M1", posted.getString("merOrderId"));
            // UnifyPayPlugin.answerNotPaid builds the info as "payChannel=" plus the request's
            // channel and ", payData=" plus its data. Channel 03 with pay-1 therefore gives
            // "payChannel=03, payData=pay-1".
            assertTrue(paid.get(0).contains("payChannel=03, payData=pay-1"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound for
            // later tests.
            server.stop(0);
        }
    }

    @Test
    public void firstNonEmptyPackageIsPaidOnceOnItsChannelAndTheCallbackGetsTheOutcome() throws Exception {
        // Both zfb and wx are filled, but only zfb is paid, on channel 03, and the callback
        // receives the unpaid outcome. The order of the checks (zfb, then wx, then ysf) decides
        // which channel wins.
        module.testAsyncFunc(dicK("zfb-order", "wx-order", ""), data -> answers.add((JSONObject) data));
        HostsExample.settle(() -> !answers.isEmpty());
        // Exactly one answer: paying the wx package as well would have produced a second.
        assertEquals(1, answers.size());
        assertEquals(UnifyPayPlugin.CODE_NOT_PAID, answers.get(0).getString("resultCode"));
        assertTrue(answers.get(0).getString("resultInfo").contains("payChannel=03, payData=zfb-order"));

        // With zfb empty, the next non-empty package, wx, is paid on channel 05.
        module.testAsyncFunc(dicK("", "wx-order", ""), data -> answers.add((JSONObject) data));
        HostsExample.settle(() -> answers.size() > 1);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).getString("resultInfo").contains("payChannel=05, payData=wx-order"));
    }

    @Test
    public void ysfPackageStartsUnionPayWithItsTnAndNoUnifyPayRequest() throws Exception {
        // The ysf package is JSON, and its tn must reach UnionPay. UPPayAssistEx.startPay opens
        // ACTION_PAY with tn and mode extras, and this path always passes mode "00".
        module.testAsyncFunc(dicK("", "", "{\"tn\":\"TN1\"}"), data -> answers.add((JSONObject) data));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(UPPayAssistEx.ACTION_PAY, started.intent.getAction());
        assertEquals("TN1", started.intent.getStringExtra("tn"));
        assertEquals("00", started.intent.getStringExtra("mode"));
        HostsExample.settle(() -> !answers.isEmpty());
        // No UnifyPay request may be sent on this path, so answers must still be empty after
        // settling.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void noPackageToastsAndPaysNothing() {
        module.testAsyncFunc(dicK("", "", ""), data -> answers.add((JSONObject) data));
        // With all three packages empty, the module shows this toast and starts no payment screen.
        assertEquals("未选择支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void upPayHandsOrderInfoAndModeOn() {
        // upPay forwards orderInfo as the tn and passes the caller's mode ("01") through, unlike
        // the ysf path's fixed "00".
        module.upPay(JSONObject.parseObject("{\"spId\":\"sp\",\"sysProvider\":\"sys\",\"orderInfo\":\"TN9\",\"mode\":\"01\"}"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("TN9", started.intent.getStringExtra("tn"));
        assertEquals("01", started.intent.getStringExtra("mode"));
    }

    @Test
    public void gotoNativePageOpensThePhotoCollectionPage() {
        module.gotoNativePage();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(TestActivity.class.getName(), started.intent.getComponent().getClassName());
        // The photo page is started for a result with request code 1000.
        assertEquals(1000, started.requestCode);
    }

    /**
     * httpPost must send the body as text/xml;charset=UTF-8 and return the raw response bytes only
     * on status 200. The server answers 500 on every path except /ok. An empty URL must give null
     * rather than throw.
     */
    @Test
    public void httpPostSendsTheBodyAndReturnsTheAnswerOnlyOn200() throws Exception {
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "<ok/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort();
            // The body contains non-ASCII text and the server decodes it as UTF-8, so this also
            // checks that the encoding matches the declared charset.
            assertArrayEquals("<ok/>".getBytes(StandardCharsets.UTF_8), TestModule.httpPost(url + "/ok", "<xml>订单</xml>"));
            assertEquals("text/xml;charset=UTF-8 <xml>订单</xml>", received.get(0));
            assertNull(TestModule.httpPost(url + "/fail", "<xml/>"));
            assertNull(TestModule.httpPost("", "<xml/>"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * buildSignString drops the sign and sign_type keys and any entry whose value is empty or
     * null. It sorts the remaining keys in String order, where uppercase comes before lowercase,
     * and joins key=value pairs with '&'. So {b=2, a=1, B=3, ...} gives "B=3&a=1&b=2", and an
     * empty map gives "". The sort is what keeps the result stable despite HashMap order.
     */
    @Test
    public void signStringDropsSignAndEmptyValuesAndSortsTheRest() {
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        map.put("B", "3");
        map.put("sign", "x");
        map.put("sign_type", "RSA2");
        map.put("c", "");
        map.put("d", null);
        assertEquals("B=3&a=1&b=2", TestModule.buildSignString(map));
        assertEquals("", TestModule.buildSignString(new HashMap<>()));
    }

    @Test
    public void weChatResponseOfType19GoesToThePayPluginAndClosesOthersStay() throws Exception {
        // Sets the listener on the same UnifyPayPlugin instance the entry activity gets, because
        // getInstance returns a single shared instance whatever context it is given.
        UnifyPayPlugin.getInstance(host).setListener((code, info) -> answers.add(new JSONObject()));
        // A response of type 19 goes to the pay plug-in's WeChat listener, and the activity
        // finishes at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, HostsExample.weChatIntent(19)).setup().get();
        assertTrue(entry.isFinishing());
        HostsExample.settle(() -> !answers.isEmpty());
        assertEquals(1, answers.size());

        // Any other type, here 5, leaves the activity open and sends nothing to the plug-in, so
        // the count stays at one after settling.
        WXEntryActivity other = Robolectric.buildActivity(WXEntryActivity.class, HostsExample.weChatIntent(5)).setup().get();
        assertFalse(other.isFinishing());
        HostsExample.settle(() -> answers.size() > 1);
        assertEquals(1, answers.size());
    }
}
