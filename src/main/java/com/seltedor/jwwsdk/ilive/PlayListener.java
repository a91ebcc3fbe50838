/*
 * Listener callbacks for stream playback: success or failure by URL, quality updates, video size
 * changes, room login failure and onVoidStream.
 */
package com.seltedor.jwwsdk.ilive;

public interface PlayListener {
	void onPlaySuccess(String url);

	void onPlayFail(String url, int errCode);

	void onPlayQualityUpdate(int quality);

	void onVideoSizeChangedTo(String userId, int width, int height);

	void onLoginRoomFail(int errCode);
	
	void onVoidStream(String url);
}
