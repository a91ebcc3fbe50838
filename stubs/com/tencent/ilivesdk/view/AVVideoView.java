/*
 * Stand-in for the iLive SDK's AVVideoView (com.tencent.ilivesdk.view): the view of one stream.
 * The service is not here: once the view of a joined stream has a listener, the stand-in tells
 * it that the stream has video and delivers its first frame, on the main thread.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AVVideoView extends BaseVideoView {
    private final String streamId;
    private final int renderId;

    AVVideoView(Context context, String streamId, int renderId) {
        super(context);
        this.streamId = streamId;
        this.renderId = renderId;
    }

    public void setVideoListener(final VideoListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onHasVideo(streamId, 1);
            listener.onFirstFrameRecved(renderId, 1, 0, streamId);
        });
    }
}
