/*
 * Binds LCObject records to category list rows, showing each record's "title" string as text and
 * loading its "image_url" string as the cover. Every view type gets the same ViewHolder, whose two
 * views are looked up lazily on first use and then reused on later binds.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import cn.leancloud.LCObject
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

/**
 * @desc:分类列表
 */
class XsCategoryAdapter(context: Context) :
    AppAdapter<LCObject>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.xs_category_item) {

        private val imageCover: SimpleDraweeView? by lazy {
            findViewById(R.id.image_cover)
        }
        private val tvTitle: AppCompatTextView? by lazy {
            findViewById(R.id.tv_title)
        }

        /**
         * The record is fetched by position for each field, and a missing record or field leaves a
         * null value instead of throwing.
         */
        override fun onBindView(position: Int) {
            //标题
            tvTitle?.setText(getItem(position)?.getString("title"))
            //封面
            imageCover?.setImageURI(getItem(position)?.getString("image_url"))
        }
    }
}
