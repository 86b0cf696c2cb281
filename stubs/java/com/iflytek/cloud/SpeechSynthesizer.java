// Stand-in for the iFlytek speech SDK (not served): only the members this app calls.
// There is no synthesis service here: startSpeaking speaks nothing, but takes the listener
// through begin, full progress and completion, posted on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            // Init always reports success here, whereas the real SDK can report an init error
            // code.
            synthesizer.handler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return synthesizer;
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

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (listener != null) {
            int end = text == null ? 0 : text.length();
            handler.post(() -> {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, end, "");
                listener.onSpeakProgress(100, 0, end);
                listener.onCompleted(null);
            });
        }
        return ErrorCode.SUCCESS;
    }
}
