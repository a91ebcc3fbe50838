/*
 * Plays a recording on a thread of its own. The thread reads the file one frame at a time: a
 * single length byte, then that many Speex bytes. It decodes each frame to 16-bit PCM and writes
 * the PCM to a streaming AudioTrack. stopPlay clears the flag, and the loop checks it before each
 * frame, so playback ends after the frame in progress.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.galranex.sdk.MyLog;

import org.xiph.speex.SpeexDecoder;

import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Decodes a file written by SpeexRecorder and plays it through an AudioTrack until its end or
 * until stopPlay.
 */
public class SpeexPlayer {
	private static final String TAG = "SpeexPlayer";
	private final String fileName;
	/**
	 * Written by the caller's thread and by the playback thread's finally block, and read by the
	 * playback loop, so it is volatile.
	 */
	private volatile boolean isPlaying = false;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
	}

	public void startPlay() {
		// Set before the thread starts, so the loop's first check already sees true.
		isPlaying = true;
		new Thread(new Runnable() {
			public void run() {
				play();
			}
		}).start();
	}

	public void stopPlay() {
		isPlaying = false;
	}

	private void play() {
		int bufferSize = AudioTrack.getMinBufferSize(SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SpeexRecorder.SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
				AudioTrack.MODE_STREAM);
		try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
			SpeexDecoder decoder = new SpeexDecoder();
			decoder.init(SpeexRecorder.MODE, SpeexRecorder.SAMPLE_RATE, 1, false);
			byte[] frame = new byte[256];
			byte[] pcm = new byte[4096];
			track.play();
			while (isPlaying) {
				// DataInputStream.read gives one unsigned byte, 0 to 255, so the frame always fits
				// the 256-byte buffer; -1 means a clean end of file.
				int len = in.read();
				if (len < 0) {
					break;
				}
				// A file cut off inside a frame throws EOFException here; the catch below logs it
				// and ends playback.
				in.readFully(frame, 0, len);
				decoder.processData(frame, 0, len);
				// Returns the number of PCM bytes; a narrow-band frame of 160 samples gives 320
				// bytes, well inside the 4096-byte buffer.
				int size = decoder.getProcessedData(pcm, 0);
				track.write(pcm, 0, size);
			}
		} catch (Exception e) {
			MyLog.d(TAG, "play failed: " + e);
		} finally {
			// Runs after the file ends, after stopPlay, or after an error, so the track is always
			// stopped and released.
			isPlaying = false;
			track.stop();
			track.release();
		}
	}
}
