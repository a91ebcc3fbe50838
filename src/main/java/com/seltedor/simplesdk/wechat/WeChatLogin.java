/*
 * Logs a user in through WeChat OAuth and keeps the resulting tokens in DataManager storage across
 * launches. init records the app id, and the secret when given, loads the cached tokens and
 * registers the app with the WeChat API. login then returns the cached token, renews it with the
 * refresh token, or opens WeChatLoginActivity for a fresh authorization. wxAuth sends the
 * authorization request with a random state. wxCallback checks that state against the response and
 * exchanges the returned code for tokens over HTTP, and each successful exchange or refresh is
 * written back to the cache. All results go to the one listener passed to the latest login call.
 */
package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.SimpleSDK;
import com.seltedor.simplesdk.bean.WXAuthBean;
import com.seltedor.simplesdk.utils.DataManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 微信登录
 */
public class WeChatLogin {
    private static String TAG = WeChatLogin.class.getSimpleName();
    /**
     * Set by init; the two-argument init leaves APP_SECRET as it was, and getToken puts it into
     * the code-exchange URL.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    /**
     * Used only as the context for the progress dialog shown during the token requests.
     */
    private static Context gameContext;
    public static IWXAPI api = null;
    /**
     * Assigned outside this class; wxCallback and the network failure handlers finish it.
     */
    public static WeChatLoginActivity loginActivity = null;

    private static DataManager dataManager = null;
    /**
     * Changed only through setAuthing and read through isAuthing.
     */
    private static boolean isAuthing = false;

    /**
     * Source of the state value for each authorization request.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();
    /**
     * State of the outstanding request; wxCallback reads and clears it, so each state can match at
     * most one response.
     */
    private static String authState = null;

    /**
     * In-memory copy of the stored tokens, loaded by init; login reads it, so init must run first.
     */
    private static LoginCache loginCache;
    /**
     * Replaced on every login call, so all later callbacks report to the most recent listener.
     */
    private static WeChatLoginListener listener;

    public interface WeChatLoginListener {
        void onSuccess(String token, String openid);

        void onFail(String msg);
    }

    /**
     * Storage keys in DataManager; the two time values are stored in seconds since the epoch.
     */
    public interface WechatDataKey {
        public static final String TOKEN = "wx_token";
        public static final String OPENID = "wx_openid";
        public static final String EXSPIRES_TIME = "wx_expires_time";
        public static final String REFRESH_TOKEN = "wx_refresh_token";
        public static final String RT_EXSPIRES_TIME = "wx_rt_expires_time";
    }

    /**
     * dataManager must be set before loadLoginCache reads from it, and the same holds for the
     * second overload.
     */
    public static void init(Context context, String appid, String appSecret) {
        APP_ID = appid;
        APP_SECRET = appSecret;
        gameContext = context;
        dataManager = DataManager.getInstance(context);
        loadLoginCache();
        regToWx(context);
    }

    public static void init(Context context, String appid) {
        APP_ID = appid;
        gameContext = context;
        dataManager = DataManager.getInstance(context);
        loadLoginCache();
        regToWx(context);
    }

    /**
     * Missing keys load as empty strings and 0, and both validity checks treat 0 as expired.
     */
    private static void loadLoginCache() {
        loginCache = new LoginCache();
        loginCache.token = dataManager.getString(WechatDataKey.TOKEN, "");
        loginCache.openid = dataManager.getString(WechatDataKey.OPENID, "");
        loginCache.expiresTime = dataManager.getLong(WechatDataKey.EXSPIRES_TIME, 0L);
        loginCache.refreshToken = dataManager.getString(WechatDataKey.REFRESH_TOKEN, "");
        loginCache.rtExpiresTime = dataManager.getLong(WechatDataKey.RT_EXSPIRES_TIME, 0L);
        Log.i(TAG, "loginCache:" + loginCache.toString());
    }

