/*
 * Stand-in for Baidu's map SDK initialiser (com.baidu.mapapi), which no registry serves. The
 * stand-in map classes keep no state, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
