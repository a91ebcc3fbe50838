/*
 * Drives SimpleSDKPay.pay once or more for each PayWay under Robolectric, with the test standing
 * in for the pay apps and screens. Each pay goes through the helper pay, which clears result, so
 * that the single listener's next onSuccess or onFail is what the test reads. Some answers are
 * handed to the screen with receiveResult (Heepay, SwiftPass). Others come from the stub plug-in
 * or gateway, or are fed by hand (WeChat entry activity, Alipay's private handlePayResult). setUp
 * must run first: it starts the test servers and builds the GameActivity, from which payScreen
 * picks up the started pay screen.
 */
package com.seltedor.simplesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.example.simplesdk.pay.R;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.seltedor.TestSupport;
import com.seltedor.jww.GameActivity;
import com.seltedor.jww.wxapi.WXPayEntryActivity;
import com.seltedor.simplesdk.pay.SimpleSDKPay.PayWay;
import com.seltedor.simplesdk.pay.alipay.Alipay;
import com.seltedor.simplesdk.pay.wechat.WeChatPayActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.XqtGatewayServer;

/** J14-J19: the six pay ways from SimpleSDKPay.pay; the pay apps and screens are played by the test. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSDKPayTest {
    /**
     * The activity the pay ways start their pay screen from; payScreen and the XQT test read its
     * next started intent.
     */
    private GameActivity game;
    /**
     * Volatile so that a listener call from another thread is seen by the lambdas polled in
     * TestSupport.await.
     */
    private volatile String result;
    /**
     * Writes "ok:<id>" or "fail:<id>:<reason>", so an empty reason shows as a trailing colon, e.g.
     * onFail("H1", "") gives "fail:H1:".
     */
    private final PayListener listener = new PayListener() {
        public void onSuccess(String orderId) {
            result = "ok:" + orderId;
        }

        public void onFail(String orderId, String reason) {
            result = "fail:" + orderId + ":" + reason;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void pay(PayWay way, String orderId, String json) {
        // Cleared so that await(result != null) waits for this pay's answer and not the last one,
        // and so that a failure reported before pay returns is read straight after it, e.g.
        // "fail:a2:充值参数错误".
        result = null;
        SimpleSDKPay.pay(way, orderId, json, listener);
    }

    /** The pay screen the pay way starts, after the game's UI thread ran. */
    private ActivityController<WeChatPayActivity> payScreen() {
        // Runs the tasks posted to the main thread, so the pay screen has been started before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatPayActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so whatever it starts on
        // opening has run by the time it returns.
        return Robolectric.buildActivity(WeChatPayActivity.class, intent).setup();
    }

    private String plugInAnswers(ActivityController<WeChatPayActivity> screen, int resultCode, Intent data) {
        // Answers the request the screen made, standing in for the plug-in's pay screen.
        // receiveResult delivers the answer at once, so result can be read without waiting, and
        // the screen must be finishing afterwards.
        ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
        shadowOf(screen.get()).receiveResult(request.intent, resultCode, data);
        assertTrue(screen.get().isFinishing());
        return result;
    }

    @Test
    public void alipayRunsPayTaskAndMapsItsResult() throws Exception {
        // PayTask refuses a pay within seconds of the device's start as a repeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pay(PayWay.ALIPAY, "a0", "{\"order_info\":\"out_trade_no=A1&total_fee=0.01\",\"order_id\":\"A1\"}");
        // The answer comes later, so the test polls until the listener has written.
        TestSupport.await(() -> result != null);
        // no Alipay app nor server here: PayTask answers a failure
        assertTrue(result, result.startsWith("fail:A1:"));

        // handlePayResult is private and static, so it is called by reflection with hand-made
        // result strings. Statuses 9000 and 8000 must give success, 6001 must fail with "支付取消",
        // and another status such as 4000 must fail with the result part, "error=1". The id
        // expected is "A1", the JSON's order_id, not the "a0" passed to pay.
        Method handle = Alipay.class.getDeclaredMethod("handlePayResult", String.class);
        handle.setAccessible(true);
        handle.invoke(null, "resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
        assertEquals("ok:A1", result);
        handle.invoke(null, "resultStatus={8000};memo={};result={}");
        assertEquals("ok:A1", result);
        handle.invoke(null, "resultStatus={6001};memo={用户取消};result={}");
        assertEquals("fail:A1:支付取消", result);
        handle.invoke(null, "resultStatus={4000};memo={系统繁忙};result={error=1}");
        assertEquals("fail:A1:error=1", result);

        // "{}" has no order_info, so the failure is expected as soon as pay returns, with no
        // waiting.
        pay(PayWay.ALIPAY, "a2", "{}");
        assertEquals("fail:a2:充值参数错误", result);
    }

    @Test
    public void wechatPayAnswerReachesTheListener() {
        // WeChat itself is not run: the test calls WXPayEntryActivity.onResp with a PayResp. Error
        // code 0 must give "ok:w1", with the id passed to pay, and the entry activity must finish.
        pay(PayWay.WECHAT, "w1", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"noncestr\":\"n\",\"prepayid\":\"pp\",\"timestamp\":\"1\",\"sign\":\"s\"}");
        PayResp resp = new PayResp();
        resp.errCode = 0;
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class).create();
        entry.get().onResp(resp);
        assertEquals("ok:w1", result);
        assertTrue(entry.get().isFinishing());
        resp.errCode = -2;
        resp.errStr = "取消";
        // A fresh entry activity, as for a second answer. Error code -2 must fail with errStr as
        // the reason, so the listener still receives answers after the first one.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        assertEquals("fail:w1:取消", result);

        // A JSON with only appid must fail at once with "参数有误".
        pay(PayWay.WECHAT, "w2", "{\"appid\":\"wx1\"}");
        assertEquals("fail:w2:参数有误", result);
    }

    @Test
    public void xqtOrdersOpensPayUrlAndQueries() {
        String json = "{\"order\":\"%s\",\"amount\":6,\"orderName\":\"n\",\"orderDetail\":\"d\",\"sign2\":\"s\","
                + "\"notify_url\":\"http://notify.example/\",\"consumer_id\":\"c1\",\"query_sign\":\"q\"}";
        // X1 is left unpaid and X2 is marked paid on the stub gateway before the return. The query
        // after resume must then give "fail:X1:支付失败" for X1 and "ok:X2" for X2.
        for (String order : new String[] {"X1", "X2"}) {
            pay(PayWay.XQTPAY, "x", String.format(json, order));
            shadowOf(Looper.getMainLooper()).idle();
            // Only created here; start and resume come later and stand for the return from WeChat.
            ActivityController<WeChatPayActivity> screen = Robolectric.buildActivity(WeChatPayActivity.class,
                    shadowOf(game).getNextStartedActivity()).create();
            TestSupport.await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
            assertEquals(Uri.parse("weixin://wap/pay?sdcustomno=" + order), shadowOf(screen.get()).getNextStartedActivity().getData());
            TextView tips = screen.get().findViewById(R.id.progressTips);
            assertEquals("启动微信支付...", tips.getText().toString());
            if (order.equals("X2")) {
                XqtGatewayServer.markPaid("X2");
            }
            // back from WeChat
            screen.start().resume();
            TestSupport.await(() -> result != null);
            assertEquals(order.equals("X2") ? "ok:X2" : "fail:X1:支付失败", result);
            assertTrue(screen.get().isFinishing());
        }
        pay(PayWay.XQTPAY, "x3", "{}");
        assertEquals("fail:x3:充值参数错误", result);
    }

    @Test
    public void heepayAnswerReachesTheListener() {
        String json = "{\"order\":\"H1\",\"token_id\":\"t\",\"agent_id\":\"1664502\"}";
        pay(PayWay.HEEPAY, "h", json);
        // Result code 4128 with respCode "01" must give "ok:H1" and the toast "支付成功"; the id is
        // the JSON's "order", not "h". Codes "00" and "-1" must fail with an empty reason.
        assertEquals("ok:H1", plugInAnswers(payScreen(), 4128, new Intent().putExtra("respCode", "01")));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        pay(PayWay.HEEPAY, "h", json);
        assertEquals("fail:H1:", plugInAnswers(payScreen(), 4128, new Intent().putExtra("respCode", "00")));
        pay(PayWay.HEEPAY, "h", json);
        assertEquals("fail:H1:", plugInAnswers(payScreen(), 4128, new Intent().putExtra("respCode", "-1")));
        pay(PayWay.HEEPAY, "h2", "{}");
        assertEquals("fail:h2:充值参数错误", result);
    }

    @Test
    public void swiftPassAnswerReachesTheListener() {
        String json = "{\"order\":\"S1\",\"token_id\":\"t\"}";
        pay(PayWay.WFTPAY, "s", json);
        // SwiftPass's "resultCode" extra decides the answer: "cancel" must fail with "cancel" as
        // the reason, and "success" with result code -1 must give "ok:S1".
        assertEquals("fail:S1:cancel", plugInAnswers(payScreen(), 0, new Intent().putExtra("resultCode", "cancel")));
        pay(PayWay.WFTPAY, "s", json);
        assertEquals("ok:S1", plugInAnswers(payScreen(), -1, new Intent().putExtra("resultCode", "success")));
        pay(PayWay.WFTPAY, "s2", "{}");
        assertEquals("fail:s2:充值参数错误", result);
    }

    @Test
    public void ipayNowAnswersUnpaidUnlessPaid() {
        // The stub plug-in answers "03" (not paid) unless the pay string was marked, so
        // "fail:n1:未支付" is expected. The id is the one passed to pay.
        pay(PayWay.NOWPAY_WECHAT, "n1", "{\"payString\":\"mhtOrderNo=N1\"}");
        ActivityController<WeChatPayActivity> screen = payScreen();
        TestSupport.await(() -> result != null);
        assertEquals("fail:n1:未支付", result);
        assertTrue(screen.get().isFinishing());

        // The mark is made before pay and is used up by that one answer.
        IpaynowPlugin.markPaid("mhtOrderNo=N2");
        pay(PayWay.NOWPAY_WECHAT, "n2", "{\"payString\":\"mhtOrderNo=N2\"}");
        payScreen();
        TestSupport.await(() -> result != null);
        assertEquals("ok:n2", result);
        // A cancel must give the reason "用户取消", not the stub's respMsg "支付取消".
        IpaynowPlugin.markCancelled("mhtOrderNo=N4");
        pay(PayWay.NOWPAY_WECHAT, "n4", "{\"payString\":\"mhtOrderNo=N4\"}");
        payScreen();
        TestSupport.await(() -> result != null);
        assertEquals("fail:n4:用户取消", result);
        pay(PayWay.NOWPAY_WECHAT, "n3", "{}");
        assertEquals("fail:n3:充值参数错误", result);
    }
}
