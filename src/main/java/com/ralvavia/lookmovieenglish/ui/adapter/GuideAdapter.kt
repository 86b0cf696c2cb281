/*
 * Shows a list of drawable resource ids, one image per guide_item page.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

/**
 * desc   : Guide Adapter
 */
class GuideAdapter(context: Context) : AppAdapter<Int>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<Int>.AppViewHolder(R.layout.guide_item) {

        private val imageView: ImageView? by lazy {
            // The layout's root view is itself the ImageView, so no child lookup is needed.
            itemView as ImageView
        }

        override fun onBindView(position: Int) {
            imageView?.run {
                // The item must be a non-null resource id, because the !! throws if it is missing.
                setImageResource(getItem(position)!!)
            }
        }
    }
}
