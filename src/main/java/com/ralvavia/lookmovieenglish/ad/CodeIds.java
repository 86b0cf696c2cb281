package com.ralvavia.lookmovieenglish.ad;

/**
 * Ad placement ids of the old version's screens: the feed ads in lists, the interstitial, and the
 * ad on a video's detail page.
 */
public final class CodeIds {
    /**
     * Compile-time constants are copied into callers, so a change needs them rebuilt.
     */
    public static final String FLow_Code_Id = "flow_code_id";
    public static final String Interstitial_Code_Id = "interstitial_code_id";
    public static final String Detail_Code_Id = "detail_code_id";

    private CodeIds() {
    }
}
