/*
 * Shows the child categories of a parent LCObject that arrives as JSON in the launching Intent,
 * loaded from LeanCloud's "fyt_category" class where parent_title equals the parent's title. start
 * serializes the object into the extra, initData parses it back, sets the title and runs the
 * query, and pull-to-refresh clears the list and runs it again. The result drives the status
 * layout: rows on a non-empty list, an empty view otherwise, or an error view whose retry repeats
 * the query. Tapping a row opens XsDialogActivity with that row.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.hjq.base.BaseAdapter
import com.hjq.widget.layout.WrapRecyclerView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.action.StatusAction
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.adapter.XsCategoryAdapter
import com.ralvavia.lookmovieenglish.widget.StatusLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Random

class XsCategoryActivity : AppActivity(), StatusAction, OnRefreshListener, BaseAdapter.OnItemClickListener {
    internal val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_category_refresh) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById(R.id.rv_category_list) }
    private val hintLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_category_hint) }
    private var mHasShowDownloadActive: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.xs_category_activity
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    internal var adapter: XsCategoryAdapter? = null
    internal var lcObject: LCObject? = null
    private var page: Int? = 1
    private var pageSize: Int? = 1000

    override fun initView() {
        adapter = XsCategoryAdapter(this)
        adapter?.setOnItemClickListener(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshListener(this)
    }

    override fun initData() {
        // Rebuilds the parent from the JSON written by start; its title both labels the title bar
        // and selects the child rows.
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))
        titleBar?.title = lcObject?.getString("title")
        showLoading()
        // The !! throws if the parent has no title.
        getXsCategory(lcObject?.getString("title")!!)
        Random().nextInt(MyGlobal.rate)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Clearing first matters because onNext only calls setData when rows arrive, so an empty
        // result would otherwise leave the old rows showing.
        adapter?.clearData()
        getXsCategory(lcObject?.getString("title")!!)
    }

    internal fun getXsCategory(parentTitle: String) {
        // A fresh list on each call means a reload replaces the adapter's rows rather than
        // appending to them.
        val data: MutableList<LCObject> = arrayListOf<LCObject>()
        val query: LCQuery<LCObject> = LCQuery("fyt_category")
        // With page 1 and pageSize 1000, skip is (1 - 1) * 1000 = 0, so one query fetches at most
        // the first 1000 matching rows; page is never changed here.
        query.limit = pageSize!!
        // page numbers start at 1
        query.skip = (page!! - 1) * pageSize!!
        query.whereEqualTo("parent_title", parentTitle)
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(list: List<LCObject>) {
                // On an empty result the adapter is left untouched and only the empty view is
                // shown.
                if (list.size > 0) {
                    data.addAll(list)
                    adapter?.setData(data)
                    showComplete()
                } else {
                    showEmpty()
                }
            }

            override fun onError(e: Throwable) {
                // Retry shows the loading view again and reruns the same query for the same parent
                // title.
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        showLoading()
                        getXsCategory(lcObject?.getString("title")!!)
                    }
                })
            }

            override fun onComplete() {
                // Stops the pull-to-refresh animation once the query stream finishes.
                refreshLayout?.finishRefresh()
            }
        })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // The !! throws if the adapter has no item at that position.
        XsDialogActivity.start(this, adapter?.getItem(position)!!)
    }

    companion object {
        const val INTENT_LCB = "lcb"
        private const val TAG = "XsCategoryActivity"

        @CheckNet
        @Log
        fun start(context: Context, lcObject: LCObject) {
            val intent = Intent(context, XsCategoryActivity::class.java)
            // Stored as a JSON string so that initData can rebuild it with parseLCObject.
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
