/*
 * Configures the nested reply preview list, binding each LCObject reply to the top-reply layout
 * with its sender name and, when present, its content.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import com.drake.brv.BindingAdapter
import com.ralvavia.lookmovieenglish.R

internal object XyRecordListSetup : Function2<BindingAdapter, RecyclerView, Unit> {
    override fun invoke(adapter: BindingAdapter, recyclerView: RecyclerView) {
        adapter.addType<LCObject>(R.layout.item_xy_record_tophf)
        adapter.onBind {
            // Content is shown only when its trimmed text is non-empty. Otherwise the view's
            // visibility is left unchanged.
            if (getModel<LCObject>().getString("content").trim() != "") {
                findView<TextView>(R.id.tv_content).visibility = View.VISIBLE
                findView<TextView>(R.id.tv_content).text =
                    getModel<LCObject>().getString("content")
            }
            // A full-width colon follows the name, so "Tom" shows as "Tom：".
            findView<TextView>(R.id.tv_name).text = getModel<LCObject>().getString("name") + "："
        }


    }
}
