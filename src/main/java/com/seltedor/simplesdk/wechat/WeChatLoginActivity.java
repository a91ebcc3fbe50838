package com.seltedor.simplesdk.wechat;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sends the WeChat auth request and stays under WeChat while it answers. WXEntryActivity clears
 * the authing flag when the answer comes, and WeChatLogin finishes this activity. Coming back to it
 * with no answer counts as a cancelled authorisation.
 */
public class WeChatLoginActivity extends Activity {
    private boolean leftForWeChat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatLogin.loginActivity = this;
        WeChatLogin.setAuthing(true);
        WeChatLogin.wxAuth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        leftForWeChat = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (leftForWeChat && WeChatLogin.isAuthing()) {
            WeChatLogin.setAuthing(false);
            WeChatLogin.noAuth();
            finish();
        }
    }
}
