/*
 * Shares images and web-page links to WeChat through the Tencent open SDK, turning a local image
 * file into a share message with a small thumbnail. init must run first: it stores the application
 * context and creates and registers the IWXAPI that every send path uses. share dispatches on a
 * background thread to the private int-based variants, which also check that WeChat is installed
 * and recent enough; the public String-based variants send directly on the caller's thread. Each
 * path stores its listener in the static shareListener field, and wxCallback later reports
 * WeChat's response to that listener and clears it, so only the most recent share's listener hears
 * the result.
 */
package com.seltedor.simplesdk.wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.ShareListener;
import com.seltedor.simplesdk.bean.ShareParams;
import com.seltedor.simplesdk.utils.Util;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {
	
	private static final String TAG = "WeChatShare";
	public static final String WAY_WECHAT_WEBPAGE_URL = "way_wechat_webpage_url";
	public static final String TYPE_WECHAT_SESSION = "type_wechat_session";
	/**
	 * The public shareWebpageUrl and shareImg send to the timeline only when their type string
	 * equals this value; any other string, null included, sends to a chat session.
	 */
	public static final String TYPE_WECHAT_TIMELINE = "type_wechat_timeline";
	public static final String WAY_WECHAT_LARGE_IMAGE = "way_wechat_large_image";
	/**
	 * Set by init and used for the app-icon thumbnail fallback; it is null until init has run.
	 */
	private static Context appContext;
	/**
	 * Null until init; every send path calls methods on it, so sharing before init throws a
	 * NullPointerException.
	 */
	private static IWXAPI api = null;
	/**
	 * Holds the listener of the latest share: each share call overwrites it, and wxCallback clears
	 * it after the first response.
	 */
	public static ShareListener shareListener;
	
	public static void init(Context context, String wxAppId) {
		// Stores the application context rather than the given one, so this static field does not
		// keep an Activity alive.
		appContext = context.getApplicationContext();
		api = WXAPIFactory.createWXAPI(appContext, wxAppId, true);
		api.registerApp(wxAppId);
	}
	
	private static String buildTransaction(final String type) {  
        // Adds the current time in milliseconds to the type, so a time of 12345 gives
        // "webpage12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
    }
	
	
	public static void share(
			final ShareParams params,
			final ShareListener listener) {
		
		// Works on a new thread, so listener callbacks from validation failures arrive off the
		// main thread.
		new Thread(new Runnable () {
	        @Override
	        public void run() {
	        	// A shareType of 1 shares an image and 2 shares a web page; any other value does
	        	// nothing, and the listener is never called.
	        	if (params.shareType == 1) {
	        		
	        		shareImg(
	        				params.getPicPath(),
	        				params.getShareWay(),
	        				listener);
	        		
	        	} else if (params.shareType == 2) {
	        		
	        		shareWebpageUrl(
	        				params.getUrl(),
	        				params.getTitle(),
	        				params.getDesc(),
	        				params.getPicPath(),
	        				params.getShareWay(),
	        				listener);
	        		
	        	}
	        }
	    }).start();
	}
	
	/**
	 * Validates in order: empty path, missing file, unreadable size, then failed decode; each
	 * failure calls onFail and returns before anything is sent. A share way of 2 goes to the
	 * timeline, and every other value goes to a chat session.
	 */
	private static void shareImg(String picPath, int mShareWay, ShareListener listener) {
		Log.i("WeChatShare","shareImg");
		
		shareListener = listener;
		if(TextUtils.isEmpty(picPath)) {
			shareListener.onFail("图片地址为空");
			return;
		}
		File picFile = new File(picPath);
		if (!picFile.exists()) {
			shareListener.onFail("图片地址错误");
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
		// no pixels, so the size is known before the full decode.
		options.inJustDecodeBounds = true;
		// 读取图片尺寸
		BitmapFactory.decodeFile(picPath, options);
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		if (bitmapWidth <= 0 || bitmapHeight <= 0) {
			shareListener.onFail("图片解析错误");
			return;
		}
		// The longer side becomes 100 and the shorter side keeps the ratio: 400x200 gives rate 2.0
		// and a 100x50 thumbnail, 200x400 gives rate 0.5 and 50x100, and a square gives 100x100.
		// Math.max keeps very thin images from reaching 0, since 1000x1 would otherwise give a
		// height of 0.
		float rate = bitmapWidth / (float)bitmapHeight;//宽高比率
		int dstHeight = 100;
		int dstWidth = 100;
		if (bitmapWidth > bitmapHeight) {
			dstHeight = Math.max(1, (int) (dstWidth / rate));
		} else {
			dstWidth = Math.max(1, (int) (dstHeight * rate));
		}
		Log.i("WechatShare","bitmapWidth="+bitmapWidth+",bitmapHeight="+bitmapHeight+",rate"+rate+",dstHeight="+dstHeight+",dstWidth="+dstWidth);
		
		// Decodes the full image for the image object; the null check covers files whose size was
		// readable but whose pixels cannot be decoded.
		Bitmap mBitmap = BitmapFactory.decodeFile(picPath);
		if (mBitmap == null) {
			shareListener.onFail("图片错误");
			return;
		}

		WXImageObject imgObj = new WXImageObject(mBitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		//根据原图片生成缩略图,保持高宽比，大的边固定，小的边缩放
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
		// The full bitmap is recycled only after the image object and the thumbnail have both been
		// built from it, and not when the thumbnail is the same bitmap (a 100x100 image).
		if (thumbBmp != mBitmap) mBitmap.recycle();
		//缩略图放在微信的消息中显示
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WeChat must be installed and report a supported API level of at least the SDK's
		// Build.SDK_INT; otherwise onFail is called and no request is sent.
		if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.SDK_INT) {
			if(2 == mShareWay) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
		} else {
			listener.onFail("微信未安装或版本过低");
		}
	}
	
	/**
	 * The thumbnail comes from picPath when that file exists, and from the app icon when the path
	 * is empty or the file is missing. An existing file that fails to decode leaves bitmap null,
	 * which ends in the "图片错误" branch below.
	 */
	private static void shareWebpageUrl(final String url,
			final String title, final String desc, final String picPath, int mShareWay,
			ShareListener listener) {
		Log.i(TAG,"shareWebpageUrl");
		shareListener = listener;
		if(TextUtils.isEmpty(url)) {
			shareListener.onFail("url不能为空");
			return;
		}
		//初始化一个 WXWebpageObject，填写 url  
		WXWebpageObject webObj = new WXWebpageObject();  
        webObj.webpageUrl = url;  
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象  
		WXMediaMessage msg = new WXMediaMessage(webObj);  
		//填写网页的描述
		msg.title = title; 
		msg.description = desc;
		//填写网页缩略图
		int thumbWidth = 100;
		int thumbHeight = 100;
		Bitmap bitmap = null;
		boolean isAppIcon = false;
		if (TextUtils.isEmpty(picPath)) {
			// getApplicationIcon returns null when the icon is not a BitmapDrawable, so an app
			// with a non-bitmap icon can only share a web page with a readable picPath.
			bitmap = getApplicationIcon(appContext);
			isAppIcon = true;
			if (bitmap == null) {
				shareListener.onFail("无图片使用");
				return;
			}
		} else {
			File picFile = new File(picPath);
			if(picFile.exists()) {
				bitmap = BitmapFactory.decodeFile(picPath);
			} else {
				bitmap = getApplicationIcon(appContext);
				isAppIcon = true;
				if (bitmap == null) {
					shareListener.onFail("无图片使用");
					return;
				}
			}
		}
		
		if(null != bitmap && !bitmap.isRecycled()) {
			//根据原图片生成固定大小的缩略图
			Bitmap thumb = zoomImg(bitmap, thumbWidth, thumbHeight);
			// The app icon bitmap comes from the PackageManager drawable, so it is never recycled
			// here. Only a bitmap decoded from picPath is recycled, unless it is already 100x100 and
			// so is the thumbnail itself.
			if(!isAppIcon && thumb != bitmap) {
				bitmap.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumb, true);
		} else {
			shareListener.onFail("图片错误");
			return;
		}
		//创建一个 SendMessageToWX.Req，包括 transaction 字段和刚才创建的 WXMediaMessage 对象  
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		// The "webpage" prefix lets web-page transactions be told apart from image transactions,
		// which are plain millisecond strings.
		req.transaction = buildTransaction("webpage");  
		req.message = msg;  
		
		//设置 SendMessageToWX.Req.scene，默认值为微信聊天页面。
		//设置发送到朋友圈 WXSceneTimeline = 1;
		if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.SDK_INT) {
			if(2 == mShareWay) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
		} else {
			listener.onFail("微信未安装或版本过低");
		}
	}
	
	//分享网页
	public static void shareWebpageUrl(final String url, final String title, final String desc, final String picPath, final String shareType, ShareListener listener) {
		// Does the same as the int-based variant, but runs on the caller's thread, chooses the
		// scene by comparing shareType with TYPE_WECHAT_TIMELINE, and sends without checking
		// whether WeChat is installed or recent enough.
		Log.i(TAG,"shareWebpageUrl");
		shareListener = listener;
		if(TextUtils.isEmpty(url)) {
			shareListener.onFail("url不能为空");
			return;
		}
		//初始化一个 WXWebpageObject，填写 url  
		WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象  
		WXMediaMessage msg = new WXMediaMessage(webObj);
		
		//填写网页的描述
		msg.title = title;
		msg.description = desc;
		
		//填写网页缩略图
		int thumbWidth = 100;
		int thumbHeight = 100;
		Bitmap bitmap = null;
		boolean isAppIcon = false;
		if (TextUtils.isEmpty(picPath)) {
			bitmap = getApplicationIcon(appContext);
			isAppIcon = true;
			if (bitmap == null) {
				shareListener.onFail("无图片使用");
				return;
			}
		} else {
			File picFile = new File(picPath);
			if(picFile.exists()) {
				bitmap = BitmapFactory.decodeFile(picPath);
			} else {
				bitmap = getApplicationIcon(appContext);
				isAppIcon = true;
				if (bitmap == null) {
					shareListener.onFail("无图片使用");
					return;
				}
			}
		}
		
		if(null != bitmap && !bitmap.isRecycled()) {
			//根据原图片生成固定大小的缩略图
			Bitmap thumb = zoomImg(bitmap, thumbWidth, thumbHeight);
			if(!isAppIcon && thumb != bitmap) {
				bitmap.recycle();
			}
			msg.thumbData = Util.bmpToByteArray(thumb, true);
		} else {
			shareListener.onFail("图片错误");
			return;
		}
		//创建一个 SendMessageToWX.Req，包括 transaction 字段和刚才创建的 WXMediaMessage 对象  
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		
		//设置 SendMessageToWX.Req.scene，默认值为微信聊天页面。
		//设置发送到朋友圈 WXSceneTimeline = 1;
		if(WeChatShare.TYPE_WECHAT_TIMELINE.equals(shareType)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		
		// With no install or version check here, the listener may never be called if the request
		// cannot be delivered.
		api.sendReq(req);
	}
	
	public static void wxCallback(SendMessageToWX.Resp resp) {
		Log.i(TAG,"wxCallback:errStr="+resp.errStr);
		Log.i(TAG,"wxCallback:errCode="+resp.errCode);
		// With the null check, a response that arrives after the listener has been cleared, or
		// before any share has run, is only logged.
		if(null != shareListener) {
			// Any code other than success and a cancel passes errStr through, which may be null.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				shareListener.onSuccess("success");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				shareListener.onFail("取消微信分享");
			} else {
				shareListener.onFail(resp.errStr);
			}
			// Clearing the field means a later response for the same share is ignored until the
			// next share sets a new listener.
			shareListener = null;
		}
	}
	
	/**
	 * Builds the same image message and aspect-preserving thumbnail as the private shareImg, but
	 * picks the scene by comparing mShareType with TYPE_WECHAT_TIMELINE and sends without checking
	 * the WeChat install.
	 */
	public static void shareImg(String picPath, String mShareType, ShareListener listener) {
		Log.i("WeChatShare","shareImg");
		
		shareListener = listener;
		if(TextUtils.isEmpty(picPath)) {
			shareListener.onFail("图片地址为空");
			return;
		}
		
		File picFile = new File(picPath);
		if(!picFile.exists()) {
			shareListener.onFail("图片地址错误");
			return;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 读取图片尺寸
		BitmapFactory.decodeFile(picPath,options);
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		if(bitmapWidth<=0 || bitmapHeight<=0) {
			shareListener.onFail("图片解析错误");
			return;
		}
		float rate = bitmapWidth / (float)bitmapHeight;//宽高比率
		int dstHeight = 100;
		int dstWidth = 100;
		if (bitmapWidth >bitmapHeight) {
			dstHeight = Math.max(1, (int) (dstWidth / rate));
		} else {
			dstWidth = Math.max(1, (int) (dstHeight * rate));
		}
		Log.i("WechatShare","bitmapWidth="+bitmapWidth+",bitmapHeight="+bitmapHeight+",rate"+rate+",dstHeight="+dstHeight+",dstWidth="+dstWidth);
		
		Bitmap mBitmap = BitmapFactory.decodeFile(picPath);
		if(mBitmap == null) {
			shareListener.onFail("图片错误");
			return;
		}
		WXImageObject imgObj = new WXImageObject(mBitmap);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		//根据原图片生成缩略图,保持高宽比，大的边固定，小的边缩放
		Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, dstWidth, dstHeight, true);
		if (thumbBmp != mBitmap) mBitmap.recycle();
		//缩略图放在微信的消息中显示
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if(WeChatShare.TYPE_WECHAT_TIMELINE.equals(mShareType)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}
	
	
	/**
	 * Scales width and height independently, so 400x200 uses factors 0.25 and 0.5 and comes out as
	 * 100x100. When bm is already the target size, createBitmap may return bm itself, which is why
	 * callers compare the result with the source before recycling.
	 */
	private static Bitmap zoomImg(Bitmap bm,int newWidth,int newHeight){
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * Returns null when package info cannot be found or when the icon drawable is not a
	 * BitmapDrawable. A returned bitmap belongs to that drawable, so callers do not recycle it.
	 */
	private static Bitmap getApplicationIcon(Context context) {
		Bitmap bitmap = null;
		try {
			PackageManager pm = context.getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			Drawable d = pm.getApplicationIcon(applicationInfo);
			// 只有位图图标可直接取出 Bitmap
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				bitmap = bd.getBitmap();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 找不到应用信息时返回 null
		}
		return bitmap;
	}
}
