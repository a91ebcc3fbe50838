/*
 * The share callback: a message on success or on failure.
 */
package com.seltedor.simplesdk;

public interface ShareListener {
    void onSuccess(String msg);

    void onFail(String msg);
}
