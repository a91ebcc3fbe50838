/*
 * Stand-in for the iLive SDK's callback (com.tencent.ilivesdk), which no registry serves.
 */
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
