/*
 * Stand-in for the XG push SDK (com.tencent.android.tpush), which no registry serves. The push
 * service is a server and is not here: registering gives this device a token made from the app,
 * the access id and the device's id, or fails when the device has no id.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        registerPush(context, "", callback);
    }

    public static void registerPush(Context context, String accessId, XGIOperateCallback callback) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            callback.onFail(null, 10004, "no device id");
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(
                    (context.getPackageName() + ":" + accessId + ":" + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            callback.onSuccess(token.toString(), 0);
        } catch (Exception e) {
            callback.onFail(null, 10002, e.toString());
        }
    }
}
