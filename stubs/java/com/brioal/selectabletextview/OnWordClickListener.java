// Stand-in for SelectableTextView's OnWordClickListener (com.brioal.selectabletextview, not served).
package com.brioal.selectabletextview;

import android.os.SystemClock;

/** Hears taps on words; a tap within 500 ms of the last reported one is ignored. */
public abstract class OnWordClickListener {

    private static final long MIN_INTERVAL = 500;
    private long mLastTime = -MIN_INTERVAL;

    public void onClick(String word) {
        long now = SystemClock.uptimeMillis();
        if (now - mLastTime >= MIN_INTERVAL) {
            mLastTime = now;
            onNoDoubleClick(word);
        }
    }

    public abstract void onNoDoubleClick(String word);
}
