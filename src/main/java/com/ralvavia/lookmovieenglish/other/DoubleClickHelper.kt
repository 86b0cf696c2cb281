package com.ralvavia.lookmovieenglish.other

import android.os.SystemClock

/** Tells a second call within a short time (a double press) from a first one. */
object DoubleClickHelper {

    private const val INTERVAL = 1500L

    private var lastTime = -1L

    @JvmStatic
    fun isOnDoubleClick(): Boolean = isOnDoubleClick(INTERVAL)

    @JvmStatic
    fun isOnDoubleClick(interval: Long): Boolean {
        val now = SystemClock.uptimeMillis()
        val double = lastTime >= 0 && now - lastTime < interval
        // Resetting after a double makes a third quick call count as a first one again.
        lastTime = if (double) -1L else now
        return double
    }
}
