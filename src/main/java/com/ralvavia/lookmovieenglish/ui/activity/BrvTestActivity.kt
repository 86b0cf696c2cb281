/*
 * Shows a pull-to-refresh, paged list of text rows read from the LeanCloud "crazy_dialog" class
 * where "fyt_parent_title" equals a fixed value. The refresh and load-more handlers build the same
 * query from the shared page and pageSize fields. Each collects every row's "fy" string in onNext
 * and hands the batch to the refresh layout in onComplete. initData starts the first refresh.
 * Refresh resets page to 1 and load-more advances it, while the RecyclerView adapter set up in
 * initView renders each string.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class BrvTestActivity : AppActivity() {
    private val TAG = BrvTestActivity::class.java.simpleName


    companion object {
        @CheckNet
        @Log
        fun start(context: Context) {
            val intent = Intent(context, BrvTestActivity::class.java)
            // Android requires a new task when an activity is started from a context that is not
            // an Activity, such as the application context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.brv_test_activity
    }

    /**
     * Looked up on first access, so it must not be read before the layout from getLayoutId is in
     * place.
     */
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_status_list) }
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.refresh_layout) }

    /**
     * One-based page number shared by both handlers. The skip is (page - 1) * pageSize, so with
     * pageSize 10, page 3 skips 20 rows and fetches rows 21 to 30.
     */
    private var page: Int = 1
    private var pageSize: Int = 10

    override fun initView() {
        // Registers String as the only item type, each bound to status_item with its text taken
        // from the model. A click on the text shows that model in a toast.
        recyclerView?.linear()?.setup {
            addType<String> { R.layout.status_item }
            onBind {
                findView<AppCompatTextView>(R.id.tv_status_text).text = getModel()
            }
            onClick(R.id.tv_status_text) {
                toast("点击文本：" + getModel<Any?>())
            }
        }

        refreshLayout?.onRefresh {
            // A refresh always restarts at the first page, so its query skips nothing.
            page = 1
            val fyParentTitle = "粤语"

            //不能忘记清空老数据
            var dataForXsDialog = arrayListOf<String?>()
            dataForXsDialog.clear()
            val dailyQuery: LCQuery<LCObject> = LCQuery<LCObject>("crazy_dialog")
            dailyQuery.setLimit(pageSize)
            dailyQuery.setSkip((page - 1) * pageSize)
            dailyQuery.whereEqualTo("fyt_parent_title", fyParentTitle)
            // The rows arrive in onNext, but the batch reaches the layout only in onComplete, so a
            // failed query adds nothing.
            dailyQuery.findInBackground().subscribe(object : Observer<List<LCObject?>?> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onNext(listDaily: List<LCObject?>) {
                    if (listDaily.size > 0) {
                        for (daily in listDaily) {
                            // A row without a "fy" value is left out: the adapter knows only String.
                            daily?.getString("fy")?.let { dataForXsDialog.add(it) }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // On a refresh error the layout switches to its error state instead of showing
                    // rows.
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {
                    addData(dataForXsDialog)
                }
            })
        }

        refreshLayout?.onLoadMore {
            // Page is raised before the query is built, so the skip below already points past the
            // rows shown so far; a failed query lowers it again.
            page = page + 1

            val fyParentTitle = "粤语"

            //不能忘记清空老数据
            var dataForXsDialog = arrayListOf<String?>()
            dataForXsDialog.clear()
            val dailyQuery: LCQuery<LCObject> = LCQuery<LCObject>("crazy_dialog")
            dailyQuery.setLimit(pageSize)
            dailyQuery.setSkip((page - 1) * pageSize)
            dailyQuery.whereEqualTo("fyt_parent_title", fyParentTitle)
            // Same query as the refresh handler, but the skip uses the page number already raised
            // above.
            dailyQuery.findInBackground().subscribe(object : Observer<List<LCObject?>?> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onNext(listDaily: List<LCObject?>) {
                    if (listDaily.size > 0) {
                        for (daily in listDaily) {
                            daily?.getString("fy")?.let { dataForXsDialog.add(it) }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // Undoes the increment so the next load-more asks for the same page again,
                    // then ends the loading state as failed.
                    page = page - 1
                    refreshLayout?.finishLoadMore(false)
                }

                override fun onComplete() {
                    addData(dataForXsDialog)
                }
            })
        }

    }

    override fun initData() {
        // Fires the onRefresh handler registered in initView, which loads the first page.
        refreshLayout?.autoRefresh()
    }

    /**
     * Builds the refresh query with an extra category2 filter and the current page. On completion
     * it sets the adapter up again and replaces its models with the result instead of appending.
     * Errors leave the list as it was.
     */
    private fun getXsDialog(categoryTitle: String, parentTitle: String) {
        //不能忘记清空老数据
        var dataForXsDialog = arrayListOf<String?>()
        dataForXsDialog.clear()
        val dialogQuery: LCQuery<LCObject> = LCQuery<LCObject>("crazy_dialog")
        dialogQuery.setLimit(pageSize)
        dialogQuery.setSkip((page - 1) * pageSize)
        dialogQuery.whereEqualTo("category2", categoryTitle)
        dialogQuery.whereEqualTo("fyt_parent_title", parentTitle)
        dialogQuery.findInBackground().subscribe(object : Observer<List<LCObject?>?> {
            override fun onSubscribe(disposable: Disposable) {
            }

            override fun onNext(listCrazyEnglish: List<LCObject?>) {
                if (listCrazyEnglish.size > 0) {
                    for (daily in listCrazyEnglish) {
                        daily?.getString("fy")?.let { dataForXsDialog.add(it) }
                    }
                }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {
                recyclerView?.linear()?.setup {
                    addType<String> { R.layout.status_item }
                    onBind {
                        findView<AppCompatTextView>(R.id.tv_status_text).text = getModel()
                    }
                    onClick(R.id.tv_status_text) {
                        toast("点击文本")
                    }
                }?.setModels(dataForXsDialog)
            }
        })
    }

    override fun onClick(view: View) {
        // No view ids are matched here, so clicks routed to this method have no effect.
        when (view.id) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
