/*
 * Stand-in for the NoHttp HTTP client (com.yolanda.nohttp), which no registry serves under this
 * package: only the members SimpleSDK and WeChatLogin call, doing real GET requests.
 */
package com.yolanda.nohttp;

import android.app.Application;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {

    /** The stand-in's requests need no application-wide set-up. */
    public static void initialize(Application application) {
    }

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return new Request<JSONObject>(url) {
            @Override
            protected JSONObject parse(String body) throws Exception {
                return new JSONObject(body);
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
