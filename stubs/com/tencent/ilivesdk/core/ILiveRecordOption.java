/*
 * Stand-in for the iLive SDK's record options (com.tencent.ilivesdk.core).
 */
package com.tencent.ilivesdk.core;

public class ILiveRecordOption {
    String fileName;

    public ILiveRecordOption fileName(String name) {
        fileName = name;
        return this;
    }
}
