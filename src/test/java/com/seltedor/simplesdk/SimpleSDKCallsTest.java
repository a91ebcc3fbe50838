/*
 * Exercises SimpleSDK's static helpers, one area per test, against Robolectric shadows: app id
 * registration, the Weibo result path, the progress dialog, toasts, the device id, the clipboard,
 * location through LocationUtil and push registration. setUp plants ANDROID_ID and grants fine
 * location before building GameActivity, so anything read while the activity starts already sees
 * them. Toasts and location results are posted to the main looper, hence the idle calls before the
 * assertions. The field helper uses reflection to reach the client's private geocoder so the test
 * can plant an address answer.
 */
package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.baidu.location.LocationClient;
import com.seltedor.jww.GameActivity;
import com.seltedor.simplesdk.bean.ShareParams;
import com.seltedor.simplesdk.utils.LocationUtil;
import com.seltedor.simplesdk.wechat.WeChatLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/** J6-J12: set-up calls, progress, toast, device id, clipboard, location, distance, push. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSDKCallsTest {
    private GameActivity game;
    /**
     * Written by both the location listener and the Weibo share listener; each test reads it after
     * the call it is checking.
     */
    private String result;
    /**
     * A success stores the bare lon,lat text and a failure adds fail:, so both outcomes can be
     * told apart in this one field.
     */
    private final LocationUtil.GetLocationListener listener = new LocationUtil.GetLocationListener() {
        public void onSuccess(String lonLat) {
            result = lonLat;
        }

        public void onFail(String msg) {
            result = "fail:" + msg;
        }
    };

    @Before
    public void setUp() {
        // the device: its id and its location permission
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void registersEachSdkWithItsAppId() {
        // init sets the WeChat id and secret together; initWechatSDK afterwards overwrites the app
        // id held in WeChatLogin.
        SimpleSDK.init(game, "wxA", "secretA");
        assertEquals("wxA", WeChatLogin.APP_ID);
        assertEquals("secretA", WeChatLogin.APP_SECRET);
        SimpleSDK.initWechatSDK("wxB");
        assertEquals("wxB", WeChatLogin.APP_ID);
    }

    @Test
    public void weiboAnswerComesBackThroughOnActivityResult() throws InterruptedException {
        // the Weibo SDK's registration loads its Android-only native library, absent on this JVM
        try {
            SimpleSDK.initWeiboSDK("12345");
            // Reaching this line would mean registration succeeded, which the test treats as an
            // error.
            throw new AssertionError("registered");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("sharewind"));
        }
        // Only the outcome is recorded; the success message is ignored.
        ShareListener weibo = new ShareListener() {
            public void onSuccess(String msg) {
                result = "success";
            }

            public void onFail(String msg) {
                result = "fail:" + msg;
            }
        };
        ShareParams params = new ShareParams();
        params.shareWay = 3;
        params.shareType = 2;
        params.title = "title";
        params.url = "https://example.com/";
        // Two rounds: errcode 0 is expected to read as success and errcode 1 as cancel.
        for (int errcode = 0; errcode < 2; errcode++) {
            // the SDK takes one share in five seconds of the wall clock
            Thread.sleep(errcode * 5000L);
            try {
                SimpleSDK.share(game, params, weibo);
                throw new AssertionError("sent");
            } catch (RuntimeException e) {
                // not registered here, so the SDK refuses to send
                assertTrue(e.getMessage(), e.getMessage().contains("init sdk"));
            }
            // Request code 10001 with result code -1 (RESULT_OK) carries the errcode extra, which
            // the SDK's result handling turns into the listener's outcome even though sending
            // failed.
            shadowOf(game).callOnActivityResult(10001, -1, new Intent().putExtra("_weibo_resp_errcode", errcode));
            System.out.println("Weibo answer " + errcode + " -> " + result);
            assertEquals(errcode == 0 ? "success" : "fail:cancel", result);
        }
    }

    @Test
    public void showsOneProgressDialogAtATime() {
        // A one-element array so the lambda can record that cancel ran.
        boolean[] cancelled = new boolean[1];
        SimpleSDK.showProgress(game, "first", null);
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        SimpleSDK.showProgress(game, "second", dialog -> cancelled[0] = true);
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Showing a second dialog dismisses the first, so only one is on screen.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // Touches outside the dialog are ignored, but back still cancels it, which runs the
        // listener once the looper is idled.
        assertFalse(shadowOf(second).isCancelableOnTouchOutside());
        second.onBackPressed();
        shadowOf(game.getMainLooper()).idle();
        assertTrue(cancelled[0]);

        SimpleSDK.showProgress(game, "third", null);
        // closeProgress dismisses the dialog shown most recently.
        SimpleSDK.closeProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toastsDeviceIdAndClipboard() {
        SimpleSDK.showToast("hello");
        shadowOf(game.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The device id is the ANDROID_ID planted in setUp.
        assertEquals("a1b2c3d4e5f60708", SimpleSDK.getDeviceID(game));

        SimpleSDK.copyToClipboard(game, "code-42");
        shadowOf(game.getMainLooper()).idle();
        // Copying posts a confirmation toast, read after the idle.
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
        assertEquals("code-42", SimpleSDK.pasteFromClipboard(game));
        // An empty text and a null context each leave the clipboard as it was.
        SimpleSDK.copyToClipboard(game, "");
        SimpleSDK.copyToClipboard(null, "other");
        shadowOf(game.getMainLooper()).idle();
        assertEquals("code-42", SimpleSDK.pasteFromClipboard(game));
        // A null context gives null rather than an exception.
        assertNull(SimpleSDK.pasteFromClipboard(null));
        ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newIntent("intent", new Intent()));
        // A clip that holds an intent instead of text gives null.
        assertNull(SimpleSDK.pasteFromClipboard(game));
    }

    @Test
    public void locatesFromTheDeviceFixAndMeasuresDistance() throws Exception {
        // started by GameActivity with no fix on the device
        SimpleSDK.getLongitudeLatitude(listener);
        // With no last known fix, starting reports failure through the listener registered just
        // before.
        LocationUtil.startLocation();
        shadowOf(game.getMainLooper()).idle();
        assertEquals("fail:定位失败", result);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // Planted as the last known GPS location, which the next start reads.
        shadowOf((LocationManager) game.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("上海市");
        address.setLocality("上海市");
        address.setSubLocality("黄浦区");
        address.setAddressLine(0, "上海市黄浦区人民大道");
        // The geocoder is read from the client after this start, and its address answer is planted
        // before the looper runs the lookup.
        LocationUtil.startLocation();
        // the device's geocoder, which the client asks for the fix's address
        shadowOf((Geocoder) field(field(null, LocationUtil.class, "locationClient"), LocationClient.class, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        shadowOf(game.getMainLooper()).idle();
        // Longitude comes first: 121.4737, then 31.2304.
        assertEquals("121.4737,31.2304", result);
        assertEquals("121.4737,31.2304", SimpleSDK.getLongitudeLatitude());
        assertEquals("上海市", LocationUtil.getLocalProvince());
        assertEquals("黄浦区", LocationUtil.getDistrict());
        assertEquals("上海市黄浦区人民大道", LocationUtil.getAddrStr());
        // stopped before the fix comes: nothing is reported
        result = null;
        LocationUtil.startLocation();
        shadowOf((Geocoder) field(field(null, LocationUtil.class, "locationClient"), LocationClient.class, "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        LocationUtil.stopLocation();
        shadowOf(game.getMainLooper()).idle();
        assertNull(result);

        // Beijing to Shanghai, longitude first; the WGS84 geodesic is 1,066,676 m
        assertEquals(1066676, SimpleSDK.calculateLineDistance(116.3975, 39.9087, 121.4737, 31.2304), 5);
    }

    /**
     * Reads a declared field by reflection, private ones included; a null owner reads a static
     * field, as with locationClient.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void registersPushWithAndWithoutAccessId() {
        // Three registrations, with the default id, an empty id and an explicit access id; each
        // logs one success token under the SimpleSDK tag.
        SimpleSDK.registerXGPush(game);
        SimpleSDK.registerXGPush(game, "");
        SimpleSDK.registerXGPush(game, "2100250470");
        String[] tokens = ShadowLog.getLogsForTag("SimpleSDK").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("信鸽注册成功：")).toArray(String[]::new);
        assertEquals(3, tokens.length);
        // An empty id gives the same token as no id, while the explicit access id gives a
        // different one.
        assertEquals(tokens[0], tokens[1]);
        assertNotEquals(tokens[0], tokens[2]);
    }
}
