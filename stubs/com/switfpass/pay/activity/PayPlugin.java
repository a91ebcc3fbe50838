/*
 * Stand-in for the SwiftPass pay plug-in (com.switfpass.pay.activity), which no registry serves.
 * SwiftPass's pay screen and server are a billing host and are not here: unifiedAppPay starts its
 * pay screen for a result. That screen answers the calling activity with the extra "resultCode":
 * "success" when paid, "fail" or "cancel" when not; in tests the test gives that answer.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static final String ACTION_PAY = "com.switfpass.pay.action.PAY";
    public static final int REQUEST_CODE = 0x2020;

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(ACTION_PAY)
                .putExtra("token_id", msg.getTokenId()).putExtra("trade_type", msg.getTradeType());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
