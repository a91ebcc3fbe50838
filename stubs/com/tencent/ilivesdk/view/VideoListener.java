/*
 * Stand-in for the iLive SDK's video listener (com.tencent.ilivesdk.view).
 */
package com.tencent.ilivesdk.view;

public interface VideoListener {
    void onHasVideo(String identifier, int srcType);

    void onNoVideo(String identifier, int srcType);

    void onFirstFrameRecved(int renderId, int renderType, int delay, String streamId);
}
