// Stand-in for the GDT (Tencent Youlianghui) ad SDK (not served): only the members this app calls.
package com.qq.e.comm.util;

public class AdError {
    /** The code and message every stand-in load reports: there is no ad server here. */
    public static final int NO_AD_CODE = 5004;
    public static final String NO_AD_MSG = "no ad (ad SDK stand-in)";

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public static AdError noAd() {
        return new AdError(NO_AD_CODE, NO_AD_MSG);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
