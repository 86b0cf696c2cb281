package com.ralvavia.lookmovieenglish.inter;

import android.view.View;

/** A tap on a child view (the player area) of a row. */
public interface OnItemChildClickListener {
    /**
     * Position comes first, then the view: the reverse of OnItemClickListener.
     */
    void onItemChildClick(int position, View view);
}
