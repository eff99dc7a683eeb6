/*
 * Robolectric tests that run the speech pieces on real threads. They cover a RecordSession
 * draining its queue to exit, the order of Recognizer calls, AudioRecorder frames, PcmPlayer play
 * and stop, and engine init, finish and logout. Background work is awaited by polling with
 * deadlines, so a hang fails by timeout instead of blocking the run. The player tests idle the
 * main Looper so callbacks posted to it can run. `tone` makes non-silent audio, so volume and
 * write checks see real samples.
 */
package com.iflytek.msc.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.iflytek.audio.AudioRecorder;
import com.iflytek.audio.PcmPlayer;
import com.iflytek.audio.PcmSource;
import com.iflytek.error.SpeechError;
import com.iflytek.error.SpeechException;
import com.iflytek.msc.isv.IsvManager;
import com.iflytek.msc.MSC;
import com.iflytek.msc.login.MspLogout;
import com.iflytek.msc.recognizer.Recognizer;
import com.iflytek.msc.recognizer.RecordSession;
import com.iflytek.msc.tts.TtsManager;
import com.iflytek.param.ParamBuilder;
import com.iflytek.param.ParamMap;
import com.iflytek.param.Params;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SpeechJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * 16-bit little-endian mono sine at amplitude 20000, low byte first, about 50 samples a cycle
     * (2π·8). `tone(1600)` is 3200 bytes, 100 ms at 16 kHz.
     */
    private static byte[] tone(int samples) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(i / 8.0) * 20000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @Test
    public void recordSessionRunsQueuedAudioToTheEndOnTheWorker() throws Exception {
        ConcurrentLinkedQueue<byte[]> queue = new ConcurrentLinkedQueue<>();
        // Two 100 ms blocks queued before the session starts.
        queue.add(tone(1600));
        queue.add(tone(1600));
        RecordSession session = new RecordSession(queue, context);
        session.start();
        // The session runs on its own worker, so its public status field is polled for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; session.status != Session.Status.exited && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(Session.Status.exited, session.status);
        assertNull(session.error);
        // The session exited without an error and took every queued block.
        assertTrue(queue.isEmpty());
    }

    @Test
    public void recognizerRunsItsCallsInOrderAndRefusesThemOutOfOrder() throws Exception {
        // Destroy first, so the static recognizer state starts uninitialized whatever ran before.
        Recognizer.destroy();
        Recognizer recognizer = new Recognizer();
        // Before init, beginSession fails.
        expectSpeechException(() -> recognizer.beginSession(context, "rate=16000", new Params(), null, true));
        Recognizer.init(context, new ParamMap());
        // After init but before any session, writing and getResult both fail.
        expectSpeechException(() -> recognizer.writeAudioData(tone(160), 320));
        expectSpeechException(recognizer::getResult);

        recognizer.beginSession(context, "rate=16000", new Params(), "", true);
        // The rate from the session params is read back as the number 16000.
        assertEquals(16000, recognizer.getParam("rate"));
        recognizer.writeAudioData(tone(1600), 3200);
        assertTrue(recognizer.getVolume() > 0);
        assertFalse(recognizer.isSpeechEnded());
        // While audio is still open there is no result yet.
        assertEquals(Recognizer.ResultStatus.noResult, recognizer.getResult());
        // After endAudio, speech counts as ended and further writes fail, and the next getResult
        // reports resultOver.
        recognizer.endAudio();
        assertTrue(recognizer.isSpeechEnded());
        assertTrue(recognizer.isLastOk());
        expectSpeechException(() -> recognizer.writeAudioData(tone(160), 320));
        assertEquals(Recognizer.ResultStatus.resultOver, recognizer.getResult());
        recognizer.endSession("");
        // Once the session is ended, destroy reports success.
        assertTrue(Recognizer.destroy());
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so such calls fit in lambdas.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws SpeechException. A normal return reaches fail, and any
     * other exception escapes and fails the test.
     */
    private static void expectSpeechException(Call call) throws Exception {
        try {
            call.run();
            fail("no SpeechException");
        } catch (SpeechException expected) {
        }
    }

    @Test
    public void audioRecorderHandsFramesToItsListenerUntilStopped() throws Exception {
        AtomicInteger bytes = new AtomicInteger();
        AtomicInteger errors = new AtomicInteger();
        // Progress is counted in 1280-byte units, 40 ms of 16-bit mono at 16 kHz.
        AudioRecorder recorder = new AudioRecorder(16000, 40);
        recorder.startRecording(new AudioRecorder.RecordListener() {
            @Override
            public void onData(byte[] data, int len) {
                bytes.addAndGet(len);
            }

            @Override
            public void onError(SpeechError error) {
                errors.incrementAndGet();
            }
        });
        // Waits up to 5 s for at least three units.
        for (long end = System.currentTimeMillis() + 5000; bytes.get() < 3 * 1280 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The recorder is a thread that must end within 5 s of stopRecording and report no error.
        recorder.stopRecording();
        recorder.join(5000);
        assertTrue(bytes.get() >= 3 * 1280);
        assertEquals(0, errors.get());
        assertFalse(recorder.isAlive());
    }

    /** Plays the source as soon as the player has stopped; false if it did not stop within 5 s. */
    private static boolean playOnceStopped(PcmPlayer player, PcmSource source) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // play returns false while the player is still busy, so it is retried every 10 ms.
            if (player.play(source, null)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pcmPlayerPlaysASourceToCompletionThenTakesAnother() throws Exception {
        PcmPlayer player = new PcmPlayer(context);
        AtomicInteger completed = new AtomicInteger();
        PcmPlayer.PlayerListener listener = new PcmPlayer.PlayerListener() {
            @Override
            public void onError() {
            }

            @Override
            public void onComplete() {
                completed.incrementAndGet();
            }
        };
        // `tone(8000)` is 16000 bytes, five 3200-byte frames, and play accepts it.
        assertTrue(player.play(new PcmSource(tone(8000), 16000, 100), listener));
        // A second source is refused while the first is playing.
        assertFalse(player.play(new PcmSource(tone(10), 16000, 100), listener));
        for (long end = System.currentTimeMillis() + 10000; completed.get() == 0 && System.currentTimeMillis() < end; ) {
            // Idling the main Looper lets posted callbacks such as onComplete run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one completion: the refused source never completes.
        assertEquals(1, completed.get());

        // stop comes before the assert, so a failure leaves no play thread running.
        boolean again = playOnceStopped(player, new PcmSource(tone(10), 16000, 100));
        player.stop();
        assertTrue(again);
    }

    @Test
    public void pcmPlayerStopEndsTheSessionBeforeTheNextPlay() throws Exception {
        // 32000 bytes of value 1 mark data from the "ones" sources.
        byte[] ones = new byte[32000];
        Arrays.fill(ones, (byte) 1);
        AtomicInteger onesWritten = new AtomicInteger();
        // Counts the bytes of each AudioTrack write whose first byte is 1.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> onesWritten.addAndGet(data[0] == 1 ? data.length : 0));
        CountDownLatch stopped = new CountDownLatch(1);
        // Every getSystemService call waits up to 5 s on the latch, holding the play thread until
        // stop has run. After the countdown, calls pass at once.
        PcmPlayer player = new PcmPlayer(new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                try {
                    stopped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getSystemService(name);
            }
        });

        // stopped right after play, before the play thread is under way: it plays nothing
        assertTrue(player.play(new PcmSource(ones, 16000, 100), null));
        player.stop();
        stopped.countDown();
        // The next play is accepted, and no byte of ones was written, so the stopped play ended
        // without output.
        assertTrue(player.play(new PcmSource(new byte[0], 16000, 100), null));
        assertEquals(0, onesWritten.get());

        // stopped inside a feed, then played again: the old thread ends after that frame
        CountDownLatch feeding = new CountDownLatch(1);
        CountDownLatch resume = new CountDownLatch(1);
        // A second listener holds the first write until resume opens. The first listener stays
        // registered and keeps counting.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            feeding.countDown();
            try {
                resume.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The ones source starts once the previous empty source has finished.
        assertTrue(playOnceStopped(player, new PcmSource(ones, 16000, 100)));
        assertTrue(feeding.await(5, TimeUnit.SECONDS));
        player.stop();
        // resume opens 300 ms later from another thread, while the main thread calls play.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            resume.countDown();
        }).start();
        // A silent source is accepted, so its bytes never count as ones.
        assertTrue(player.play(new PcmSource(new byte[32000], 16000, 100), null));
        // 3200 bytes is one 100 ms frame at 16 kHz. The old thread finishes only the frame it was
        // in and writes nothing more.
        assertEquals(3200, onesWritten.get());
        player.stop();
    }

    @Test
    public void engineResourcesInitFinishAndLogout() throws Exception {
        // finish already returns true before any init.
        assertTrue(TtsManager.finish());
        TtsManager.init(context, new Params());
        // A second init is accepted without error.
        TtsManager.init(context, new Params());
        assertTrue(TtsManager.finish());
        // finish after finish still returns true.
        assertTrue(TtsManager.finish());
        assertTrue(IsvManager.finish());
        // QISVFini without init returns `MSC.ERROR_NOT_INIT`.
        assertEquals(MSC.ERROR_NOT_INIT, MSC.QISVFini());
        assertTrue(MspLogout.logout());
        // app.pkg is followed by a comma, so at least one more key comes after it in the init
        // params.
        assertTrue(ParamBuilder.buildInitParams(context, new Params()).contains("app.pkg=" + context.getPackageName() + ","));
    }
}
