/*
 * Calls SimpleSDK.share with ShareParams built by a single helper and checks the text the
 * ShareListener reports, prefixed ok: or fail:. Going by the assertions, shareWay 1 and 2 take the
 * WeChat path while 4 and 5 take the QQ path (4 targets Qzone), and shareType 1 sends an image
 * while 2 sends a titled link. A QQ share ends by starting an activity for result, so the helper
 * also stops waiting when such a request is pending. qqAnswers then feeds a result back through
 * the shadow activity so it reaches the listener.
 */
package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.seltedor.TestSupport;
import com.seltedor.jww.GameActivity;
import com.seltedor.jww.wxapi.WXEntryActivity;
import com.seltedor.simplesdk.bean.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * J3, J4: sharing to WeChat (no WeChat app here, so a built message ends at that check; the test
 * plays WeChat's answer) and to QQ / Qzone (the test plays the QQ app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private static final String URL = "https://example.com/";
    private GameActivity game;
    /**
     * Volatile because TestSupport.await polls it while the share may report from another thread.
     */
    private volatile String result;
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onSuccess(String msg) {
            result = "ok:" + msg;
        }

        @Override
        public void onFail(String msg) {
            result = "fail:" + msg;
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // App id 1101 is registered before each test; the QQ intents later carry it as the appid
        // extra.
        SimpleSDK.initQQSDK("1101");
        // the host's part: Robolectric's package manager does not read the app's own icon
        shadowOf(game.getPackageManager()).setApplicationIcon(game.getPackageName(),
                game.getDrawable(com.seltedor.jww.R.drawable.ic_launcher));
    }

    private static String png() throws Exception {
        return png(400, 300);
    }

    /**
     * Writes a solid red PNG of the given size to a new temp file and returns its path; PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    private static String png(int width, int height) throws Exception {
        File file = File.createTempFile("share", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Shares and waits for the listener or for the QQ app to be started; gives the listener's word. */
    private String share(int way, int type, String title, String url, String pic) {
        ShareParams params = new ShareParams();
        params.shareWay = way;
        params.shareType = type;
        params.title = title;
        params.desc = "desc";
        params.url = url;
        params.picPath = pic;
        // Cleared before each call so a value left by the previous share cannot end the wait.
        result = null;
        SimpleSDK.share(game, params, listener);
        // Waits for either a listener answer (the WeChat and validation paths) or a pending QQ
        // request; in the second case the returned result is still null.
        TestSupport.await(() -> result != null || shadowOf(game).peekNextStartedActivityForResult() != null);
        return result;
    }

    private String qqAnswers(int resultCode, Intent data) {
        // Pops the pending request, so the next share's peek sees only its own, and delivers the
        // code and data as that request's result.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, resultCode, data);
        return result;
    }

    @Test
    public void buildsWeChatImageAndWebPageForChatAndMoments() throws Exception {
        String png = png();
        // Every valid WeChat message gets as far as the installation check and stops there, so the
        // same failure text in each case shows the message itself was built without error.
        assertEquals("fail:微信未安装或版本过低", share(1, 1, null, null, png));
        assertEquals("fail:微信未安装或版本过低", share(2, 1, null, null, png));
        assertEquals("fail:微信未安装或版本过低", share(1, 2, "title", URL, png));
        // no picture: the app icon is the thumbnail
        assertEquals("fail:微信未安装或版本过低", share(2, 2, "title", URL, ""));
        // a picture already the thumbnail's size, and one too wide for a 100-pixel thumbnail
        assertEquals("fail:微信未安装或版本过低", share(1, 1, null, null, png(100, 100)));
        assertEquals("fail:微信未安装或版本过低", share(1, 2, "title", URL, png(100, 100)));
        assertEquals("fail:微信未安装或版本过低", share(1, 1, null, null, png(300, 1)));
    }

    @Test
    public void refusesBadWeChatInput() throws Exception {
        File notImage = File.createTempFile("share", ".png");
        Files.write(notImage.toPath(), "not an image".getBytes());
        // An empty path, a missing file and an undecodable file each fail with their own message
        // before the installation check is reached.
        assertEquals("fail:图片地址为空", share(1, 1, null, null, ""));
        assertEquals("fail:图片地址错误", share(1, 1, null, null, "/no/such.png"));
        assertEquals("fail:图片解析错误", share(1, 1, null, null, notImage.getPath()));
        // For a web page an empty url is refused, and an unreadable picture fails while the
        // thumbnail is being made.
        assertEquals("fail:url不能为空", share(1, 2, "title", "", png()));
        assertEquals("fail:图片错误", share(1, 2, "title", URL, notImage.getPath()));

        // A null params object is reported without waiting, so result is read straight away.
        SimpleSDK.share(game, null, listener);
        assertEquals("fail:ShareParams不能为null", result);
    }

    @Test
    public void relaysWeChatsAnswerOnce() throws Exception {
        share(1, 1, null, null, png());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // Each answer goes through a freshly created WXEntryActivity, the way WeChat launches it.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals("ok:success", result);

        result = null;
        // A second answer with no share pending leaves result untouched.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertNull(result);

        share(2, 1, null, null, png());
        // -2 is WeChat's user-cancel code and is reported as the cancel failure.
        resp.errCode = -2;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals("fail:取消微信分享", result);
    }

    @Test
    public void sharesToQQAndQzoneAndRelaysTheAnswer() throws Exception {
        String png = png();
        share(5, 1, null, null, png);
        ShadowActivity.IntentForResult request = shadowOf(game).peekNextStartedActivityForResult();
        // The picture is copied into a folder named after the package under external storage, and
        // the QQ request points at that copy; equal lengths show the copy has the source's full
        // size.
        File copy = new File(Environment.getExternalStorageDirectory(), game.getPackageName() + "/sharePic.png");
        assertEquals(copy.getPath(), request.intent.getStringExtra("imageLocalUrl"));
        assertEquals("1101", request.intent.getStringExtra("appid"));
        assertEquals(new File(png).length(), copy.length());
        // ret 0 in the key_response JSON counts as success with an empty message, while any other
        // ret is reported as the raw JSON.
        assertEquals("ok:", qqAnswers(Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}")));

        share(4, 1, null, null, png);
        // The Qzone image share carries req_type 3.
        assertEquals(3, shadowOf(game).peekNextStartedActivityForResult().intent.getIntExtra("req_type", 0));
        assertEquals("fail:{\"ret\":1}", qqAnswers(Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":1}")));

        share(5, 2, "title", URL, png);
        assertEquals(URL, shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("targetUrl"));
        // RESULT_CANCELED is reported as cancel, with no data needed.
        assertEquals("fail:cancel", qqAnswers(Activity.RESULT_CANCELED, null));

        share(4, 2, "title", URL, "");
        assertEquals("qzone", shadowOf(game).peekNextStartedActivityForResult().intent.getStringExtra("target"));
        // With key_error_msg and no key_response, the error message becomes the failure text.
        assertEquals("fail:no network", qqAnswers(Activity.RESULT_OK, new Intent().putExtra("key_error_msg", "no network")));
    }

    @Test
    public void refusesMissingQQTitleUrlAndPicture() {
        // QQ validation fails before any activity is started, so the listener answers and share
        // returns at once.
        assertEquals("fail:title不能为空", share(5, 2, "", URL, ""));
        assertEquals("fail:url不能为空", share(5, 2, "title", "", ""));
        assertEquals("fail:图片路径不能为空", share(5, 1, null, null, ""));
    }
}
