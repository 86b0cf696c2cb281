// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
// Nothing plays through it here, so it is never playing.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;

public final class XmPlayerManager {
    private static XmPlayerManager instance;

    private XmPlayerManager() {
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    public boolean isPlaying() {
        return false;
    }
}
