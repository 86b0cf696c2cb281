/*
 * Shows a list of Author records as item_dy_cache rows, each with the author name, the record's
 * description and its image loaded through Glide. Each row has a delete control besides the row
 * itself, and a single click handler in the holder tells the two apart: a tap on the delete
 * control calls onItemInnerClick, and any other tap calls onItemClick, both with the row's adapter
 * position. The list is the caller's own. Each holder captures the listener when it is created, so
 * the listener must be set before rows are first created.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.bean.Author;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;

import java.util.List;

public class DyCacheAdapter extends RecyclerView.Adapter<DyCacheAdapter.CustomViewHolder> {

    static final int TYPE_DATA = 0;
    private OnItemClickListener mClickListener;
    private List<Author> mData;
    private Context mContext;
    /**
     * Shared by every bind: img_loading serves as both the placeholder and the error image, and
     * GlideRoundTransform is applied to each loaded image.
     */
    protected RequestOptions options;

    public DyCacheAdapter(Context context, List list) {
        this.mData = list;
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(mContext,4))
                .error(R.drawable.img_loading);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // Always true, since getItemViewType returns TYPE_DATA for each position.
        if (viewType == TYPE_DATA) {
            holder.tvAuthor.setText(mData.get(position).getAuthor());
            holder.tvAuthorDesc.setText(mData.get(position).getDesc());
            Glide.with(mContext).load(mData.get(position).getImage_url())
                    .apply(options)
                    .into(holder.ivImage);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_dy_cache;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Passes the current listener into the holder, so changing it afterwards does not affect
        // holders already made.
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
        private TextView tvAuthor,tvAuthorDesc;
        private ImageView ivImage;
        private FrameLayout flContainer;
        private AppCompatTextView tvDelete;
        public CustomViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            // The holder handles clicks for both the whole row and tvDelete, so onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);

            flContainer=itemView.findViewById(R.id.rlContainer);
            tvAuthor=itemView.findViewById(R.id.tvAuthor);
            tvAuthorDesc=itemView.findViewById(R.id.tvAuthorDesc);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDelete= itemView.findViewById(R.id.tvDelete);
            tvDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tvDelete) {
                // A delete tap is reported through onItemInnerClick rather than onItemClick, so
                // the listener can tell which control was tapped by the method it receives.
                mListener.onItemInnerClick("", getAdapterPosition());
            } else {
                // Any click not on tvDelete arrives here, with the row view and its position, or
                // -1 (NO_POSITION) if the row is being removed or laid out.
                mListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

}
