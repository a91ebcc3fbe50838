/*
 * Stand-in for the live SDK's config (com.tencent.livesdk), which no registry serves.
 */
package com.tencent.livesdk;

public class ILVLiveConfig {
}
