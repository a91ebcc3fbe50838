/*
 * Drives a push-to-talk recording screen through the static AudioSdkImp API. Holding the record
 * button starts a recording and releasing it stops it. The play, upload and download buttons reach
 * their actions through onClick. The fileName and downloadUrl fields pass results between
 * asynchronous callbacks: a stopped recording or a download sets fileName, upload sends fileName
 * and stores the returned URL in downloadUrl, and download fetches from that URL. Download
 * therefore has no URL until an upload has succeeded.
 */
package com.galranex.recorder;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galranex.sdk.AudioSdkImp;
import com.galranex.sdk.MyLog;
import com.galranex.sdk.ResultListener;

public class GaussRecorderActivity extends Activity implements View.OnClickListener {

    private static final String TAG="GaussRecorderActivity";
	SpeexRecorder recorderInstance = null;
	SpeexPlayer splayer = null;
	Button recordButton = null;
	Button playButton = null;
	Button downloadButton = null;
	Button uploadButton =null;
	public static final int STOPPED = 0,RECORDING = 1;
	TextView stateText = null;  	
	
	@Override
	public void onClick(View v) {
		// Only the play, download and upload buttons are registered with this listener; the record
		// button is driven by its own touch listener instead.
		if (v == playButton) {
			startPlay();
		} else if (v == downloadButton) { 
			download();	

		} else if (v == uploadButton) { 
			upload();	
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	
		recordButton = findViewById(R.id.record);
		playButton = findViewById(R.id.play);
		downloadButton = findViewById(R.id.download);
		uploadButton = findViewById(R.id.upload);
		stateText = findViewById(R.id.state);
		playButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		
		initAudio();
		
		stateText.setText("按住开始录音");
		playButton.setText("播放");
		recordButton.setText("按住开始录音");
		recordButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())  {
				// Moves and other actions do nothing, so recording stops on an up or a cancelled
				// gesture.
				case MotionEvent.ACTION_DOWN:
					recordButton.setText("松开停止录音");
					stateText.setText("松开停止录音");
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					recordButton.setText("按住开始录音");
					stateText.setText("按住开始录音");
					stopRecord();
					break;
				default:
					
					break;
				}
				// Returning false leaves the touch event unconsumed, so the button's own touch
				// handling, such as its pressed state, still runs after this listener.
				return false;
			}
		});

		
	}

	
	
	
	/**
	 * Candidate sample rates for findAudioRecord, tried in this ascending order as the outermost
	 * loop.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

	/**
	 * Tries each rate, then each encoding, then each channel layout, so 8000 Hz 8-bit mono is
	 * tried first. It returns the first AudioRecord that reaches STATE_INITIALIZED. A combination
	 * whose minimum buffer size comes back as ERROR_BAD_VALUE is skipped, and a recorder that
	 * fails to initialize is released before the next attempt. The result is null when no
	 * combination works, and the caller must release a returned recorder.
	 */
	public AudioRecord findAudioRecord() {
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] {
					AudioFormat.ENCODING_PCM_8BIT,
					AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] {
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						Log.d("",
								"Attempting rate "
										+ rate
										+ "Hz, bits: "
										+ audioFormat
										+ ", channel: "
										+ channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// check if we can instantiate and have a success
							AudioRecord recorder = new AudioRecord(
									MediaRecorder.AudioSource.DEFAULT, rate,
									channelConfig, audioFormat, bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
							recorder.release();
						}
					} catch (Exception e) {
						// A constructor or buffer-size exception only skips this combination; the
						// loops go on to the next one.
						Log.e("", rate + "Exception, keep trying.", e);
					}
				}
			}
		}
		return null;
	}
	
	
	 private void initAudio() {
			// Registers the SDK with this activity and a fixed key; it runs from onCreate, before
			// any button can be pressed.
			AudioSdkImp.init(this, "1234");
			AudioSdkImp.init(this, "1234");
	        MyLog.i("","aaaafwoe");
	 }
	
	
	private void startRecord() {
		// Both callbacks are empty, so a failed start changes no state here and fileName keeps its
		// previous value.
		AudioSdkImp.startRecord(this, new ResultListener() {

			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFail(String error) {

			}

		});
	}

	
	private void stopRecord() {
		// On success the SDK returns the recorded file's name, which becomes the file that later
		// play and upload calls use.
		AudioSdkImp.stopRecord(new ResultListener() {

			@Override
			public void onSuccess(String result) {
				fileName = result;
				
			}

			@Override
			public void onFail(String error) {
			}

		});
	}
	
	
	
	private void startPlay() {
		// When no recording or download has set a name, playback falls back to a fixed file name,
		// which is then kept in fileName.
		if (fileName == null) fileName="71608_1498036281162_3_50043.snd";
		AudioSdkImp.startPlay(fileName,new ResultListener() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG,"startPlay() ResultListener onSuccess");
			}

			@Override
			public void onFail(String error) {
				Log.i(TAG,"startPlay() ResultListener onFail");
			}

		});
	}
	
	private void stopPlay() {
		AudioSdkImp.stopPlay(new ResultListener() {

			@Override
			public void onSuccess(String result) {
				Log.i(TAG,"stopPlay() ResultListener onSuccess");
			}

			@Override
			public void onFail(String error) {
				Log.i(TAG,"stopPlay() ResultListener onFail");
			}

		});
	}
	
	private void deleteRecord() {
		String audioUrl = null;
	    AudioSdkImp.delete(audioUrl);
	}
	

	/**
	 * Shared between callbacks: written by stopRecord and download on success, and by startPlay's
	 * default, and read by startPlay and upload.
	 */
	String fileName;
	/**
	 * Set only by a successful upload; download passes it to the SDK unchanged, so it is null
	 * until then.
	 */
	String downloadUrl;
	private void download() {
		
		AudioSdkImp.download(downloadUrl,new ResultListener() {

			@Override
			public void onSuccess(String result) {
				fileName = result;
			}

			@Override
			public void onFail(String error) {

			}

		});
	
	}
	
	private void upload() {
		AudioSdkImp.upload(fileName,new ResultListener() {

			@Override
			public void onSuccess(String result) {
				downloadUrl = result;
			}

			@Override
			public void onFail(String error) {

			}
           
		});
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, 
            String permissions[], int[] grantResults) {
        // The SDK decides whether the request was granted; recording starts again only in that
        // case.
        boolean isGranted=AudioSdkImp.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(isGranted) {
        	startRecord();
        }
    }
	
}
