/*
 * Shows the bottom navigation items in one row of a grid and tracks which item is selected. The
 * adapter registers itself as its own item click listener, and the listener set by
 * setOnNavigationListener can refuse a change. A change rebinds only the old and new cells, and
 * each cell reads the selection when it is bound. MenuItem holds the text and icon of each cell.
 */
package com.ralvavia.lookmovieenglish.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.app.AppAdapter;

/** The bottom navigation: one cell per item, the selected one marked as selected. */
public final class NavigationAdapter extends AppAdapter<NavigationAdapter.MenuItem>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Starts at 0, so the first item shows as selected before any tap.
     */
    private int selectedPosition = 0;
    private OnNavigationListener listener;

    public NavigationAdapter(Context context) {
        super(context);
        // Registered in the constructor, so taps reach onItemClick without the caller wiring them.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // One column for each item at the time the manager is made, so every item sits in the same
        // row. An empty list still gets 1, because a grid needs at least one span.
        return new GridLayoutManager(context, Math.max(1, getCount()), RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Rebinds only the two affected cells; moving from 0 to 2 notifies rows 0 and 2. This path
     * does not consult the listener.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tap on the item that is already selected does nothing and is not reported.
        if (position == selectedPosition) {
            return;
        }
        // Without a listener every tap selects its item; with a listener, the selection changes
        // only when it returns true.
        if (listener == null || listener.onNavigationItemSelected(position)) {
            setSelectedPosition(position);
        }
    }

    private final class ViewHolder extends AppViewHolder {

        private final ImageView iconView;
        private final TextView titleView;

        private ViewHolder() {
            super(R.layout.navigation_item);
            iconView = findViewById(R.id.iv_navigation_icon);
            titleView = findViewById(R.id.tv_navigation_title);
        }

        @Override
        public void onBindView(int position) {
            MenuItem item = getItem(position);
            iconView.setImageDrawable(item.getDrawable());
            titleView.setText(item.getText());
            // Both views take the selected state, which is true only at the current position.
            iconView.setSelected(selectedPosition == position);
            titleView.setSelected(selectedPosition == position);
        }
    }

    public static class MenuItem {

        private final String text;
        private final Drawable drawable;

        public MenuItem(String text, Drawable drawable) {
            this.text = text;
            this.drawable = drawable;
        }

        public String getText() {
            return text;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNavigationListener {

        /** @return whether the item becomes the selected one */
        boolean onNavigationItemSelected(int position);
    }
}
