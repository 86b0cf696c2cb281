/*
 * Shows string tabs in a horizontal list and tracks the selected tab. Taps reach onItemClick
 * through the adapter's own click listener, and the OnTabListener can refuse them. Changing the
 * selection rebinds the old and new tabs and scrolls the new tab into view. Subclasses keep this
 * behaviour and supply their own holders.
 */
package com.ralvavia.lookmovieenglish.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.app.AppAdapter;

/** A horizontal strip of text tabs with one selected tab. */
public class TabAdapter extends AppAdapter<String> implements BaseAdapter.OnItemClickListener {

    private int selectedPosition = 0;
    private OnTabListener listener;

    public TabAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Tabs run left to right in a single scrolling line.
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Unlike a tap, this skips the listener. Going from 1 to 3 rebinds rows 1 and 3 and then
     * scrolls to 3.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
        // Before the adapter is attached to a list there is nothing to scroll.
        if (getRecyclerView() != null) {
            getRecyclerView().smoothScrollToPosition(position);
        }
    }

    public void setOnTabListener(OnTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (position == selectedPosition) {
            return;
        }
        // Without a listener each tap selects its tab; with a listener only a true result does, so
        // returning false keeps the old tab.
        if (listener == null || listener.onTabSelected(recyclerView, position)) {
            setSelectedPosition(position);
        }
    }

    private final class ViewHolder extends AppViewHolder {

        private final TextView titleView;
        private final View lineView;

        private ViewHolder() {
            super(R.layout.tab_item);
            titleView = findViewById(R.id.tv_tab_title);
            lineView = findViewById(R.id.v_tab_line);
        }

        @Override
        public void onBindView(int position) {
            boolean selected = selectedPosition == position;
            titleView.setText(getItem(position));
            titleView.setSelected(selected);
            // INVISIBLE keeps the line's space, so a tab keeps the same height whether or not it
            // is selected.
            lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnTabListener {

        /** @return whether the tab becomes the selected one */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }
}
