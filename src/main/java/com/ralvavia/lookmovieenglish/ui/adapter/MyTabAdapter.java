/*
 * Shows tabs with a count above a title and keeps its own list of tab objects beside the parent's
 * title strings. Selection, clicks and scrolling come from TabAdapter; only the item layout and
 * the binding differ.
 */
package com.ralvavia.lookmovieenglish.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.bean.MyTab;

import java.util.ArrayList;
import java.util.List;

/** The tab strip of TabAdapter, each tab a count above its title. */
public class MyTabAdapter extends TabAdapter {

    /**
     * Has to stay index-aligned with the parent's titles, because row n reads entry n of this
     * list.
     */
    private final List<MyTab> tabs = new ArrayList<>();

    public MyTabAdapter(Context context) {
        super(context);
    }

    public void addItem(MyTab tab) {
        tabs.add(tab);
        // The title is added to the parent as well, so that the item count and positions match
        // this list; items added any other way would break that match.
        addItem(tab.getTitle());
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Replaces the parent's text-only holder with one for the count layout.
        return new ViewHolder();
    }

    private final class ViewHolder extends AppViewHolder {

        private final TextView countView;
        private final TextView titleView;
        private final View lineView;

        private ViewHolder() {
            super(R.layout.my_tab_item);
            countView = findViewById(R.id.tv_my_tab_count);
            titleView = findViewById(R.id.tv_my_tab_title);
            lineView = findViewById(R.id.v_my_tab_line);
        }

        @Override
        public void onBindView(int position) {
            MyTab tab = tabs.get(position);
            boolean selected = getSelectedPosition() == position;
            countView.setText(tab.getCount());
            titleView.setText(tab.getTitle());
            countView.setSelected(selected);
            titleView.setSelected(selected);
            // INVISIBLE keeps the line's space, so a tab keeps its height whether or not it is
            // selected.
            lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnTabListener extends TabAdapter.OnTabListener {
    }
}
