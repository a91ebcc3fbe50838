/*
 * Receives WeChat pay replies. handleIntent hands the intent to the WeChat API, which calls back
 * onReq or onResp on this handler. onResp passes pay replies to WeChatPay.callback as a success
 * flag plus a message, then closes the activity for every reply type.
 */
package com.seltedor.jww.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.seltedor.simplesdk.pay.wechat.WeChatPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Relays WeChat pay responses to WeChatPay, then closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asked for before any content is set, as this window feature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WeChatPay.getApi().handleIntent(getIntent(), this);
		// Hidden, so the user sees no screen of its own.
		setVisible(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent, so getIntent returns the latest one.
		setIntent(intent);
		WeChatPay.getApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "errCode=" + resp.errCode + ",msg=" + resp.errStr);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Only ERR_OK counts as success; every other code is passed on as failure together
			// with errStr.
			WeChatPay.callback(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errStr);
		}
		// Finishes after any reply, pay or not.
		this.finish();
	}
}
