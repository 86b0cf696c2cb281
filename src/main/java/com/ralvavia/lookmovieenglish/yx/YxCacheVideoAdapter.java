/*
 * Shows cached YxgVideo entries as rows with a rounded cover image, a title, an English title and
 * an author, and reports taps through an OnItemClickListener. onCreateViewHolder inflates a row
 * and sizes its cover from the screen width. onBindViewHolder fills the texts and loads the cover
 * through Glide with the shared RequestOptions. CustomViewHolder turns a tap on the row or on its
 * delete view into a listener call carrying the adapter position. The listener is read when each
 * holder is built, so setOnItemClickListener must be called before rows are first laid out.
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

import com.ralvavia.lookmovieenglish.app.AppApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.bean.YxgVideo;
import com.ralvavia.lookmovieenglish.inter.OnItemClickListener;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;

import java.util.List;

public class YxCacheVideoAdapter extends RecyclerView.Adapter<YxCacheVideoAdapter.CustomViewHolder> {
    /**
     * The caller's list is kept by reference, so the caller changes it and then notifies this
     * adapter.
     */
    private List<YxgVideo> mData;
    private OnItemClickListener mClickListener;
    private Context mContext;
    final static int TYPE_DATA = 0;
    final static int TYPE_AD = 1;
    protected RequestOptions options;

    public YxCacheVideoAdapter(Context context, List mData) {
        this.mData = mData;
        this.mContext = context;
        // One set of options serves every row: the same drawable is shown while loading and on
        // error, and GlideRoundTransform rounds the corners with the value 4.
        this.options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .transform(new GlideRoundTransform(mContext, 4))
                .error(R.drawable.img_loading);


    }


    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        if (mData != null) {
            return mData.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int position) {
        // getItemViewType returns TYPE_DATA for every position, so each row is bound as a video
        // card.
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_DATA) {
            holder.tvTitle.setText(mData.get(position).getTitle());
            holder.tvEnTitle.setText(mData.get(position).getEn_title());
            holder.tvAuthor.setText(mData.get(position).getAuthor());
            // Glide ties the request to mContext and to the target ImageView, so a recycled holder
            // replaces its previous image load.
            Glide.with(mContext)
                    .load(mData.get(position).getImage_url()).apply(options)
                    .into(holder.ivImage);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_yxg_cache_video, parent, false);
        //图片宽度为屏幕宽度的40%
        int screenWidth = AppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
        ImageView ivImage = view.findViewById(R.id.ivImage);
        ViewGroup.LayoutParams params = ivImage.getLayoutParams();
        // The cover is 40% of the screen width and 53% of that high; with a 1080 px screen that is
        // 432 px wide and (int)228.96 = 228 px high. The LayoutParams object is changed in place
        // before the view is first laid out.
        params.width = (int) (screenWidth * 0.4);
        params.height = (int) ((screenWidth * 0.4) * 0.53);

        // The holder keeps the listener set at this moment; a listener set later reaches only
        // holders created after it.
        return new CustomViewHolder(view, mClickListener);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        return TYPE_DATA;
    }

    /**
     * The holder caches its child views once and serves as the click handler for both the whole
     * row and its delete view.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener mListener;

        private FrameLayout flContainer;

        private ImageView ivImage;
        private TextView tvTitle;
        private TextView tvEnTitle;
        private TextView tvAuthor;
        private AppCompatTextView tvDelete;

        public CustomViewHolder(View itemView, OnItemClickListener mListener) {
            super(itemView);
            this.mListener = mListener;
            itemView.setOnClickListener(this);

            flContainer = itemView.findViewById(R.id.rlContainer);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvEnTitle = itemView.findViewById(R.id.tvEnTitle);
            tvAuthor = itemView.findViewById(R.id.tvAuthor);
            ivImage = itemView.findViewById(R.id.ivImage);

            tvDelete = itemView.findViewById(R.id.tvDelete);
            // The delete view uses the same onClick as the row, which tells the two apart by view
            // id.
            tvDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // A delete tap is reported as onItemInnerClick with an empty view name; any other tap
            // goes to onItemClick with the tapped view. Either call needs a non-null listener.
            if (view.getId() == R.id.tvDelete) {
                mListener.onItemInnerClick("", getAdapterPosition());
            } else {
                mListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
