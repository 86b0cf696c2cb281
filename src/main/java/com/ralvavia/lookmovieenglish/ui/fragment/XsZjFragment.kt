/*
 * Shows a two-column grid of LeanCloud "StudyZj" records that share a parent tag, leaving out
 * those whose type is "dialog", and opens XsKcVideoActivity with a record's zj_name when its card
 * is tapped. newInstance stores the tag in the arguments, and initData reads it back and starts a
 * refresh. The refresh handler pages through the query 30 records at a time and appends each
 * result to the list. A failed query switches the refresh layout to its error state.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.*
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsKcVideoActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class XsZjFragment : TitleBarFragment<AppActivity>() {

    companion object {

        private const val INTENT_PARENT_TAG = "parentTag"

        /**
         * Use this rather than the constructor, because initData reads the tag back from these
         * arguments under the same key.
         */
        fun newInstance(parentTag: String): XsZjFragment {
            val fragment = XsZjFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_PARENT_TAG, parentTag)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var parentTag: String? = null

    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_ws_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_ws_list) }

    /**
     * Page size and the 1-based current page together give the query offset.
     */
    private var pageSize: Int? = 30
    private var page: Int? = 1


    override fun getLayoutId(): Int {
        return R.layout.ws_kc_fragment
    }

    override fun initView() {
        recyclerView?.grid(2)?.setup {
            addType<LCObject>(R.layout.ws_kc_item)
            onBind {
                findView<AppCompatTextView>(R.id.tv_course_name).text =
                    getModel<LCObject>().getString("zj_name")

                val coverView: SimpleDraweeView =
                    findView(R.id.image_cover)
                coverView.setImageURI(getModel<LCObject>().getString("image_url"))

            }
            onClick(R.id.fl_container) {
                XsKcVideoActivity.start(
                    attachActivity!!,
                    getModel<LCObject>().getString("zj_name")
                )
            }
        }
        refreshLayout?.onRefresh {
            // The layout runs this handler for load-more too: its index is 1 on a refresh and
            // the next page on a load-more.
            page = index

            val query = LCQuery<LCObject>("StudyZj")
            query.whereEqualTo("parent_tag", parentTag)
            query.whereNotEqualTo("type", "dialog")
            query.limit(pageSize!!)
            // The offset skips all earlier pages: with page 3 the skip is 30 × 2 = 60, so rows 60
            // to 89 are fetched.
            query.skip(pageSize!! * (page!! - 1))
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    addData(lcObjects)
                }

                override fun onError(e: Throwable) {
                    refreshLayout?.showError(force = true)
                }

                override fun onComplete() {}
            })
        }
    }

    override fun initData() {
        // The tag must be set before autoRefresh, because the refresh handler filters the query by
        // it.
        parentTag = getString(INTENT_PARENT_TAG)
        refreshLayout?.autoRefresh()
    }
}
