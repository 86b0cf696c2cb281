/*
 * Handles a tap on a record's play control. If the activity's player is already playing, it resets
 * the player and stops the current animation. It then starts the tapped row's icon animation and
 * has the activity play that record's recordUrl.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.drake.brv.BindingAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.bean.RecordBean

class XyRecordPlayClick(val activity: XyRecordActivity,
                        val adapter: BindingAdapter) : Function2<BindingAdapter.BindingViewHolder, Int, Unit> {


    override fun invoke(holder: BindingAdapter.BindingViewHolder, position: Int) {
        if (activity.player!!.isPlaying) {
            activity.player?.reset()
            if (activity.animationDrawable != null) {
                activity.animationDrawable!!.stop()
            }
        }
        // The animation is kept on the activity so the next tap, on any row, can stop it.
        activity.animationDrawable =
            holder.findView<ImageView>(R.id.iv_record).drawable as AnimationDrawable
        activity.animationDrawable?.start()
        // The model is looked up by the holder's adapter position rather than by the position
        // argument.
        activity.play(adapter.getModel<RecordBean>(holder.adapterPosition)?.lcObject!!.getString("recordUrl"))

    }

}
