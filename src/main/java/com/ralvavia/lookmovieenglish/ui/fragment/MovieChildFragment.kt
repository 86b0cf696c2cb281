/*
 * Shows a three-column grid of movie records fetched page by page from the LeanCloud "me_movies"
 * table and filtered by a category derived from the fragment's type label. newInstance stores the
 * label in the arguments. initData reads it into type and calls autoRefresh, which runs the
 * onRefresh handler registered in initView; scrolling to the end runs onLoadMore. Both handlers
 * share page and pageSize: refresh resets page to 1 and load-more advances it. Each record is
 * bound to an item_movie row with its cover loaded through showThumb, and tapping a row opens
 * MovieAlbumActivity with that record.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.ui.activity.movie.MovieAlbumActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class MovieChildFragment :TitleBarFragment<AppActivity>(){
    /**
     * Both views are looked up lazily on first access, so they resolve only once the layout from
     * getLayoutId exists.
     */
    private val refreshLayout by lazy { findViewById<PageRefreshLayout>(R.id.rl_movie_refresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_movie_list) }

    /**
     * Default label only; initData replaces it with the value newInstance put in the arguments,
     * and both request handlers map it to a category on every call.
     */
    private var type: String? = "推荐"
    private var pageSize: Int? = 20
    /**
     * One-based page index shared by refresh and load-more, each page holding pageSize rows.
     */
    private var page: Int? = 1

    override fun getLayoutId(): Int = R.layout.movie_child_fragment

    override fun initView() {
                    // Three columns; each row binds an LCObject to item_movie through the fields
                    // cn_title, en_title, level and image_url.
                    recyclerView?.grid(3)?.setup {
                        addType<LCObject>(R.layout.item_movie)
                        onBind {
                            findView<AppCompatTextView>(R.id.tv_title).text = getModel<LCObject>().getString("cn_title")
                            findView<AppCompatTextView>(R.id.tv_en_title).text = getModel<LCObject>().getString("en_title")
                            findView<AppCompatTextView>(R.id.tv_level).text = getModel<LCObject>().getString("level")
                            // Decodes the cover at 100 by 100 dp, converted to pixels, rather than
                            // at the image's full size.
                            findView<SimpleDraweeView>(R.id.image_cover).run { showThumb(this,getModel<LCObject>().getString("image_url"),100f,100f) }
                        }
                        onClick(R.id.fl_container) {
                            // attachActivity is asserted non-null, and the whole tapped record is
                            // handed to the album screen.
                            MovieAlbumActivity.start(attachActivity!!,getModel<LCObject>());
                        }
                    }

        refreshLayout?.onRefresh {
            page = 1
            val data = ArrayList<LCObject>()
            val query = LCQuery<LCObject>("me_movies")
            // Labels outside the five listed map to an empty category, so the query then gets no
            // category filter and spans every category.
            val category = when (type) {
                "剧情" -> "story"
                "电视" -> "tv"
                "动画" -> "cartoon"
                "演讲" -> "speech"
                "纪录片" -> "documentary"
                else -> ""
            }
            if (category != "") {
                query.whereEqualTo("category", category)
            }
            query.whereEqualTo("source","可可英语")
            query.limit = pageSize!!
            // On refresh page is 1, so skip is 0; after two load-mores page is 3 and skip is 40,
            // fetching rows 41 to 60 when pageSize is 20.
            query.skip = (page!! - 1) * pageSize!!
            query.orderByDescending("createdAt")
            // Results are gathered into data in onNext and passed to the layout only in
            // onComplete, so a failed request adds no rows.
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    data.addAll(lcObjects)
                }

                override fun onError(e: Throwable) {
                    // Switches the layout to its error state instead of adding rows.
                    refreshLayout?.showError(null, true)
                }


                override fun onComplete() {
                    addData(data)
                }
            })
        }


        //加载更多时请求数据
        refreshLayout?.onLoadMore {
            // The page is advanced before the request is built, so the skip below targets the next
            // unseen page; a failed load takes page back.
            page = page!! + 1
            val data = ArrayList<LCObject>()
            val query = LCQuery<LCObject>("me_movies")
            val category = when (type) {
                "剧情" -> "story"
                "电视" -> "tv"
                "动画" -> "cartoon"
                "演讲" -> "speech"
                "纪录片" -> "documentary"
                else -> ""
            }
            if (category != "") {
                query.whereEqualTo("category", category)
            }
            query.whereEqualTo("source","可可英语")
            query.limit = pageSize!!
            query.skip = (page!! - 1) * pageSize!!
            query.orderByDescending("createdAt")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    data.addAll(lcObjects)
                }

                override fun onError(e: Throwable) {
                    // A failed load-more ends the footer as failed; rows already shown stay.
                    page = page!! - 1
                    refreshLayout?.finishLoadMore(false)
                }


                override fun onComplete() {
                    addData(data)
                }
            })
        }

    }

    override fun initData() {
        type = getString(INTENT_MOVIE_TYPE)
        // Starts the onRefresh handler registered in initView, loading page 1 for the current
        // type.
        refreshLayout?.autoRefresh()
    }


    //是否使用沉浸式状态栏
    override fun isStatusBarEnabled(): Boolean {
        // Returns the opposite of the base class's choice for the immersive status bar.
        return !super.isStatusBarEnabled()
    }

    fun showThumb(draweeView: SimpleDraweeView?, url: String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        // A null or empty URL leaves the view's current image untouched.
        if (url != null && "" != url) {
            draweeView ?: return
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(ResizeOptions(DensityUtil.dip2px(draweeView.context, resizeWidthDp), DensityUtil.dip2px(draweeView.context, resizeHeightDp)))
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.controller)
                .setControllerListener(BaseControllerListener<Any>())
                .build()
            draweeView.controller = controller
        }
    }

    companion object {

        private const val INTENT_MOVIE_TYPE = "type"

        @Log
        fun newInstance(type :String): MovieChildFragment {
            val frag = MovieChildFragment()
            val bundle = Bundle()
            // Storing the label in the arguments lets it be restored when the system recreates the
            // fragment.
            bundle.putString(INTENT_MOVIE_TYPE, type)
            frag.arguments = bundle
            return frag
        }
    }
}
