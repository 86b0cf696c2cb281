/*
 * Shows a leaderboard of crazy_user records from LeanCloud in a paged list, ordered by points from
 * highest to lowest. initView sets up row binding and two tap targets that open XyAvatarActivity.
 * It also registers refresh and load-more callbacks that build a LeanCloud query from the shared
 * page counter. initData starts the first refresh through autoRefresh. Each query result is added
 * to the list through the PageRefreshLayout, and a failed query switches the layout to its error
 * state.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.MyGlobal
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.Random

class XyRankActivity : AppActivity() {

    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_rank_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_rank_list) }

    private var pageSize: Int = 20
    /**
     * One-based page counter shared by both callbacks. Refresh resets it to 1 and load-more
     * increments it before querying, so skip is (page - 1) * pageSize; for example, page 3 skips
     * 40 records.
     */
    private var page: Int = 1

    val data = mutableListOf<LCObject>()


    override fun getLayoutId(): Int {
        return R.layout.xy_rank_activity
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {


        // 初始化列表
        recyclerView?.linear()?.setup {
            addType<LCObject> { R.layout.item_rank }
            onBind {


                // The rank shown is the row position plus one. Pages arrive in descending points
                // order and are added one after another, so row 0 reads 1 and the first row of
                // page 2 reads 21.
                findView<TextView>(R.id.tvNum).text = "${adapterPosition + 1}"

                findView<SimpleDraweeView>(R.id.s_image_avatar).setImageURI(getModel<LCObject>().getString("iconurl"))
                findView<TextView>(R.id.tvName).text = getModel<LCObject>().getString("name")
                findView<TextView>(R.id.tvPoints).text = "${getModel<LCObject>().getInt("points")}"


            }
            // Tapping the row or the avatar opens XyAvatarActivity with the same five fields from
            // this row's record.
            onClick(R.id.rlUser) {
                XyAvatarActivity.start(
                    this@XyRankActivity,
                    getModel<LCObject>().getString("iconurl"),
                    getModel<LCObject>().getString("unionid"),
                    getModel<LCObject>().getString("name"),
                    getModel<LCObject>().getString("jxh"),
                    getModel<LCObject>().getString("home_town")
                )

            }
            onClick(R.id.s_image_avatar) {

                XyAvatarActivity.start(
                    this@XyRankActivity,
                    getModel<LCObject>().getString("iconurl"),
                    getModel<LCObject>().getString("unionid"),
                    getModel<LCObject>().getString("name"),
                    getModel<LCObject>().getString("jxh"),
                    getModel<LCObject>().getString("home_town")
                )

            }

        }

        // 设置下拉刷新
        refreshLayout?.onRefresh {

            // Resetting to the first page makes skip 0, so the query returns the top pageSize
            // users.
            page = 1

            val query = LCQuery<LCObject>("crazy_user")
            query.orderByDescending("points")
            query.limit = pageSize
            query.skip = (page - 1) * pageSize
            // findInBackground returns an Observable, and onNext receives the whole page of
            // records as one list.
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(users: List<LCObject>) {
                    this@onRefresh.addData(users)
                }

                // Any failed query replaces the list with the layout's error view.
                override fun onError(e: Throwable) {
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {
                }

            })
        }
        //            加载更多
        refreshLayout?.onLoadMore {


            // The counter advances before the query is built, so page 2 skips the first 20 ranked
            // users.
            page = page + 1

            val query = LCQuery<LCObject>("crazy_user")
            query.orderByDescending("points")
            query.limit = pageSize
            query.skip = (page - 1) * pageSize
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(users: List<LCObject>) {
                    this@onLoadMore.addData(users)
                }

                override fun onError(e: Throwable) {
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {
                    // Ends the load-more state once the query stream completes.
                    refreshLayout?.finishLoadMore()
                }


            })
        }


    }

    override fun initData() {

        // Runs the refresh callback registered in initView, which loads page 1.
        refreshLayout?.autoRefresh()



        val random = Random()
        if (random.nextInt(MyGlobal.rate) == 1) {

            handler?.postDelayed({

            }, 2000)
        }



    }


    companion object {

        private const val TAG = "XyRankActivity"

        @CheckNet
        @Log
        fun start(context: Context) {

            val intent = Intent(context, XyRankActivity::class.java)

                // A context that is not an Activity has no task to launch into, so Android
                // requires FLAG_ACTIVITY_NEW_TASK here.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)


        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
