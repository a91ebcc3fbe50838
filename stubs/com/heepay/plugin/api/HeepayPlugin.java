/*
 * Stand-in for the Heepay pay plug-in (com.heepay.plugin.api), which no registry serves. Heepay's
 * pay screen and server are a billing host and are not here: pay checks the
 * "token,agent,bill,30" string and starts Heepay's pay screen for a result. That screen answers
 * the calling activity with result code 4128 and the extras "respCode" ("01" paid, "00" or "-1"
 * not paid) and "respMessage"; in tests the test gives that answer.
 */
package com.heepay.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class HeepayPlugin {
    public static final String ACTION_PAY = "com.heepay.plugin.action.PAY";
    public static final int REQUEST_CODE = 0x1020;

    public static void pay(Activity activity, String paramStr) {
        String[] parts = paramStr == null ? new String[0] : paramStr.split(",", -1);
        if (parts.length != 4 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])
                || TextUtils.isEmpty(parts[2]) || !"30".equals(parts[3])) {
            Log.e("HeepayPlugin", "bad pay string: " + paramStr);
            return;
        }
        Intent intent = new Intent(ACTION_PAY)
                .putExtra("tokenId", parts[0]).putExtra("agentId", parts[1])
                .putExtra("agentBillId", parts[2]).putExtra("payType", parts[3]);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
