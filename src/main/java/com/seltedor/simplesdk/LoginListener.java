/*
 * The login callback: a map of result fields on success, or a message on failure.
 */
package com.seltedor.simplesdk;

import java.util.Map;

public interface LoginListener {
    void onSuccess(Map<String, String> data);

    void onFail(String msg);
}
