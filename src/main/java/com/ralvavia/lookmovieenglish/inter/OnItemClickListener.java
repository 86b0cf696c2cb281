package com.ralvavia.lookmovieenglish.inter;

import android.view.View;

/** Row taps reported by the older Java adapters. */
public interface OnItemClickListener {
    /**
     * View first, then position; the child-click interface takes them the other way round.
     */
    void onItemClick(View view, int position);

    void onItemClick(int position);

    /** A tap on a view inside the row, named by the adapter. */
    void onItemInnerClick(String viewName, int position);
}
