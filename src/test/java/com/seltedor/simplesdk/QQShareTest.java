package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.seltedor.TestSupport;
import com.seltedor.jww.GameActivity;
import com.seltedor.simplesdk.bean.ShareParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** J4: sharing to QQ and Qzone; the test plays the QQ app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QQShareTest {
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
        SimpleSDK.initQQSDK("1101");
    }

    private ShadowActivity.IntentForResult share(int way, int type, String title, String url, String pic) {
        ShareParams params = new ShareParams();
        params.shareWay = way;
        params.shareType = type;
        params.title = title;
        params.url = url;
        params.picPath = pic;
        result = null;
        SimpleSDK.share(game, params, listener);
        TestSupport.await(() -> result != null || shadowOf(game).peekNextStartedActivityForResult() != null);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    private String answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(game).receiveResult(request.intent, resultCode, data);
        return result;
    }

    @Test
    public void sharesToQQAndQzoneAndRelaysTheAnswer() throws Exception {
        String png = WeChatShareTest.png();
        ShadowActivity.IntentForResult request = share(5, 1, null, null, png);
        File copy = new File(Environment.getExternalStorageDirectory(), game.getPackageName() + "/sharePic.png");
        assertEquals(copy.getPath(), request.intent.getStringExtra("imageLocalUrl"));
        assertEquals(new File(png).length(), copy.length());
        assertEquals("ok:", answer(request, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}")));

        request = share(4, 1, null, null, png);
        assertEquals(3, request.intent.getIntExtra("req_type", 0));
        assertEquals("fail:{\"ret\":1}", answer(request, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":1}")));

        request = share(5, 2, "title", "https://example.com/", png);
        assertEquals("https://example.com/", request.intent.getStringExtra("targetUrl"));
        assertEquals("fail:cancel", answer(request, Activity.RESULT_CANCELED, null));

        request = share(4, 2, "title", "https://example.com/", "");
        assertEquals("qzone", request.intent.getStringExtra("target"));
        assertEquals("fail:no network", answer(request, Activity.RESULT_OK, new Intent().putExtra("key_error_msg", "no network")));
    }

    @Test
    public void refusesMissingTitleUrlAndPicture() {
        share(5, 2, "", "https://example.com/", "");
        assertEquals("fail:title不能为空", result);
        share(5, 2, "title", "", "");
        assertEquals("fail:url不能为空", result);
        share(5, 1, null, null, "");
        assertEquals("fail:图片路径不能为空", result);
    }
}
