/*
 * Shows image paths in a three-column grid, each with a thumbnail and a check box. The check state
 * is not stored per row. Each bind asks whether the path is in the mSelectImages list given to the
 * constructor, so a change in selection shows only after that row is bound again.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.http.glide.GlideApp

/**
 * desc   : Image Select Adapter
 */
class ImageSelectAdapter(context: Context, private val mSelectImages: List<String>) : AppAdapter<String?>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    /**
     * Items fill three per row. For example, the item at position 4 sits in the second row, second
     * column.
     */
    override fun generateDefaultLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3)
    }

    inner class ViewHolder : AppAdapter<String?>.AppViewHolder(R.layout.image_select_item) {

        // 图片 ImageView
        private val imageView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_image_select_image) }

        // 勾选 CheckBox
        private val checkBox: CheckBox? by lazy {
            findViewById<CheckBox>(R.id.cb_image_select_check)
        }

        override fun onBindView(position: Int) {

            val image: String? = getItem(position)

            imageView?.run {
                // asBitmap loads the path as a single still bitmap, using the adapter's context
                // rather than the holder's.
                GlideApp.with(this@ImageSelectAdapter.context)
                        .asBitmap()
                        .load(image)
                        .into(this)
            }

            checkBox?.run {
                // Matching uses string equality, so the box is ticked only when the identical path
                // string is in mSelectImages.
                isChecked = mSelectImages.contains(image)
            }
        }
    }
}
