/*
 * Receives WeChat's replies to login and share requests and passes them to WeChatLogin or
 * WeChatShare. onCreate and onNewIntent hand the launching intent to the WeChat API with this
 * activity as the handler, and the API then calls onResp. onResp picks a branch by response type
 * and finishes the activity, so the activity stays invisible and lasts for a single reply.
 */
package com.seltedor.jww.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Compared with BaseResp.getType() in onResp to tell a login reply from a share reply.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		api = WXAPIFactory.createWXAPI(this.getApplicationContext(),
				WeChatLogin.APP_ID, true);
		api.registerApp(WeChatLogin.APP_ID);

		api.handleIntent(getIntent(), this);

		Log.i("WXEntryActivity", "api.toString()="+WeChatLogin.api.toString());
		setVisible(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WeChatLogin.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXEntryActivity", "type=" + resp.getType() + ",msg="
				+ resp.errStr);
		if (resp.getType() == RETURN_MSG_TYPE_LOGIN) {
			// The authing flag is cleared before the cast and the callback, so it is reset even if
			// either of them fails.
			WeChatLogin.setAuthing(false);
			SendAuth.Resp response = (SendAuth.Resp) resp;
			WeChatLogin.wxCallback(response);
		} else if (resp.getType() == RETURN_MSG_TYPE_SHARE) {
			SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
			WeChatShare.wxCallback(response);
		}
		// Runs for every response type, including types neither branch handles.
		this.finish();
	}
}
