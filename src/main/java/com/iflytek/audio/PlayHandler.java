/*
 * Runs on the looper given to it, the main looper in PcmPlayer, and turns the what codes posted by
 * the play thread into listener calls. Only codes 0 and 4 call the listener.
 */
package com.iflytek.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 播放线程的Handler
 */
final class PlayHandler extends Handler
{
    final PcmPlayer player;

    PlayHandler(PcmPlayer player, Looper looper)
    {
        super(looper);
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        //错误
        case 0:
            if(player.listener != null)
            {
                player.listener.onError();
                // The listener is cleared after an error or a completion, so a play session gets
                // at most one of these callbacks.
                player.listener = null;
            }
            break;
        //缓冲中
        case 1:
            if(player.listener != null)
            {
            }
            break;
        //播放中
        case 2:
            if(player.listener != null)
            {
            }
            break;
        //播放进度
        case 3:
            if(player.listener != null)
            {
            }
            break;
        //播放结束
        case 4:
            // Completion follows the same rule as an error and clears the listener after calling
            // it.
            if(player.listener != null)
            {
                player.listener.onComplete();
                player.listener = null;
            }
            break;
        default:
            break;
        }
    }
}
