/*
 * Stand-in for the live SDK's room options (com.tencent.livesdk): the options of a room with the
 * given host.
 */
package com.tencent.livesdk;

import com.tencent.ilivesdk.core.ILiveRoomOption;

public class ILVLiveRoomOption extends ILiveRoomOption {
    final String hostId;

    public ILVLiveRoomOption(String hostId) {
        this.hostId = hostId;
    }
}
