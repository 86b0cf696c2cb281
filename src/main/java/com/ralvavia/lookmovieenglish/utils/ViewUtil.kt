package com.ralvavia.lookmovieenglish.utils

import android.view.View
import android.view.ViewGroup

/**
 * The helper sits in a nested object, so Java calls it through Util.INSTANCE.
 */
class ViewUtil {
    object Util {
        /** Takes the view out of the group holding it, if any. */
        fun removeFromParent(view: View?) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }
}
