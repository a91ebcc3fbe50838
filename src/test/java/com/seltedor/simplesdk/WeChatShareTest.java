package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J3: WeChat sharing; there is no WeChat app here, so a built message ends at that check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareTest {
    private GameActivity game;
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
        // the host's part: Robolectric's package manager does not read the app's own icon
        shadowOf(game.getPackageManager()).setApplicationIcon(game.getPackageName(),
                game.getDrawable(com.seltedor.jww.R.drawable.ic_launcher));
    }

    static String png() throws Exception {
        File file = File.createTempFile("share", ".png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String share(int way, int type, String url, String picPath) {
        ShareParams params = new ShareParams();
        params.shareWay = way;
        params.shareType = type;
        params.url = url;
        params.title = "title";
        params.desc = "desc";
        params.picPath = picPath;
        result = null;
        SimpleSDK.share(game, params, listener);
        TestSupport.await(() -> result != null);
        return result;
    }

    @Test
    public void buildsImageAndWebPageForChatAndMoments() throws Exception {
        String png = png();
        assertEquals("fail:微信未安装或版本过低", share(1, 1, null, png));
        assertEquals("fail:微信未安装或版本过低", share(2, 1, null, png));
        assertEquals("fail:微信未安装或版本过低", share(1, 2, "https://example.com/", png));
        // no picture: the app icon is the thumbnail
        assertEquals("fail:微信未安装或版本过低", share(2, 2, "https://example.com/", ""));
    }

    @Test
    public void reportsBadInput() throws Exception {
        File notImage = File.createTempFile("share", ".png");
        Files.write(notImage.toPath(), "not an image".getBytes());
        assertEquals("fail:图片地址为空", share(1, 1, null, ""));
        assertEquals("fail:图片地址错误", share(1, 1, null, "/no/such.png"));
        assertEquals("fail:图片解析错误", share(1, 1, null, notImage.getPath()));
        assertEquals("fail:url不能为空", share(1, 2, "", png()));
        assertEquals("fail:图片错误", share(1, 2, "https://example.com/", notImage.getPath()));

        SimpleSDK.share(game, null, listener);
        assertEquals("fail:ShareParams不能为null", result);
    }

    @Test
    public void relaysWeChatsAnswerOnce() throws Exception {
        share(1, 1, null, png());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals("ok:success", result);

        result = null;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertNull(result);

        share(2, 1, null, png());
        resp.errCode = -2;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        assertEquals("fail:取消微信分享", result);
    }
}
