/*
 * Wraps the MSC recognition calls in two layers: static init and destroy that share one volatile
 * flag under initLock, and per-instance sessions. beginSession stores the handle that later audio
 * writes, parameter queries, result fetches and endSession pass back to MSC, and endSession clears
 * it. Each call fills one of two SessionInfo objects, and the getters read fields from them, so
 * results reflect only the most recent call.
 */
package com.iflytek.msc.recognizer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.error.SpeechException;
import com.iflytek.msc.MSC;
import com.iflytek.msc.SessionInfo;
import com.iflytek.msc.net.Logger;
import com.iflytek.param.ParamBuilder;
import com.iflytek.param.ParamMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public final class Recognizer
{
  /**
   * Volatile so getMscValue can read it without taking initLock.
   */
  private static volatile boolean initialized = false;

  /**
   * Serializes init and destroy so MSC init and fini never run concurrently.
   */
  private static Object initLock = new Object();
  /**
   * Filled by audio writes and volume queries; isSpeechEnded reads its b field.
   */
  private SessionInfo audioInfo;
  private byte[] resultData;
  private char[] sessionHandle;
  /**
   * Filled by session begin, getParam and getResult; writeAudioChunk also copies audioInfo.d into
   * it for isLastOk.
   */
  private SessionInfo sessionInfo;

  public Recognizer()
  {
    this.sessionHandle = null;
    this.sessionInfo = new SessionInfo();
    this.audioInfo = new SessionInfo();
    this.resultData = null;
  }

  /**
   * Queries with a null handle. It returns 0 when not initialized, when the call returns nonzero,
   * or when the text fails to parse; trim strips padding such as trailing spaces or NULs, so "16
   * " yields 16.
   */
  public static int getMscValue(String key)
  {
    int value = 0;
    if (initialized)
    {
      try
      {
        SessionInfo info = new SessionInfo();
        if (MSC.QISRGetParam(null, key.getBytes(), info) == 0)
          value = Integer.parseInt(new String(info.e).trim());
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      Logger.logDebug("getMSCValue " + key + "=" + value);
    }
    return value;
  }

  /**
   * Init runs only once: the flag is rechecked under the lock, and the built parameters are
   * encoded as gb2312.
   */
  public static void init(Context context, ParamMap params)
    throws SpeechException, IOException
  {
    synchronized (initLock)
    {
      if (!initialized)
      {
        String initParams = ParamBuilder.buildInitParams(context, params);
        int ret = MSC.QISRInit(initParams.getBytes("gb2312"));
        Logger.logDebug("[initIsr]ret:" + ret);
        boolean ok = ret == 0;
        // Set before the throw, so a failed init leaves the flag false and a later call retries.
        initialized = ok;
        if (!ok)
          throw new SpeechException(30000, ret);
      }
    }
  }

  /**
   * Callers pass status 2 for ordinary chunks and 4 for the final empty chunk; a nonzero return
   * throws with the error value from audioInfo.a.
   */
  private synchronized void writeAudioChunk(byte[] data, int length, int audioStatus)
    throws SpeechException
  {
    int ret = MSC.QISRAudioWrite(this.sessionHandle, data, length, audioStatus, this.audioInfo);
    // Copies the write's d value so isLastOk reports on the latest write.
    this.sessionInfo.d = this.audioInfo.d;
    Logger.logDebug("QISRAudioWrite error:" + this.audioInfo.a);
    if (ret != 0)
      throw new SpeechException(30000, this.audioInfo.a);
  }

  /**
   * Returns true when nothing is initialized. If fini fails, the flag stays set, so destroy can be
   * called again.
   */
  public static boolean destroy()
  {
    boolean ok = true;
    synchronized (initLock)
    {
      if (initialized)
      {
        int ret = MSC.QISRFini();
        if (ret == 0)
          initialized = false;
        if (ret != 0)
          ok = false;
      }
      return ok;
    }
  }

  public final synchronized void endAudio()
    throws SpeechException
  {
    // An empty array with length 0 and status 4 closes the audio stream.
    writeAudioChunk(new byte[0], 0, 4);
  }

  /**
   * Does nothing without a handle. The handle is cleared even when the end call fails, because the
   * result is only logged.
   */
  public final synchronized void endSession(String endParams)
  {
    if (this.sessionHandle != null)
    {
      Logger.logDebug("sessionEnd enter ");
      long startTime = System.currentTimeMillis();
      boolean ok = MSC.QISRSessionEnd(this.sessionHandle, endParams.getBytes()) == 0;
      Logger.logDebug("sessionEnd leavel:" + ok + " time:" + (System.currentTimeMillis() - startTime));
      this.sessionHandle = null;
    }
  }

  /**
   * Returns 0 with no session, on a nonzero return, or when the text isn't a whole number, because
   * parse exceptions are caught.
   */
  public final synchronized int getParam(String key)
  {
    int value = 0;
    if (this.sessionHandle != null)
    {
      try
      {
        if (MSC.QISRGetParam(this.sessionHandle, key.getBytes(), this.sessionInfo) == 0)
          value = Integer.parseInt(new String(this.sessionInfo.e));
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      Logger.logDebug("getParamValue " + key + "=" + value);
    }
    return value;
  }

  /**
   * Any exception, including a parse failure, is caught and logged, and 0 is returned.
   */
  public final synchronized int getVolume()
  {
    int volume = 0;
    int ret = 0;
    try
    {
      ret = MSC.QISRGetParam(this.sessionHandle, "volume".getBytes(), this.audioInfo);
      if (ret == 0)
      {
        String value = new String(this.audioInfo.e);
        volume = Integer.parseInt(value);
      }
      else
      {
        Logger.logDebug("VAD CHECK FALSE");
      }
    }
    catch (Exception exception)
    {
      Logger.logDebug("getAudioVolume Exception vadret = " + ret);
    }
    return volume;
  }

  /**
   * Compares the d value copied from the most recent audio write.
   */
  public final synchronized boolean isLastOk()
  {
    return this.sessionInfo.d == 0;
  }

  /**
   * Reads b from the latest write or volume query; a value of 3 counts as speech ended.
   */
  public final synchronized boolean isSpeechEnded()
  {
    int endpointStatus = this.audioInfo.b;
    Logger.logDebug("Vad Epstatus=" + endpointStatus);
    return endpointStatus == 3;
  }

  /**
   * An empty or null grammarId passes null as the grammar. The handle is stored before the error
   * check, so it is set even when the begin call reports an error.
   */
  public final synchronized void beginSession(Context context, String params, ParamMap config, String grammarId, boolean withAppInfo)
    throws SpeechException, UnsupportedEncodingException
  {
    String sessionParams = ParamBuilder.buildSessionParams(context, params, config, withAppInfo);
    long startTime = SystemClock.elapsedRealtime();
    if (TextUtils.isEmpty(grammarId))
    {
      this.sessionHandle = MSC.QISRSessionBegin(null, sessionParams.getBytes("gb2312"), this.sessionInfo);
    }
    else
    {
      this.sessionHandle = MSC.QISRSessionBegin(grammarId.getBytes("gb2312"), sessionParams.getBytes("gb2312"), this.sessionInfo);
      Logger.logDebug("sessionBegin grammarId:" + grammarId);
    }
    Logger.logDebug("sessionBegin ErrCode:" + this.sessionInfo.a + " time:" + (SystemClock.elapsedRealtime() - startTime));
    int errorCode = this.sessionInfo.a;
    if (errorCode != 0)
      throw new SpeechException(30000, errorCode);
  }

  /**
   * Holds the bytes from the last getResult call, which may be null.
   */
  public final byte[] getResultData()
  {
    return this.resultData;
  }

  /**
   * Stores the fetched bytes for getResultData, then throws if a is nonzero. Otherwise it maps c:
   * 0 gives hasResult, 2 gives noResult and 5 gives resultOver.
   */
  public final ResultStatus getResult()
    throws SpeechException
  {
    Date startDate = new Date();
    this.resultData = MSC.QISRGetResult(this.sessionHandle, this.sessionInfo);
    Date endDate = new Date();
    Logger.logDebug("QISRGetResult leavel:" + (this.resultData != null) + " time:" + (endDate.getTime() - startDate.getTime()));
    int errorCode = this.sessionInfo.a;
    if (errorCode != 0)
    {
      Logger.logDebug("Result: error errorcode is " + errorCode);
      throw new SpeechException(30000, errorCode);
    }
    int resultStatus = this.sessionInfo.c;
    ResultStatus status;
    switch (resultStatus)
    {
    case 0:
      Logger.logDebug("ResultStatus: hasResult" + resultStatus);
      status = ResultStatus.hasResult;
      break;
    case 2:
      Logger.logDebug("ResultStatus: noResult" + resultStatus);
      status = ResultStatus.noResult;
      break;
    case 5:
      Logger.logDebug("ResultStatus: resultOver" + resultStatus);
      status = ResultStatus.resultOver;
      break;
    // Any other value, for example 1, is treated as noResult.
    default:
      status = ResultStatus.noResult;
      break;
    }
    return status;
  }

  /**
   * Status 2 marks a chunk in the middle of the stream.
   */
  public final synchronized void writeAudioData(byte[] data, int length)
    throws SpeechException
  {
    writeAudioChunk(data, length, 2);
  }

  public enum ResultStatus
  {
    noResult,
    hasResult,
    resultOver
  }
}