    private static void setLoginCache(WXAuthBean wxAuthBean) {
        loginCache.token = wxAuthBean.access_token;
        loginCache.openid = wxAuthBean.openid;
        loginCache.refreshToken = wxAuthBean.refresh_token;
        // Seconds since the epoch: with expires_in 7200 at time 1000000, the token expires at
        // 1007200.
        loginCache.expiresTime = wxAuthBean.expires_in + System.currentTimeMillis() / 1000;
        // 单位为秒，与refreshTokenIsValid中的比较一致
        loginCache.rtExpiresTime = System.currentTimeMillis() / 1000 + 29 * 24 * 60 * 60;

        // Saved under the WechatDataKey names and committed asynchronously, so the next init
        // reloads these values.
        dataManager.saveString(WechatDataKey.TOKEN, loginCache.token);
        dataManager.saveString(WechatDataKey.OPENID, loginCache.openid);
        dataManager.saveString(WechatDataKey.REFRESH_TOKEN, loginCache.refreshToken);
        dataManager.saveLong(WechatDataKey.EXSPIRES_TIME, loginCache.expiresTime);
        dataManager.saveLong(WechatDataKey.RT_EXSPIRES_TIME, loginCache.rtExpiresTime);
        dataManager.asyncCommit();
    }

    private static boolean tokenIsValid() {
        Log.d(TAG, "tokenIsValid:expTime=" + loginCache.expiresTime + ", SystemTime=" + System.currentTimeMillis()/1000);
        // Valid only with more than 300 seconds left: for expiresTime 1007200 it turns false from
        // time 1006900, so a token near its end is refreshed instead of reused.
        return (loginCache.expiresTime - System.currentTimeMillis()/1000) > 5*60;
    }

    private static boolean refreshTokenIsValid() {
        Log.d(TAG, "tokenIsValid:rtexpTime=" + loginCache.rtExpiresTime + ", SystemTime=" + System.currentTimeMillis()/1000);
        // Valid only until the stored 29-day limit passes; a 0 loaded from an empty cache is
        // always in the past.
        return (loginCache.rtExpiresTime - System.currentTimeMillis()/1000) > 0;
    }

    private static void regToWx(Context context) {
        // Built on the application context; the third argument asks the API to check the app
        // signature.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
    }

    /**
     * 登录入口.
     */
    public static void login(Activity activity, boolean reAuth, WeChatLoginListener listener) {
        // Stored before any branch so that the asynchronous paths below can report to it.
        WeChatLogin.listener = listener;

        // reAuth forces full authorization. Otherwise an unexpired refresh token with an access
        // token more than 5 minutes from expiry returns the cached token at once. An access token
        // nearer expiry is refreshed, and any other case falls back to full authorization.
        if (reAuth) {
            reAuth(activity);
        } else {
            if (!TextUtils.isEmpty(loginCache.refreshToken) && refreshTokenIsValid()) {
                if (tokenIsValid()) {
                    listener.onSuccess(loginCache.token, loginCache.openid);
                } else {
                    refreshToken(activity);
                }
            } else {
                reAuth(activity);
            }
        }
    }

    private static void reAuth(Activity activity) {
        // Only opens WeChatLoginActivity; the authorization request itself is sent by wxAuth.
        Intent intent = new Intent(activity, WeChatLoginActivity.class);
        activity.startActivity(intent);
    }

