// Stand-in for the iFlytek speech SDK (not served): only the members this app calls.
package com.iflytek.cloud;

/** One part of a dictation result, as JSON ("sn", "ls", "ws": [{"cw": [{"w": ...}]}]). */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
