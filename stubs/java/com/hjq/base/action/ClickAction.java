// Stand-in for the com.hjq.base library (not served): only the members this app calls.
package com.hjq.base.action;

import android.view.View;

import androidx.annotation.IdRes;

/** Routes clicks on the given views to {@link #onClick(View)}. */
public interface ClickAction extends View.OnClickListener {

    <V extends View> V findViewById(@IdRes int id);

    default void setOnClickListener(@IdRes int id, @IdRes int... ids) {
        bindClick(id);
        for (int other : ids) {
            bindClick(other);
        }
    }

    /** The same for an array of ids (callers pass intArrayOf(...)). */
    default void setOnClickListener(@IdRes int[] ids) {
        for (int id : ids) {
            bindClick(id);
        }
    }

    default void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    default void bindClick(@IdRes int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    default void onClick(View view) {}
}
