/*
 * Robolectric tests of the push-to-talk screen. The microphone shadow serves a generated tone
 * whose remaining length is counted in samplesLeft, and played PCM is counted through an
 * AudioTrack listener. Recordings land in the per-app audio folder that AudioSdkImp uses. Waits go
 * through TestSupport.await, which keeps running the main looper while the recorder and network
 * threads work.
 */
package com.galranex.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.MotionEvent;

import com.galranex.sdk.AudioSdkImp;
import com.galranex.sdk.ResultListener;
import com.seltedor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** J23: the push-to-talk screen records, plays, uploads and downloads; the microphone is played by the shadow. */
@RunWith(RobolectricTestRunner.class)
public class GaussRecorderActivityTest {
    /**
     * The path AudioSdkImp builds for the package com.seltedor.jww.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "lkgames/audio_sdk/com_seltedor_jww");
    /**
     * Touched by the test thread and by the recorder thread, so it is atomic.
     */
    private final AtomicInteger samplesLeft = new AtomicInteger();
    private GaussRecorderActivity screen;
    /**
     * Written by the listener in the last test: the error text, or null after a success.
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        // The servers start only once per run, however many tests call this.
        TestSupport.startServers();
        // the microphone: a 440 Hz tone, as many samples as the test gives
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Hands out at most the samples left, then returns 0. SpeexRecorder treats 0 as a
                // short read, not an error, so it keeps recording.
                int n = Math.min(size, Math.max(0, samplesLeft.get()));
                samplesLeft.addAndGet(-n);
                for (int i = 0; i < n; i++) {
                    // A 440 Hz sine at 8000 samples per second with an amplitude of 8000, a
                    // quarter of the 16-bit range.
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (offset + i) / 8000.0));
                }
                return n;
            }
        });
        screen = Robolectric.buildActivity(GaussRecorderActivity.class).setup().get();
    }

    private void touchRecord(int action) {
        // A touch at (0, 0) with the given action is enough for the button's touch listener.
        screen.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private File[] recordings() {
        // Matches recordings made for the user id 1234: three numbers and the .snd suffix.
        return folder.listFiles((dir, name) -> name.matches("1234_\\d+_\\d+_\\d+\\.snd"));
    }

    @Test
    public void recordsPlaysUploadsAndDownloads() throws Exception {
        // Granted up front, so the press records at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // three seconds of tone, which the shadow hands over at once
        samplesLeft.set(24000);
        touchRecord(MotionEvent.ACTION_DOWN);
        assertEquals("松开停止录音", screen.stateText.getText().toString());
        // The press is held until the shadow has handed out every sample.
        TestSupport.await(() -> samplesLeft.get() <= 0);
        // held for more than a second
        Thread.sleep(1100);
        touchRecord(MotionEvent.ACTION_UP);
        assertEquals("按住开始录音", screen.recordButton.getText().toString());
        TestSupport.await(() -> screen.fileName != null);
        File recording = new File(folder, screen.fileName);
        // For example, "1234_5_3_4521.snd" splits into 1234, 5, 3 and 4521.
        String[] parts = screen.fileName.replace(".snd", "").split("_");
        assertEquals("1234", parts[0]);
        assertTrue(Integer.parseInt(parts[2]) >= 1);
        // The last number in the name must equal the file's size in bytes.
        assertEquals(recording.length(), Long.parseLong(parts[3]));

        AtomicInteger played = new AtomicInteger();
        // Counts the PCM bytes written to any AudioTrack.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        screen.playButton.performClick();
        // 24000 samples are 48000 bytes of PCM; playback must come within 320 bytes of that either
        // way, 160 16-bit samples.
        TestSupport.await(() -> played.get() >= 24000 * 2 - 320);
        assertTrue(played.get() <= 24000 * 2 + 320);

        screen.uploadButton.performClick();
        TestSupport.await(() -> screen.downloadUrl != null);
        // The URL the server answers must point into its files path on port 8089.
        assertTrue(screen.downloadUrl, screen.downloadUrl.startsWith("http://127.0.0.1:8089/files/"));
        byte[] sent = Files.readAllBytes(recording.toPath());
        // The local copy is removed and fileName cleared, so only the download can set fileName
        // and put the file back.
        recording.delete();
        screen.fileName = null;
        screen.downloadButton.performClick();
        TestSupport.await(() -> screen.fileName != null);
        // The downloaded file must match the uploaded bytes exactly.
        assertArrayEquals(sent, Files.readAllBytes(new File(folder, screen.fileName).toPath()));
    }

    @Test
    public void asksForTheMicrophoneThenRecords() throws Exception {
        // Old recordings are cleared so the counts below start from zero.
        for (File old : recordings()) {
            old.delete();
        }
        touchRecord(MotionEvent.ACTION_DOWN);
        // Without the permission, the press only asks for it, and no file appears.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, recordings().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Replies to the request code the screen actually used, with the permission granted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Recording begins after the grant without a new press.
        TestSupport.await(() -> recordings().length == 1);
        // let go at once: too short to keep
        touchRecord(MotionEvent.ACTION_UP);
        // Released at once, the recording is deleted.
        TestSupport.await(() -> recordings().length == 0);
    }

    @Test
    public void failsOnMissingFileAndUrl() {
        ResultListener listener = new ResultListener() {
            public void onSuccess(String result) {
                failure = null;
            }

            public void onFail(String error) {
                failure = error;
            }
        };
        // No such file exists, so startPlay fails before any thread starts, with the name in the
        // message. It needs AudioSdkImp.init to have run in this process.
        AudioSdkImp.startPlay("1234_1_1_100.snd", listener);
        assertTrue(failure.contains("1234_1_1_100.snd"));
        failure = null;
        // A null URL fails before the worker thread starts, so failure is already set when the
        // call returns.
        AudioSdkImp.download(null, listener);
        assertEquals("fail", failure);
    }
}
