/*
 * Shows image sources as zoomable PhotoView pages. Each page is loaded through Glide from the
 * string at its position.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.github.chrisbanes.photoview.PhotoView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.http.glide.GlideApp

/**
 * desc   : Image Preview Adapter
 */
class ImagePreviewAdapter(context: Context) : AppAdapter<String?>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<String?>.AppViewHolder(R.layout.image_preview_item) {

        private val photoView: PhotoView by lazy {
            // The root of image_preview_item is cast straight to PhotoView, and the cast throws if
            // the root is another type.
            itemView as PhotoView
        }

        override fun onBindView(position: Int) {
            // Each bind starts a new Glide request for this reused view, using the adapter's
            // context.
            GlideApp.with(context)
                    .load(getItem(position))
                    .into(photoView)
        }
    }
}
