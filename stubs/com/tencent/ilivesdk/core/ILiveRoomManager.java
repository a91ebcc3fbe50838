/*
 * Stand-in for the iLive SDK's room (com.tencent.ilivesdk.core). The live-video service is not
 * here: the room keeps what the calls change (the room joined, the role, the camera, the
 * recording) and answers from it.
 */
package com.tencent.ilivesdk.core;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.List;

public class ILiveRoomManager {
    public static final int FRONT_CAMERA = 0;
    private static final ILiveRoomManager INSTANCE = new ILiveRoomManager();

    private AVRootView roomView;
    private int roomId;
    private String role;
    private boolean cameraOn;
    private String recordingName;
    private final List<String> recordedFiles = new ArrayList<>();

    public static ILiveRoomManager getInstance() {
        return INSTANCE;
    }

    public void setRoomView(AVRootView view) {
        roomView = view;
    }

    public AVRootView getRoomView() {
        return roomView;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRole() {
        return role;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isRecording() {
        return recordingName != null;
    }

    public void join(int id, ILiveRoomOption option) {
        roomId = id;
        role = option.controlRole;
        cameraOn = option.autoCamera;
        roomView.showStream("host_" + id);
    }

    public void changeRole(String newRole) {
        role = newRole;
    }

    void leave() {
        roomId = 0;
        role = null;
        cameraOn = false;
        recordingName = null;
        if (roomView != null) {
            roomView.removeAllViews();
        }
    }

    /**
     * This stub always gives FRONT_CAMERA and enableCamera ignores its camera id, whereas the
     * SDK's room manager reports and switches the camera actually in use.
     */
    public int getCurCameraId() {
        return FRONT_CAMERA;
    }

    public int enableCamera(int cameraId, boolean enable) {
        if (roomId == 0) {
            return 1003;
        }
        cameraOn = enable;
        return 0;
    }

    public void exitRoom(ILiveCallBack callback) {
        if (roomId == 0) {
            callback.onError("ILiveRoom", 1003, "not in a room");
            return;
        }
        leave();
        callback.onSuccess(0);
    }

    public void startRecordVideo(ILiveRecordOption option, ILiveCallBack callback) {
        if (roomId == 0) {
            callback.onError("ILiveRoom", 1003, "not in a room");
            return;
        }
        recordingName = option.fileName;
        callback.onSuccess(0);
    }

    public void stopRecordVideo(ILiveCallBack<List<String>> callback) {
        if (recordingName == null) {
            callback.onError("ILiveRoom", 1004, "not recording");
            return;
        }
        recordedFiles.add(recordingName + ".mp4");
        recordingName = null;
        callback.onSuccess(new ArrayList<>(recordedFiles));
    }
}
