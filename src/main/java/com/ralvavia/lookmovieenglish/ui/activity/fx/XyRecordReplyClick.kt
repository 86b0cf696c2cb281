/*
 * Opens a reply dialog for a tapped floor, titled with its 1-based floor number and parented to
 * that record and to the activity's lcObjectXy. When a reply is sent, it is appended to the row's
 * reply list. The row is then redrawn so its count and preview include the new reply.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import cn.leancloud.LCObject
import com.drake.brv.BindingAdapter
import com.ralvavia.lookmovieenglish.bean.RecordBean
import com.ralvavia.lookmovieenglish.ui.dialog.HfDialog
import com.hjq.base.BaseDialog

class XyRecordReplyClick(val activity: XyRecordActivity) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        HfDialog.Builder(activity)
            .setTitle("第" + (holder.adapterPosition + 1) + "楼的回复")
            .setParent(holder.getModel<RecordBean>().lcObject?.objectId, activity.lcObjectXy?.objectId!!)
            .setCanceledOnTouchOutside(true)
            .setListener(object : HfDialog.OnListener {
                override fun onSendHfCompleted(dialog: BaseDialog?, lcObject: LCObject) {
                    holder.getModel<RecordBean>().lcObjectsHf?.add(lcObject)
                    activity.recyclerView?.adapter?.notifyItemChanged(holder.adapterPosition)
                }

                // Cancelling leaves the list untouched.
                override fun onCancel(dialog: BaseDialog?) {
                }

            }).show()


    }


}
