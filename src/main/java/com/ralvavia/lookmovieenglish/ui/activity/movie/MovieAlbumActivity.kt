/*
 * Shows one movie album: the header comes from an LCObject passed to start as JSON, and a
 * two-column grid lists that album's courses, fetched from the LeanCloud class me_courses in pages
 * of pageSize. initView wires up the grid, the refresh and load-more handlers and the interstitial
 * ad. initData then parses the album, fills the header and the blurred backdrop, and calls
 * autoRefresh, which runs the refresh handler that reads lcObject. Loaded courses build up in
 * data, which is also published as MyGlobal.courseList, and a tap stores the course position in
 * MyGlobal.coursePos.
 */
package com.ralvavia.lookmovieenglish.ui.activity.movie

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.gyf.immersionbar.ImmersionBar
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.ad.AdHelper
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.ToolUtils
import com.ralvavia.lookmovieenglish.widget.XCollapsingToolbarLayout
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.Random

/**
 * The activity serves as its own scrim listener and as both the ad listener and the video media
 * listener of the interstitial, so every ad callback below arrives here.
 */
class MovieAlbumActivity : AppActivity(), XCollapsingToolbarLayout.OnScrimsListener, UnifiedInterstitialADListener,
        UnifiedInterstitialMediaListener {

/**
 * Each view is looked up lazily on first access, and lazy caches whatever findViewById returns
 * then, null included, so first use must come after the content view is set.
 */
private val collapsingToolbarLayout: XCollapsingToolbarLayout? by lazy {
    findViewById(R.id.ctl_movie_bar)
}
    private val toolbar: Toolbar? by lazy {
        findViewById(R.id.tb_movie_title)
    }
    private val toolbarHolder: Toolbar? by lazy {
        findViewById(R.id.tb_holder_title)
    }
    private val tvCnTitle: AppCompatTextView? by lazy {
        findViewById(R.id.tv_cn_title)
    }
    private val tvEnTitle: AppCompatTextView? by lazy {
        findViewById(R.id.tv_en_title)
    }
    private val tvCourseCount: AppCompatTextView? by lazy {
        findViewById(R.id.tv_course_count)
    }
    private val tvDesc: AppCompatTextView? by lazy {
        findViewById(R.id.tv_desc)
    }
    private val simgCover: SimpleDraweeView? by lazy {
        findViewById(R.id.s_image_cover)
    }
    private val simgBack: SimpleDraweeView? by lazy {
        findViewById(R.id.s_image_back)
    }
    internal val refreshLayout: PageRefreshLayout? by lazy {
        findViewById(R.id.rl_movie_refresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById(R.id.rv_movie_list)
    }
    private var lcObject: LCObject? = null
    private var interstitialAD: UnifiedInterstitialAD? = null
    /**
     * Courses per request, and also the stride used to compute skip.
     */
    private var pageSize = 20
    /**
     * A 1-based page number: refresh resets it to 1, load-more raises it, and a failed load-more
     * lowers it again.
     */
    private var page = 1
    /**
     * Holds all courses loaded so far, in request order. MyGlobal.courseList is pointed at this
     * same list object, so later additions and clears here show up there as well.
     */
    val data = mutableListOf<LCObject>()

    override fun getLayoutId(): Int {
        return R.layout.movie_album_activity
    }

    override fun initView() {
        ImmersionBar.setTitleBar(this, toolbar)
        ImmersionBar.setTitleBar(this, toolbarHolder)
        collapsingToolbarLayout?.setExpandedTitleColor(ContextCompat.getColor(this, R.color.transparent))
        collapsingToolbarLayout?.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))
        collapsingToolbarLayout?.setOnScrimsListener(this)
        // Two-column grid with one item type, each cell bound from the LCObject's title and
        // image_url fields.
        recyclerView?.grid(2)?.setup {
            addType<LCObject> {
                R.layout.item_video
            }
            onBind {
                findView<AppCompatTextView>(R.id.tv_title).text = (getModel<LCObject>()).getString("title")
                findView<SimpleDraweeView>(R.id.image_cover).setImageURI((getModel<LCObject>()).getString("image_url"))
                // Spacing differs between the left and right column of the grid
                if (ToolUtils.Util.isOdd(adapterPosition + 1)) {
                    // adapterPosition is 0-based, so the test is on the 1-based index. In a 2-span
                    // grid the even adapter positions fill the left column.
                    findView<View>(R.id.view_left_10).visibility = View.VISIBLE
                    findView<View>(R.id.view_left_5).visibility = View.GONE
                    findView<View>(R.id.view_right_10).visibility = View.GONE
                    findView<View>(R.id.view_right_5).visibility = View.VISIBLE
                } else {
                    findView<View>(R.id.view_left_10).visibility = View.GONE
                    findView<View>(R.id.view_left_5).visibility = View.VISIBLE
                    findView<View>(R.id.view_right_10).visibility = View.VISIBLE
                    findView<View>(R.id.view_right_5).visibility = View.GONE
                }

            }
            // The whole item container is the click target. It opens the tapped course and records
            // its adapter position next to the shared course list.
            onClick(R.id.fl_container) {
                MovieVideoActivity.start(this@MovieAlbumActivity, getModel<LCObject>())
                MyGlobal.coursePos = adapterPosition
            }
        }
        // Refresh starts again from page 1 and empties data, the shared list and the position
        // before querying, so results from earlier loads are not mixed into the new first page.
        refreshLayout?.onRefresh {
            page = 1
            MyGlobal.courseList.clear()
            MyGlobal.coursePos = 0
            data.clear()
            val query = LCQuery<LCObject>("me_courses")
            query.limit = pageSize
            // page is 1 here, so skip is 0 and the first 20 courses are requested.
            query.skip = (page - 1) * pageSize
            // Courses are matched on the album's en_title field and come back in ascending sort
            // order.
            query.whereEqualTo("movie_title", lcObject?.getString("en_title"))
            query.orderByAscending("sort")
            // findInBackground delivers the result list through onNext. onSubscribe and onComplete
            // are empty, so the subscription is neither kept nor disposed.
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(courses: List<LCObject>) {
                    // The batch goes into data first, then the shared list is pointed at data, and
                    // then addData hands the batch to the grid.
                    data.addAll(courses)
                    MyGlobal.courseList = data
                    addData(courses)
                }

                override fun onError(e: Throwable) {
                    // A failed refresh shows the layout's error state.
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {

                }

            })
        }
        // The page is raised before the query is built, so the first load-more asks for page 2
        // (skip 20). A failed request lowers it again.
        refreshLayout?.onLoadMore {
            page += 1
            val query = LCQuery<LCObject>("me_courses")
            query.limit = pageSize
            // For example, page 3 skips 40 and fetches courses 41 to 60.
            query.skip = (page - 1) * pageSize
            query.whereEqualTo("movie_title", lcObject?.getString("en_title"))
            query.orderByAscending("sort")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(courses: List<LCObject>) {
                    data.addAll(courses)
                    MyGlobal.courseList = data
                    addData(courses)
                }

                override fun onError(e: Throwable) {
                    // Lowering page makes the next load-more ask again for the page that just
                    // failed.
                    page -= 1
                    refreshLayout?.finishLoadMore(false)
                }

                override fun onComplete() {

                }

            })
        }
        // interstitialAD is still null at this point, so getIAD builds a new ad.
        interstitialAD = getIAD()
    }

    override fun initData() {
        // Rebuilds the album from the JSON extra that start writes. The refresh handler set up in
        // initView reads this field, so it must be set before autoRefresh below.
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))
        toolbar?.title = lcObject?.getString("cn_title")
        setSupportActionBar(toolbar)
        tvCnTitle?.text = lcObject?.getString("cn_title")
        tvEnTitle?.text = lcObject?.getString("en_title")
        tvCourseCount?.text = "课程：" + lcObject?.getString("course_count")
        tvDesc?.text = "简介：" + lcObject?.getString("intro")

        // The same image_url feeds both the sharp cover and the blurred backdrop.
        val uri: Uri = Uri.parse(lcObject?.getString("image_url"))
        val bitBlurRequest =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(
                                IterativeBoxBlurPostProcessor(
                                        6 /* iterations */,
                                        50 /* blurRadius*/
                                )
                        )
                        .build()
        // Passing the old controller lets Fresco reuse it for the new blurred request.
        val controller =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(simgBack?.controller)
                        .setImageRequest(bitBlurRequest)
                        .build()
        simgBack?.controller = controller
        simgCover?.setImageURI(lcObject?.getString("image_url"))

        // Runs the onRefresh handler, which loads page 1.
        refreshLayout?.autoRefresh()
        // 进入加载插屏广告
        if (Random().nextInt(MyGlobal.rate) == 1) {
            // nextInt(MyGlobal.rate) returns 0 to rate-1, so the ad loads with a chance of 1 in
            // rate, for example 1 in 5 when rate is 5, and never when rate is 1. The load starts
            // 2000 ms later on the activity's handler.
            handler.postDelayed({
                interstitialAD?.loadAD()
            }, 2000)
        }
    }

    /**
     * Closes and destroys any existing ad, creates a new one only when the field is null,
     * registers this activity for ad and video callbacks, and applies AdHelper's video options on
     * every call.
     */
    private fun getIAD(): UnifiedInterstitialAD? {
        interstitialAD?.close()
        interstitialAD?.destroy()

        if (interstitialAD == null) {
            interstitialAD = UnifiedInterstitialAD(this, MyGlobal.interstitialPosId, this)
            interstitialAD?.setMediaListener(this)
        }
        // 视频控制配置
        interstitialAD?.setVideoOption(AdHelper.getVideoOption())
        return interstitialAD
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {

    }

    /**
     * The status-bar text is dark only while the scrim is shown. The == true check turns a missing
     * layout into false.
     */
    override fun isStatusBarDarkFont(): Boolean {
        return collapsingToolbarLayout?.isScrimsShown == true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 点击toolbar 右侧位置 和 点击左侧返回按钮
        if (item.itemId == R.id.action_notifications) {
            toast("click right save")
            return true
        }
        // Any other item, the home arrow included, finishes the activity before the default
        // handling runs.
        finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called when the ad has loaded. It logs the eCPM data and, when the helper's flag is on,
     * installs the custom download-confirm listener.
     */
    override fun onADReceive() {
        interstitialAD!!.let {
            Log.d(TAG,
                    "onADReceive eCPMLevel = " + it.ecpmLevel + ", ECPM: " + it.ecpm + ", videoduration=" + it.videoDuration)
            if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                it.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
            }
        }
    }

    override fun onVideoCached() {
        Log.i(TAG, "onVideoCached")
    }

    /**
     * A missing ad is only logged, and the screen goes on without one.
     */
    override fun onNoAD(error: AdError) {
        Log.i(TAG, "onNoAD:" + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.errorCode,
                error.errorMsg))
    }

    override fun onADOpened() {
        Log.i(TAG, "onADOpened")
    }

    override fun onADExposure() {
        Log.i(TAG, "onADExposure")
    }

    override fun onADClicked() {
        Log.i(TAG, "onADClicked")
    }

    override fun onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication")
    }

    override fun onADClosed() {
        Log.i(TAG, "onADClosed")
    }


    /**
     * The ad is shown only after it renders, and only while isValid still holds, as a popup window
     * over this screen.
     */
    override fun onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法")
        interstitialAD?.let {
            if (it.isValid) {
                it.showAsPopupWindow()
            }
        }
    }

    override fun onRenderFail() {
        Log.i(TAG, "onRenderFail")
    }

    override fun onVideoInit() {
        Log.i(TAG, "onVideoInit")
    }

    override fun onVideoLoading() {
        Log.i(TAG, "onVideoLoading")
    }

    override fun onVideoReady(videoDuration: Long) {
        Log.i(TAG, "onVideoReady, duration = $videoDuration")
    }

    override fun onVideoStart() {
        Log.i(TAG, "onVideoStart")
    }

    override fun onVideoPause() {
        Log.i(TAG, "onVideoPause")
    }

    override fun onVideoComplete() {
        Log.i(TAG, "onVideoComplete")
    }

    override fun onVideoError(error: AdError) {
        Log.i(TAG, "onVideoError, code = ${error.errorCode}, msg = ${error.errorMsg}")
    }

    override fun onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen")
    }

    override fun onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose")
    }

    /**
     * The ad is destroyed before the base teardown runs.
     */
    override fun onDestroy() {
        interstitialAD?.destroy()
        super.onDestroy()
    }


    companion object {
        /**
         * Extra key shared by start, which writes it, and initData, which reads it.
         */
        const val INTENT_LCB = "lcb"
        private const val TAG = "MovieAlbumActivity"

        // 打开切面（用于打印Activity打开信息）
        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context: Context, lcObject: LCObject) {
            val intent = Intent(context, MovieAlbumActivity::class.java)
            // The album travels as a JSON string and is parsed back by initData.
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            if (context !is Activity) {
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


}
