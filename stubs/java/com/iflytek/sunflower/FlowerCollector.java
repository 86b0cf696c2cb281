// Stand-in for the iFlytek usage statistics SDK (not served): events are not collected.
package com.iflytek.sunflower;

import android.content.Context;

public final class FlowerCollector {
    private FlowerCollector() {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
