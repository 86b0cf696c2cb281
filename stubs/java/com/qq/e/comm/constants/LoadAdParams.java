// Stand-in for the GDT ad SDK (not served): only the members this app calls.
package com.qq.e.comm.constants;

import java.util.Map;

/** Extra values sent with an ad request. */
public class LoadAdParams {
    private Map<String, String> passThroughInfo;

    public Map<String, String> getPassThroughInfo() {
        return passThroughInfo;
    }

    public void setPassThroughInfo(Map<String, String> passThroughInfo) {
        this.passThroughInfo = passThroughInfo;
    }
}
