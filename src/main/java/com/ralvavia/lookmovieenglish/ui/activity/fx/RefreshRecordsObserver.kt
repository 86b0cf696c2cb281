/*
 * Turns a freshly fetched page of records into RecordBean rows after a pull-to-refresh. onNext
 * takes the page, queries crazy_xy_records for every child whose parentId is one of the page's
 * objectIds, then sorts each child under its record as a reply or a dz. It then hands the batch to
 * the PageRefreshLayout. A failure of either the page query or the child query ends in the refresh
 * layout's error state. The beans are added to activity.data and to the caller's pageRecords, so
 * anything pageRecords already holds is handed to the layout along with them.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.ralvavia.lookmovieenglish.bean.RecordBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 下拉刷新获取服务器数据后的处理
 */
class RefreshRecordsObserver(private val pageLayout: PageRefreshLayout,private val pageRecords:MutableList<RecordBean>,private val activity: XyRecordActivity) : Observer<List<LCObject>>{
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * An empty page skips the reply query and passes pageRecords unchanged to the layout.
     */
    override fun onNext(lcRecords: List<LCObject>) {
        if (lcRecords.isNotEmpty()) {
            val mQuery: LCQuery<LCObject> = LCQuery("crazy_xy_records")
            val objectIds = ArrayList<String>()
            for (lcObject in lcRecords){
                objectIds.add(lcObject.objectId)
            }
            // One query fetches the children for the whole page rather than one per record, so a
            // page of three records costs a single request.
            mQuery.whereContainedIn("parentId", objectIds)
            mQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(mLcRecordsHf: List<LCObject>) {
                    // 按parentId匹配到所属记录，再按type分为"0"和"1"两类
                    if (mLcRecordsHf.isNotEmpty()) {
                        for (record in lcRecords){
                            val replies = ArrayList<LCObject>()
                            val dzs = ArrayList<LCObject>()
                            for (child in mLcRecordsHf){
                                // Each record walks the whole child list, so the work grows as
                                // records times children.
                                if(record.objectId== child.getString("parentId")){
                                    // trim lets a type of " 1" count as "1". A type other than "0"
                                    // or "1", such as "2", goes into neither list.
                                    if("0"==child.getString("type").trim()){
                                        replies.add(child)
                                    }else if("1"==child.getString("type").trim()){
                                        dzs.add(child)
                                    }
                                }
                            }

                            // Each bean is added both to activity.data and to pageRecords, so the two
                            // lists stay in step.
                            val recordBean = RecordBean(record,replies,dzs)
                            activity.data.add(
                                recordBean
                            )
                            pageRecords.add(recordBean)
                        }
                    }else{
                        // With no children at all, every record still gets a bean with two empty
                        // lists.
                        for (record in lcRecords){
                            val replies = ArrayList<LCObject>()
                            val dzs = ArrayList<LCObject>()
                            val recordBean = RecordBean(record,replies,dzs)
                            activity.data.add(
                                recordBean
                            )
                            pageRecords.add(recordBean)
                        }
                    }
                    // Called once, after all beans are built, so the layout gets the page in the
                    // order of lcRecords.
                    pageLayout.addData(pageRecords)
                }

                // A failed child query adds no beans for this page and only shows the error state.
                override fun onError(e: Throwable) {
                    activity.refreshLayout?.showError(null, true)
                }
            })
        } else {
            pageLayout.addData(pageRecords)
        }
    }
    /**
     * Failure of the page query itself, before any child query is made.
     */
    override fun onError(e: Throwable) {
        activity.refreshLayout?.showError(null, true)
    }

}
