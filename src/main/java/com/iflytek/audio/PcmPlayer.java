/*
 * Plays mono 16-bit PCM from a PcmSource through a streaming AudioTrack on a background
 * PlayThread. play starts a thread only when the player is stopped, first joining any earlier
 * thread so two never share the state or the track. The thread moves between PLAYING and BUFFERING
 * according to source.hasData, feeds the track, and posts numbered messages to a PlayHandler on
 * the main looper, which calls the listener. stop sets STOPED and the loop exits at its next
 * check, and the thread's finally block frees the track and returns to STOPED.
 */
package com.iflytek.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.error.SpeechError;
import com.iflytek.msc.net.Logger;

/**
 * PCM播放器
 * 播放PCMSource提供的pcm数据
 */
public final class PcmPlayer
{
    //播放器状态
    public static enum PlayerState
    {
        /**
         * The loop treats PLAYING and BUFFERING alike as active; STOPED is both the idle state
         * play requires and the state the thread sets on exit.
         */
        BUFFERING, PLAYING, PAUSED, STOPED;
    }

    //AudioTrack
    private AudioTrack audioTrack = null;

    //PCMSource
    private PcmSource source = null;
    //Context
    private Context context = null;
    //播放线程
    private PlayThread playThread = null;

    /**
     * Only stores the context, which the thread later uses to reach the audio service.
     */
    public PcmPlayer(Context context)
    {
        this.context = context;
    }

    //用户回调
    PlayerListener listener = null;
    //播放器状态
    private volatile PlayerState state = PlayerState.STOPED;

    //上一帧的长度
    private int lastFrameLength = 0;

    /**
     * 停止播放
     */
    public final synchronized void stop()
    {
        // Synchronized with the thread's startup check, so a stop made while the track is being
        // built is not overwritten by PLAYING.
        this.state = PlayerState.STOPED;
    }

    /**
     * 开始播放
     * @param source 数据源
     * @param listener 用户回调
     * @return 播放器不在停止状态时返回false
     */
    public final boolean play(PcmSource source, PlayerListener listener)
    {
        //播放器不在工作
        if (state == PlayerState.STOPED)
        {
            // A thread that stop() ended may still be inside a feed or a sleep; it ends before
            // anything is replaced, so the two threads never share the state and the track.
            if (playThread != null)
            {
                try
                {
                    playThread.join();
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait reports failure and leaves the previous source and
                    // listener in place.
                    return false;
                }
            }
            // These are set before start, so the new thread sees the source, listener and PLAYING
            // state.
            this.source = source;
            this.listener = listener;
            this.state = PlayerState.PLAYING;

            //启动播放线程
            playThread = new PlayThread();
            playThread.start();

            return true;
        }
        // False means a thread is still active and the call changed nothing.
        return false;
    }

    /**
     * 播放线程
     */
    private final class PlayThread extends Thread
    {
        /**
         * The source's sample rate sets the track; any exception posts an error message, and
         * finally always releases the track.
         */
        @Override
        public final void run()
        {
            try
            {
                Logger.logDebug("start pcm player");

                //AudioTrack参数
                int sampleRate = source.getSampleRate();
                int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                int format = AudioFormat.ENCODING_PCM_16BIT;
                int trackMinBufferSize = AudioTrack.getMinBufferSize(sampleRate, channel, format);
                // The track gets twice the minimum, while each feed passes only the minimum size.
                int trackBufferSize = trackMinBufferSize*2;
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channel, format, trackBufferSize, AudioTrack.MODE_STREAM);

                //检查AudioTrack状态
                if (trackMinBufferSize == AudioTrack.ERROR_BAD_VALUE
                        || trackMinBufferSize == AudioTrack.ERROR)
                {
                    // An error value from getMinBufferSize goes to the catch and becomes an error
                    // message.
                    throw new Exception();
                }

                //打开播放器
                Logger.logDebug("begin pcm player");

                //播放前的多媒体设置
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Sets the normal audio mode and writes back the current music volume unchanged.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                // The source is opened before the loop reads hasData or frames from it.
                source.open();
                // A stop() made since play() is kept.
                synchronized (PcmPlayer.this)
                {
                    // PLAYING is written only if no stop arrived while the track was being set up.
                    if (state != PlayerState.STOPED)
                        state = PlayerState.PLAYING;
                }

                //播放循环
                while(state != PlayerState.STOPED)
                {
                    // In PAUSED the loop only pauses the track and keeps checking the state.
                    if(state == PlayerState.PLAYING || state == PlayerState.BUFFERING)
                    {
                        //查看是否有数据
                        if(source.hasData())
                        {
                            //缓冲状态切换为播放状态
                            if(state == PlayerState.BUFFERING)
                            {
                                state = PlayerState.PLAYING;
                                // Posted only on the change from BUFFERING back to PLAYING.
                                Message.obtain(handler, 2).sendToTarget();
                            }

                            // The position is taken before nextFrame, so the message carries the
                            // read position and the frame's own position as arg1 and arg2.
                            int position = source.getPosition();
                            PcmSource.AudioFrame frame = source.nextFrame();
                            if(frame != null)
                            {
                                lastFrameLength = frame.length;
                                Message.obtain(handler, 3, position, frame.position).sendToTarget();
                            }

                            //播放
                            if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                                audioTrack.play();
                            // play is called only when the track is not already playing, as on the
                            // first frame or after a pause.
                            source.feed(audioTrack, trackMinBufferSize);
                        }
                        else
                        {
                            //没有数据，如果播放完毕则退出
                            if(source.isEnd())
                            {
                                Logger.logDebug("play over");
                                // Completion is posted once, then break skips the sleep and leads
                                // to audioTrack.stop.
                                Message.obtain(handler, 4).sendToTarget();

                                break;
                            }
                            else
                            {
                                //播放状态切换为缓冲状态
                                if(state == PlayerState.PLAYING)
                                {
                                    Logger.logDebug("Play Paused!");
                                    // Only the change from PLAYING posts a message, so repeated
                                    // empty polls do not send one every 50 ms.
                                    state = PlayerState.BUFFERING;
                                    Message.obtain(handler, 1).sendToTarget();
                                }

                                //睡眠一段时间等待下一包数据
                                sleep(50);
                            }
                        }
                    }
                    else
                    {
                        if(state == PlayerState.PAUSED)
                        {
                            //暂停
                            audioTrack.pause();
                        }
                    }
                }

                //等待播放结束
                audioTrack.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The handler turns message 0 into the listener's onError.
                Message.obtain(handler, 0, new SpeechError(15, 30000)).sendToTarget();
            }
            finally
            {
                // Resetting to STOPED lets the next play call go ahead, whether the thread ended
                // normally or by error.
                state = PlayerState.STOPED;
                if(audioTrack != null)
                {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    //播放线程的Handler
    private Handler handler = new PlayHandler(this, Looper.getMainLooper());

    /**
     * 播放器状态监听器
     */
    public interface PlayerListener
    {
        //播放错误
        void onError();

        //播放完毕
        void onComplete();
    }
}
