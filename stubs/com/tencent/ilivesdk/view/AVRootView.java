/*
 * Stand-in for the iLive SDK's AVRootView (com.tencent.ilivesdk.view): the layout that holds one
 * AVVideoView for each stream of the room, and its layout settings.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
    int subMarginX;
    int subMarginY;
    int subWidth;
    int subHeight;
    boolean reRotationResize = true;
    boolean autoOrientation = true;

    public AVRootView(Context context) {
        super(context);
    }

    public void setSubMarginX(int margin) {
        subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        subMarginY = margin;
    }

    public void setSubWidth(int width) {
        subWidth = width;
    }

    public void setSubHeight(int height) {
        subHeight = height;
    }

    public void setReRotationResize(boolean resize) {
        reRotationResize = resize;
    }

    public void setAutoOrientation(boolean auto) {
        autoOrientation = auto;
    }

    public AVVideoView getViewByIndex(int index) {
        return index < getChildCount() ? (AVVideoView) getChildAt(index) : null;
    }

    public void showStream(String streamId) {
        addView(new AVVideoView(getContext(), streamId, getChildCount()));
    }
}
