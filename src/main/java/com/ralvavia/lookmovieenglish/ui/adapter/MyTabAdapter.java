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
import com.ralvavia.lookmovieenglish.bean.MyTab;

/** A horizontal strip of tabs, each a count above a title, with one selected tab. */
public class MyTabAdapter extends AppAdapter<MyTab> implements BaseAdapter.OnItemClickListener {

    private int selectedPosition = 0;
    private OnTabListener listener;

    public MyTabAdapter(Context context) {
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
        return new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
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
        if (listener == null || listener.onTabSelected(recyclerView, position)) {
            setSelectedPosition(position);
        }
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
            MyTab tab = getItem(position);
            boolean selected = selectedPosition == position;
            countView.setText(tab.getCount());
            titleView.setText(tab.getTitle());
            countView.setSelected(selected);
            titleView.setSelected(selected);
            lineView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnTabListener {

        /** @return whether the tab becomes the selected one */
        boolean onTabSelected(RecyclerView recyclerView, int position);
    }
}
