/*
 * Plays the video whose address arrives in the launching intent's "url" extra in a VideoView with
 * a media controller. If that extra is missing or empty, it shows a toast and closes. onPause
 * stores the position only while video is playing, and onResume seeks slightly before it and
 * restarts. Both the back button view and the back key suspend the view and finish.
 */
package com.seltedor.jwwsdk.ilive.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.seltedor.jwwsdk.ilive.R;

public class PlayerActivity extends Activity {

	/**
	 * Playback position in milliseconds, written by onPause and read by onResume.
	 */
	private int curPos;
	private String videoUrl;
	private VideoView videoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		initPlayer();
	}

	private void initPlayer(){
		videoUrl = getIntent().getStringExtra("url");
		// With a null or empty url nothing is set up, so videoView stays null and every later
		// lifecycle method skips it.
		if (videoUrl != null && !videoUrl.equals("")) {
			Uri uri = Uri.parse(videoUrl);
			videoView = this.findViewById(R.id.video_view);
			videoView.setVideoURI(uri);
			MediaController control = new MediaController(this);
			videoView.setMediaController(control);
			// A timeout of 0 keeps the controller showing until it is hidden.
			control.show(0);
			curPos = 0;
			videoView.start();
			videoView.requestFocus();
			findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(videoView != null){
						videoView.suspend();
					}
					 finish();
				}
			});
		}
		else {
			Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		if (videoView != null && videoView.isPlaying()) {
			curPos = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
	    if (videoView != null) {
            // Rewinds one second if that stays positive. A saved 5000 resumes at 4000, while 800
            // stays 800 and the first resume seeks to 0.
            curPos = (curPos - 1000) > 0 ? (curPos - 1000) : curPos;
            videoView.seekTo(curPos);
            videoView.start();
        }
	    super.onResume();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		// With no video view, the back key falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && videoView != null) {
			videoView.suspend();
			ret = true;
			finish();
		}
		else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
}
