/*
 * Shows an array of strings as item_tab_dlg rows, one string per row, and reports row taps to an
 * OnItemClickListener with the tapped view and its adapter position. The array is kept as given.
 * Each holder takes the listener when it is created, so setOnItemClickListener must be called
 * before rows are first made.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;

/**
 * 标签弹窗列表适配器
 */

public class TabDlgAdapter extends RecyclerView.Adapter<TabDlgAdapter.CustomViewHolder> {

    static final int TYPE_DATA = 0;
    static final int TYPE_AD = 1;

    private Context mContext;
    private String[] mData;
    private OnItemClickListener mClickListener;

    public TabDlgAdapter(Context context,String[]  list) {
        this.mData = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows.
        return mData != null ? mData.length : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // getItemViewType returns TYPE_DATA for every position, so each row shows the string at
        // its own index.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_DATA) {
            holder.tvTab.setText(mData[position]);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_tab_dlg;
        if (viewType == TYPE_AD) {
            layoutId = R.layout.item_express_ad;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CustomViewHolder(view, mClickListener);
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;

    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_DATA;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private OnItemClickListener mListener;
        private TextView tvTab;
        private RelativeLayout rlContainer;
        public CustomViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            tvTab=itemView.findViewById(R.id.tvTab);
        }

        @Override
        public void onClick(View v) {
            // The position is the row's current adapter position, which is -1 (NO_POSITION) while
            // the row is being removed or laid out.
            mListener.onItemClick(v, getAdapterPosition());

        }
    }

}
