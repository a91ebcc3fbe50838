/*
 * Stand-in for the iLive SDK's entry (com.tencent.ilivesdk), which no registry serves. The
 * live-video service is a server, a renderer and a camera and is not here: the stand-in classes
 * keep the state the calls change.
 */
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private int appId;

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
