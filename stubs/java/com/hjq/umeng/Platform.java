// Stand-in for the Umeng social login module com.hjq.umeng (not served): only the members this app calls.
package com.hjq.umeng;

public enum Platform {
    QQ("com.tencent.mobileqq"),
    WECHAT("com.tencent.mm");

    private final String packageName;

    Platform(String packageName) {
        this.packageName = packageName;
    }

    /** The package of the app that logs in for this platform. */
    public String getPackageName() {
        return packageName;
    }
}
