/*
 * Stand-in for the iLive SDK's login (com.tencent.ilivesdk.core). The account server is not here:
 * login needs a user id and a signature and then holds that user until logout.
 */
package com.tencent.ilivesdk.core;

import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    private String userId;

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return userId != null;
    }

    public void iLiveLogin(String id, String sig, ILiveCallBack callback) {
        if (ILiveSDK.getInstance().getAppId() == 0) {
            callback.onError("ILiveSDK", 8006, "sdk not initialised");
        } else if (TextUtils.isEmpty(id) || TextUtils.isEmpty(sig)) {
            callback.onError("IMSDK", 6017, "userId or userSig is empty");
        } else {
            userId = id;
            callback.onSuccess(0);
        }
    }

    public void iLiveLogout(ILiveCallBack callback) {
        userId = null;
        ILiveRoomManager.getInstance().leave();
        callback.onSuccess(0);
    }
}
