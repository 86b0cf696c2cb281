/*
 * Lists LCObject records, each shown as a cover image with a title from the fy_item layout.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import cn.leancloud.LCObject

import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

class FyAdapter(context: Context) : AppAdapter<LCObject>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<LCObject>.AppViewHolder(R.layout.fy_item) {

        private val imageCover: SimpleDraweeView? by lazy { findViewById(R.id.image_cover) }
        private val tvTitle: AppCompatTextView? by lazy { findViewById(R.id.tv_title) }

        /**
         * Reads the "title" and "image_url" string fields from the record at this position. If
         * getItem returns null, the safe calls pass null on as the text and the image URI.
         */
        override fun onBindView(position: Int) {
            tvTitle?.run {
                text = getItem(position)?.getString("title")
            }
            imageCover?.run{
                setImageURI(getItem(position)?.getString("image_url"))
            }
        }

    }

}
