/*
 * Lists rows of the wcw_wt LeanCloud table as a paged feed, filtered by the type string given
 * through newInstance unless it equals the default "不限". initData reads that type and triggers an
 * automatic refresh. The refresh and load-more handlers each build a query whose skip is derived
 * from page and pageSize, collect the results in a local list and hand it to the layout once the
 * stream completes. Tapping a row stores it in MyGlobal.lcObject before opening TjPlayActivity,
 * and the play-pause button later reopens that stored row.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.flexbox.FlexboxLayout
import com.hjq.base.BaseAdapter
import com.hjq.widget.view.DrawableTextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class TjChildFragment : TitleBarFragment<AppActivity>(), BaseAdapter.OnItemClickListener {

    private val refreshLayout: PageRefreshLayout? by lazy {
        findViewById<PageRefreshLayout>(R.id.rl_tj_refresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rv_tj_list)
    }

    private val flexBoxLayout: FlexboxLayout? by lazy {
        findViewById<FlexboxLayout>(R.id.fbl_tag)
    }

    /**
     * The default value turns off the type filter in both queries, and initData overwrites it with
     * the argument. page counts from 1.
     */
    private var type: String ? = "不限"
    private var pageSize: Int?=10
    private var page: Int ?= 1

    companion object{
        private const val INTENT_TJ_TYPE = "type"

        /**
         * Stores the type in the arguments bundle under INTENT_TJ_TYPE so initData can read it
         * back.
         */
        @Log
        fun newInstance(type: String):TjChildFragment{
            val fragment = TjChildFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_TJ_TYPE,type)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun initView() {
        // Each item is an LCObject, and its text fields and cover URL are read by key on every
        // bind. The cover is requested at 100 by 100 dp through showThumb.
        recyclerView?.linear()?.setup{
            addType<LCObject> { R.layout.tj_item }
            onBind {
                findView<AppCompatTextView>(R.id.tv_title).text = getModel<LCObject>().getString("title")
                findView<AppCompatTextView>(R.id.tv_desc).text = getModel<LCObject>().getString("desc")
                findView<AppCompatTextView>(R.id.tv_source).text = getModel<LCObject>().getString("source")
                findView<DrawableTextView>(R.id.tv_sound_count).text = getModel<LCObject>().getString("sound_count")
                showThumb(findView<SimpleDraweeView>(R.id.image_cover),getModel<LCObject>().getString("image_url"),100f,100f)
            }
            // Remembering the tapped row in MyGlobal is what lets the play-pause button reopen it
            // later through goTjPlay.
            R.id.fl_container.onClick() {
                MyGlobal.lcObject = getModel<LCObject>()
                TjPlayActivity.start(attachActivity!!, getModel())
            }
        }

        refreshLayout?.onRefresh {
            page=1
            // Results are buffered here and passed to addData only in onComplete, so a stream that
            // errors after emitting adds nothing.
            val list:MutableList<LCObject> = mutableListOf<LCObject>()

            val query = LCQuery<LCObject>("wcw_wt")
            if (!type?.equals("不限")!!)
                query.whereContains("type",type)
            query.limit=pageSize!!
            // With page reset to 1 this gives skip 0, so the first pageSize rows, 10 by default,
            // are fetched.
            query.skip=(page!!-1)*pageSize!!
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    list.addAll(lcObjects)
                }
                override fun onError(e: Throwable) {
                    // 异常处理
                    refreshLayout?.showError(force = true)
                }
                override fun onComplete() {
                    addData(list)
                }
            })
        }
        refreshLayout?.onLoadMore {
            // The page counter is advanced before the query is built, so the skip below already
            // points at the next page. A failed load takes the counter back.
            page = page!!+1
            val list:MutableList<LCObject> = mutableListOf<LCObject>()

            val query = LCQuery<LCObject>("wcw_wt")
            if (!type?.equals("不限")!!)
                query.whereContains("type",type)
            query.limit=pageSize!!
            // After the increment, page 2 with pageSize 10 gives skip 10, which is rows 11 to 20.
            // Page 3 gives skip 20.
            query.skip=(page!!-1)*pageSize!!
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    list.addAll(lcObjects)
                }
                override fun onError(e: Throwable) {
                    // 异常处理
                    page = page!! - 1
                    // false marks this load-more as unsuccessful.
                    refreshLayout?.finishLoadMore(false)
                }
                override fun onComplete() {
                    addData(list)
                }
            })
        }

        // Routes taps on the play-pause control to onClick below.
        setOnClickListener(R.id.cv_play_pause)


        // The shared player is made once, routed to the music stream.
        if (MyGlobal.mPlayer == null) {
            MyGlobal.mPlayer = MediaPlayer()
            MyGlobal.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }


    }

    override fun initData() {
        // Reads the value that newInstance stored under INTENT_TJ_TYPE. autoRefresh then runs the
        // onRefresh query above for the first page.
        type = getString(INTENT_TJ_TYPE)
        refreshLayout?.autoRefresh()

    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts whatever the base class returns.
        return !super.isStatusBarEnabled()
    }
    /**
     * Converts the dp size to pixels so large covers are downsized before display. It does nothing
     * for a null view or a null or empty URL.
     */
    fun showThumb(draweeView: SimpleDraweeView?, url: String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        if (url == null || url == "") return
        if (draweeView == null) return
        val imageRequest = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(
                ResizeOptions(
                    DensityUtil.dip2px(draweeView.context, resizeWidthDp),
                    DensityUtil.dip2px(draweeView.context, resizeHeightDp)
                )
            )
            .build()
        // Passing the view's current controller lets Fresco reuse it when a row is rebound.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(draweeView.controller)
            .setControllerListener(BaseControllerListener<ImageInfo>())
            .build()
        draweeView.setController(controller)
    }

    override fun getLayoutId(): Int {
        return R.layout.tj_child_fragment
    }

    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {

    }


    override fun onClick(view: View) {
        when(view.id){
            R.id.cv_play_pause -> goTjPlay()
        }
    }

    private fun goTjPlay(){
        // Opens the row last stored in MyGlobal.lcObject. If no row has been stored yet, only a
        // hint is shown.
        if(MyGlobal.lcObject!=null){
            MyGlobal.lcObject?.let { TjPlayActivity.start(attachActivity!!, it) }
        }else{
            toast(getString(R.string.tj_global_tip))
        }
    }
}
