/*
 * Receives one page of parent records from a load-more query and fetches their child rows before
 * the page is shown. When the page has records, it queries crazy_xy_records for rows whose
 * parentId matches any parent's objectId. It then hands both sets, with the shared pageRecords and
 * layout, to LoadMoreRecordsObserver. An empty page only ends the load-more.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.ralvavia.lookmovieenglish.bean.RecordBean

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LoadMoreObserver(private val activity: XyRecordActivity,
                       private  val pageRecords:MutableList<RecordBean>,
                       private val layout: PageRefreshLayout):Observer<List<LCObject>> {



    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(lcRecords: List<LCObject>) {
        if(lcRecords.isNotEmpty()){
            val query:LCQuery<LCObject> = LCQuery("crazy_xy_records");
            // 查询这些父记录下的子记录
            val parentIds = mutableListOf<String>()
            lcRecords.forEach {
                parentIds.add(it.objectId)
            }
            // Children are matched by their parentId against the objectId of each parent on this
            // page.
            query.whereContainedIn("parentId", parentIds)
            query.findInBackground().subscribe(LoadMoreRecordsObserver(lcRecords,activity,pageRecords,layout))

        }else{
            // An empty page skips the child query and only ends the load-more.
            activity.refreshLayout?.finishLoadMore()
        }
    }

    override fun onError(e: Throwable) {
        // On a failed query, the page goes back and the load-more ends as failed, so the user can
        // try the same page again.
        activity.page--
        activity.refreshLayout?.finishLoadMore(false)
    }

    override fun onComplete() {

    }

}
