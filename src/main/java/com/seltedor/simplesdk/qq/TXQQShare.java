/*
 * Shares either a picture alone or a link with title, summary and picture through the Tencent SDK,
 * to a QQ friend or to Qzone, and reports the outcome to one ShareListener. init must run first to
 * set the activity and the Tencent instance. share then works on a new thread, copying the picture
 * to a fixed file in external storage before calling the SDK. Results come back through the shared
 * iUiListener, which the host activity feeds via onActivityResult while isSharing is true.
 */
package com.seltedor.simplesdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.seltedor.simplesdk.ShareListener;
import com.seltedor.simplesdk.bean.ShareParams;
import com.seltedor.simplesdk.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TXQQShare {
    private static final String TAG = TXQQShare.class.getSimpleName();
    static Activity appActivity = null;
    private static String APP_ID;
    /**
     * Set when a share starts and cleared by each of the three SDK callbacks; it gates
     * onActivityResult.
     */
    static boolean isSharing = false;
    static Tencent mTencent;

    /**
     * May be null; every use checks it first. A new share replaces the listener of the previous
     * one.
     */
    private static ShareListener shareListener;

    public static void init(Activity activity, String appid) {
        appActivity = activity;
        APP_ID = appid;
        mTencent = Tencent.createInstance(APP_ID, appActivity.getApplicationContext());
    }

    public interface QQShareListener{
        void onSuccess(String msg);
        void onFail(String msg);
    }



    /**
     * Returns at once because the work runs on a new thread. A shareType other than 1 or 2 does
     * nothing, sends no callback and leaves isSharing true.
     */
    public static void share(final ShareParams params, ShareListener listener) {
        shareListener = listener;


        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "share:" + params.toString());
                isSharing = true;
                // 1：纯图分享，2：图文分享
                if (params.shareType == 1) {
                    shareImg(params.getPicPath(), params.getShareWay());
                } else if (params.shareType == 2) {
                    shareImgTxt(params.getUrl(), params.getTitle(), params.getDesc(), params.getPicPath(), params.getShareWay());
                }
            }
        }).start();

    }


    /**
     * Each share overwrites the same sharePic.png in the directory named after the package. If the
     * directory can't be created, picUrl stays empty and that empty path is still sent. A shareWay
     * other than 4 or 5 sends nothing and reports nothing.
     */
    private static void shareImg(String picPath, int shareWay) {
        String picUrl = "";
        if (!TextUtils.isEmpty(picPath)) {
            // 在SD卡上创建以包名命名的目录
            String pkgPath = Environment.getExternalStorageDirectory() + File.separator + appActivity.getApplicationContext().getPackageName();
            boolean pkgPathExist = Util.createDir(pkgPath);
            if (pkgPathExist) {
                picUrl = pkgPath + File.separator + "sharePic.png"; // 复制图片到该目录
                Util.copyFile(picPath, picUrl);
                Log.d(TAG, "shareImg:" + picUrl);
            }
            final Bundle params = new Bundle();
            params.putString("imageLocalUrl", picUrl);
            params.putInt("req_type", 5);
            if (shareWay == 5) { // 分享给QQ好友
                params.putInt("cflag", 2);
                // Called directly from the worker thread, unlike the Qzone branch.
                mTencent.shareToQQ(appActivity, params, iUiListener);
            } else if (shareWay == 4) { // 分享到QQ空间
                final String finalPicUrl = picUrl;
                // The Qzone publish is posted to the UI thread; picUrl is copied to a final local
                // so the Runnable can capture it.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        publishToQzone(finalPicUrl);
                    }
                });
            }

        } else {
            if (shareListener != null) {
                shareListener.onFail("图片路径不能为空");
            }
        }
    }

    /**
     * Sends the single picture with a fixed summary text, on the UI thread because shareImg posts
     * it there.
     */
    private static void publishToQzone(String url) {
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(url);

        Bundle params = new Bundle();
        params.putInt("req_type", 3);

        params.putString("summary", "说说正文");
        params.putStringArrayList("imageUrl", imgUrlList);

        mTencent.publishToQzone(appActivity, params, iUiListener);
    }

    /**
     * QQ分享
     */
    private static void shareImgTxt(String url, String title, String desc, String picPath, int shareWay) {
        String picUrl = "";
        if (!TextUtils.isEmpty(picPath)) {
            // 在SD卡上创建以包名命名的目录
            String pkgPath = Environment.getExternalStorageDirectory() + File.separator + appActivity.getApplicationContext().getPackageName();
            boolean pkgPathExist = Util.createDir(pkgPath);
            if (pkgPathExist) {
                picUrl = pkgPath + File.separator + "sharePic.png";
                Util.copyFile(picPath, picUrl);
            }
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        if (TextUtils.isEmpty(title)) {
            if (shareListener != null) {
                shareListener.onFail("title不能为空");
            }
        } else {
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            if (TextUtils.isEmpty(url)) {
                if (shareListener != null) {
                    shareListener.onFail("url不能为空");
                }
            } else {
                params.putString("summary", desc);
                params.putString("targetUrl", url);
                ArrayList<String> imgUrlList = new ArrayList<>();
                imgUrlList.add(picUrl);
                params.putStringArrayList("imageUrl", imgUrlList);
                // Any shareWay other than 5 goes to Qzone here, unlike shareImg, which needs
                // exactly 4 for Qzone.
                if (shareWay == 5) {
                    // 分享到QQ
                    mTencent.shareToQQ(appActivity, params, iUiListener);
                } else {
                    // 分享到QQ空间
                    mTencent.shareToQzone(appActivity, params, iUiListener);
                }
            }
        }
    }

    /**
     * A single listener is shared by every share, so a result is always reported to the listener
     * of the latest share call.
     */
    private static IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.d(TAG, "share calback:" + o.toString());
            isSharing = false;

            // Only a JSONObject with ret 0 counts as success and is reported with an empty
            // message. A non-zero ret passes the whole JSON text as the failure message, a missing
            // ret key ends in the JSONException branch, and any other object type is reported as
            // cancel.
            if(o instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)o;
                try {
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0) {
                        if (shareListener != null) {
                            shareListener.onSuccess("");
                        }
                    } else {
                        if (shareListener != null) {
                            shareListener.onFail(o.toString());
                        }
                    }
                } catch (JSONException e) {
                    if (shareListener != null) {
                        shareListener.onFail("QQ分享回调异常");
                    }
                    e.printStackTrace();
                }

            }else {
                if (shareListener != null) {
                    shareListener.onFail("cancel");
                }
            }

        }

        @Override
        public void onError(UiError uiError) {
            Log.d(TAG, "share calback:" + uiError.errorMessage);
            isSharing = false;
            if (shareListener != null) {
                shareListener.onFail(uiError.errorMessage);
            }

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "share calback:cancel");
            isSharing = false;
            if (shareListener != null) {
                shareListener.onFail("cancel");
            }
        }
    };

    /**
     * The host activity must call this from its own onActivityResult so the SDK can deliver the
     * share result to iUiListener; when no share is running, the data is not forwarded.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isSharing && iUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
    }
}
