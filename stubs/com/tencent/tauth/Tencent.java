/*
 * Stand-in for the QQ SDK's Tencent entry (com.tencent.tauth), which no registry serves. The QQ
 * app is the host and is not here: each share starts the QQ app's share screen for a result with
 * the request's Bundle, and onActivityResultData reads the QQ app's answer from that result:
 * RESULT_CANCELED is a cancel; otherwise the extra "key_response" holds the JSON answer
 * (with "ret"), or the extras "key_error_code" / "key_error_msg" / "key_error_detail" an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, "qq", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, "qzone", REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, "qzone_publish", REQUEST_QZONE_SHARE);
    }

    private void startShare(final Activity activity, Bundle params, String target, final int requestCode) {
        final Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", appId).putExtra("target", target);
        activity.runOnUiThread(() -> activity.startActivityForResult(intent, requestCode));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("key_response")) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "服务器返回数据格式有误!", data.getStringExtra("key_response")));
            }
        } else {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -6),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        }
        return true;
    }
}
