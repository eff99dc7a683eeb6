/*
 * Stand-in for the speech engine's native library (MSC), which can't be had here: a plain engine
 * with the static calls the SDK part makes. It keeps the state that the calls imply (recognition
 * and TTS initialised or not, ISV resources released or not, open session handles, audio written,
 * audio ended) and fills SessionInfo so the callers' branches run: calls out of order give error
 * codes, results are "none yet" while audio may still come and "over" once it has ended. It
 * recognises no words, so a result carries no text.
 */
package com.iflytek.msc;

import com.iflytek.param.ParamMap;
import com.iflytek.param.ParamMode;

import java.util.HashMap;
import java.util.Map;

public final class MSC {

    /** Error codes of the stand-in engine. */
    public static final int ERROR_NOT_INIT = 10111;
    public static final int ERROR_INVALID_HANDLE = 10108;
    public static final int ERROR_INVALID_PARA = 10106;
    public static final int ERROR_AUDIO_ENDED = 10109;

    private static final int AUDIO_LAST = 4;
    private static final int EP_SPEECH_BEGIN = 1;
    private static final int EP_SPEECH_END = 3;
    private static final int RESULT_NONE = 2;
    private static final int RESULT_OVER = 5;

    private static final class IsrSession {
        final ParamMap params;
        long audioBytes;
        int volume;
        boolean audioEnded;

        IsrSession(ParamMap params) {
            this.params = params;
        }
    }

    private static ParamMap isrParams = null;
    private static boolean ttsInitialised = false;
    private static boolean isvReleased = false;
    private static int nextHandle = 1;
    private static final Map<String, IsrSession> sessions = new HashMap<>();

    private static ParamMap parse(byte[] params) {
        ParamMap map = new ParamMap();
        map.add(params == null ? null : new String(params), ParamMode.APPEND);
        return map;
    }

    private static IsrSession session(char[] handle) {
        return handle == null ? null : sessions.get(new String(handle));
    }

    public static synchronized int QISRInit(byte[] params) {
        isrParams = parse(params);
        return 0;
    }

    public static synchronized int QISRFini() {
        if (isrParams == null) {
            return ERROR_NOT_INIT;
        }
        isrParams = null;
        sessions.clear();
        return 0;
    }

    /**
     * grammarId is ignored in this stub, whereas the engine uses it to name the grammars a session
     * recognises against.
     */
    public static synchronized char[] QISRSessionBegin(byte[] grammarId, byte[] params, SessionInfo info) {
        if (isrParams == null) {
            info.a = ERROR_NOT_INIT;
            return null;
        }
        String handle = "isr-" + nextHandle++;
        sessions.put(handle, new IsrSession(parse(params)));
        info.a = 0;
        return handle.toCharArray();
    }

    public static synchronized int QISRAudioWrite(char[] handle, byte[] data, int length, int audioStatus, SessionInfo info) {
        IsrSession session = session(handle);
        if (session == null) {
            info.a = ERROR_INVALID_HANDLE;
        } else if (session.audioEnded) {
            info.a = ERROR_AUDIO_ENDED;
        } else if (data == null || length < 0 || length > data.length) {
            info.a = ERROR_INVALID_PARA;
        } else {
            long sum = 0;
            for (int i = 0; i + 1 < length; i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                sum += (long) sample * sample;
            }
            if (length >= 2) {
                session.volume = (int) Math.min(30, Math.sqrt((double) sum / (length / 2)) * 30 / 32768);
            }
            session.audioBytes += length;
            session.audioEnded = audioStatus == AUDIO_LAST;
            info.a = 0;
            info.b = session.audioEnded ? EP_SPEECH_END : session.audioBytes > 0 ? EP_SPEECH_BEGIN : 0;
        }
        info.d = info.a;
        return info.a;
    }

    public static synchronized byte[] QISRGetResult(char[] handle, SessionInfo info) {
        IsrSession session = session(handle);
        if (session == null) {
            info.a = ERROR_INVALID_HANDLE;
            return null;
        }
        info.a = 0;
        info.c = session.audioEnded ? RESULT_OVER : RESULT_NONE;
        return null;
    }

    public static synchronized int QISRGetParam(char[] handle, byte[] key, SessionInfo info) {
        if (isrParams == null) {
            return ERROR_NOT_INIT;
        }
        String name = new String(key);
        String value;
        if (handle == null) {
            value = isrParams.get(name);
        } else {
            IsrSession session = session(handle);
            if (session == null) {
                return ERROR_INVALID_HANDLE;
            }
            value = name.equals("volume") ? String.valueOf(session.volume) : session.params.get(name);
        }
        if (value == null) {
            return ERROR_INVALID_PARA;
        }
        info.e = value.getBytes();
        return 0;
    }

    public static synchronized int QISRSessionEnd(char[] handle, byte[] params) {
        return handle != null && sessions.remove(new String(handle)) != null ? 0 : ERROR_INVALID_HANDLE;
    }

    public static synchronized int QTTSInit(byte[] params) {
        ttsInitialised = true;
        return 0;
    }

    public static synchronized int QTTSFini() {
        if (!ttsInitialised) {
            return ERROR_NOT_INIT;
        }
        ttsInitialised = false;
        return 0;
    }

    public static synchronized int QISVFini() {
        if (isvReleased) {
            return ERROR_NOT_INIT;
        }
        isvReleased = true;
        return 0;
    }

    public static synchronized int QMSPLogOut() {
        return 0;
    }
}
