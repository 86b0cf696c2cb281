/*
 * Shows LCObject sentence records as dialog rows, where at most one row is highlighted and each
 * row enables playback of a local recording only when one exists. selectedPosition holds the
 * highlighted index, and changing it rebinds the rows involved. onBindView compares each row's
 * position with it to pick the colors, text size and control panel visibility. Recording
 * availability is checked again on every bind by looking for a .wav file named after the record's
 * objectId in the app's external "msc" files directory.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import cn.leancloud.LCObject
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.other.FileUtils

class XsDialogAdapter(context: Context) :
    AppAdapter<LCObject>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    /**
     * -1 means no row is selected.
     */
    var selectedPosition: Int = -1

        set(position) {
            // Notifies only on a real change, and does so before and after assigning, so both the
            // old and new rows rebind. For example, going from 2 to 5 redraws row 2 collapsed and
            // row 5 expanded.
            if (field != position) {
                notifyItemChanged(field)
                field = position
                notifyItemChanged(field)
            }
        }

    inner class ViewHolder : AppViewHolder(R.layout.xs_dialog_item) {

        private val tvFy: AppCompatTextView? by lazy {
            findViewById(R.id.tv_fy)
        }
        private val tvPth: AppCompatTextView? by lazy {
            findViewById(R.id.tv_pth)
        }

        private val rlContainer: RelativeLayout? by lazy {
            findViewById(R.id.rl_container)
        }

        private val rlCtrl: RelativeLayout? by lazy {
            findViewById(R.id.rl_ctrl)
        }
        private val tvTips: AppCompatTextView? by lazy {
            findViewById(R.id.tv_tips)
        }

        private val ivRecord: AppCompatImageView? by lazy {
            findViewById(R.id.iv_record)
        }

        private val ivPlaySource: AppCompatImageView? by lazy {
            findViewById(R.id.iv_play_source)
        }

        private val ivPlayMine: AppCompatImageView? by lazy {
            findViewById(R.id.iv_play_mine)
        }

        private val mDefaultTextSize by lazy {
            resources.getDimension(R.dimen.dp_15).toInt()
        }

        private val mSelectedTextSize by lazy {
            resources.getDimension(R.dimen.dp_18).toInt()
        }

        override fun onBindView(position: Int) {

            tvFy?.setText(getItem(position)?.getString("fy"))
            tvPth?.setText(getItem(position)?.getString("pth"))
            tvTips?.setText("点击话筒开始录音")
            //选中事件
            tvPth?.isSelected = selectedPosition == position
            // The selected row gets accent-colored 20sp text, a white background and a visible
            // control panel. Every other row gets 17sp black50 text, a black5 background and a
            // hidden panel, so recycled rows never keep a stale highlight.
            if (selectedPosition == position) {
                tvFy?.setTextColor(getColor(R.color.common_accent_color))
                tvFy?.setTextSize(20f)
                rlContainer?.setBackgroundColor(getColor(R.color.white))
                rlCtrl?.setVisibility(View.VISIBLE)
            } else {
                tvFy?.setTextColor(getColor(R.color.black50))
                tvFy?.setTextSize(17f)
                rlContainer?.setBackgroundColor(getColor(R.color.black5))
                rlCtrl?.setVisibility(View.GONE)
            }
            //本地录音存在时才可播放
            if (FileUtils.fileIsExists(context.getExternalFilesDir("msc")?.absolutePath + "/" + getItem(
                    position
                )?.objectId + ".wav"
                )
            ) {
                // Play-mine is enabled with the play icon only when the recording file is found.
                // Otherwise it shows the empty icon and is disabled, so it responds to no clicks.
                ivPlayMine?.setImageResource(R.drawable.play_go)
                ivPlayMine?.isEnabled = true
            } else {
                ivPlayMine?.setImageResource(R.drawable.play_none_64)
                ivPlayMine?.isEnabled = false
            }
        }


    }
}
