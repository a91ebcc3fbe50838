/*
 * Stand-in for the iLive SDK's process check (com.tencent.qalsdk.sdk), which no registry serves.
 */
package com.tencent.qalsdk.sdk;

import android.app.Application;
import android.content.Context;

public class MsfSdkUtils {

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
