/*
 * Stand-in for the IPayNow pay plug-in (com.ipaynow.plugin.api), which no registry serves. Its
 * pay app and server are a billing host and are not here: pay answers the receiver on the main
 * thread with respCode "03" (not paid), unless a test's own call to markPaid or markCancelled
 * named that pay string, which is then answered once "00" (paid) or "02" (the user cancelled).
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.HashMap;
import java.util.Map;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static final Map<String, String> answers = new HashMap<>();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public static synchronized void markPaid(String payMessage) {
        answers.put(payMessage, "00");
    }

    public static synchronized void markCancelled(String payMessage) {
        answers.put(payMessage, "02");
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String payMessage) {
        final ResponseParams params = new ResponseParams();
        synchronized (IpaynowPlugin.class) {
            String answer = answers.remove(payMessage);
            params.respCode = answer == null ? "03" : answer;
            params.respMsg = answer == null ? "未支付" : answer.equals("00") ? "支付成功" : "支付取消";
        }
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(() -> target.onIpaynowTransResult(params));
    }
}
