/*
 * Drives a recognizer for recorded audio: startSession begins a session and sets the status to
 * stoprecord. processAudio sleeps 40 ms while pollAudio(false) returns true; otherwise it writes
 * the end-of-audio marker and sets the status to waitresult.
 */
package com.iflytek.msc.recognizer;

import android.content.Context;

import com.iflytek.error.SpeechException;
import com.iflytek.msc.session.Session.Status;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RecordSession extends Session
{
  public RecordSession(ConcurrentLinkedQueue<byte[]> queue, Context context)
  {
    super(queue, context);
  }

  @Override
  final void startSession()
    throws SpeechException, IOException, InterruptedException
  {
    recognizer.beginSession(this.context, this.params, getConfig(), this.grammarId, this.withAppInfo);
    setStatus(Status.stoprecord);
  }

  @Override
  final void processAudio()
    throws SpeechException, IOException, InterruptedException
  {
    // Keep waiting while audio is still pending; otherwise close the audio stream and wait for the result.
    if (pollAudio(false))
    {
      Thread.sleep(40L);
      return;
    }
    recognizer.endAudio();
    setStatus(Status.waitresult);
  }
}
