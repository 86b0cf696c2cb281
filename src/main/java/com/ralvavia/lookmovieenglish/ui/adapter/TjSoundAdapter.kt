/*
 * Shows a list of LCObject records as numbered rows with title, duration and a play/pause icon,
 * and marks at most one row as selected. The owner sets the selection through setSelectedPosition,
 * which rebinds the old and new rows. onBindView then reads the shared selectedPosition to pick
 * colors and the icon for each row.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cn.leancloud.LCObject

import com.hjq.widget.view.DrawableTextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

class TjSoundAdapter (context : Context) :AppAdapter<LCObject>(context){

    /**
     * Holds the adapter position of the highlighted row; -1 means no row is selected, and it
     * matches no bound position.
     */
    private var selectedPosition =  -1

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * 设置选中位置
     */
    fun setSelectedPosition(selectedPosition: Int) {
        // Choosing the row that is already selected changes nothing, so no rebind is requested.
        if (this.selectedPosition == selectedPosition) {
            return
        }

        // The previous row is refreshed before the field changes so that it rebinds with normal
        // colors, and the new row is refreshed after so that it rebinds highlighted.
        notifyItemChanged(this.selectedPosition)
        this.selectedPosition = selectedPosition
        notifyItemChanged(this.selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<LCObject>.AppViewHolder(R.layout.tj_sound_item) {

        private val tvIndex: AppCompatTextView? by lazy {
            findViewById(R.id.tv_index)
        }

        private val imagePlay: AppCompatImageView? by lazy {
            findViewById(R.id.image_play)
        }

        private val tvTitle: AppCompatTextView? by lazy {
            findViewById(R.id.tv_title)
        }
        private val tvDuration: DrawableTextView? by lazy {
            findViewById(R.id.tv_time_duration)
        }


        override fun onBindView(position: Int) {
            tvTitle?.text = getItem(position)?.getString("title")
            tvTitle?.setTextColor(getColor(R.color.black80))

            // The shown index is one-based: position 0 displays "1", position 4 displays "5".
            tvIndex?.text = "" + (position + 1)
            tvIndex?.setTextColor(getColor(R.color.black50))

            tvDuration?.text = getItem(position)?.getString("time")

            // A "time" value of exactly "00:00" hides the duration with INVISIBLE, so the row
            // keeps its layout space and the title does not shift.
            if (getItem(position)?.getString("time")?.equals("00:00")!!){
                tvDuration?.visibility = View.INVISIBLE
            }else{
                tvDuration?.visibility = View.VISIBLE
            }

            tvTitle?.isSelected = selectedPosition == position
            // Both branches set colors and the icon because recycled holders keep the state of the
            // row they last showed.
            if (selectedPosition == position){
                tvTitle?.setTextColor(getColor(R.color.common_accent_color))
                tvIndex?.setTextColor(getColor(R.color.common_accent_color))
                imagePlay?.setImageResource(R.drawable.pause)
            }else{
                tvTitle?.setTextColor(getColor(R.color.black80))
                tvIndex?.setTextColor(getColor(R.color.black50))
                imagePlay?.setImageResource(R.drawable.play)
            }

        }

    }

}
