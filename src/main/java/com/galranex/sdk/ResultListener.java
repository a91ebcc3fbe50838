/*
 * The callback for audio calls. In AudioSdkImp, onSuccess carries a file name, a URL or an empty
 * string, and onFail carries a message.
 */
package com.galranex.sdk;

public interface ResultListener {
	void onSuccess(String result);

	void onFail(String error);
}
