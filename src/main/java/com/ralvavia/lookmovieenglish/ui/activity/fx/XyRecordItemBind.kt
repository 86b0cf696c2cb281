/*
 * Binds one record row from its RecordBean model. It fills the name, jxh, reply count, floor label
 * with time and icon, then shows or hides the voice and text parts by whether recordUrl and
 * content are present. When the record has replies, it shows a summary line and sets up the nested
 * reply list through XyRecordListSetup. It then feeds that list a preview of the first replies
 * through the row's PageRefreshLayout. The activity is held only for its showTime formatting.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.bean.RecordBean

internal class XyRecordItemBind(val activity : XyRecordActivity) : (BindingAdapter.BindingViewHolder) -> Unit {
    override fun invoke(holder: BindingAdapter.BindingViewHolder) {
        holder.findView<TextView>(R.id.tv_name).text = holder.getModel<RecordBean>().lcObject?.getString("name")
        holder.findView<TextView>(R.id.tv_jxh).text = holder.getModel<RecordBean>().lcObject?.getString("jxh")
        holder.findView<TextView>(R.id.tv_hfs).text = holder.getModel<RecordBean>().lcObjectsHf?.size.toString()//回复数
        // Floor number is the 1-based adapter position, so the row at position 0 reads "第1楼·"
        // followed by showTime of the record's createdAt with a null second argument.
        holder.findView<TextView>(R.id.tv_time).text = "第${holder.adapterPosition+1}楼·" + activity.showTime(holder.getModel<RecordBean>().lcObject?.createdAt,null)
        holder.findView<SimpleDraweeView>(R.id.sdv_icon).setImageURI(holder.getModel<RecordBean>().lcObject?.getString("iconUrl"))
        // A missing or blank recordUrl or content hides its views again, since a recycled row may
        // still show them from an earlier record.
        if (!holder.getModel<RecordBean>().lcObject?.getString("recordUrl").isNullOrBlank()) {
            holder.findView<ImageView>(R.id.iv_record).visibility = View.VISIBLE
            holder.findView<TextView>(R.id.tv_time_count).visibility = View.VISIBLE
            // A double quote is appended to the stored time, so a time of "12" shows as 12".
            holder.findView<TextView>(R.id.tv_time_count).text = holder.getModel<RecordBean>().lcObject?.getString("time") + "\""
        } else {
            holder.findView<ImageView>(R.id.iv_record).visibility = View.GONE
            holder.findView<TextView>(R.id.tv_time_count).visibility = View.GONE
        }

        if (!holder.getModel<RecordBean>().lcObject?.getString("content").isNullOrBlank()) {
            holder.findView<TextView>(R.id.tv_content).visibility = View.VISIBLE
            holder.findView<TextView>(R.id.tv_content).text = holder.getModel<RecordBean>().lcObject?.getString("content")
        } else {
            holder.findView<TextView>(R.id.tv_content).visibility = View.GONE
        }


        if(holder.getModel<RecordBean>().lcObjectsHf!!.size > 0){
            holder.findView<RelativeLayout>(R.id.rl_hfs_desc)?.visibility = View.VISIBLE
            // For example, five replies give "查看全部5条回复".
            holder.findView<TextView>(R.id.tv_hfs_desc).text = "查看全部${holder.getModel<RecordBean>().lcObjectsHf?.size}条回复"
            // The nested RecyclerView gets a linear layout, and XyRecordListSetup registers the
            // LCObject item type and its binding.
            holder.findView<RecyclerView>(R.id.rv_hf).linear().setup(XyRecordListSetup)
            // preview of at most the first three replies
            var data = arrayListOf<Any>()
            // Traced by size: one reply adds item 0, two replies add items 0 and 1, and five
            // replies match only the third branch and add items 0 to 2.
            if (holder.getModel<RecordBean>().lcObjectsHf!!.size >=1 && holder.getModel<RecordBean>().lcObjectsHf!!.size < 2 ){
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(0))
            }
            if (holder.getModel<RecordBean>().lcObjectsHf!!.size >=2 && holder.getModel<RecordBean>().lcObjectsHf!!.size < 3 ){
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(0))
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(1))
            }
            if (holder.getModel<RecordBean>().lcObjectsHf!!.size >= 3){
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(0))
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(1))
                data.add(holder.getModel<RecordBean>().lcObjectsHf!!.get(2))
            }
            // The preview goes to the refresh layout wrapping the nested list, which appends it as
            // page data rather than setting rv_hf's models directly.
            holder.findView<PageRefreshLayout>(R.id.rl_hf_refresh).addData(data)
        }else{
            holder.findView<RelativeLayout>(R.id.rl_hfs_desc)?.visibility = View.GONE
        }
    }

}
