/*
 * SwiftPass WeChat payment, run in two steps. pay parses "token_id" and "order" into a static
 * PayInfo and opens WeChatPayActivity with type "wft". onCreate on that activity calls startPay,
 * which passes a request with the token and the WeChat app trade type to the SwiftPass plugin. The
 * plugin's answer comes back through the activity's onActivityResult as a "resultCode" extra,
 * which the activity turns into callback. pay must have succeeded first, because startPay and
 * callback read the static fields it sets.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.seltedor.simplesdk.pay.PayListener;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 威富通微信支付
 *
 */

public class WftWeChatPay {
    private static final String TAG = "WftWeChatPay";

    public static class PayInfo {
        public String order;
        public String tokenId;

        public PayInfo(String order, String tokenId) {
            this.order = order;
            this.tokenId = tokenId;
        }
    }

    enum PayResult {
        SUCCESS, FAIL, CANCEL
    }

    /**
     * Hold one request at a time. Each pay replaces them.
     */
    private static PayInfo payInfo;
    private static PayListener payListener;

    public static void pay(final Activity activity, String orderId, String payParamsJson, PayListener listener) {
        payListener = listener;
        try {
            JSONObject jsonObj = new JSONObject(payParamsJson);
            String tokenId = jsonObj.getString("token_id");
            // This "order" value is the id later reported to the listener, not the orderId
            // argument.
            String order = jsonObj.getString("order");
            payInfo = new PayInfo(order, tokenId);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail(orderId, "充值参数错误");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WeChatPayActivity.class);
                intent.putExtra("type", "wft");
                activity.startActivity(intent);
            }
        });
    }

    public static void startPay(Activity activity) {
        Log.i(TAG, "token_id=" + payInfo.tokenId);
        RequestMsg req = new RequestMsg();
        req.setTokenId(payInfo.tokenId);
        /**商户选择的渠道类型,微信app**/
        req.setTradeType(MainApplication.WX_APP_TYPE);
        // The activity here is WeChatPayActivity, so the plugin's result returns to its
        // onActivityResult.
        PayPlugin.unifiedAppPay(activity, req);
    }

    // 回调，每次调用一次支付请求，收到请求后立即调用此方法，通知客户端支付成功、失败或者取消。
    static void callback(PayResult payResult, String msg) {
        switch (payResult) {
            case SUCCESS:
                payListener.onSuccess(payInfo.order);
                break;
            case FAIL:
            case CANCEL:
                payListener.onFail(payInfo.order, msg);
                break;
        }
    }
}
