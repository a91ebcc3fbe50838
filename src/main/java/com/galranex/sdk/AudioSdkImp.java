/*
 * A static front for push-to-talk audio. init must run first, because every file path is built
 * from the context it stores. Recording goes through AudioRecorder, after a microphone permission
 * check. Playback keeps one SpeexPlayer at a time. upload and download each run on a new thread
 * and call the listener from that thread. File names are taken relative to the per-app audio
 * folder; renameFile takes full paths.
 */
package com.galranex.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.galranex.recorder.R;
import com.galranex.recorder.SpeexPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Push-to-talk audio: records into the audio folder through AudioRecorder, plays its files, and
 * uploads them to and downloads them from the audio server named by the audio_server setting.
 */
public class AudioSdkImp {
	private static final String TAG = "AudioSdkImp";
	private static final int REQUEST_RECORD_AUDIO = 0x5a0;

	/**
	 * Null until init runs; getAudioPath dereferences it.
	 */
	private static Context context;
	private static String uid;
	private static AudioRecorder recorder;
	private static SpeexPlayer player;

	public static void init(Context ctx, String userId) {
		context = ctx.getApplicationContext();
		uid = userId;
		File dir = new File(getAudioPath());
		// mkdirs is tried only when the folder is not already a directory, and the log shows
		// whether the folder exists afterwards.
		MyLog.d(TAG, "init: audioPath=" + dir + ", exists=" + (dir.isDirectory() || dir.mkdirs()));
	}

	public static Context getContext() {
		return context;
	}

	public static String getUid() {
		return uid;
	}

	private static String getAudioPath() {
		// Dots in the package name become underscores; for example, com.seltedor.jww gives the
		// folder com_seltedor_jww.
		return Environment.getExternalStorageDirectory() + "/lkgames/audio_sdk/"
				+ context.getPackageName().replace(".", "_");
	}

	public static void startRecord(Activity activity, ResultListener listener) {
		// Without the permission, it asks for it and returns without calling the listener. Nothing
		// here starts recording later; onRequestPermissionsResult only reports whether the grant
		// came.
		if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
			return;
		}
		// Each start replaces the stored recorder, so stopRecord always acts on the latest one.
		recorder = new AudioRecorder();
		recorder.startRecord(listener);
	}

	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first grant result is checked, since startRecord asks for this one permission
		// alone.
		return requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
	}

	public static void stopRecord(ResultListener listener) {
		// The recorder is still null if no startRecord has passed the permission check.
		if (recorder == null) {
			listener.onFail("fail");
			return;
		}
		recorder.stopRecord(listener);
	}

	public static void delete(String fileName) {
		if (fileName != null) {
			// The name is resolved inside the audio folder; the result of delete is ignored.
			new File(getAudioPath(), fileName).delete();
		}
	}

	public static boolean renameFile(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath));
	}

	public static void startPlay(String fileName, ResultListener listener) {
		File file = new File(getAudioPath(), fileName);
		if (!file.isFile()) {
			listener.onFail("file not found: " + fileName);
			return;
		}
		// The old player is asked to stop, and its thread ends after its current frame, so the old
		// and new threads can overlap briefly.
		if (player != null) {
			player.stopPlay();
		}
		player = new SpeexPlayer(file.getPath());
		player.startPlay();
		// Success is reported once the playback thread starts, not when the sound ends.
		listener.onSuccess(fileName);
	}

	public static void stopPlay(ResultListener listener) {
		if (player == null) {
			listener.onFail("not playing");
			return;
		}
		player.stopPlay();
		// Clearing the reference makes a second stopPlay fail with "not playing".
		player = null;
		listener.onSuccess("");
	}

	/**
	 * Sends the file's bytes to the server; the server answers the url it can be fetched from.
	 */
	public static void upload(final String fileName, final ResultListener listener) {
		if (fileName == null) {
			listener.onFail("fail");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The whole file is read into memory and sent as the POST body.
					byte[] data = Files.readAllBytes(new File(getAudioPath(), fileName).toPath());
					HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.audio_server)
							+ "/upload?name=" + URLEncoder.encode(fileName, "UTF-8")).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(data);
					}
					// The response body, decoded as UTF-8, is handed to the listener as the
					// result.
					listener.onSuccess(new String(read(conn), "UTF-8"));
				} catch (Exception e) {
					MyLog.d(TAG, "upload failed: " + e);
					listener.onFail("fail");
				}
			}
		}).start();
	}

	/**
	 * Fetches the url into the audio folder under the url's last path segment.
	 */
	public static void download(final String url, final ResultListener listener) {
		if (url == null) {
			listener.onFail("fail");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] data = read((HttpURLConnection) new URL(url).openConnection());
					// The text after the last slash becomes the local name; for example,
					// ".../files/a.snd" gives "a.snd". A URL with no slash gives lastIndexOf -1,
					// and the whole string is used.
					String fileName = url.substring(url.lastIndexOf('/') + 1);
					// An existing file of the same name is overwritten.
					try (OutputStream out = new FileOutputStream(new File(getAudioPath(), fileName))) {
						out.write(data);
					}
					listener.onSuccess(fileName);
				} catch (Exception e) {
					MyLog.d(TAG, "download failed: " + e);
					listener.onFail("fail");
				}
			}
		}).start();
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		// Any status other than 200 becomes an exception, so the callers report "fail".
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Disconnects once the body has been read, or after a read error.
			conn.disconnect();
		}
		return out.toByteArray();
	}
}
