/*
 * Shows a list of TranBean entries with source text and tag, and marks at most one as selected
 * with a playing icon. setSelectedPosition rebinds the old and new rows, and onBindView compares
 * each position with selectedPosition.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.bean.TranBean

class TranAdapter (context : Context) :AppAdapter<TranBean>(context) {

    /**
     * Position of the highlighted entry; -1 means none, and it matches no bound row.
     */
    private var selectedPosition =  -1

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * 设置选中位置
     */
    fun setSelectedPosition(selectedPosition: Int) {
        // Selecting the same entry again is ignored, so no rows are rebound.
        if (this.selectedPosition == selectedPosition) {
            return
        }

        // Notifying the old position first lets that row rebind unselected, and notifying the new
        // position lets it rebind as playing.
        notifyItemChanged(this.selectedPosition)
        this.selectedPosition = selectedPosition
        notifyItemChanged(this.selectedPosition)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<TranBean>.AppViewHolder(R.layout.tran_item) {

        private val tvSource: AppCompatTextView? by lazy {
            findViewById(R.id.tv_source)
        }

        private val tvTag: AppCompatTextView? by lazy {
            findViewById(R.id.tv_tag)
        }

        private val ivPlay: AppCompatImageView? by lazy {
            findViewById(R.id.iv_play)
        }

        override fun onBindView(position: Int) {
            tvSource?.text = getItem(position)?.text
            tvTag?.text = getItem(position)?.tagText

            tvSource?.isSelected = selectedPosition == position



            // Each bind sets the icon in both cases, so a recycled view does not keep another
            // row's playing icon.
            if (selectedPosition == position){
                ivPlay?.setImageResource(R.drawable.playing)
            }else{
                ivPlay?.setImageResource(R.drawable.sound)
            }
        }

    }

}
