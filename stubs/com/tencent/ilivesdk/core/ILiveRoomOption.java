/*
 * Stand-in for the iLive SDK's room options (com.tencent.ilivesdk.core).
 */
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {
    public interface onExceptionListener {
        void onException(int code, int subCode, String msg);
    }

    boolean autoCamera;
    boolean autoMic;
    String controlRole;
    long authBits;
    int videoRecvMode;
    onExceptionListener exceptionListener;

    public ILiveRoomOption autoCamera(boolean enable) {
        autoCamera = enable;
        return this;
    }

    public ILiveRoomOption controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILiveRoomOption authBits(long bits) {
        authBits = bits;
        return this;
    }

    public ILiveRoomOption videoRecvMode(int mode) {
        videoRecvMode = mode;
        return this;
    }

    public ILiveRoomOption autoMic(boolean enable) {
        autoMic = enable;
        return this;
    }

    public ILiveRoomOption exceptionListener(onExceptionListener listener) {
        exceptionListener = listener;
        return this;
    }
}
