// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base.action;

import android.os.Handler;

/** Posting to the main thread through the implementer's own handler. */
public interface HandlerAction {

    Handler getHandler();

    default boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    default boolean postDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, Math.max(0, delayMillis));
    }
}
