package com.ralvavia.lookmovieenglish.ui.activity.fx

import cn.leancloud.LCObject
import com.drake.brv.BindingAdapter
import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.bean.RecordBean
import com.ralvavia.lookmovieenglish.ui.dialog.HfDialog

class SecondReplyClickAction(private val activity: XyRecordActivity) : Function2<BindingAdapter.BindingViewHolder,Int,Unit>{
    /**
     * The title numbers floors from 1, so adapterPosition 0 reads as floor 1; setParent throws if
     * the activity's lcObjectXy or its objectId is null.
     */
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        HfDialog.Builder(activity).setTitle("第" + (holder.adapterPosition + 1) + "楼的回复")
            .setParent((holder.model as RecordBean).lcObject?.objectId,activity.lcObjectXy?.objectId!!).setCanceledOnTouchOutside(true)
            .setListener(object : HfDialog.OnListener {
                // The reply is appended to the local list only and the row is redrawn; no reload
                // is made, so the new reply shows without a server round trip.
                override fun onSendHfCompleted(dialog: BaseDialog?, lcObject: LCObject) {
                    // 回复成功后只在本地追加并刷新该条目
                    (holder.model as RecordBean).lcObjectsHf?.add(lcObject)
                    val mRecyclerView = activity.recyclerView
                    mRecyclerView?.adapter?.notifyItemChanged(holder.adapterPosition)
                }

                // Cancelling does nothing.
                override fun onCancel(dialog: BaseDialog?) {

                }

            }).show()
    }
}
