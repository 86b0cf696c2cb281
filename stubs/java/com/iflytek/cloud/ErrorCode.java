// Stand-in for the iFlytek speech SDK (not served): only the members this app calls.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;
    /** A session is already running on this recognizer. */
    public static final int ERROR_ENGINE_BUSY = 20017;

    private ErrorCode() {
    }
}
