/*
 * Stand-in for the SwiftPass pay SDK's constants (com.switfpass.pay), which no registry serves.
 */
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
