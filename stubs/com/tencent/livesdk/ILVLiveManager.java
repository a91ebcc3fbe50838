/*
 * Stand-in for the live SDK's manager (com.tencent.livesdk), which no registry serves. The
 * live-video service is not here: joining needs a login and a root view, and gives the root view
 * the view of the room's stream; roles change in the stand-in room.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;

public class ILVLiveManager {
    private static final ILVLiveManager INSTANCE = new ILVLiveManager();

    private ILVLiveConfig config;
    private boolean paused;

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    public void setAvVideoView(AVRootView view) {
        ILiveRoomManager.getInstance().setRoomView(view);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callback) {
        ILiveRoomManager room = ILiveRoomManager.getInstance();
        if (config == null) {
            callback.onError("ILVLive", 8006, "not initialised");
        } else if (!ILiveLoginManager.getInstance().isLogin()) {
            callback.onError("ILVLive", 8011, "not logged in");
        } else if (room.getRoomView() == null) {
            callback.onError("ILVLive", 8012, "no root view");
        } else {
            room.join(roomId, option);
            callback.onSuccess(0);
        }
        return 0;
    }

    public int upToVideoMember(String role, boolean enableRecording, boolean autoMic, ILiveCallBack callback) {
        return changeRole(role, callback);
    }

    public int downToNorMember(String role, ILiveCallBack callback) {
        return changeRole(role, callback);
    }

    private int changeRole(String role, ILiveCallBack callback) {
        ILiveRoomManager room = ILiveRoomManager.getInstance();
        if (room.getRoomId() == 0) {
            callback.onError("ILVLive", 1003, "not in a room");
        } else {
            room.changeRole(role);
            callback.onSuccess(0);
        }
        return 0;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }
}