    public static void wxAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // 130 random bits written in base 32 give a string of up to 26 characters, kept so it can
        // be compared with the response state.
        authState = new BigInteger(130, STATE_RANDOM).toString(32);
        req.state = authState;
        api.sendReq(req);
    }

    /**
     * Receives the authorization response from outside this class and routes each outcome to the
     * listener.
     */
    public static void wxCallback(SendAuth.Resp resp) {
        Log.i(TAG, "wxCallback:" + resp.errStr);
        if (null != loginActivity) {
            // The login screen closes before the outcome is checked, whatever the outcome.
            loginActivity.finish();
        }
        // The state is cleared before the check, so a repeated or late response cannot match it
        // again.
        String expectedState = authState;
        authState = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // A success whose state is missing or different is reported as a plain authorization
            // failure, and its code is not exchanged.
            if (expectedState == null || !expectedState.equals(resp.state)) {
                if (null != listener) {
                    listener.onFail("微信授权失败");
                }
            } else {
                getToken(resp.code);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (null != listener) {
                listener.onFail("取消微信授权");
            }
        } else {
            if (null != listener) {
                listener.onFail(resp.errStr);
            }
        }
    }

    private static void getToken(String code) {
        // Exchanges the authorization code for tokens. The URL carries the app secret, so the log
        // line below writes "***" in its place.
        String urlTpl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        String url = String.format(urlTpl, APP_ID, APP_SECRET, code);
        Log.i(TAG, String.format(urlTpl, APP_ID, "***", code));
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
        // 16 is the what value passed back to each callback; a new queue is created for this
        // request.
        NoHttp.newRequestQueue().add(16, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                // The progress dialog opened here is closed in onFinish, which runs after success
                // or failure.
                SimpleSDK.showProgress(gameContext, "获取授权信息...", null);
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                WXAuthBean wxAuthBean = new WXAuthBean();
                JSONObject jsonObject = response.get();
                try {
                    // A response carrying errcode is an error. Otherwise all five fields are
                    // required. A missing field throws, is caught and printed, and the listener is
                    // told the authorization failed.
                    if (jsonObject.has("errcode")) {
                        wxAuthBean.errcode = jsonObject.getInt("errcode");
                        wxAuthBean.errmsg = jsonObject.getString("errmsg");
                        if (null != listener) {
                            listener.onFail(wxAuthBean.errmsg);
                        }
                    } else {
                        wxAuthBean.access_token = jsonObject.getString("access_token");
                        wxAuthBean.expires_in = jsonObject.getLong("expires_in");
                        wxAuthBean.refresh_token = jsonObject.getString("refresh_token");
                        wxAuthBean.openid = jsonObject.getString("openid");
                        wxAuthBean.scope = jsonObject.getString("scope");

                        // The tokens are stored before the listener is told, so the cache already
                        // holds them when onSuccess runs.
                        setLoginCache(wxAuthBean);
                        if (null != listener) {
                            listener.onSuccess(wxAuthBean.access_token, wxAuthBean.openid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onFail("微信授权失败");
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception e, int responseCode, long networkMillis) {
                Log.d(TAG, "getToken,网络错误:" + e.toString());
                if (null != listener) {
                    listener.onFail("网络错误");
                }
                // After a network failure the login screen is finished as well.
                loginActivity.finish();
            }

            @Override
            public void onFinish(int what) {
                SimpleSDK.closeProgress();
            }
        });
    }

    private static void refreshToken(final Activity activity) {
        // Renews the access token using only the app id and the cached refresh token, without the
        // secret.
        String urlTpl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
        String url = String.format(urlTpl, APP_ID, loginCache.refreshToken);
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(url);
        NoHttp.newRequestQueue().add(16, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                SimpleSDK.showProgress(gameContext, "获取授权信息...", null);
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                WXAuthBean wxAuthBean = new WXAuthBean();
                JSONObject jsonObject = response.get();
                try {
                    // Parsed as in getToken, except that the two error codes below start a new
                    // authorization instead of failing.
                    if (jsonObject.has("errcode")) {
                        wxAuthBean.errcode = jsonObject.getInt("errcode");
                        wxAuthBean.errmsg = jsonObject.getString("errmsg");
                        // These two codes restart full authorization, from the activity that logged
                        // in, instead of failing. Other codes go to the listener.
                        if (wxAuthBean.errcode == 40001 || wxAuthBean.errcode == 40030) {
                            reAuth(activity);
                        } else {
                            if (null != listener) {
                                listener.onFail(wxAuthBean.errmsg);
                            }
                        }
                    } else {
                        wxAuthBean.access_token = jsonObject.getString("access_token");
                        wxAuthBean.expires_in = jsonObject.getLong("expires_in");
                        wxAuthBean.refresh_token = jsonObject.getString("refresh_token");
                        wxAuthBean.openid = jsonObject.getString("openid");
                        wxAuthBean.scope = jsonObject.getString("scope");

                        // A refresh also returns a refresh token, and setLoginCache restarts its
                        // 29-day limit from the current time.
                        setLoginCache(wxAuthBean);
                        if (null != listener) {
                            listener.onSuccess(wxAuthBean.access_token, wxAuthBean.openid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != listener) {
                        listener.onFail("微信授权失败");
                    }
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception e, int responseCode, long networkMillis) {
                // Network failures are reported the same way as in getToken, but the login screen
                // is finished only when it is set.
                Log.d(TAG, "refreshToken,网络错误:" + e.toString());
                if (null != listener) {
                    listener.onFail("网络错误");
                }
                if (null != loginActivity) {
                    loginActivity.finish();
                }
            }

            @Override
            public void onFinish(int what) {
                SimpleSDK.closeProgress();
            }
        });
    }

    public static boolean isAuthing() {
        return isAuthing;
    }

    public static void setAuthing(boolean authing) {
        isAuthing = authing;
    }

    /**
     * Reports the same message as the ERR_USER_CANCEL branch of wxCallback.
     */
    public static void noAuth() {
        if (null != listener) {
            listener.onFail("取消微信授权");
        }
    }
}
