/*
 * Shows course records from the LeanCloud class "StudyCouse" in a two-column grid, loading them
 * page by page through a pull-to-refresh layout. newInstance puts a parent tag into the arguments.
 * initView sets up the grid binding and the refresh handler. initData then reads the tag and
 * starts the first load. The tag must be set before autoRefresh runs, because the query filters on
 * it. Tapping a course opens XsKcVideoActivity with that course's name.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsKcVideoActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class XsKcFragment : TitleBarFragment<AppActivity>() {

    companion object {
        private const val INTENT_PARENT_TAG = "parentTag"

        /**
         * The tag is stored under INTENT_PARENT_TAG, the same key initData reads back, so build
         * the fragment through this method.
         */
        fun newInstance(parentTag: String) : XsKcFragment{
            val fragment = XsKcFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_PARENT_TAG, parentTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in initData; every query filters "parent_tag" by this value.
     */
    private var parentTag : String ?= null

    /** 下拉刷新布局 */
    private val refreshLayout by lazy { findViewById<PageRefreshLayout>(R.id.rl_ws_refresh) }
    /** 列表 */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_ws_list) }

    /** 每页多少条数据 */
    private var pageSize = 30
    /** 当前在第几页 */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.ws_kc_fragment
    }

    override fun initView() {
        // Each LCObject fills one cell of the two-column grid from its "couse_name" and
        // "image_url" fields, with the keys spelled as the code reads them.
        recyclerView?.grid(2)?.setup {
            addType<LCObject> { R.layout.ws_kc_item }
            onBind {
                findView<AppCompatTextView>(R.id.tv_course_name).text = getModel<LCObject>().getString("couse_name")
                findView<SimpleDraweeView>(R.id.image_cover).setImageURI(getModel<LCObject>().getString("image_url"))
            }
            onClick(R.id.fl_container) {
                // The `!!` means a tap while the fragment has no attached activity would throw.
                XsKcVideoActivity.start(attachActivity!!, getModel<LCObject>().getString("couse_name"))
            }
        }
        refreshLayout?.apply {
            onRefresh {
                // The layout runs this handler for load-more too; its index is 1 on a refresh, so
                // the skip below starts from the first record again, and the next page after.
                page = index
                val query = LCQuery<LCObject>("StudyCouse")
                // Only records under this fragment's parent tag are shown, and those whose type is
                // "dialog" are left out.
                query.whereEqualTo("parent_tag", parentTag)
                query.whereNotEqualTo("type", "dialog")
                query.limit(pageSize)
                // On a refresh this skip is 30 * (1 - 1) = 0, so it loads the first 30 records.
                query.skip(pageSize * (page - 1))
                query.findInBackground().subscribe(object : Observer<List<LCObject>> {

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(list: List<LCObject>) {
                        // addData hands the page to the layout; on load-more with index 2 the skip
                        // is 30, so this adds records 31 to 60.
                        addData(list)
                    }

                    override fun onError(e: Throwable) {
                        // Any query failure shows the layout's error state instead of the list.
                        refreshLayout?.showError(refresh = true)
                    }
                })
            }
        }
    }

    override fun initData() {
        parentTag = getString(INTENT_PARENT_TAG)
        // This triggers the onRefresh handler set in initView, so it must run after parentTag is
        // assigned.
        refreshLayout?.autoRefresh()
    }
}
