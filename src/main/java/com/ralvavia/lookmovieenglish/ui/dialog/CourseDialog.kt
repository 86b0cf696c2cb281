/*
 * Shows a half-screen dialog that lists course records in a three-column grid, each cell with a
 * cover image and title. The Builder inflates the layout, hands the list to a private adapter and
 * sends close-button taps and item taps to an optional OnListener. Tapping an item reports it
 * through onSelected and then dismisses; the close button dismisses and then calls onCancel. The
 * adapter highlights the cell whose position equals MyGlobal.coursePos and loads covers through
 * Fresco at a reduced decode size.
 */
package com.ralvavia.lookmovieenglish.ui.dialog

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.SingleClick
import com.ralvavia.lookmovieenglish.app.AppAdapter
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal

class CourseDialog {
    /**
     * Callbacks for the dialog's outcome; onCancel has an empty default body, so implementers only
     * need onSelected.
     */
    interface OnListener {
        fun onSelected(dialog: BaseDialog?, course: LCObject, position: Int)

        fun onCancel(dialog: BaseDialog?) {}
    }

    class Builder(activity: Activity, list: List<LCObject>) :
        BaseDialog.Builder<Builder>(activity), BaseAdapter.OnItemClickListener


    {

        // Both lookups run lazily on first access, which in init happens after setContentView, so
        // the views already exist when they are resolved.
        private val closeView: ImageView? by lazy { findViewById(R.id.iv_course_close) }
        private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_course_list) }
        var data:List<LCObject> = mutableListOf()
        private val adapter: CourseAdapter = CourseAdapter(activity)
        // Stays null until setListener is called; while null, both callbacks are skipped but the
        // dialog still dismisses.
        private var listener: OnListener? = null

        init {
            setContentView(R.layout.course_dialog)
            // The height is half the screen's pixel height, so a 1920 px display gives a 960 px
            // dialog.
            setHeight(resources.displayMetrics.heightPixels /2)

            // 设置点击监听
            setOnClickListener(closeView)

            data = list
            adapter.setData(data)
            adapter.setOnItemClickListener(this)

            recyclerView?.layoutManager = GridLayoutManager(activity, 3)
            recyclerView?.adapter = adapter
        }

        @SingleClick
        override fun onClick(view: View) {
            // The dialog is dismissed before onCancel runs, so the listener sees it already
            // closing.
            if (view === closeView) {
                dismiss()
                listener?.onCancel(dialog)
            }
        }

        @Suppress("MemberVisibilityCanBePrivate")
        fun setListener(listener: OnListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            // If getItem returns null, no selection is reported, but the dialog still dismisses
            // below.
            val course: LCObject? = adapter.getItem(position)
            if (course != null) {

                listener?.onSelected(dialog, course, position)
            }
            dismiss()
        }
    }

    /**
     * 课程适配器
     */
    private class CourseAdapter constructor(context: Context) :
        AppAdapter<LCObject>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder : AppAdapter<LCObject>.AppViewHolder(R.layout.item_video_new) {
            private val flContainer: FrameLayout? by lazy  { findViewById(R.id.fl_container) }
            private val imageCover: SimpleDraweeView? by lazy  { findViewById(R.id.image_cover)  }
            private val tvTitle: TextView? by lazy  { findViewById(R.id.tv_title)  }

            override fun onBindView(position: Int) {

                showThumb(imageCover, getItem(position).getString("image_url"), 100f, 100f)
                tvTitle?.text = getItem(position).getString("title")
                // Both branches set a color because RecyclerView reuses holders, so a recycled
                // orange cell must be reset. For example, with coursePos 2 only the third cell is
                // orange.
                if (MyGlobal.coursePos == null || MyGlobal.coursePos != position){
                    flContainer?.setBackgroundColor(resources.getColor(R.color.white))
                }else{
                    flContainer?.setBackgroundColor(resources.getColor(R.color.orange))
                }
            }
        }

        fun showThumb(
            draweeView: SimpleDraweeView?, url: String?, resizeWidthDp: Float,
            resizeHeightDp: Float
        ) {
            // A null or empty URL, or a missing view, skips loading and leaves the view's current
            // image unchanged.
            if (url == null || "" == url) {
                return
            }
            if (draweeView == null) {
                return
            }
            val uri = Uri.parse(url)
            // The resize options make Fresco decode near the target size, with dp converted to
            // pixels through DensityUtil.dip2px, rather than at full source resolution.
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(
                    ResizeOptions(
                        DensityUtil.dip2px(
                            draweeView.context, resizeWidthDp
                        ),
                        DensityUtil.dip2px(draweeView.context, resizeHeightDp)
                    )
                )
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.controller)
                .setControllerListener(BaseControllerListener<ImageInfo?>())
                .build()
            draweeView.controller = controller
        }

    }
}
