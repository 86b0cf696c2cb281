/*
 * Shows a dialog that lays out a list of strings in a five-column grid. Tapping a cell passes that
 * string and its position to an OnListener, then closes the dialog. The Builder's init block sets
 * the content view, fills a TabAdapter with the list and registers itself as the adapter's click
 * listener. Each view holder puts one string into a text view.
 */
package com.ralvavia.lookmovieenglish.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppAdapter

class TabDialog {


    class Builder(activity: Activity,list: List<String>) : BaseDialog.Builder<Builder>(activity),
        BaseAdapter.OnItemClickListener {

        private var listener: OnListener? = null
        /**
         * Resolved lazily on first use, which comes after setContentView has inflated tab_dialog
         * in init.
         */
        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_tab_list) }
        var data: List<String> = ArrayList()
        private val adapter: TabAdapter

        init {
            setContentView(R.layout.tab_dialog)
            data = list
            adapter = TabAdapter(activity).apply {
                setData(this@Builder.data)
                setOnItemClickListener(this@Builder)
            }
            // Five columns, so 12 tabs fill rows of 5, 5 and 2.
            recyclerView?.layoutManager = GridLayoutManager(activity, 5)
            recyclerView?.adapter = adapter

        }

        /**
         * Returns the builder so calls can chain. With a null listener, taps still dismiss the
         * dialog but report nothing.
         */
        fun setListener(listener: OnListener?): Builder {
            this@Builder.listener = listener
            return this@Builder
        }

        /**
         * If getItem yields null for the position, no callback runs, but dismiss still closes the
         * dialog.
         */
        override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {
            adapter.getItem(position)?.let {
                listener?.onSelected(getDialog(), it, position)
            }
            dismiss()
        }

    }

    /**
     * 标签列表适配器
     */
    private class TabAdapter(context: Context) : AppAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            return ViewHolder()
        }

        private inner class ViewHolder : AppViewHolder(R.layout.item_tab) {

            private val tvTab: AppCompatTextView? by lazy { findViewById(R.id.tv_tab) }

            /**
             * Sets the cell's text to the string stored at this position.
             */
            override fun onBindView(position: Int) {
                getItem(position).let {
                    tvTab?.text = getItem(position)
                }
            }
        }
    }

    /**
     * Implementers must provide onSelected; onCancel has an empty default body.
     */
    interface OnListener {

        /**
         * 选中回调
         */
        fun onSelected(dialog: BaseDialog?, tab: String, position: Int)

        /**
         * 取消回调
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
