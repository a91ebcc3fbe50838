/*
 * Walks SimpleSDK.login through WeChat authorisation: login starts WeChatLoginActivity, which
 * sends the auth request, and the test plays WeChat by handing a SendAuth.Resp to a new
 * WXEntryActivity. Tokens and expiry times are cached through DataManager, so setUp clears the
 * refresh token and the tests rewrite expiry times, then run init again. TestSupport.startServers
 * runs before each test to serve the token exchange, and answers that arrive in the background are
 * awaited with TestSupport.await.
 */
package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seltedor.TestSupport;
import com.seltedor.jww.GameActivity;
import com.seltedor.jww.wxapi.WXEntryActivity;
import com.seltedor.simplesdk.utils.DataManager;
import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatLoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** J2: WeChat login through WeChatLoginActivity, WXEntryActivity and the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private GameActivity game;
    private String result;

    /**
     * A success gives token|openid and a failure is prefixed fail:, so tests can split or compare
     * a single string.
     */
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(Map<String, String> data) {
            result = data.get("wxtoken") + "|" + data.get("wxopenid");
        }

        @Override
        public void onFail(String msg) {
            result = "fail:" + msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // With an empty refresh token nothing is cached, so a test's first login goes to
        // authorisation.
        DataManager.getInstance(game).saveString(WeChatLogin.WechatDataKey.REFRESH_TOKEN, "");
        DataManager.getInstance(game).asyncCommit();
        SimpleSDK.init(game, "wxtestappid", "secret");
    }

    /** Login goes to WeChatLoginActivity, which sends the auth request; WeChat answers it. */
    private ActivityController<WeChatLoginActivity> authorise() {
        // Takes the start off the shadow's queue, so each call checks one new start.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WeChatLoginActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WeChatLoginActivity> login = Robolectric.buildActivity(WeChatLoginActivity.class, started).setup();
        // The SDK counts as authorising once the login activity has been set up.
        assertTrue(WeChatLogin.isAuthing());
        return login;
    }

    private void answer(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    /**
     * Reads the private authState sent with the request so the answer can echo it back.
     */
    private static String requestState() throws Exception {
        Field field = WeChatLogin.class.getDeclaredField("authState");
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void logsInThenAnswersFromCacheRefreshesAndSwitches() throws Exception {
        SimpleSDK.login(null, null, listener);
        ActivityController<WeChatLoginActivity> login = authorise();
        // A code together with the request's state: the login activity finishes and the token
        // exchange runs in the background.
        answer(0, "code-1", requestState());
        assertTrue(login.get().isFinishing());
        TestSupport.await(() -> result != null);
        String[] first = result.split("\\|");
        // The openid is expected to start with o; the token only serves as the failure message.
        assertTrue(first[0], first[1].startsWith("o"));

        result = null;
        SimpleSDK.login(null, null, listener);
        // With a valid cached token the answer comes back without any await.
        assertEquals(first[0] + "|" + first[1], result);

        // An access expiry of 0 makes the cached token stale, so login refreshes it: a new token
        // with the same openid, and no activity started.
        DataManager.getInstance(game).saveLong(WeChatLogin.WechatDataKey.EXSPIRES_TIME, 0L);
        DataManager.getInstance(game).asyncCommit();
        SimpleSDK.init(game, "wxtestappid", "secret");
        result = null;
        SimpleSDK.login(null, null, listener);
        TestSupport.await(() -> result != null);
        assertNotEquals(first[0], result.split("\\|")[0]);
        assertEquals(first[1], result.split("\\|")[1]);
        assertNull(shadowOf(game).getNextStartedActivity());

        // the refresh token's time is up: authorise again
        DataManager.getInstance(game).saveLong(WeChatLogin.WechatDataKey.EXSPIRES_TIME, 0L);
        // With both expiries at 0 nothing cached can be used, and login starts authorisation
        // again.
        DataManager.getInstance(game).saveLong(WeChatLogin.WechatDataKey.RT_EXSPIRES_TIME, 0L);
        DataManager.getInstance(game).asyncCommit();
        SimpleSDK.init(game, "wxtestappid", "secret");
        SimpleSDK.login(null, null, listener);
        authorise();

        // SWITCH_ACCOUNT true starts authorisation again, whatever session is cached.
        SimpleSDK.login(Collections.singletonMap(SimpleSDK.LoginParamKey.SWITCH_ACCOUNT, (Object) true), null, listener);
        authorise();
    }

    @Test
    public void reportsCancelWrongStateAndBadCode() throws Exception {
        SimpleSDK.login(null, null, listener);
        authorise();
        // -2 is a cancel: the failure arrives at once and authorising ends.
        answer(-2, null, requestState());
        assertEquals("fail:取消微信授权", result);
        assertTrue(!WeChatLogin.isAuthing());

        SimpleSDK.login(null, null, listener);
        authorise();
        // An answer whose state differs from the request's is refused at once.
        answer(0, "code-2", "not-the-request");
        assertEquals("fail:微信授权失败", result);

        SimpleSDK.login(null, null, listener);
        authorise();
        // An empty code passes the state check and fails later at the exchange; result is cleared
        // after answering so the await waits for that report, not the previous case's.
        answer(0, "", requestState());
        result = null;
        TestSupport.await(() -> result != null);
        assertEquals("fail:invalid code", result);
    }

    @Test
    public void unknownRefreshTokenReauthorises() {
        // An unknown refresh token with a refresh expiry that never runs out makes login try a
        // refresh, and its failure leads to a fresh authorisation.
        DataManager.getInstance(game).saveString(WeChatLogin.WechatDataKey.REFRESH_TOKEN, "unknown");
        DataManager.getInstance(game).saveLong(WeChatLogin.WechatDataKey.EXSPIRES_TIME, 0L);
        DataManager.getInstance(game).saveLong(WeChatLogin.WechatDataKey.RT_EXSPIRES_TIME, Long.MAX_VALUE);
        DataManager.getInstance(game).asyncCommit();
        // set up with the application, not an activity
        WeChatLogin.init(game.getApplicationContext(), "wxtestappid", "secret");
        SimpleSDK.login(null, null, listener);
        // The refresh fails in the background, so the test waits for the login activity to start
        // before checking it.
        TestSupport.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        authorise();
    }

    @Test
    public void comingBackWithoutAnAnswerCancels() {
        SimpleSDK.login(null, null, listener);
        ActivityController<WeChatLoginActivity> login = authorise();
        // Pausing and resuming with no answer delivered counts as a cancel: the listener fails and
        // the activity finishes.
        login.pause().resume();
        assertEquals("fail:取消微信授权", result);
        assertTrue(login.get().isFinishing());
    }
}
