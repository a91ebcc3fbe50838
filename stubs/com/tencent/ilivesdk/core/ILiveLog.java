/*
 * Stand-in for the iLive SDK's log settings (com.tencent.ilivesdk.core); the stand-in writes no
 * log of its own, so the settings have nothing to change.
 */
package com.tencent.ilivesdk.core;

public class ILiveLog {
    public enum TILVBLogLevel {
        OFF, ERROR, WARN, INFO, DEBUG
    }

    public static void setLogPrint(boolean print) {
    }

    public static void setLogLevel(TILVBLogLevel level) {
    }
}
