/*
 * Shows a two-column grid of records from the LeanCloud class "me_yxg" for one category, and opens
 * a video screen when a card is tapped. The category comes from the fragment arguments set by
 * newInstance. initData then starts an automatic refresh, which runs the onRefresh block installed
 * in initView. While total is 0, refresh first counts the matching records and stores the count in
 * total, then fetches one randomly chosen page. Once total is non-zero, refreshes and load-mores
 * fetch a random page directly. A separate play button opens the player screen for the record held
 * in MyGlobal.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.hjq.base.BaseAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.ToolUtils
import com.ralvavia.lookmovieenglish.ui.activity.fx.FxVideoActivity
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Random

/**
 * Implements BaseAdapter.OnItemClickListener, but grid taps are handled by the onClick block in
 * setup, and clicks on views registered with setOnClickListener arrive in onClick below.
 */
class FxChildFragment : TitleBarFragment<AppActivity>(), BaseAdapter.OnItemClickListener {

    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_tj_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_tj_list) }

    /**
     * Selects the query filter. The value "推荐" matches records whose author is in a fixed list;
     * any other value matches the record's category field. initData replaces it with the fragment
     * argument.
     */
    private var category: String? = "推荐"
    /**
     * Records per page, used both as the query limit and as the divisor in getPage.
     */
    private var pageSize: Int? = 10
    /**
     * Last page picked by getPage; it is rewritten before every fetch.
     */
    private var page: Int? = 1
    /**
     * Count of matching records from the count query. A value of 0 makes refresh run the count
     * first. The value is also passed to FxVideoActivity.
     */
    private var total: Int? = 0


    override fun getLayoutId(): Int {
        return R.layout.fx_child_fragment
    }

    override fun initView() {

        /**
         * 绑定数据
         *
         */
        recyclerView?.grid(2)?.setup {
            // Every row is bound from an LCObject, so the lists handed to addData must hold
            // LCObject items.
            addType<LCObject>(R.layout.item_fx)
            onBind {
                val titleTextView = findView<TextView>(R.id.tv_title)
                titleTextView.text = getModel<LCObject>().getString("title")
                val enTitleTextView = findView<TextView>(R.id.tv_en_title)
                enTitleTextView.text = getModel<LCObject>().getString("en_title")
                val authorTextView = findView<TextView>(R.id.tv_author)
                authorTextView.text = getModel<LCObject>().getString("author")
                val imageView = findView<SimpleDraweeView>(R.id.image_cover)
                // The cover is decoded at 50 × 50 dp, converted to pixels, rather than at full
                // size.
                imageView.showThumb(getModel<LCObject>().getString("image_url"), 50f, 50f)

                // 判断是否有左右padding
                if (ToolUtils.Util.isOdd(adapterPosition + 1)) {
                    // left 10dp right 5dp
                    findView<View>(R.id.view_left_10).visibility = View.VISIBLE
                    findView<View>(R.id.view_left_5).visibility = View.GONE
                    findView<View>(R.id.view_right_10).visibility = View.GONE
                    findView<View>(R.id.view_right_5).visibility = View.VISIBLE
                } else {
                    // left 5dp right 10dp
                    findView<View>(R.id.view_left_10).visibility = View.GONE
                    findView<View>(R.id.view_left_5).visibility = View.VISIBLE
                    findView<View>(R.id.view_right_10).visibility = View.VISIBLE
                    findView<View>(R.id.view_right_5).visibility = View.GONE
                }
            }

            // Passes the tapped record, the current category and the stored total to the video
            // screen.
            onClick(R.id.fl_container) {
                FxVideoActivity.start(attachActivity!!, getModel<LCObject>(), category!!, total!!)
            }
        }
        /**
         * 这里定义下拉刷新和上加载的动作
         */
        refreshLayout?.onRefresh {

            // Results are gathered here across onNext calls and handed to addData only in
            // onComplete, so the page is shown once the stream finishes.
            val data = ArrayList<LCObject>()
            val query = LCQuery<LCObject>("me_yxg")
            // Each LCQuery carries its own conditions, so the same author or category filter is
            // rebuilt for every query object in this block.
            if ("推荐" == category) {
                val ids = ArrayList<String>()
                ids.add("TED演讲 ･ TEDTalks")
                ids.add("科学秀 ･ SciShow")
                ids.add("大想法 ･ BigThink")
                ids.add("生命学院 ･ The School of Life")
                ids.add("TED教育 ･ TEDEd")
                query.whereContainedIn("author", ids)
            } else {
                query.whereEqualTo("category", category)
            }
            // Once a count is known, the count step is skipped and a page is fetched at once.
            if (total != 0) {
                val pageQuery = LCQuery<LCObject>("me_yxg")
                if ("推荐" == category) {
                    val ids = ArrayList<String>()
                    ids.add("TED演讲 ･ TEDTalks")
                    ids.add("科学秀 ･ SciShow")
                    ids.add("大想法 ･ BigThink")
                    ids.add("生命学院 ･ The School of Life")
                    ids.add("TED教育 ･ TEDEd")
                    pageQuery.whereContainedIn("author", ids)
                } else {
                    pageQuery.whereEqualTo("category", category)
                }
                pageQuery.setLimit(pageSize!!)
                page = getPage()
                // The skip for page p is (p − 1) × pageSize. For example, page 3 with pageSize 10
                // skips 20 records and returns the next 10, newest updatedAt first.
                pageQuery.setSkip((page!! - 1) * pageSize!!)
                pageQuery.orderByDescending("updatedAt")
                pageQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(list: List<LCObject>) {
                        data.addAll(list)
                    }

                    override fun onError(e: Throwable) {
                        // Any failure here switches the layout to its error state.
                        refreshLayout?.showError(force = true)
                    }

                    override fun onComplete() {
                        addData(data)
                    }
                })
            } else {
                // First refresh: count the matching records, then fetch a page chosen within that
                // count.
                query.countInBackground().subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(integer: Int) {
                        // The count has to be stored before onComplete runs, because getPage in
                        // onComplete reads total to pick the page.
                        total = integer
                    }

                    override fun onError(e: Throwable) {
                        refreshLayout?.showError(force = true)
                    }

                    override fun onComplete() {
                        val newQuery = LCQuery<LCObject>("me_yxg")
                        if ("推荐" == category) {
                            val ids = ArrayList<String>()
                            ids.add("TED演讲 ･ TEDTalks")
                            ids.add("科学秀 ･ SciShow")
                            ids.add("大想法 ･ BigThink")
                            ids.add("生命学院 ･ The School of Life")
                            ids.add("TED教育 ･ TEDEd")
                            newQuery.whereContainedIn("author", ids)
                        } else {
                            newQuery.whereEqualTo("category", category)
                        }
                        newQuery.setLimit(pageSize!!)
                        page = getPage()
                        newQuery.setSkip((page!! - 1) * pageSize!!)
                        newQuery.orderByDescending("updatedAt")
                        newQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(list: List<LCObject>) {
                                data.addAll(list)
                            }

                            override fun onError(e: Throwable) {
                                refreshLayout?.showError(force = true)
                            }

                            override fun onComplete() {
                                addData(data)
                            }
                        })
                    }
                })
            }

        }

        // The next page is not page + 1 but a fresh pick from getPage within the stored total,
        // using the same filter as refresh.
        refreshLayout?.onLoadMore {
            page = getPage()
            val data = ArrayList<LCObject>()
            val query = LCQuery<LCObject>("me_yxg")
            if ("推荐" == category) {
                val ids = ArrayList<String>()
                ids.add("TED演讲 ･ TEDTalks")
                ids.add("科学秀 ･ SciShow")
                ids.add("大想法 ･ BigThink")
                ids.add("生命学院 ･ The School of Life")
                ids.add("TED教育 ･ TEDEd")
                query.whereContainedIn("author", ids)
            } else {
                query.whereEqualTo("category", category)
            }
            query.setLimit(pageSize!!)
            page = getPage()
            query.setSkip((page!! - 1) * pageSize!!)
            query.orderByDescending("updatedAt")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(list: List<LCObject>) {
                    data.addAll(list)
                }

                // A failed load more ends the loading footer as failed; the items already shown stay.
                override fun onError(e: Throwable) {
                    refreshLayout?.finishLoadMore(false)
                }

                override fun onComplete() {
                    addData(data)
                }
            })
        }

        // 设置点击事件
        setOnClickListener(R.id.cv_play_pause)

        // 新建一个MediaPlayer实例
        MyGlobal.mPlayer = MediaPlayer()
        MyGlobal.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    override fun initData() {
        // 获取分类名称
        category = getString(INTENT_FX_CATEGORY)
        // 从leanCloud加载数据，自动开始刷新
        refreshLayout?.autoRefresh()

    }

    /**
     * 随机页码
     *
     * @return 页码
     */
    fun getPage(): Int {
        var page = 1
        val random = Random()
        // The page is random, not sequential: one of the pages the count fills. For example,
        // total 35 and pageSize 10 give a page from 1 to 4. With fewer results than one page,
        // page stays 1.
        if (total!! >= pageSize!!) {
            page = random.nextInt((total!! + pageSize!! - 1) / pageSize!!) + 1
        }
        return page
    }

    /**
     * Loads url into this view through Fresco, with the given dp sizes converted to pixels as
     * resize options. A null or empty url returns early and leaves the view unchanged.
     */
    fun SimpleDraweeView.showThumb(url: String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        url?.let {
            if ("" == it) return
            val resizeOptions = ResizeOptions(
                DensityUtil.dip2px(context, resizeWidthDp),
                DensityUtil.dip2px(context, resizeHeightDp))
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(it))
                .setResizeOptions(resizeOptions)
                .build()
            val pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(controller)
                .setControllerListener(BaseControllerListener<ImageInfo>())

            val controller = pipelineDraweeControllerBuilder.build()
            this.controller = controller
        }
    }


    companion object {
        private const val INTENT_FX_CATEGORY = "category"

        @Log
        fun newInstance(category: String): FxChildFragment {
            val fragment = FxChildFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_FX_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * [OnItemClickListener]
     */
    override fun onItemClick(recyclerView: RecyclerView, itemView: View, position: Int) {

    }


    /**
     * Returns the opposite of the base class's setting.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }


    /**
     * Maps positions 1 to 10 to colour resource ids; any other position returns 1.
     */
    fun getColorById(position: Int): Int {

        return when (position) {
            1 -> R.color.common_accent_color
            2 -> R.color.common_accent_color_dark
            3 -> R.color.common_button_pressed_color
            4 -> R.color.common_confirm_text_color
            5 -> R.color.common_cancel_text_color
            6 -> R.color.purple
            7 -> R.color.orange
            8 -> R.color.pink
            9 -> R.color.green
            10 -> R.color.gold
            else -> 1
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_play_pause -> {
                goTjPlay()
            }
        }
    }

    /**
     * 跳转TJ_Paly
     *
     */
    private fun goTjPlay() {
        // With no record in MyGlobal the player has nothing to open, so a tip is shown instead.
        if (MyGlobal.lcObject != null) {
            MyGlobal.lcObject?.let { TjPlayActivity.start(attachActivity!!, it) }
        } else {
            toast(getString(R.string.tj_global_tip))
        }
    }

}
