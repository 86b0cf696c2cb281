package com.ralvavia.lookmovieenglish.ui.activity.fx

import cn.leancloud.LCObject
import com.drake.brv.PageRefreshLayout
import com.ralvavia.lookmovieenglish.bean.RecordBean
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * loadMore获取服务器数据后的处理
 */
class LoadMoreRecordsObserver(private val lcRecords:List<LCObject>,
                              private val activity: XyRecordActivity,
                              private val pageRecords:MutableList<RecordBean>,
                              private val pageLayout: PageRefreshLayout
                              ) : Observer<List<LCObject>>{
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    /**
     * Replies are matched by parentId to the records given to the constructor, then split by
     * trimmed type into "0" and "1"; any other type is dropped.
     */
    override fun onNext(mLcRecordsHf: List<LCObject>) {
        if (mLcRecordsHf.isNotEmpty()) {
            for (record in lcRecords){
                val replies = ArrayList<LCObject>()
                val dzs = ArrayList<LCObject>()
                for (child in mLcRecordsHf){
                    if(record.objectId== child.getString("parentId")){
                        if("0"==child.getString("type").trim()){
                            replies.add(child)
                        }
                        else if("1"==child.getString("type").trim()){
                            dzs.add(child)
                        }
                    }
                }

                // Each bean is added both to activity.data and to pageRecords, so the two lists stay
                // in step.
                val recordBean = RecordBean(record,replies,dzs)
                activity.data.add(
                    recordBean
                )
                pageRecords.add(recordBean)
            }
        }else{
            // With no replies each record still gets two empty lists.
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
        // Hands pageRecords to the layout once, after every record of this page has been built.
        pageLayout.addData(pageRecords)
    }

    override fun onError(e: Throwable) {
        // A failed reply query shows the error state, and no records of this page are added, so
        // the page goes back for the next try.
        activity.page--
        activity.refreshLayout?.showError(null, true)
    }
}
