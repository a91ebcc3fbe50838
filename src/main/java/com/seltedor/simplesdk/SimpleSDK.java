/*
 * Static entry point a host app calls for login, sharing, clipboard, location and push
 * registration. init must run first: it stores the activity that later calls reuse, starts NoHttp,
 * sets up WeChatLogin and WeChatShare, and requests the IP. login and share choose a helper by
 * login type or share-way number and hand it the caller's listener, which receives the result. The
 * host must forward onNewIntent and onActivityResult so the share helpers get their replies.
 */
package com.seltedor.simplesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.seltedor.simplesdk.bean.ShareParams;
import com.seltedor.simplesdk.qq.TXQQShare;
import com.seltedor.simplesdk.utils.LocationUtil;
import com.seltedor.simplesdk.utils.SDKNetworkUtils;
import com.seltedor.simplesdk.utils.Util;
import com.seltedor.simplesdk.wechat.WeChatLogin;
import com.seltedor.simplesdk.wechat.WeChatShare;
import com.seltedor.simplesdk.weibo.WeiboShare;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.yolanda.nohttp.NoHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK入口类：登录、分享、剪贴板、定位与推送
 */
public class SimpleSDK {
	private static final String TAG = "SimpleSDK";
	/**
	 * Set only by init. initWechatSDK, initQQSDK, initWeiboSDK, wxLogin and showToast all need it
	 * set.
	 */
	private static Activity gameActivity;
	/**
	 * Only one progress dialog exists at a time; showProgress replaces any earlier one.
	 */
	private static ProgressDialog dialog = null;
	
	
	/**
	 * LoginParamKey中key字符串，必须与该SimpleSDK中的key字符串匹配
	 *
	 */
	public interface LoginParamKey {
		/**
		 * 登录时，在parameter中加入switch_account，以表示是否切换账号，结果类型为boolean
		 */
		public static final String SWITCH_ACCOUNT = "switch_account";//切换账号，结果类型为boolean
	}

	public enum LoginType {
		WECHAT//微信登录方式
	}

	public static void init(Activity activity, String wxAppId, String wxAppSecret) {
		gameActivity = activity;
		NoHttp.initialize(activity.getApplication());
		WeChatLogin.init(activity, wxAppId, wxAppSecret);
		WeChatShare.init(activity, wxAppId);
		SDKNetworkUtils.getIP(null);
	}
	
	public static void initWechatSDK(String appid) {
		WeChatLogin.init(gameActivity, appid);
		WeChatShare.init(gameActivity, appid);
	}
	
	public static void initQQSDK(String appid) {
		TXQQShare.init(gameActivity, appid);
	}
	
	public static void initWeiboSDK(String appid) {
		WeiboShare.init(gameActivity, appid);
	}
	
	public static void login(Map<String, Object> params, LoginType loginType, final LoginListener listener) {
		if(params == null) {
			// A null map is treated as empty, so the log loop and the lookup in wxLogin work.
			params = new HashMap<>();
		}
		if(loginType == null) {
			loginType = LoginType.WECHAT;
		}
		// For {switch_account=true} the log line reads
		// "login:loginType=WECHAT,switch_account=true".
		StringBuilder sb = new StringBuilder("");
		for(Map.Entry<String, Object> entry : params.entrySet()) {
			sb.append(",").append(entry.getKey()).append("=").append(entry.getValue());
		}
		Log.i(TAG, "login:loginType="+loginType.name()+sb.toString());
		switch (loginType) {
		case WECHAT :
			wxLogin(params, listener);
			break;
		}
	}

	private static void wxLogin(Map<String, Object> params, final LoginListener listener) {
		// A missing key means false. A present value must be a Boolean, or the cast below throws
		// ClassCastException.
		Object switchAccount = params.get(LoginParamKey.SWITCH_ACCOUNT);
		if(switchAccount == null) {
			switchAccount = false;
		}
		WeChatLogin.login(gameActivity, (Boolean)switchAccount, new WeChatLogin.WeChatLoginListener() {
			@Override
			public void onSuccess(String token, String openid) {
				// The token and openid reach the listener under the keys "wxtoken" and "wxopenid".
				Map<String, String> data = new HashMap<>();
				data.put("wxtoken", token);
				data.put("wxopenid", openid);
				listener.onSuccess(data);
			}
			
			@Override
			public void onFail(String msg) {
				listener.onFail(msg);
			}
		});
	}
	
