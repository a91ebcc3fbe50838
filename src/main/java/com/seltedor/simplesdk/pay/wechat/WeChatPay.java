/*
 * Direct WeChat Pay. pay parses six JSON fields, creates the WeChat API for the parsed appid and
 * sends a PayReq built from them. No intermediate activity is used. The result arrives later
 * through the public callback, which reports to the listener and order id saved by the most recent
 * pay. getApi returns the instance created by that pay, and null before any pay.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;

import com.seltedor.simplesdk.pay.PayListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付，此处只负责接收参数拉起微信客户端
 *
 */

public class WeChatPay {
    private static IWXAPI wxApi;
    /**
     * Set only as a side effect of parsePayInfo. pay reads it right after parsing to create the
     * API and fill the request.
     */
    private static String appid;

    private static String orderId;
    private static PayListener listener;
    private static PayInfo payInfo;

    public static class PayInfo {
        public String partnerId;
        public String prepayId;
        public String nonceStr;
        public String timeStamp;
        public String sign;
    }

    public static IWXAPI getApi() {
        return wxApi;
    }

    public static void pay(Activity activity, String orderId, String payParamsJson, PayListener listener) {
        WeChatPay.listener = listener;
        // Parsing must come before createWXAPI, because appid is assigned during parsing.
        payInfo = parsePayInfo(payParamsJson);
        if (payInfo == null) {
            listener.onFail(orderId, "参数有误");
            return;
        }
        // Stored only after a successful parse. On failure, the argument is reported directly.
        WeChatPay.orderId = orderId;
        wxApi = WXAPIFactory.createWXAPI(activity, appid);
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = payInfo.partnerId;
        request.prepayId = payInfo.prepayId;
        // Fixed value. The other request fields come from the JSON.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = payInfo.nonceStr;
        request.timeStamp = payInfo.timeStamp;
        request.sign = payInfo.sign;
        wxApi.sendReq(request);
    }

    // 解析JSON格式的充值参数
    private static PayInfo parsePayInfo(String payParamsJson) {
        JSONObject jsonObj = null;
        PayInfo payInfo = new PayInfo();
        try {
            jsonObj = new JSONObject(payParamsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        if (jsonObj != null) {
            try {
                appid = jsonObj.getString("appid");
                payInfo.partnerId = jsonObj.getString("partnerid");
                payInfo.nonceStr = jsonObj.getString("noncestr");
                payInfo.prepayId = jsonObj.getString("prepayid");
                payInfo.timeStamp = jsonObj.getString("timestamp");
                payInfo.sign = jsonObj.getString("sign");

            } catch (JSONException e) {
                payInfo = null;
                e.printStackTrace();
            }
        }

        return payInfo;
    }

    // 回调，通知客户端支付成功或者失败。
    public static void callback(boolean success, String msg) {
        if (success) {
            listener.onSuccess(orderId);
        } else {
            listener.onFail(orderId, msg);
        }
    }
}
