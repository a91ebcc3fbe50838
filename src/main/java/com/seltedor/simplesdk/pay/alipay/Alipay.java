/*
 * Starts an Alipay payment from a JSON parameter string and turns the SDK's status code into a
 * toast and a listener call. pay parses "order_info" and "order_id", stores the order and listener
 * in static fields, and runs PayTask on a new thread because the call blocks until the user
 * finishes. handlePayResult then runs on that same worker thread. It reads the stored fields, so a
 * second pay started before the first returns replaces the order whose result is reported.
 */
package com.seltedor.simplesdk.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.seltedor.simplesdk.pay.PayListener;
import com.seltedor.simplesdk.pay.SimpleSDKPay;

import org.json.JSONException;
import org.json.JSONObject;

public class Alipay {
	private static final String TAG = "Alipay";
	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "merchant@example.com";
	// 商户MD5密钥
	public static final String MD5_KEY = "YOUR_ALIPAY_MD5_KEY";

	public static final String ALIPAY_PKG_NAMG = "com.eg.android.AlipayGphone";

    private static final String NOTIFY_URL = "http://pay-server.example:88/alipay_recharge";

	/**
	 * Written by pay and read by handlePayResult on the worker thread. Only the latest request is
	 * kept.
	 */
	private static PayListener payListener;
	private static Order order;
	
	// 获取签名方式
	public static String getSignType() {
		return "sign_type=\"MD5\"";
	}

	/**
	 * Status "9000" and "8000" both end in onSuccess, so a caller cannot tell a pending result
	 * from a confirmed one. "6001" reports a fixed cancel reason. Any other status reports the
	 * SDK's result text.
	 */
	private static void handlePayResult(String result) {
		Result resultObj = new Result(result);
		String resultStatus = resultObj.resultStatus;
		System.out.println("resultObj.memo:"+resultObj.memo);
		System.out.println("resultObj.result:"+resultObj.result);
		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			SimpleSDKPay.showToast("支付成功！");
			// The id reported is the JSON "order_id", not the orderid argument passed to pay.
			payListener.onSuccess(order.id);
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
			if (TextUtils.equals(resultStatus, "8000")) {
                SimpleSDKPay.showToast("支付结果确认中");
                payListener.onSuccess(order.id);
			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                if (TextUtils.equals(resultStatus, "6001")) {
                	SimpleSDKPay.showToast("支付取消");
					payListener.onFail(order.id, "支付取消");
				} else {
					SimpleSDKPay.showToast("支付失败");
					payListener.onFail(order.id, resultObj.result);
				}

			}
		}
	}

    public static class Order {
		String id;
        String orderInfo;
        String sign;

        public Order(String id, String orderInfo, String sign) {
            this.id = id;
			this.orderInfo = orderInfo;
            this.sign = sign;
        }
    }

	public static void pay(final Activity activity, String orderid, String payParamsJson, PayListener listener) {
	    payListener = listener;
        Log.d(TAG, payParamsJson);
        String orderInfo;
        try {
            JSONObject jsonObj = new JSONObject(payParamsJson);
            orderInfo = jsonObj.getString("order_info");
            // If either key is missing, the catch reports failure with the caller's orderid and no
            // thread starts.
            String orderid2 = jsonObj.getString("order_id");
			order = new Order(orderid2, orderInfo, ""); // 客户端不处理签名
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail(orderid, "充值参数错误");
            return;
        }
		// Copied into a final local so the anonymous Runnable can capture it.
		final String payInfo = orderInfo;
		Log.d(TAG, payInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

                // Runs on the worker thread, so the listener is called off the UI thread.
                handlePayResult(result);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
