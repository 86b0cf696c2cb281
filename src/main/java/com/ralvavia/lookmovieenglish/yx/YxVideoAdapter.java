/*
 * Binds a list of LeanCloud records into video rows, one item_yx_video view per record, filling
 * title, en_title and author text and loading image_url with Glide. The list is stored as the
 * caller passes it, so the caller edits it and calls the notify methods; a null list counts as
 * zero items. Each holder is the click handler of its own row, looks up its adapter position when
 * clicked and passes it to the listener's onItemClick(View, int).
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;

import java.util.List;

/** Rows of related videos (me_yxg records) under the video player: cover, titles and author. */
public class YxVideoAdapter extends RecyclerView.Adapter<YxVideoAdapter.CustomViewHolder> {
    private final List<LCObject> mData;
    private final Context mContext;
    /**
     * Built once in the constructor and reused by every bind: the loading drawable as placeholder
     * and on error, plus GlideRoundTransform with 4.
     */
    private final RequestOptions options;
    /**
     * Optional; while it is null, row clicks are dropped.
     */
    private OnItemClickListener mClickListener;

    public YxVideoAdapter(Context context, List<LCObject> data) {
        mContext = context;
        mData = data;
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(context, 4))
                .error(R.drawable.img_loading);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never calls onBindViewHolder on it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yx_video, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        LCObject item = mData.get(position);
        holder.tvTitle.setText(item.getString("title"));
        holder.tvEnTitle.setText(item.getString("en_title"));
        holder.tvAuthor.setText(item.getString("author"));
        // Loaded with the adapter's context and the shared options, into the holder's image view,
        // which Glide reuses when the holder is recycled.
        Glide.with(mContext).load(item.getString("image_url")).apply(options).into(holder.ivImage);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView ivImage;
        private final TextView tvTitle;
        private final TextView tvEnTitle;
        private final TextView tvAuthor;

        CustomViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvEnTitle = itemView.findViewById(R.id.tvEnTitle);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
            // Registered once when the holder is created, so rebinding a row adds no new
            // listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than at bind time, so the index stays right after inserts
            // or removals; a negative value while the row is leaving the list is filtered out
            // below.
            int position = getAdapterPosition();
            if (mClickListener != null && position >= 0) {
                mClickListener.onItemClick(v, position);
            }
        }
    }
}
