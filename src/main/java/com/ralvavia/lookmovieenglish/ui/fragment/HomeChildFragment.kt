/*
 * Shows a paged, newest-first list of records from the LeanCloud class "crazy_video" for one
 * category, and opens XsVideoActivity with the tapped record. newInstance puts the category into
 * the arguments, and initData reads it and calls autoRefresh. That runs the onRefresh query
 * registered in initView. Refresh resets page to 1 and load-more increases it. Both compute skip
 * as pageSize times (page minus one) and pass results to addData.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsVideoActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * desc   : 首页列表
 *
 */
class HomeChildFragment() : TitleBarFragment<AppActivity>() {

    private val refreshLayout by lazy { findViewById<PageRefreshLayout?>(R.id.rl_ws_refresh) }
    private val recyclerView by lazy { findViewById<RecyclerView?>(R.id.rv_ws_list) }

    /**
     * The value "推荐" means no category filter; initData replaces this default with the argument.
     */
    private var category = "推荐"
    private var pageSize: Int? = 20
    /**
     * Pages count from 1, so page 3 with pageSize 20 skips 40 records.
     */
    private var page: Int? = 1

    companion object {
        private const val INTENT_KEY_IN_CATEGORY = "category"

        /**
         * Stores the category under INTENT_KEY_IN_CATEGORY so that initData can read it back after
         * the fragment is created.
         */
        fun newInstance(category: String): HomeChildFragment {
            val fragment = HomeChildFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_CATEGORY, category)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.home_child_fragment
    }

    override fun initView() {
        recyclerView?.linear()?.setup {
            // Each LCObject is shown with item_essay, filled from its title, time_line, source,
            // category and image_url fields.
            addType<LCObject>(R.layout.item_essay)
            onBind {
                findView<AppCompatTextView>(R.id.tv_title).text = getModel<LCObject>().getString("title")
                findView<AppCompatTextView>(R.id.tv_time_line).text = getModel<LCObject>().getString("time_line")
                findView<AppCompatTextView>(R.id.tv_source).text = getModel<LCObject>().getString("source")
                findView<AppCompatTextView>(R.id.tv_category).text = getModel<LCObject>().getString("category")
                findView<SimpleDraweeView>(R.id.image_cover)
                    .setImageURI(getModel<LCObject>().getString("image_url"))
            }

            onClick(R.id.fl_container){
                XsVideoActivity.start(attachActivity!!,getModel<LCObject>())
            }
        }

        refreshLayout?.onRefresh {
            // Resetting page before the query is built makes every refresh fetch the first page
            // with skip 0.
            page = 1
            var query: LCQuery<LCObject> = LCQuery<LCObject>("crazy_video")
            // whereContains matches records whose category field contains this text, not only
            // exact matches.
            if (category != "推荐") query.whereContains("category", category)
            query.orderByDescending("createdAt")
            query.limit(pageSize!!)
                .skip(pageSize!! * (page!! - 1))
                .findInBackground().subscribe(object : Observer<List<LCObject>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(lcObjects: List<LCObject>) {
                        // Each emitted list goes to the layout's addData, the same call that
                        // load-more uses.
                        addData(lcObjects)
                    }

                    override fun onError(e: Throwable) {
                        // On failure the layout shows its error state, and page stays at 1.
                        refreshLayout?.showError(null, true)
                    }

                    override fun onComplete() {
                    }
                })
        }

        refreshLayout?.onLoadMore {
            // page is increased before skip is computed, so going from page 1 to page 2 skips the
            // first 20 records.
            page = page!! + 1
            var query: LCQuery<LCObject> = LCQuery<LCObject>("crazy_video")
            if (category != "推荐") query.whereContains("category", category)
            query.orderByDescending("createdAt")
            query.limit(pageSize!!)
                .skip(pageSize!! * (page!! - 1))
                .findInBackground().subscribe(object : Observer<List<LCObject>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(lcObjects: List<LCObject>) {
                        addData(lcObjects)
                    }

                    override fun onError(e: Throwable) {
                        // The page goes back, so the next load-more asks for it again.
                        page = page!! - 1
                        refreshLayout?.finishLoadMore(false)
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    override fun initData() {
        // The category comes from the arguments set by newInstance and must be read before
        // autoRefresh, because the refresh callback filters by category.
        category = getString(INTENT_KEY_IN_CATEGORY)
        // autoRefresh fires the onRefresh callback registered in initView, so initView must run
        // first.
        refreshLayout?.autoRefresh()
    }

}
