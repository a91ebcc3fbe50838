/*
 * Weibo sharing, all in static state. init must run first: it stores the activity and registers
 * the app key with a Weibo API instance. share builds a message for the share type, keeps the
 * listener, and sends the message. The result comes back through onNewIntent, which turns
 * complete, error and cancel into the kept listener's calls.
 */
package com.seltedor.simplesdk.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.ShareListener;
import com.seltedor.simplesdk.bean.ShareParams;
import com.seltedor.simplesdk.utils.Util;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.util.UUID;

/**
 * 微博分享：1 纯图，2 网页
 */
public class WeiboShare {
    private static final String TAG = "WeiboShare";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";

    private static Activity appActivity;
    private static IWBAPI api;
    /**
     * Holds only the latest share's listener; onNewIntent reports to it.
     */
    private static ShareListener shareListener;

    public static void init(Activity activity, String appKey) {
        appActivity = activity;
        api = WBAPIFactory.createWBAPI(activity);
        api.registerApp(activity, new AuthInfo(activity, appKey, REDIRECT_URL, SCOPE));
    }

    public static void share(ShareParams params, ShareListener listener) {
        Log.d(TAG, "share:" + params.toString());
        shareListener = listener;
        WeiboMultiMessage message = new WeiboMultiMessage();
        // A picture is decoded only when a path is given; an unreadable file also gives null.
        Bitmap bitmap = TextUtils.isEmpty(params.getPicPath()) ? null : BitmapFactory.decodeFile(params.getPicPath());
        if (params.shareType == 1) {
            if (bitmap == null) {
                // A picture-only share with no bitmap fails at once, and nothing is sent.
                listener.onFail("图片错误");
                return;
            }
            ImageObject imageObject = new ImageObject();
            imageObject.setImageData(bitmap);
            message.imageObject = imageObject;
        } else if (params.shareType == 2) {
            if (TextUtils.isEmpty(params.getUrl())) {
                // A web share needs a URL; a missing picture is allowed and just leaves out the
                // thumbnail.
                listener.onFail("url不能为空");
                return;
            }
            TextObject textObject = new TextObject();
            // The title serves as the text, the page title and the default text.
            textObject.text = params.getTitle();
            message.textObject = textObject;
            WebpageObject webpageObject = new WebpageObject();
            // Each share gets a new random identifier.
            webpageObject.identify = UUID.randomUUID().toString();
            webpageObject.title = params.getTitle();
            webpageObject.description = params.getDesc();
            webpageObject.actionUrl = params.getUrl();
            webpageObject.defaultText = params.getTitle();
            if (bitmap != null) {
                // The thumbnail is a 100 x 100 copy encoded as PNG; that copy is recycled, and the
                // decoded original is not.
                webpageObject.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, 100, 100, true), true);
            }
            message.mediaObject = webpageObject;
        } else {
            // Other share types return here without sending anything.
            return;
        }
        // The last argument is passed as false to the Weibo API.
        api.shareMessage(appActivity, message, false);
    }

    public static void onNewIntent(Intent intent) {
        // Ignored until init and a share have both run.
        if (api == null || shareListener == null) {
            return;
        }
        api.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onComplete() {
                // Success carries an empty message.
                shareListener.onSuccess("");
            }

            @Override
            public void onError(UiError uiError) {
                shareListener.onFail(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as a failure with the text "cancel".
                shareListener.onFail("cancel");
            }
        });
    }
}
