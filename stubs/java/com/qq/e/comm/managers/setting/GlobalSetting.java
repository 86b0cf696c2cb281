// Stand-in for the GDT ad SDK (not served): the setters only keep what they are given.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static boolean enableCollectAppInstallStatus;
    private static int channel;
    private static boolean enableMediationTool;
    private static final Map<String, Boolean> agreeReadPrivacyInfo = new HashMap<>();

    private GlobalSetting() {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static void setEnableMediationTool(boolean enable) {
        enableMediationTool = enable;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        agreeReadPrivacyInfo.clear();
        if (info != null) {
            agreeReadPrivacyInfo.putAll(info);
        }
    }
}
