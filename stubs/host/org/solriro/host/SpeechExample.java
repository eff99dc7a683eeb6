/*
 * Example of the speech SDK part (src/main/java/com/iflytek), which nothing in the app calls, run
 * under Robolectric as Html5PlusHost is. Given the path of a raw PCM file (16 kHz, 16-bit mono), it
 * plays only the caller's and the device's part: the microphone gives that file's samples
 * (ShadowAudioRecord's source) and the speaker counts the bytes that reach the AudioTrack
 * (ShadowAudioTrack's data listener). AudioRecorder records until the file is used up, Recognizer
 * (on the engine stand-in) takes the recording, PcmPlayer plays it back as a PcmSource, then
 * TtsManager, IsvManager and MspLogout give their answers; all that it prints comes from them.
 */
package org.solriro.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.audio.AudioRecorder;
import com.iflytek.audio.PcmPlayer;
import com.iflytek.audio.PcmSource;
import com.iflytek.error.SpeechError;
import com.iflytek.msc.isv.IsvManager;
import com.iflytek.msc.login.MspLogout;
import com.iflytek.msc.recognizer.Recognizer;
import com.iflytek.msc.tts.TtsManager;
import com.iflytek.param.ParamMap;
import com.iflytek.param.Params;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SpeechExample {

    private static final String FILE = "speech.example.file";
    private static final int RATE = 16000;
    private static final int FRAME_MS = 100;

    public static void main(String[] args) {
        File file = new File(args.length > 0 ? args[0] : "");
        if (!file.isFile()) {
            System.out.println("no such file: " + file);
            System.exit(2);
        }
        // The test runs in Robolectric's class loader, so the path crosses as a system property.
        System.setProperty(FILE, file.getPath());
        Html5PlusHost.run(SpeechExample.class);
    }

    private int heard = 0;
    private boolean played = false;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] pcm = Files.readAllBytes(new File(System.getProperty(FILE)).toPath());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Once the file is used up, reads give 0 bytes at once and the blocking flag is
                // ignored; a real microphone's blocking read waits for data.
                int length = Math.min(size, pcm.length - heard);
                System.arraycopy(pcm, heard, data, offset, length);
                heard += length;
                return length;
            }
        });
        ByteArrayOutputStream recording = new ByteArrayOutputStream();
        List<byte[]> frames = new CopyOnWriteArrayList<>();
        AudioRecorder recorder = new AudioRecorder(RATE, FRAME_MS);
        recorder.startRecording(new AudioRecorder.RecordListener() {
            @Override
            public void onData(byte[] data, int len) {
                frames.add(Arrays.copyOf(data, len));
                recording.write(data, 0, len);
            }

            @Override
            public void onError(SpeechError error) {
                System.out.println("recording error: " + error);
            }
        });
        while (recording.size() < pcm.length && recorder.isAlive()) {
            Thread.sleep(10);
        }
        recorder.stopRecording();
        recorder.join();
        System.out.println("recorded " + frames.size() + " frames, " + recording.size() + " bytes");

        Recognizer.init(context, new ParamMap());
        Recognizer recognizer = new Recognizer();
        recognizer.beginSession(context, "rate=" + RATE, new Params(), null, true);
        for (int i = 0; i < frames.size(); i++) {
            recognizer.writeAudioData(frames.get(i), frames.get(i).length);
            System.out.println("frame " + (i + 1) + ": volume " + recognizer.getVolume() + ", speech ended "
                    + recognizer.isSpeechEnded() + ", result " + recognizer.getResult());
        }
        recognizer.endAudio();
        System.out.println("audio ended: speech ended " + recognizer.isSpeechEnded() + ", result " + recognizer.getResult());
        recognizer.endSession("");
        System.out.println("recognizer destroyed: " + Recognizer.destroy());

        AtomicInteger spoken = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> spoken.addAndGet(data.length));
        new PcmPlayer(context).play(new PcmSource(recording.toByteArray(), RATE, FRAME_MS), new PcmPlayer.PlayerListener() {
            @Override
            public void onError() {
                System.out.println("playback error");
                played = true;
            }

            @Override
            public void onComplete() {
                System.out.println("playback completed: " + spoken.get() + " bytes reached the AudioTrack");
                played = true;
            }
        });
        while (!played) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        TtsManager.init(context, new Params());
        System.out.println("TtsManager init done, finish: " + TtsManager.finish());
        System.out.println("IsvManager finish: " + IsvManager.finish());
        System.out.println("MspLogout logout: " + MspLogout.logout());
    }
}
