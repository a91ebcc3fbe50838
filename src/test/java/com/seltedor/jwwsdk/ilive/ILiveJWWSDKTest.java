/*
 * Drives the static ILiveJWWSDK facade under Robolectric and checks what it does through
 * ILiveRoomManager, the AVRootView handed to it, and the activities it starts. Both listeners
 * append tokens to one shared StringBuilder, so each test asserts on the order of events and
 * clears it between phases with setLength(0). Login state is static, so setUp logs out before each
 * test to keep one test's session from leaking into the next. Callbacks posted to the main looper
 * only arrive after it is idled, which is why some assertions follow shadowOf(...).idle().
 */
package com.seltedor.jwwsdk.ilive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.seltedor.jww.GameActivity;
import com.seltedor.jwwsdk.ilive.player.PlayerActivity;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.livesdk.ILVLiveManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** J20-J22: live room, roles, camera and recording on the stand-in service; video playback. */
@RunWith(RobolectricTestRunner.class)
public class ILiveJWWSDKTest {
    /**
     * Built fresh in setUp; its main looper delivers the posted SDK callbacks and its shadow
     * records the activities it starts.
     */
    private GameActivity game;
    private final StringBuilder events = new StringBuilder();
    /**
     * Records the join outcome and the first video frame as tokens, so "joined;frame;" means
     * success followed by the first frame, in that order.
     */
    private final ILiveJWWSDK.ILiveJWWCallback callback = new ILiveJWWSDK.ILiveJWWCallback() {
        public void onSuccess() {
            events.append("joined;");
        }

        public void onError(String errorInfo) {
            events.append("error:").append(errorInfo).append(';');
        }

        public void onFirstFrameRecved() {
            events.append("frame;");
        }
    };
    /**
     * Shared by the role and recording calls; each success adds "ok;" and each failure "fail;",
     * which changesRoleCameraAndRecording counts afterwards.
     */
    private final ILiveCallBack<Object> roomCallback = new ILiveCallBack<Object>() {
        public void onSuccess(Object data) {
            events.append("ok;");
        }

        public void onError(String module, int errCode, String errMsg) {
            events.append("fail;");
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ILiveJWWSDK.logoutILive();
    }

    @Test
    public void logsInJoinsAndGetsTheFirstFrame() {
        // no root view yet: the login goes through and the join fails
        ILVLiveManager.getInstance().setAvVideoView(null);
        ILiveJWWSDK.playStream("user", "sig", 1001, callback);
        // Idling runs the posted login and join results; without it the event string would still
        // be empty.
        shadowOf(game.getMainLooper()).idle();
        assertEquals("error:no root view;", events.toString());
        // Logs out again so the next playStream has to log in afresh instead of reusing this
        // session.
        ILiveJWWSDK.logoutILive();

        events.setLength(0);
        AVRootView root = new AVRootView(game);
        ILiveJWWSDK.initRootView(root, 320, 240);
        // An empty signature fails without any looper idle, so the error token is already there
        // when the assertion runs.
        ILiveJWWSDK.playStream("user", "", 1001, callback);
        assertTrue(events.toString(), events.toString().startsWith("error:"));

        events.setLength(0);
        ILiveJWWSDK.playStream("user", "sig", 1001, callback);
        shadowOf(game.getMainLooper()).idle();
        // Exactly one join and one first frame; a retry or a repeated callback would change this
        // string.
        assertEquals("joined;frame;", events.toString());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Guest", ILiveRoomManager.getInstance().getRole());
        AVVideoView first = root.getViewByIndex(0);
        // The first video view ends up rotated 270 degrees and scaled to fit.
        assertEquals(270f, first.getRotation(), 0);
        assertEquals(BaseVideoView.BaseRenderMode.SCALE_TO_FIT, first.getDiffDirectionRenderMode());

        // logged in: the room is joined without a new login
        ILiveJWWSDK.playStream("user", "", 1002, callback);
        // No idle is needed: with a live session the room switch shows up at once.
        assertEquals(1002, ILiveRoomManager.getInstance().getRoomId());
    }

    @Test
    public void changesRoleCameraAndRecording() {
        // A root view has to be registered before playStream, otherwise the join fails as in the
        // first test.
        ILiveJWWSDK.initRootView(new AVRootView(game), 320, 240);
        ILiveJWWSDK.playStream("user", "sig", 1001, callback);
        // No looper idle follows, so each role, camera and recording change is expected to be
        // visible in the room manager right away.
        ILiveJWWSDK.upToVideoMember(roomCallback, true);
        assertEquals("LiveGuest", ILiveRoomManager.getInstance().getRole());
        ILiveJWWSDK.downToNorMember(roomCallback);
        assertEquals("Guest", ILiveRoomManager.getInstance().getRole());
        ILiveJWWSDK.enableCamera(true);
        assertTrue(ILiveRoomManager.getInstance().isCameraOn());
        ILiveJWWSDK.enableCamera(false);
        assertFalse(ILiveRoomManager.getInstance().isCameraOn());
        ILiveJWWSDK.startRecordVideo("match-1", roomCallback);
        assertTrue(ILiveRoomManager.getInstance().isRecording());
        ILiveJWWSDK.stopRecordVideo();
        assertFalse(ILiveRoomManager.getInstance().isRecording());
        // Three successes come from upToVideoMember, downToNorMember and startRecordVideo; the
        // join token is removed so the count depends only on these room calls.
        assertEquals("ok;ok;ok;", events.toString().replace("joined;", ""));

        // After exit the room view is hidden and the room id is 0, so the role change that follows
        // has no room and reports failure.
        ILiveJWWSDK.exitRoom();
        assertEquals(View.GONE, ILiveRoomManager.getInstance().getRoomView().getVisibility());
        assertEquals(0, ILiveRoomManager.getInstance().getRoomId());
        ILiveJWWSDK.upToVideoMember(roomCallback, false);
        assertTrue(events.toString().endsWith("fail;"));
    }

    @Test
    public void playsBackAndCloses() {
        // Robolectric records the start of PlayerActivity without running it, so the test takes
        // the intent and launches the player itself.
        ILiveJWWSDK.playbackVideo("http://video.example/replay.mp4");
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        VideoView video = player.get().findViewById(com.seltedor.jwwsdk.ilive.R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://video.example/replay.mp4", shadow.getVideoURIString());
        // The URI from the intent has been set and playback started by the end of setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        player.get().findViewById(com.seltedor.jwwsdk.ilive.R.id.btn_back).performClick();
        assertTrue(player.get().isFinishing());

        // A new player from the same intent covers the hardware back key separately from the
        // on-screen button.
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        player.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.get().isFinishing());

        // Built with no intent data, the player has nothing to play, shows the failure toast and
        // finishes.
        player = Robolectric.buildActivity(PlayerActivity.class).setup();
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        assertTrue(player.get().isFinishing());
    }
}
