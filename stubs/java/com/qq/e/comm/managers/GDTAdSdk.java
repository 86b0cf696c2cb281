// Stand-in for the GDT ad SDK (not served): init does nothing, as no ad is ever served here.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
    }
}
