package com.ralvavia.lookmovieenglish.action;

import android.view.View;
import android.view.ViewGroup;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/** A screen with an optional {@link TitleBar} somewhere in its views. */
public interface TitleBarAction extends OnTitleBarListener {

    TitleBar getTitleBar();

    /** The first TitleBar in the given view tree, or null. */
    default TitleBar obtainTitleBar(View view) {
        // Depth-first, the given view before its children, so the first bar in that order wins. A
        // null view gives null.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = obtainTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }
}
