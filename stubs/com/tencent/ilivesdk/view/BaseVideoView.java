/*
 * Stand-in for the iLive SDK's video view (com.tencent.ilivesdk.view): a plain View that keeps
 * its render settings; the renderer is not here.
 */
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

public class BaseVideoView extends View {
    public enum BaseRenderMode {
        SCALE_TO_FIT, BLACK_TO_FILL
    }

    boolean rotate;
    BaseRenderMode diffDirectionRenderMode = BaseRenderMode.BLACK_TO_FILL;
    BaseRenderMode sameDirectionRenderMode = BaseRenderMode.BLACK_TO_FILL;

    public BaseVideoView(Context context) {
        super(context);
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setDiffDirectionRenderMode(BaseRenderMode mode) {
        diffDirectionRenderMode = mode;
    }

    public void setSameDirectionRenderMode(BaseRenderMode mode) {
        sameDirectionRenderMode = mode;
    }

    public BaseRenderMode getDiffDirectionRenderMode() {
        return diffDirectionRenderMode;
    }
}
