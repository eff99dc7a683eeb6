/*
 * Records mono 16-bit PCM from the microphone on its own thread and hands each frame to a
 * listener. startRecording stores the listener and starts the thread, whose run builds the
 * AudioRecord, then reads one frame at a time into a reused buffer until stopRecording sets the
 * stop flag. Any exception in run, including a failed rebuild or a recorder that leaves the
 * recording state, reaches the listener as a single onError call. The recorder is released when
 * run finishes, and again from finalize if needed.
 */
package com.iflytek.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.error.SpeechError;
import com.iflytek.msc.net.Logger;

/**
 * PCM 录音类
 */
public final class AudioRecorder extends Thread
{
    //录音监听器
    public interface RecordListener
    {
        //数据
        void onData(byte[] data, int len);

        //错误
        void onError(SpeechError error);
    }

    /**
     * Fixes the sample width used both for the AudioRecord encoding and for every byte-size
     * calculation in createRecorder.
     */
    private final short bitsPerSample = 16;//只支持16bits
    private byte[] buffer = null;
    private AudioRecord recorder = null;
    private RecordListener listener = null;
    /**
     * Volatile because stopRecording writes it from the caller's thread while the run loop reads
     * it.
     */
    private volatile boolean stopped = false;

    //录音参数
    private int sampleRate = 16000;//采样频率
    /**
     * Frame length in milliseconds; it sets how many bytes each read and each onData call carries.
     */
    private int frameMillis = 150;//每帧时间长

    /**
     * If the first construction throws, it waits 200 ms and tries once more; a second failure goes
     * to the catch and becomes onError.
     */
    @Override
    public final void run()
    {
        try
        {
            try
            {
                //创建录音器
                createRecorder(sampleRate, frameMillis);
            }
            catch (Exception e)
            {
                //创建失败，等待200ms后重试一次
                sleep(200);
                createRecorder(sampleRate, frameMillis);
            }

            //检查录音器状态
            if (recorder.getState() == 3)
            {
                throw new SpeechError(9, 30000);
            }

            //开始录音
            if(!stopped)
                recorder.startRecording();

            //录音循环
            while (!stopped)
            {
                //开始读取数据到buffer
                if (recorder != null && listener != null)
                {
                    //读取buffer的数据
                    int readSize = recorder.read(buffer, 0, buffer.length);
                    // The listener is checked again because stopRecording may clear it while read
                    // is blocking.
                    if (readSize > 0 && listener != null)
                    {
                        // The same array is passed on every call, so only the first readSize bytes
                        // are valid and the next read overwrites them.
                        listener.onData(buffer, readSize);
                    }
                }
                //检查录音状态
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                {
                    // Any state other than recording, for example when startRecording did not take
                    // effect, ends the loop through the error path.
                    throw new SpeechError(9, 30000);
                }
                //暂停
                sleep(50);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                //录音错误
                listener.onError(new SpeechError(9, 30000));
            }
        }
        // Runs after a normal stop and after the catch, so both paths free the native recorder.
        releaseRecorder();
    }

    public AudioRecorder(int rate, int frame)
    {
        sampleRate = rate;
        frameMillis = frame;
    }

    /**
     * Sizes the recorder for four frames and the read buffer for one; e.g. 16000 Hz and 150 ms
     * give framePeriod 2400 samples, bufferSize 19200 bytes and a 4800-byte buffer.
     */
    private void createRecorder(int sampleRate, int frameMillis) throws SpeechError
    {
        // Releases a recorder left by a failed first attempt before the retry builds a new one.
        if (recorder != null)
        {
            releaseRecorder();
        }

        int channelCount = 1;
        int framePeriod = sampleRate * frameMillis / 1000;
        int bufferSize = framePeriod * 4 * bitsPerSample * channelCount / 8;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        // The platform minimum wins when four frames are smaller than it.
        if (bufferSize < minBufferSize)
            bufferSize = minBufferSize;
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        buffer = new byte[framePeriod * channelCount * bitsPerSample / 8];

        Logger.logDebug("\n" +
                "SampleRate:" + sampleRate + "\n" +
                "Channel:" + channelConfig + "\n" +
                "Format:" + AudioFormat.ENCODING_PCM_16BIT + "\n" +
                "FramePeriod:" + framePeriod + "\n" +
                "BufferSize:" + bufferSize + "\n" +
                "MinBufferSize:" + minBufferSize + "\n" +
                "ActualBufferSize:" + buffer.length + "\n"
        );

        // Throwing here leaves the recorder assigned, so a retry or the release at the end of run
        // frees it.
        if (recorder.getState()!=AudioRecord.STATE_INITIALIZED)
        {
            Logger.logDebug("create AudioRecord error");
            throw new SpeechError(9, 30000);
        }
    }

    private void releaseRecorder()
    {
        if(recorder != null)
        {
            Logger.logDebug("release record begin");

            recorder.release();
            recorder = null;

            Logger.logDebug("release record over");

        }
    }

    /**
     * The loop ends at its next check, after the current read and sleep; clearing the listener
     * also suppresses any later onData or onError.
     */
    public final void stopRecording()
    {
        this.stopped = true;
        this.listener = null;
    }

    /**
     * Thread.start may run only once, so each instance records a single session.
     */
    public final void startRecording(RecordListener listener) throws SpeechError
    {
        this.listener = listener;

        //优先级
        setPriority(Thread.MAX_PRIORITY);

        //启动录音线程
        start();
    }

    @Override
    protected final void finalize() throws Throwable
    {
        releaseRecorder();
        super.finalize();
    }
}
