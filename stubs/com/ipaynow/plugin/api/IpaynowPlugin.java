/*
 * Stand-in for the IPayNow pay plug-in (com.ipaynow.plugin.api), which no registry serves. Its
 * pay app and server are a billing host and are not here: pay answers the receiver on the main
 * thread with respCode "03" (not paid), unless a test's own call to markPaid named that pay
 * string, which is then answered "00" (paid) once.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

import java.util.HashSet;
import java.util.Set;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static final Set<String> paid = new HashSet<>();

    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public static synchronized void markPaid(String payMessage) {
        paid.add(payMessage);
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
            if (paid.remove(payMessage)) {
                params.respCode = "00";
                params.respMsg = "支付成功";
            } else {
                params.respCode = "03";
                params.respMsg = "未支付";
            }
        }
        final ReceivePayResult target = receiver;
        new Handler(Looper.getMainLooper()).post(() -> target.onIpaynowTransResult(params));
    }
}
