// Stand-in for the iFlytek speech SDK (not served): only the members this app calls.
// There is no microphone or recognition service here. The recognizer works as a recorder of
// silence: a session begins on startListening and ends on stopListening, or by itself once the
// "vad_bos" time (no speech) has passed. At the end it writes a silent WAV (16 kHz, 16 bit, mono,
// as long as the session) to the "asr_audio_path" parameter, if set, and reports onEndOfSpeech
// and a last, empty result. Listener calls are posted on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";
    private static final int SAMPLE_RATE = 16000;
    private static final long DEFAULT_VAD_BOS_MS = 5000;
    private static final long MAX_RECORD_MS = 60000;
    /** A dictation result with no words: nothing was said. */
    static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only vad_bos and asr_audio_path are read here; the SDK also uses the others, such as
     * language and audio_format, to shape recognition.
     */
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private long startTime;
    private final Runnable timeout = this::stopListening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    /** Sets one parameter; PARAMS with a null value clears them all. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public boolean isListening() {
        return listener != null;
    }

    public int startListening(RecognizerListener recognizerListener) {
        if (isListening()) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listener = recognizerListener;
        startTime = SystemClock.uptimeMillis();
        RecognizerListener l = recognizerListener;
        handler.post(() -> {
            l.onBeginOfSpeech();
            // Sent once, with volume 0 and no audio, where the SDK reports the volume repeatedly
            // while recording.
            l.onVolumeChanged(0, new byte[0]);
        });
        handler.postDelayed(timeout, vadBos());
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        handler.removeCallbacks(timeout);
        long duration = Math.min(SystemClock.uptimeMillis() - startTime, MAX_RECORD_MS);
        String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
        if (!TextUtils.isEmpty(path)) {
            try {
                writeSilentWav(new File(path), duration);
            } catch (IOException e) {
                Log.w(TAG, "cannot write " + path, e);
            }
        }
        handler.post(() -> {
            l.onEndOfSpeech();
            l.onResult(new RecognizerResult(EMPTY_RESULT), true);
        });
    }

    private long vadBos() {
        try {
            return Long.parseLong(params.get(SpeechConstant.VAD_BOS));
        } catch (NumberFormatException e) {
            return DEFAULT_VAD_BOS_MS;
        }
    }

    /** Writes a PCM WAV file of silence, durationMs long. */
    static void writeSilentWav(File file, long durationMs) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int dataSize = (int) (SAMPLE_RATE * Math.max(durationMs, 0) / 1000) * 2;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + dataSize);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, dataSize);
            out.write(new byte[dataSize]);
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
