package com.ralvavia.lookmovieenglish.other

import android.content.Context
import android.content.res.Resources

object DensityUtil {
    /** dp to pixels, rounded; without a context the system's display density is used. */
    fun dip2px(context: Context?, dpValue: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 before truncating rounds halves up: 1.5dp at density 3 gives 5.
        return (dpValue * density + 0.5f).toInt()
    }
}
