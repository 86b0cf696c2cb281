/*
 * Shows a two-column grid of LeanCloud category rows whose "tag" matches the tag passed to
 * newInstance, loaded page by page through pull-to-refresh and load-more. newInstance stores the
 * tag in the arguments, and initData reads it back before starting the first refresh. The
 * onRefresh handler set up in initView runs each page query, newest rows first, and appends the
 * results to the grid. Tapping a cell opens XsDialogActivity with that cell's row.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.annotaion.DividerOrientation
import com.drake.brv.utils.divider
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsDialogActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class XsDialogFragment : TitleBarFragment<AppActivity?>() {
    companion object {
        /** Argument key for the parent tag */
        private const val INTENT_PARENT_TAG = "parentTag"

        /**
         * The tag is saved under the same key that initData reads, so it comes back when the
         * fragment is recreated from its arguments.
         */
        fun newInstance(parentTag: String): XsDialogFragment {
            val fragment = XsDialogFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_PARENT_TAG, parentTag)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var parentTag: String? = null
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById<PageRefreshLayout>(R.id.rl_ws_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rv_ws_list) }

    override fun getLayoutId(): Int {
        return R.layout.xs_dialog_fragment
    }

    override fun initView() {
        // Each cell is bound to one LCObject row returned by the query below.
        recyclerView?.grid(2, RecyclerView.VERTICAL)?.divider {
            setDrawable(R.drawable.divider_horizontal)
            orientation = DividerOrientation.GRID
            startVisible = false
            endVisible = false
            includeVisible = false
        }?.setup {
            addType<LCObject>(R.layout.item_category)

            onBind {
                // The cell title is the row's "category2" field.
                findView<AppCompatTextView>(R.id.tv_title).text =
                    getModel<LCObject>().getString("category2")

            }

            onClick(R.id.fl_container) {
                // The tapped row object is passed as-is to the activity.
                XsDialogActivity.start(getAttachActivity()!!, getModel())
            }
        }

        refreshLayout?.onRefresh {
            // The layout runs this handler for load-more too; its index is 1 on a refresh and
            // the next page on a load-more.
            page = index

            val query = LCQuery<LCObject>("crazy_lx_category2")
            query.orderByDescending("createdAt")
            query.limit(pageSize!!)
            // A refresh reads the first 100 newest rows (skip 100 * 0 = 0), a load-more the next
            // 100.
            query.skip(pageSize!! * (page!! - 1))
            // parentTag is read when each query is built, so it must be set by initData before the
            // first refresh.
            query.whereEqualTo("tag", parentTag)
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(lcObjects: List<LCObject>) {
                    addData(lcObjects)
                }

                override fun onError(e: Throwable) {
                    // Any query failure switches the layout to its error state instead of adding
                    // rows.
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {

                }
            })
        }
    }

    override fun initData() {
        parentTag = getString(INTENT_PARENT_TAG)

        // Starts the first load, which runs the onRefresh handler with index 1.
        refreshLayout?.autoRefresh()
    }

    /**
     * Rows per page, used both as the query limit and as the skip step.
     */
    private var pageSize: Int? = 100
    private var page: Int? = 1
}
