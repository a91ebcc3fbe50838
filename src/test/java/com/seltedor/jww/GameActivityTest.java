/*
 * Robolectric tests of the startup intro. ShadowMediaPlayer is given a 3000 ms clip, or an open
 * error, for the intro resource. The test plays the system's part by calling the intro view's
 * surface callbacks by hand, then advances the main looper's clock and checks whether the view is
 * still attached. The print helpers dump the view trees of the game and recorder screens to
 * standard output.
 */
package com.seltedor.jww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galranex.recorder.GaussRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** J1: the app starts and plays its intro. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private static DataSource intro() {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.seltedor.jww/" + R.raw.title));
    }

    /** Starts the game and gives its intro a surface, as the system does; gives the intro's view. */
    private static SurfaceView startIntro(GameActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Relies on the intro view being the last child added to the content view.
        SurfaceView introView = (SurfaceView) content.getChildAt(content.getChildCount() - 1);
        surface(introView, true);
        return introView;
    }

    private static void surface(SurfaceView view, boolean created) {
        // The fake holder never creates a surface, so each registered callback is called directly.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(view.getHolder());
            } else {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    @Test
    public void startsPlaysIntroAndShowsScreens() {
        // the host's part: the intro's media info for the shadow player
        ShadowMediaPlayer.addMediaInfo(intro(), new ShadowMediaPlayer.MediaInfo(3000, 10));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SurfaceView introView = startIntro(game);
        // One second into the three-second clip, the intro is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(introView.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Four seconds in, the clip is over and its view has been taken off the screen.
        assertNull(introView.getParent());
        assertEquals("JWW", ((TextView) game.findViewById(R.id.tv)).getText().toString());
        // Prints the game screen's tree, then the recorder screen's tree.
        print(game);

        print(Robolectric.buildActivity(GaussRecorderActivity.class).setup().get());
    }

    @Test
    public void leavingMidIntroStopsItAndComingBackPlaysItAgain() {
        ShadowMediaPlayer.addMediaInfo(intro(), new ShadowMediaPlayer.MediaInfo(3000, 10));
        SurfaceView introView = startIntro(Robolectric.buildActivity(GameActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The surface goes away one second in.
        surface(introView, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the view is still attached, so the clip was stopped, not left to
        // finish.
        assertNotNull(introView.getParent());
        surface(introView, true);
        // With the surface back, four seconds cover a full 3000 ms replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(introView.getParent());
    }

    @Test
    public void anIntroThatCannotBeOpenedUncoversTheGame() {
        ShadowMediaPlayer.addException(intro(), new IOException("unreadable"));
        // When the clip cannot be opened, the view is gone as soon as the surface arrives.
        assertNull(startIntro(Robolectric.buildActivity(GameActivity.class).setup().get()).getParent());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // TextViews, buttons included, show their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Only positive ids are looked up, so views without an id (NO_ID is -1) show no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level down adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
