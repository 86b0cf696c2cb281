package com.ralvavia.lookmovieenglish.app;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** An adapter over a list of items. */
public abstract class AppAdapter<T> extends BaseAdapter<AppAdapter<T>.AppViewHolder> {

    /**
     * Never null.
     */
    private List<T> data = new ArrayList<>();

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return data.size();
    }

    public List<T> getData() {
        // The live list. Changes need a notify to show.
        return data;
    }

    /** Shows the given list itself: a caller that refills it later only notifies the change. */
    public void setData(List<T> data) {
        // Null becomes a new empty list. Otherwise the caller's list is kept, not copied.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void clearData() {
        // Also empties the list given to setData, being the same object.
        data.clear();
        notifyDataSetChanged();
    }

    /** The item at the position, or null outside the list. */
    public T getItem(int position) {
        // Out of range gives null rather than throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void addItem(T item) {
        data.add(item);
        // Notifies one insert at the end instead of a full refresh.
        notifyItemInserted(data.size() - 1);
    }

    public abstract class AppViewHolder extends BaseAdapter<AppAdapter<T>.AppViewHolder>.ViewHolder {

        public AppViewHolder(@LayoutRes int id) {
            super(id);
        }

        public AppViewHolder(View itemView) {
            super(itemView);
        }
    }
}
