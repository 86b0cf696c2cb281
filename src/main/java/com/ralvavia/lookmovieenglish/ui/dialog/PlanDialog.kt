/*
 * Shows a two-column picker for a study plan: one column of words per day (5 to 100 in steps of 5)
 * and, beside it, the number of days needed to cover the word total, with a label for the finish
 * date. The Builder computes one list of 20 PlanBean rows in its constructor and gives it to both
 * adapters. It keeps the columns aligned by replaying each user scroll on the other column. The
 * centred row of the per column, read from its PickerLayoutManager, sets the date label and
 * supplies the values passed to OnListener on confirm.
 */
package com.ralvavia.lookmovieenglish.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.SingleClick
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.bean.PlanBean
import com.ralvavia.lookmovieenglish.manager.PickerLayoutManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class PlanDialog {

    /**
     * wordCount must be non-null when the constructor runs, because every row's days and date are
     * computed there.
     */
    class Builder : CommonDialog.Builder<Builder> {
        // 单词总数
        private var wordCount: Int? = 0
        // 每天学习单词个数
        private var perCount: Int? = 20
        private val perView by lazy { findViewById<RecyclerView>(R.id.rv_plan_per) }
        private val daysView by lazy { findViewById<RecyclerView>(R.id.rv_plan_days) }


        private val tvDate by lazy {
            findViewById<AppCompatTextView>(R.id.tv_date) }

        private val perAdapter: PerAdapter
        private val daysAdapter: DaysAdapter

        private val perManager: PickerLayoutManager
        private val daysManager: PickerLayoutManager

        // 计划选择监听器

        private var listener: OnListener? = null

        constructor(context: Context, wordCount: Int?, per: Int?) : super(context) {
            setCustomView(R.layout.plan_dialog)
            this.wordCount = wordCount
            perCount = per

            perAdapter = PerAdapter(context)
            daysAdapter = DaysAdapter(context)

            // Each step gives one row, for example wordCount 103 and step 4: per 20, days ceil(103
            // / 20) = 6, and a date six days after today.
            val perData = ArrayList<PlanBean>(20)
            for (i in 0 until 20) {
                val step=i+1
                val plan=PlanBean(step * 5, getDays(wordCount, step * 5), getDate(getDays(wordCount, step * 5)))
                perData.add(plan)
            }

            perAdapter.data = perData

            // Both columns share one list, so index i in either column describes the same plan.
            daysAdapter.data = perData

            // Each column has its own manager, but only perManager's picked position is read, for
            // the label and for the confirmed values.
            perManager = PickerLayoutManager.Builder(context).build()
            daysManager = PickerLayoutManager.Builder(context).build()
            perView?.layoutManager = perManager
            daysView?.layoutManager = daysManager

            // 两个列表联动滚动，并同步显示完成日期
            perView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Returns unless this column is being dragged or flung, so the scrollBy
                    // applied from the other column is not sent back to it.
                    if (perView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        return
                    }
                    // Moves the days column by the same offset, which keeps its centred row
                    // matched to the per column's row.
                    daysView?.scrollBy(dx, dy)

                    // The date label follows the picked (centred) row of the per column, whichever
                    // list is being dragged.
                    tvDate?.text = perData[perManager.getPickedPosition()]?.date
                }
            })
            // Mirrors the listener above in the other direction, so dragging either column moves
            // both.
            daysView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (daysView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        return
                    }
                    perView?.scrollBy(dx, dy)
                    tvDate?.text = perData[perManager.getPickedPosition()]?.date
                }
            })
            perView?.adapter = perAdapter
            daysView?.adapter = daysAdapter
            // per must be a multiple of 5 from 5 to 100 for this index to fall within the 20 rows.
            // For example, 20 gives 20 / 5 - 1 = 3, the fourth row.
            perView?.scrollToPosition(perCount!! / 5 - 1)
            daysView?.scrollToPosition(perCount!! / 5 - 1)
            // Sets the label from the starting row so a date shows before any scroll happens.
            tvDate?.text = (perData[perCount!! / 5 - 1]?.date)
        }

        @SingleClick
        override fun onClick(view: View) {
            when (view.id) {
                // Dismisses the dialog, then reports the per, days and date of the per column's
                // centred row. Through the shared list these are the same values the days column
                // shows.
                R.id.tv_ui_confirm -> {
                    autoDismiss()
                    if (listener != null) {
                        listener!!.onSelected(
                            dialog,
                            perAdapter.getItem(perManager.getPickedPosition())?.per!!,
                            perAdapter.getItem(perManager.getPickedPosition())?.days!!,
                            perAdapter.getItem(perManager.getPickedPosition())?.date!!
                        )
                    }
                }

                // Dismisses the dialog and notifies the listener, if one is set.
                R.id.tv_ui_cancel -> {
                    autoDismiss()
                    if (listener != null) {
                        listener!!.onCancel(dialog)
                    }
                }
            }
        }

        /**
         * Adds dateAdd days to the current date through Calendar, which rolls over months and
         * years, and formats the result as year, month and day with unit characters.
         */
        fun getDate(dateAdd: Int?): String {
            val date: String
            val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日")
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.DATE, dateAdd!!)
            date = simpleDateFormat.format(calendar.time)
            return date
        }

        /**
         * Ceiling division: 103 words at 5 per day gives 103 % 5 = 3, so 20 + 1 = 21 days. A count
         * of 0 gives 0.
         */
        fun getDays(count: Int?, perCount: Int?): Int{
            return if (count!! % perCount!! == 0) count / perCount else count / perCount + 1
        }

        /**
         * 设置计划默认选择的单词个数
         */
        fun setDefaultPlan(per: String?): Builder? {
            if (per != null) {
                this.setPer(per)
            }
            return this
        }

        /**
         * [per] is the words per day (5, 10, ... 100), picked as row per / 5 - 1. Throws
         * NumberFormatException when the text is not a whole number.
         */
        fun setPer(per: String?): Builder? {
            if (per != null) {
                this.setPer(per.toInt() / 5 - 1)
            }
            return this
        }

        fun setPer(row: Int): Builder? {
            var row = row
            // A negative row or row 24 goes to the first row; any row above the last index is
            // clamped to the last row.
            if (row < 0 || row == 24) {
                row = 0
            } else if (row > perAdapter.count - 1) {
                row = perAdapter.count - 1
            }
            // Scrolls only the per column. This is a programmatic scroll, not a drag, so neither
            // the days column nor the date label follows it.
            perView?.scrollToPosition(row)
            return this
        }



        fun setListener(listener: OnListener?): Builder? {
            this.listener = listener
            return this
        }
    }

    /**
     * Binds each row's per value into picker_item for the left column.
     */
    private class PerAdapter(context: Context) : AppAdapter<PlanBean>(context) {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AppViewHolder {
            return ViewHolder()
        }

        private inner class ViewHolder : AppAdapter<PlanBean>.AppViewHolder(R.layout.picker_item) {
            private val pickerView by lazy {
                findViewById<TextView>(R.id.tv_picker_name)
            }

            override fun onBindView(position: Int) {
                if (pickerView != null) {
                    pickerView?.text=getItem(position)?.per.toString()
                }
            }

        }
    }

    /**
     * Uses the same row layout as PerAdapter but shows each row's days value.
     */
    private class DaysAdapter(context: Context) : AppAdapter<PlanBean>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : AppViewHolder {
            return ViewHolder()
        }

        private inner class ViewHolder : AppAdapter<PlanBean>.AppViewHolder(R.layout.picker_item) {
            private val pickerView by lazy {
                findViewById<TextView>(R.id.tv_picker_name)
            }

            override fun onBindView(position: Int) {
                if (pickerView != null) {
                    pickerView?.text=getItem(position)?.days.toString()
                }
            }

        }
    }

    /**
     * onCancel has an empty default body, so implementers only have to handle onSelected.
     */
    interface OnListener {
        /**
         * 选择回调
         */
        fun onSelected(dialog: BaseDialog?, per: Int, days: Int, date: String?)

        /**
         * 取消回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
