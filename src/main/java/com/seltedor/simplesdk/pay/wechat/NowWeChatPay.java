/*
 * IPayNow WeChat payment, run in two steps. pay keeps the caller's orderId and the JSON
 * "payString" in a static PayInfo, then opens WeChatPayActivity with type "now". The activity's
 * onCreate calls startPay, which initialises the plugin with that activity, registers a result
 * receiver and submits the stored pay string. The receiver maps the response code onto callback,
 * which reports to the stored listener, then closes the hosting activity.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.seltedor.simplesdk.pay.PayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NowWeChatPay {

    public static class PayInfo {
        public String orderId;
        public String payMessage;

        public PayInfo(String orderId, String payMessage) {
            this.orderId = orderId;
            this.payMessage = payMessage;
        }
    }

    enum PayResult {
        SUCCESS, FAIL, CANCEL
    }

    private static PayInfo payInfo;
    private static PayListener payListener;

    public static void pay(final Activity activity, String orderId, String payParamsJson, PayListener listener) {
        payListener = listener;
        try {
            JSONObject jsonObj = new JSONObject(payParamsJson);
            String payMessage = jsonObj.getString("payString");
            // Unlike the other channels here, the caller's orderId is kept as given, not read from
            // the JSON.
            payInfo = new PayInfo(orderId, payMessage);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail(orderId, "充值参数错误");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WeChatPayActivity.class);
                intent.putExtra("type", "now");
                activity.startActivity(intent);
            }
        });
    }

    private static IpaynowPlugin ipaynowPlugin;

    /**
     * init and setCallResultReceiver run before pay. The receiver is registered in the same
     * chained call that submits payInfo.payMessage.
     */
    public static void startPay(final Activity activity) {
        Log.d("NowWeChatPay", payInfo.payMessage);
        /**
         * 初始化现在支付插件
         */
        IpaynowPlugin.getInstance().init(activity);

        /**
         * 设置支付结果回调监听器，并调用支付接口发起支付。
         */
        IpaynowPlugin.getInstance().setCallResultReceiver(new ReceivePayResult() {

            /**
             * 支付结束后回调此方法，在此方法中获取支付结果。
             *
             * @param responseParams 支付结果回调后包含交易数据的实体类。
             */
            @Override
            public void onIpaynowTransResult(ResponseParams responseParams) {
                // The variable named errorMsg holds respMsg. That text is what the listener
                // receives on failure.
                String respCode = responseParams.respCode;
                String errorCode = responseParams.errorCode;
                String errorMsg= responseParams.respMsg;

                StringBuilder temp = new StringBuilder();
                // "00" ends in success and "02" in cancel. "01" and any other code end in failure.
                // temp only builds a log line and does not affect the outcome.
                if (respCode.equals("00")) {
                    temp.append("交易状态:成功");
                    callback(PayResult.SUCCESS, "支付成功");
                } else if (respCode.equals("02")) {
                    temp.append("交易状态:取消");
                    callback(PayResult.CANCEL, "用户取消");
                }else if (respCode.equals("01")){
                    callback(PayResult.FAIL, errorMsg);
                    temp.append("交易状态:失败").append("\n").append("错误码:").append(errorCode) .append("原因:" + errorMsg);
                }else{
                    callback(PayResult.FAIL, errorMsg);
                    temp.append("respCode=").append(respCode).append("\n").append("respMsg=").append(errorMsg);
                }
                Log.d("NowWeChatPay", temp.toString());
                System.out.println("errorMsg=" + temp);
                // The activity passed in is WeChatPayActivity, so the result screen closes after
                // every outcome.
                activity.finish();
            }
        }).pay(payInfo.payMessage);

    }

    // 回调，每次调用一次支付请求，收到请求后立即调用此方法，通知客户端支付成功、失败或者取消。
    static void callback(PayResult payResult, String msg) {
        switch (payResult) {
            case SUCCESS:
                payListener.onSuccess(payInfo.orderId);
                break;
            case FAIL:
            case CANCEL:
                payListener.onFail(payInfo.orderId, msg);
                break;
        }
    }

}
