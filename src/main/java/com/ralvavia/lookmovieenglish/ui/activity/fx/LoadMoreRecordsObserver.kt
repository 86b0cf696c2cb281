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
                              private val dataTemp:MutableList<RecordBean>,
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
            for (i in lcRecords){
                val tempHf0 = ArrayList<LCObject>()
                val tempHf1 = ArrayList<LCObject>()
                for (j in mLcRecordsHf){
                    if(i.objectId== j.getString("parentId")){
                        if("0"==j.getString("type").trim()){
                            tempHf0.add(j)
                        }
                        else if("1"==j.getString("type").trim()){
                            tempHf1.add(j)
                        }
                    }
                }

                // Each bean is added both to activity.data and to dataTemp, so the two lists stay
                // in step.
                val recordBean = RecordBean(i,tempHf0,tempHf1)
                activity.data.add(
                    recordBean
                )
                dataTemp.add(recordBean)
            }
        }else{
            // With no replies each record still gets two empty lists.
            for (i in lcRecords){
                val tempHf0 = ArrayList<LCObject>()
                val tempHf1 = ArrayList<LCObject>()
                val recordBean = RecordBean(i,tempHf0,tempHf1)
                activity.data.add(
                    recordBean
                )
                dataTemp.add(recordBean)
            }
        }
        // Hands dataTemp to the layout once, after every record of this page has been built.
        pageLayout.addData(dataTemp)
    }

    override fun onError(e: Throwable) {
        // A failed reply query shows the error state, and no records of this page are added, so
        // the page goes back for the next try.
        activity.page--
        activity.refreshLayout?.showError(null, true)
    }
}