	public static void showProgress(Context context, String title, DialogInterface.OnCancelListener cancelListener) {
		// Dismisses a dialog still on screen before building its replacement.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCanceledOnTouchOutside(false);
		// The back key can cancel but touches outside cannot; cancelling runs the optional
		// listener.
		dialog.setCancelable(true);
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		dialog.show();
	}

	public static void closeProgress() {
		if (dialog != null && dialog.isShowing()) {
			// The reference is cleared only if the dialog was showing. A hidden one stays until
			// showProgress replaces it.
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public static void share(final Activity activity, ShareParams params, final ShareListener listener) {
		// The listener must be non-null even here, since it receives this failure.
		if(params == null) {
			Log.d(TAG, "ShareParams不能为null");
			listener.onFail("ShareParams不能为null");
			return;
		}
		Log.d(TAG, "Share: "+params.toString());
		
		int shareWay = params.getShareWay();
		// Ways 1 and 2 go to WeChatShare, 3 to WeiboShare, and 4 and 5 to TXQQShare. Any other
		// number does nothing and never calls the listener.
		switch (shareWay) {
		// 微信
		case 1 :
		case 2:
			WeChatShare.share(params, listener);
			break;

		// 微博
		case 3:
			WeiboShare.share(params, listener);
			break;

		// QQ
		case 4:
		case 5:
			TXQQShare.share(params, listener);
			break;
		}
	}
	
	public static String getDeviceID(Context context) {
		return Util.getDeviceID(context);
	}
	
	public static void showToast(final String msg) {
		// Posting to the UI thread lets callers on any thread use this after init.
		gameActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(gameActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void onNewIntent(Intent newIntent) {
		WeiboShare.onNewIntent(newIntent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		TXQQShare.onActivityResult(requestCode, resultCode, data);
		// The same result intent is passed to both the QQ and Weibo helpers.
		WeiboShare.onNewIntent(data);
	}

	public static void copyToClipboard(final Activity activity, final String content) {
		Log.d("appsdk", "copyToClipboard(),activity="+activity+",content="+content);
		if(activity == null) {
			Log.d("appsdk", "复制到粘贴板失败，参数有误");
			return;
		}
		// A null or empty string is logged and ignored, so the clipboard keeps its contents.
		if(TextUtils.isEmpty(content)) {
			Log.d("appsdk", "复制到粘贴板失败，参数有误");
			return;
		}
		// The clipboard write and confirmation toast run on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("appsdk", content);
				mClipboardManager.setPrimaryClip(mClipData);
				Toast.makeText(activity.getApplicationContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String pasteFromClipboard(Activity activity) {
		String result = null;
		Log.d("appsdk", "copyToClipboard(),activity="+activity);
		if(activity == null) {
			Log.d("appsdk", "粘贴失败，参数有误");
			return result;
		}
		
    	ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    	// Returns null when the clipboard is empty or its primary clip is not plain text.
    	// Otherwise only the first item's text is returned.
    	if(!mClipboardManager.hasPrimaryClip()||!mClipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return result;
    	}
    	ClipData clipData = mClipboardManager.getPrimaryClip();
    	ClipData.Item item = clipData.getItemAt(0);
        result = item.getText().toString();
		return result;
	}

    public static String getLongitudeLatitude() {
        return LocationUtil.getLongitudeLatitude();
    }

    public static void getLongitudeLatitude(LocationUtil.GetLocationListener listener) {
        LocationUtil.getLongitudeLatitude(listener);
    }

    /**
     * 计算两点间距离
     */
    public static double calculateLineDistance(Double glon1,Double glat1,Double glon2,Double glat2){
        return LocationUtil.calculateLineDistance(glon1,glat1,glon2,glat2);
    }

    public static void registerXGPush(Activity context) {
        // Registers with the application context, and both callbacks only log the outcome.
        XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.i(TAG, "信鸽注册成功：" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.i(TAG, "信鸽注册失败：" + msg);
                }
            });
    }

    public static void registerXGPush(Activity context, String accessId) {
        // A null or empty access id falls back to the overload that registers without one.
        if (TextUtils.isEmpty(accessId)) {
            registerXGPush(context);
            return;
        }
        XGPushManager.registerPush(context.getApplicationContext(), accessId, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i(TAG, "信鸽注册成功：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i(TAG, "信鸽注册失败：" + msg);
            }
        });
    }
}
