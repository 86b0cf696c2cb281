package com.ralvavia.lookmovieenglish.ui.activity.fx

import com.drake.brv.BindingAdapter
import com.ralvavia.lookmovieenglish.bean.RecordBean

class AvatarClickAction(private val activity: XyRecordActivity) : Function2<BindingAdapter.BindingViewHolder,Int,Unit>{
    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        // A field the record lacks, or a null lcObject, goes to the page as an empty text.
        XyAvatarActivity.start(
            activity,
            (holder.model as RecordBean).lcObject?.getString("iconUrl") ?: "",
            (holder.model as RecordBean).lcObject?.getString("unionid") ?: "",
            (holder.model as RecordBean).lcObject?.getString("name") ?: "",
            (holder.model as RecordBean).lcObject?.getString("jxh") ?: "",
            (holder.model as RecordBean).lcObject?.getString("home_town") ?: "")
    }
}
