package com.ralvavia.lookmovieenglish.utils;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the GDT ad requests: what an ad load sends along, and which bidding result the app
 * reports back to the ad (none, by default).
 */
public final class DemoUtil {
    public static final int REPORT_BIDDING_DISABLE = -1;
    public static final int REPORT_BIDDING_LOSS = 0;
    public static final int REPORT_BIDDING_WIN = 1;

    /**
     * Nothing in this class changes these, so the getters return REPORT_BIDDING_DISABLE and false.
     */
    private static int reportBidding = REPORT_BIDDING_DISABLE;
    private static boolean needSetBidECPM = false;

    private DemoUtil() {
    }

    /** Request values that name the kind of ad being loaded, e.g. "native_express". */
    public static LoadAdParams getLoadAdParams(String value) {
        // The map is sent along with the load as pass-through info, under the key "ad_type".
        Map<String, String> info = new HashMap<>();
        info.put("ad_type", value);
        LoadAdParams params = new LoadAdParams();
        params.setPassThroughInfo(info);
        return params;
    }

    public static int getReportBidding() {
        return reportBidding;
    }

    public static boolean isNeedSetBidECPM() {
        return needSetBidECPM;
    }
}
