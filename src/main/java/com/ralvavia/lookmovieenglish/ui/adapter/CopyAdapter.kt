/*
 * Supplies a fixed ten rows of the copy_item layout. Binding sets nothing, so every row looks the
 * same and no String item is read.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

class CopyAdapter(context: Context) : AppAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<String>.AppViewHolder(R.layout.copy_item) {
        override fun onBindView(position: Int) {
        }

    }

    override fun getItemCount(): Int {
        return 10
    }

}
