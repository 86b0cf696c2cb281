// Stand-in for com.zhy.view.flowlayout.TagAdapter (not served): only the members this app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes one tag view per item for a {@link TagFlowLayout}. */
public abstract class TagAdapter<T> {

    private final List<T> mData;

    public TagAdapter(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
    }

    @SafeVarargs
    public TagAdapter(T... data) {
        this(data == null ? null : new ArrayList<>(Arrays.asList(data)));
    }

    public int getCount() {
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the tag starts selected. */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
