/*
 * Records from the microphone and writes Speex narrow-band frames to a file. run waits on the
 * mutex until setRecording(true) wakes it. It then reads 16-bit mono samples at 8 kHz, encodes
 * each full frame, and writes a length byte followed by the encoded bytes, the layout SpeexPlayer
 * reads. setRecording(false) ends the loop after the current read. isFinish turns true once the
 * microphone is released, whether the recording ended normally or failed.
 */
package com.galranex.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galranex.sdk.MyLog;
import com.galranex.sdk.ResultListener;

import org.xiph.speex.SpeexEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM at 8 kHz while recording is set, encodes it as Speex narrow-band and
 * writes each frame to the file behind a one-byte length.
 */
public class SpeexRecorder implements Runnable {
	private static final String TAG = "SpeexRecorder";
	/**
	 * SpeexPlayer decodes with the same MODE and SAMPLE_RATE, so the two classes must change
	 * together.
	 */
	public static final int SAMPLE_RATE = 8000;
	public static final int MODE = 0;
	public static final int QUALITY = 4;

	private final Object mutex = new Object();
	private final String fileName;
	private final ResultListener listener;
	private volatile boolean isRecording = false;
	private volatile boolean isFinish = false;

	public SpeexRecorder(String fileName, ResultListener listener) {
		this.fileName = fileName;
		this.listener = listener;
	}

	public void run() {
		synchronized (mutex) {
			// The wait sits in a loop, so a wakeup while isRecording is still false waits again.
			// If the thread is interrupted here, it returns without recording, and isFinish stays
			// false.
			while (!isRecording) {
				try {
					mutex.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(MODE, QUALITY, SAMPLE_RATE, 1);
		int frameSize = encoder.getFrameSize();
		short[] frame = new short[frameSize];
		byte[] encoded = new byte[256];
		// The capture buffer holds at least one whole frame of 16-bit samples, that is frameSize *
		// 2 bytes.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			record.startRecording();
			int filled = 0;
			while (isRecording) {
				// A read can return fewer samples than asked for, so filled tracks the position in
				// the frame. With 160-sample frames, a read of 100 and then a read of 60 complete
				// one frame. A read of 0 only loops again.
				int read = record.read(frame, filled, frameSize - filled);
				if (read < 0) {
					throw new IOException("AudioRecord.read: " + read);
				}
				filled += read;
				if (filled == frameSize) {
					encoder.processData(frame, 0, frameSize);
					int len = encoder.getProcessedData(encoded, 0);
					// write(int) stores only the low byte, so each encoded frame must be shorter
					// than 256 bytes, the size of the encoded buffer.
					out.write(len);
					out.write(encoded, 0, len);
					filled = 0;
				}
			}
		} catch (Exception e) {
			MyLog.d(TAG, "record failed: " + e);
			// The listener hears of a failure only; a normal stop does not call it.
			listener.onFail("fail");
		} finally {
			record.release();
			isFinish = true;
		}
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (isRecording) {
				// Only a start needs to wake run; a stop is seen by the loop through the volatile
				// flag.
				mutex.notify();
			}
		}
	}

	public boolean isFinish() {
		return isFinish;
	}
}
