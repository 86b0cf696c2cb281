// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base.action;

/** Window animation styles for dialogs (framework styles). */
public interface AnimAction {

    /** Leave the theme's animation as it is. */
    int ANIM_DEFAULT = -1;

    /** No animation. */
    int ANIM_EMPTY = 0;

    /** Grow from the centre. */
    int ANIM_SCALE = android.R.style.Animation_Dialog;
}
