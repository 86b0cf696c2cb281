/*
 * Binds LCObject records into item_banner pages of a banner view, each showing the record's
 * "image_url" image through Glide and its "author" text. Tapping the image opens ZjAty with the
 * whole record as JSON.
 */
package com.ralvavia.lookmovieenglish.yx;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvavia.lookmovieenglish.R;
import com.ralvavia.lookmovieenglish.utils.GlideRoundTransform;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

public class SimpleAdapter extends BaseBannerAdapter<LCObject> {

    private Context mContext;
    /**
     * Built once and shared by every page: dontAnimate turns off Glide's fade, img_loading is used
     * both while loading and on failure, and GlideRoundTransform is applied to each image.
     */
    protected RequestOptions options;

    public SimpleAdapter(Context context) {
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.drawable.img_loading)
                .dontAnimate()
                .transform(new GlideRoundTransform(mContext,4))
                .error(R.drawable.img_loading);
    }

    @Override
    protected void bindData(BaseViewHolder<LCObject> holder, final LCObject data, int position, int pageSize) {
        AppCompatImageView ivImage = holder.itemView.findViewById(R.id.banner_image);
        Glide.with(mContext).load(data.getString("image_url"))
                .apply(options)
                .into(ivImage);

        AppCompatTextView tvAuthor = holder.itemView.findViewById(R.id.tvAuthor);
        tvAuthor.setText(data.getString("author"));

        // A new click listener is set on each bind and captures this page's data, so a reused page
        // view always opens the record it currently shows.
        holder.itemView.findViewById(R.id.banner_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ZjAty.class);
                intent.putExtra("obj", data.toJSONString());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_banner;
    }
}
