/*
 * Shows a list of Author records as item_dy rows, each with the record's image loaded through
 * Glide and its author name. The adapter keeps the caller's list as given, so the caller changes
 * that list and then calls a notify method to update the rows. Row taps go to the
 * OnItemClickListener with the row's adapter position. Each holder takes the listener when it is
 * created, so setOnItemClickListener has to be called before the RecyclerView first creates rows.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;

import java.util.List;

public class DyAdapter extends RecyclerView.Adapter<DyAdapter.CustomViewHolder> {

    static final int TYPE_DATA = 0;
    private OnItemClickListener mClickListener;
    private List<Author> mData;
    private Context mContext;
    /**
     * Built once in the constructor and reused for every bind: img_loading shows while an image
     * loads and also when loading fails, and GlideRoundTransform is applied to each loaded image.
     */
    protected RequestOptions options;

    public DyAdapter(Context context, List list) {
        this.mData = list;
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(mContext, 4))
                .error(R.drawable.img_loading);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        // getItemViewType returns TYPE_DATA for every position, so this branch runs for every row.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_DATA) {
            Glide.with(mContext).load(mData.get(position).getImage_url())
                    .apply(options)
                    .into(holder.ivImage);

            holder.tvAuthor.setText(mData.get(position).getAuthor());
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_dy;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The listener is read here, not at click time, so a listener set later does not reach
        // holders that already exist.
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

        private AppCompatImageView ivImage;
        private AppCompatTextView tvAuthor;

        private OnItemClickListener mListener;

        public CustomViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the list, or
            // RecyclerView.NO_POSITION (-1) while the row is being removed or laid out.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

}
