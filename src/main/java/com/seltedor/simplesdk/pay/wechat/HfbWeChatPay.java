/*
 * Heepay WeChat payment, run in two steps. pay parses "order", "token_id" and "agent_id" into a
 * static PayInfo, then opens WeChatPayActivity with type "hfb" on the UI thread. That activity's
 * onCreate calls startPay. Its onActivityResult maps the plugin's response onto callback. All
 * three steps share the static payInfo and payListener, so pay must succeed before startPay or
 * callback run.
 */
package com.seltedor.simplesdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.heepay.plugin.api.HeepayPlugin;
import com.seltedor.simplesdk.pay.PayListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇付宝微信支付
 *
 */

public class HfbWeChatPay {

    public static class PayInfo {
        public String tokenId;
        public String agentId;
        public String agentBillId;

        public PayInfo(String tokenId, String agentId, String agentBillId) {
            this.tokenId = tokenId;
            this.agentId = agentId;
            this.agentBillId = agentBillId;
        }
    }

    enum PayResult {
        SUCCESS, FAIL, CANCEL
    }

    /**
     * Hold one request at a time. A new pay overwrites them.
     */
    private static PayInfo payInfo;
    private static PayListener payListener;

    public static void pay(final Activity activity, String orderId, String payParamsJson, PayListener listener) {
        payListener = listener;
        try {
            JSONObject jsonObj = new JSONObject(payParamsJson);
            // The "order" value becomes agentBillId. That is the id later reported to the
            // listener, in place of the orderId argument.
            String agentBillId = jsonObj.getString("order");
            String tokenId = jsonObj.getString("token_id");
            String agentId = jsonObj.getString("agent_id");
            payInfo = new PayInfo(tokenId, agentId, agentBillId);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail(orderId, "充值参数错误");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WeChatPayActivity.class);
                intent.putExtra("type", "hfb");
                activity.startActivity(intent);
            }
        });
    }

    public static void startPay(Activity activity) {
        // Fields are comma-joined with a fixed trailing 30. For example, token "t1", agent "a1"
        // and bill "b1" give "t1,a1,b1,30".
        String paramStr = payInfo.tokenId + "," + payInfo.agentId + "," + payInfo.agentBillId + ",30";
        Log.d("HfbWXPay", "paramStr=" + paramStr);
        HeepayPlugin.pay(activity, paramStr);
    }

    // 回调，每次调用一次支付请求，收到请求后立即调用此方法，通知客户端支付成功、失败或者取消。
    static void callback(PayResult payResult, String msg) {
        switch (payResult) {
            case SUCCESS:
                payListener.onSuccess(payInfo.agentBillId);
                break;
            case FAIL:
            case CANCEL:
                payListener.onFail(payInfo.agentBillId, msg);
                break;
        }
    }
}
