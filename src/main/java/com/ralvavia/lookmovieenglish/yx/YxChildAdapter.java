/*
 * Binds LCObject rows into video cards whose top area is one quarter of the screen width tall, and
 * loads each cover through Glide with rounded corners. Each holder stores the listener that is
 * current when it is created. It reports every tap on the card as onItemClick with the adapter
 * position; this adapter has no separate inner-click path.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavia.lookmovieenglish.app.AppApplication;
import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;

import java.util.List;

/**
 * Adapter for video cards built from LCObject rows, reading fields title, en_title, author and
 * image_url by name.
 */
public class YxChildAdapter extends RecyclerView.Adapter<YxChildAdapter.CustomViewHolder> {
    /**
     * This is the list the caller passes in, not a copy. YxChildFragment appends to it and then
     * calls notifyItemRangeInserted itself.
     */
    private List<LCObject> mData;
    private OnItemClickListener mClickListener;
    private Context mContext;
    final static int TYPE_DATA = 0;
    final static int TYPE_AD = 1;
    protected RequestOptions options;

    public YxChildAdapter(Context context, List mData) {
        this.mData = mData;
        this.mContext = context;
        // Every row shares one set of options: the same drawable serves as placeholder and error
        // image, and the corners are rounded with the value 4.
        this.options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(mContext, 4))
                .error(R.drawable.img_loading);


    }


    @Override
    public int getItemCount() {
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_DATA) {
            // Fields are read by key from each LCObject, so every row must carry title, en_title,
            // author and image_url for its card to fill.
            holder.tvTitle.setText(mData.get(position).getString("title"));
            holder.tvEnTitle.setText(mData.get(position).getString("en_title"));
            holder.tvAuthor.setText(mData.get(position).getString("author"));
            Glide.with(mContext)
                    .load(mData.get(position).getString("image_url")).apply(options)
                    .into(holder.ivImage);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        // getItemViewType returns TYPE_DATA for every position, so item_yxg is the layout
        // inflated. Whichever layout is used must contain rlTop, because its params are read
        // unconditionally below.
        if (viewType == TYPE_AD) {
            layout = R.layout.item_express_ad;
        } else {
            layout = R.layout.item_yxg;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        //item的高度是屏幕宽度的25%
        int screenWidth = AppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        View rlTop = view.findViewById(R.id.rlTop);
        ViewGroup.LayoutParams params = rlTop.getLayoutParams();
        // The item height is a quarter of the screen width: a 1080 px screen gives 1080 * 1.0 / 4
        // = 270 px.
        params.height = (int) (screenWidth * 1.0 / 4);

        // The listener captured here stays with this holder, so call setOnItemClickListener before
        // the first layout.
        return new CustomViewHolder(view, mClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_DATA;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener mListener;

        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvEnTitle;
        private TextView tvAuthor;
        private RelativeLayout rlTop;

        public CustomViewHolder(View itemView, OnItemClickListener mListener) {
            super(itemView);
            this.mListener = mListener;
            itemView.setOnClickListener(this);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvEnTitle = itemView.findViewById(R.id.tvEnTitle);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
            ivImage = itemView.findViewById(R.id.ivImage);

            rlTop = itemView.findViewById(R.id.rlTop);
        }

        @Override
        public void onClick(final View view) {
            // Any tap on the card, wherever it lands, becomes onItemClick with the current adapter
            // position.
            mListener.onItemClick(view, getAdapterPosition());
        }
    }
}
