/*
 * Shows WordBean answer choices as cards and tracks one chosen row. Assigning selectedPosition
 * redraws the old and the new row. onBindView then resets each view to its default look. It
 * highlights the card and tints the Chinese text only when the row's position matches.
 */
package com.ralvavia.lookmovieenglish.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.bean.WordBean

/**
 * desc   : Answer Adapter
 */
class AnswerAdapter(context: Context) : AppAdapter<WordBean>(context) {

    /**
     * Index of the chosen answer row, starting at -1. Assigning the value it already holds does
     * nothing, so no rows are redrawn.
     */
    var selectedPosition = -1
        set(position) {
            if (field == position) {
                return
            }
            // The old and the new row are both redrawn. For example, changing from 2 to 5 rebinds
            // rows 2 and 5, so only those two cards change their highlight.
            notifyItemChanged(field)
            field = position
            notifyItemChanged(field)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppAdapter<WordBean>.AppViewHolder(R.layout.item_test) {
        private val cvContainer: CardView? by lazy { findViewById(R.id.cv_container) }
        private val tvCn: AppCompatTextView? by lazy { findViewById(R.id.tv_cn) }
        private val tvCnEn: AppCompatTextView? by lazy { findViewById(R.id.tv_cn_en) }

        private val lavState: LottieAnimationView? by lazy {
            findViewById(R.id.lav_state_lottie)
        }

        override fun onBindView(position: Int) {
            // Every view is reset first because holders are reused. Without this, a card taken
            // from a highlighted row could keep its accent color.
            lavState?.visibility = View.GONE
            cvContainer?.run {
                setCardBackgroundColor(getColor(R.color.white))
            }
            tvCn?.run {
                text = getItem(position)?.cn
            }
            tvCn?.run {
                setTextColor(getColor(R.color.black80))
            }
            tvCn?.run {
                visibility = View.VISIBLE
            }
            tvCnEn?.run {
                text = getItem(position)?.en + " = " + getItem(position)?.cn
            }
            tvCnEn?.run {
                setTextColor(getColor(R.color.black80))
            }
            tvCnEn?.run {
                // The combined English and Chinese line is filled in but hidden as INVISIBLE,
                // which keeps its layout space.
                visibility = View.INVISIBLE
            }
            cvContainer?.run {
                isSelected = selectedPosition == position
            }
            if (selectedPosition == position) {
                tvCn?.run {
                    setTextColor(getColor(R.color.common_accent_color))
                }
            }
        }

    }
}
