package com.ralvavia.lookmovieenglish.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * View查找
 */

public class ViewFindUtils {

    /**
     * 用于多层View的查找切换
     * @param parentView 父view.
     * @param id view的id.
     * @param <T> 根据id推断出的View.
     * @return View.
     */
    public static <T extends View> T hold(View parentView, int id) {
        // The parent's tag is used as the per-parent cache, so it must be either unset or a
        // SparseArray; any other tag object makes this cast fail.
        SparseArray<View> viewSparseArray = (SparseArray<View>) parentView.getTag();
        if (viewSparseArray == null) {
            viewSparseArray = new SparseArray<>();
            parentView.setTag(viewSparseArray);
        }

        // A miss also happens when an earlier lookup stored null, so an absent id is searched
        // again on every call.
        View childView = viewSparseArray.get(id);
        if (childView == null) {
            childView = parentView.findViewById(id);
            viewSparseArray.put(id, childView);
        }
        return (T) childView;
    }

    /**
     * 用于单层View的查找切换
     * @param parentView 父view.
     * @param id view的id.
     * @param <T> 根据id推断出的View.
     * @return View.
     */
    public static <T extends View> T find(View parentView, int id) {
        // There is no caching here, so the view tree is searched on every call.
        return parentView.findViewById(id);
    }

}
