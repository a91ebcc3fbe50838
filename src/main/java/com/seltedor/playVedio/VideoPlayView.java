/*
 * Covers the activity with a SurfaceView and ties playback to the surface's life. Each time the
 * surface is created, PlayVideo pauses music by broadcast, drops any earlier player, and prepares
 * a new one asynchronously that starts once ready. The mediaPlayer field is shared by the surface
 * callbacks, the prepared and completion listeners and the error path. Each of them nulls the
 * field after releasing, so later checks see no player.
 */
package com.seltedor.playVedio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltedor.jww.R;

import java.io.IOException;

/**
 * Plays a packaged resource video over the whole activity content in a SurfaceView, and removes
 * the view when playback completes or the video can't be opened.
 */
public class VideoPlayView {
    private Activity container;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    public VideoPlayView(Activity activity) {
        container = activity;
        surfaceView = new SurfaceView(container);
        surfaceHolder = surfaceView.getHolder();
        // Push buffers let MediaPlayer draw into the surface; newer platform versions ignore this
        // setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        FrameLayout.LayoutParams lyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
                );

        // Added above the existing content, so it overlays everything. Nothing plays until the
        // surface exists.
        activity.addContentView(surfaceView, lyParams);
        init();
    }

    private void init()
    {
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            // Leaving the screen destroys the surface: the player is released, and surfaceCreated
            // plays the video again on return.
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            public void surfaceCreated(SurfaceHolder holder) {
                // Playback starts here rather than in the constructor because setDisplay needs a
                // live surface.
                PlayVideo();
            }
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });
    }

    public void PlayVideo()
    {
        try {
            // Broadcast asking the stock music service to pause, so its audio does not mix with
            // the video.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            container.sendBroadcast(i);
            // A player left from an earlier surface is reset and released before a new one is
            // built.
            if( mediaPlayer != null )
            {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // 创建一个播放器
            try
            {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        //开始播放
                        mediaPlayer.start();
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Posts the view removal and release to the UI thread, where view changes
                        // must happen.
                        container.runOnUiThread(new Runnable() {
                            public void run() {
                                //UI线程 删除surfaceView
                                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                                if (mediaPlayer != null) {
                                    //播放结束后释放播放器
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }
                        });
                    }
                });

                String videoUrl = "android.resource://" + container.getPackageName() + "/";
                mediaPlayer.setDataSource(container, Uri.parse(videoUrl + R.raw.title));
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // Returns at once; the prepared listener starts playback when loading finishes.
                mediaPlayer.prepareAsync();
            }
            catch (IOException | IllegalArgumentException e)
            {
                // the video can't be opened: release the player and uncover the activity
                mediaPlayer.release();
                mediaPlayer = null;
                ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
            }
        } catch (Exception ex) {
        }
    }
}
