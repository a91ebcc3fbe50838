/*
 * Listener for publishing: a success flag with a message, plus quality updates.
 */
package com.seltedor.jwwsdk.ilive;

public interface PublishListener {
	public void onResult(boolean isSuccess, String msg);

	public void onPublishQualityUpdate(int quality);
}
