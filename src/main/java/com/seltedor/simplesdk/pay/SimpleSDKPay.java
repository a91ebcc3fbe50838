/*
 * Single entry point that stores the host activity and hands each payment request to the channel
 * class chosen by a PayWay value. init must run before pay or showToast, because every channel
 * receives the stored activity and showToast posts through it. The order id, the raw JSON
 * parameter string and the listener go to the channel unchanged. Each channel parses the JSON
 * itself and later reports to the listener.
 */
package com.seltedor.simplesdk.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.seltedor.simplesdk.pay.alipay.Alipay;
import com.seltedor.simplesdk.pay.wechat.HfbWeChatPay;
import com.seltedor.simplesdk.pay.wechat.NowWeChatPay;
import com.seltedor.simplesdk.pay.wechat.WeChatPay;
import com.seltedor.simplesdk.pay.wechat.WftWeChatPay;
import com.seltedor.simplesdk.pay.wechat.XqtWeChatPay;

public class SimpleSDKPay {
    private static final String TAG = SimpleSDKPay.class.getSimpleName();

    public static enum PayWay {
        ALIPAY, WECHAT, XQTPAY, HEEPAY, WFTPAY, NOWPAY_WECHAT, NOWPAY_ALIPAY
    }

    /**
     * Shared by every channel call and by showToast. It stays null until init is called.
     */
    private static Activity gameActivity;

    public static void init(Activity activity) {
        gameActivity = activity;
    }

    /**
     * Only the six cases listed reach a channel. The channel, not this method, decides whether the
     * listener is called and on which thread.
     */
    public static void pay(PayWay payWay, String orderId, String payParamsJson, PayListener listener) {
        Log.i(TAG, "pay way=" + payWay.name() + ", pay params=" + payParamsJson);
        switch (payWay) {
            case ALIPAY :
                Alipay.pay(gameActivity, orderId, payParamsJson, listener);
                break;

            case WECHAT :
                WeChatPay.pay(gameActivity, orderId, payParamsJson, listener);
                break;
            case XQTPAY :
                XqtWeChatPay.pay(gameActivity, orderId, payParamsJson, listener);
                break;
            case HEEPAY :
                HfbWeChatPay.pay(gameActivity, orderId, payParamsJson, listener);
                break;
            case WFTPAY:
                WftWeChatPay.pay(gameActivity, orderId, payParamsJson, listener);
                break;
            case NOWPAY_WECHAT:
                NowWeChatPay.pay(gameActivity, orderId, payParamsJson, listener);
                break;
            default :

        }

    }

    /**
     * Posting to the UI thread lets callers on worker threads use this, such as Alipay's result
     * handler. A Toast must be shown from the main thread.
     */
    public static void showToast(final String msg) {
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
