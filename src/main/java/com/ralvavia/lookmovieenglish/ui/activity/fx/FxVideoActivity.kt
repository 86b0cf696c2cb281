/*
 * Plays one video from a cloud-stored record and lists more records from the same query below it,
 * so the user can switch between them. The caller passes a serialized LCObject, a category and a
 * record count through start. initData parses them, fills the title views and prepares an
 * ExoPlayer on the record's media_url; initView has already wired the list, the player listener
 * and the fullscreen button. Each list refresh builds an LCQuery on the me_yxg class and fetches
 * one randomly chosen page, sized by total and pageSize. Taps on items replace the playing source
 * and refresh again, and at random an interstitial ad is loaded two seconds later and shown once
 * it renders.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.ad.AdHelper
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.Random

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Acts as both ad listener and ad media listener, so the UnifiedInterstitialAD built in iad
 * reports its load, render and video events to the overrides below.
 */
class FxVideoActivity :AppActivity(),UnifiedInterstitialADListener,UnifiedInterstitialMediaListener{
    /**
     * The record passed in by start, rebuilt from its JSON string in initData; only the first
     * video comes from it, later ones come from tapped list items.
     */
    private var lcObject: LCObject?=null
    var okHttpClient: OkHttpClient? = null
    var requestBuilder: Request.Builder? = null
    internal var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Assigned in initView and read in initData and the item click handler, so initView must run
     * before either or the lateinit access throws.
     */
    internal lateinit var dataSourceFactory: DefaultHttpDataSourceFactory
    var videoSource: ProgressiveMediaSource? = null
    /**
     * Built through the iad getter at the end of initView; loadAD is called only from the delayed
     * posts, and onRenderSuccess shows it.
     */
    internal var interstitialAD: UnifiedInterstitialAD? = null
    private var exoPlay: ImageView? = null
    private var exoPause: ImageView? = null
    private var btFullScreen: ImageView? = null
    /**
     * Each view is looked up on first access only, then cached by the lazy delegate.
     */
    private val playerView: PlayerView? by lazy { findViewById(R.id.player_view) }
    internal val tvTitle: AppCompatTextView? by lazy { findViewById(R.id.tv_title) }
    internal val tvEnTitle: AppCompatTextView? by lazy { findViewById(R.id.tv_en_title) }
    internal val tvDesc: AppCompatTextView? by lazy { findViewById(R.id.tv_desc) }
    internal val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_video_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_video_list) }
    internal val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_buffer) }
    /**
     * Record count for the current query, set from the intent or by getTotal; getPage uses it to
     * keep the chosen page in range.
     */
    private var total: Int = 0
    /**
     * Either the default category string, which switches the query to a fixed list of five
     * authors, or a value matched against the category column.
     */
    private var category: String?="推荐"
    /**
     * Used both as the query limit and as the divisor that turns total into a page count.
     */
    private var pageSize=10
    /**
     * Overwritten by getPage at the start of every refresh, so it holds the page last requested
     * rather than a running counter.
     */
    private var page=1//当前页码
    /**
     * Tracks only orientation requests made by this class; onConfigurationChanged does not update
     * it.
     */
    private var isLandscape: Boolean=false

    override fun getLayoutId(): Int = R.layout.fx_video_activity

    /**
     * Sizes the player to a portrait height of 220dp, binds list rows, sets the refresh query,
     * creates the player and its listener, and creates the ad; initData relies on the player and
     * data source made here.
     */
    override fun initView() {
        // The cast assumes the player view sits in a RelativeLayout; the same cast is repeated in
        // onConfigurationChanged and onBackPressed.
        val params=playerView?.layoutParams as RelativeLayout.LayoutParams
        params.width=RelativeLayout.LayoutParams.MATCH_PARENT
        params.height=DensityUtil.dip2px(this@FxVideoActivity, 220f)
        playerView?.layoutParams=params

        // These controls are looked up inside the player view's own layout, not the activity's.
        btFullScreen=playerView?.findViewById(R.id.bt_fullscreen)
        exoPlay=playerView?.findViewById(R.id.exo_play)
        exoPause=playerView?.findViewById(R.id.exo_pause)

        // BRV's setup registers the row layout for the LCObject model type, and each row is bound
        // from that record field by field.
        recyclerView?.linear()?.setup {
            addType<LCObject>(R.layout.item_fx_video)
            onBind {
                findView<AppCompatTextView>(R.id.tv_title).text= getModel<LCObject>().getString("title")
                findView<AppCompatTextView>(R.id.tv_en_title).text= getModel<LCObject>().getString("en_title")
                findView<AppCompatTextView>(R.id.tv_author).text= getModel<LCObject>().getString("author")
                // The cover is decoded at 50dp square, so each thumbnail's memory cost stays small
                // whatever the source size.
                showThumb(findView<SimpleDraweeView>(R.id.image_cover),getModel<LCObject>().getString("image_url"),50f,50f)
            }
            // A tap reuses the same player: the title and description views are replaced, the new
            // source is prepared and playback starts without recreating the player.
            onClick(R.id.fl_container){
                progressBar?.visibility=View.VISIBLE
                tvTitle?.text= getModel<LCObject>().getString("title")
                tvEnTitle?.text= getModel<LCObject>().getString("en_title")
                // An empty desc clears the view, while a null desc leaves whatever description was
                // shown before.
                if (getModel<LCObject>().getString("desc")!=null){
                    if (getModel<LCObject>().getString("desc")!=""){
                        tvDesc!!.text="视频简介："+getModel<LCObject>().getString("desc")
                    }else{
                        tvDesc!!.text=""
                    }
                }
                val videoString: String? =getModel<LCObject>().getString("media_url")
                val uri: Uri = Uri.parse(videoString)
                videoSource=ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                simpleExoPlayer?.prepare(videoSource!!)
                simpleExoPlayer?.playWhenReady = true
                // Refreshing after each tap loads a new random page, so the list changes whenever
                // the user picks a video.
                refreshLayout?.autoRefresh()

                // nextInt(5) yields 0 to 4, so the ad load is scheduled on about one tap in five;
                // this path uses a fixed 5 while initData uses MyGlobal.rate.
                if(Random().nextInt(5)==1){
                    handler.postDelayed({
                        interstitialAD?.loadAD()
                    },2000)
                }
            }
        }

        refreshLayout?.onRefresh {
            // Each refresh draws a random page rather than the next one, so repeated refreshes can
            // return the same page.
            page=getPage()

            val query= LCQuery<LCObject>("me_yxg")
            // Same filter as in getTotal; the two must stay in step so that total counts the same
            // records that are paged here.
            if(category== "推荐"){
                query.whereContainedIn("author", arrayListOf("TED演讲 ･ TEDTalks","科学秀 ･ SciShow","大想法 ･ BigThink","生命学院 ･ The School of Life","TED教育 ･ TEDEd"))
            }else{
                query.whereEqualTo("category", category)
            }
            query.limit(pageSize)
            // skip is pageSize times the pages before this one, so page 3 with pageSize 10 skips
            // 20 records and returns records 21 to 30.
            query.skip(pageSize*(page-1))
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(disposable: Disposable) {}

                override fun onNext(result: List<LCObject>) {
                    // The fetched list goes to the layout's addData, which puts it into the list
                    // bound above.
                    addData(result)
                }

                override fun onError(throwable: Throwable) {
                    // A failed query shows the layout's error state instead of leaving the list
                    // blank.
                    refreshLayout?.showError(null,true)
                }

                override fun onComplete() {}
            })
        }

        // Built here so the player and dataSourceFactory exist before initData prepares the first
        // source.
        simpleExoPlayer=ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector(), DefaultLoadControl())
        playerView?.player=simpleExoPlayer
        playerView?.keepScreenOn=true
        // The string passed is the HTTP user agent sent with every media request from this
        // factory.
        dataSourceFactory=DefaultHttpDataSourceFactory("user-agent")
        // Hides play and pause while loading or buffering so they don't sit over the progress bar;
        // only STATE_BUFFERING and STATE_READY change the progress bar, other states leave it as
        // is.
        simpleExoPlayer?.addListener(object :Player.EventListener{
            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    exoPlay?.visibility=View.GONE
                    exoPause?.visibility=View.GONE
                }
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState){
                    Player.STATE_BUFFERING->{
                        progressBar?.visibility=View.VISIBLE
                        exoPlay?.visibility=View.GONE
                        exoPause?.visibility=View.GONE
                    }
                    Player.STATE_READY ->{
                        progressBar?.visibility=View.GONE
                    }
                }
            }
        })
        // Routes the fullscreen button to onClick below.
        setOnClickListener(R.id.bt_fullscreen)

        // Reading iad runs the getter, which on first use creates the ad and assigns it to
        // interstitialAD itself.
        interstitialAD = iad //初始化插播广告
    }

    /**
     * Reads the three extras written by start, so this activity expects to be launched through
     * start or an intent with the same keys.
     */
    override fun initData() {
        // parseLCObject rebuilds the record from the JSON string that start stored under
        // INTENT_LCB.
        lcObject= LCObject.parseLCObject(getString(INTENT_LCB))
        category=getString(INTENT_CATEGORY)
        total=getInt(INTENT_TOTAL)
        tvTitle?.text=lcObject?.getString("title")
        tvEnTitle?.text=lcObject?.getString("en_title")
        if (lcObject?.getString("desc")!=null){
            if (lcObject?.getString("desc")!=""){
                tvDesc!!.text="视频简介："+lcObject?.getString("desc")
            }else{
                tvDesc!!.text=""
            }
        }

        okHttpClient= OkHttpClient()
        requestBuilder= Request.Builder()
        val videoString: String? = lcObject?.getString("media_url")
        val uri: Uri = Uri.parse(videoString)
        // The first video is prepared the same way as a tapped item, with playWhenReady set so it
        // starts as soon as enough is buffered.
        videoSource= ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        simpleExoPlayer?.prepare(videoSource!!)
        simpleExoPlayer?.playWhenReady = true
        // nextInt(n) returns 0 to n-1, so with MyGlobal.rate at 5 the ad load is scheduled about
        // one time in five, and a rate of 1 never matches.
        if(Random().nextInt(MyGlobal.rate)==1){
            handler.postDelayed({
                interstitialAD?.loadAD()
            },2000)
        }
        // Triggers the first page load through the onRefresh block set in initView.
        refreshLayout?.autoRefresh()
    }

    /**
     * Builds the ad on first read with this activity as both listeners, and applies the video
     * option from AdHelper on every read.
     */
    private val iad: UnifiedInterstitialAD?
        get() {
            if (interstitialAD != null) {
                interstitialAD!!.close()
                interstitialAD!!.destroy()
            }
            if (interstitialAD == null) {
                interstitialAD = UnifiedInterstitialAD(this, MyGlobal.interstitialPosId, this)
                interstitialAD!!.setMediaListener(this)
            }
            interstitialAD!!.setVideoOption(AdHelper.getVideoOption())
            return interstitialAD
        }

    /**
     * Picks a random page so each refresh shows a different slice of the list. The result is one
     * of the pages the count fills, so with total = 35 and pageSize = 10 it is 1, 2, 3 or 4. When
     * total is below pageSize, it always returns 1.
     */
    private fun getPage(): Int {
        var page=1
        val random=Random()
        if(total>=pageSize){
            // The division rounds up: total 20 with pageSize 10 gives (20+9)/10 = 2, so the result
            // is 1 or 2.
            page= random.nextInt((total+pageSize-1)/pageSize)+1
        }
        return page
    }

    /**
     * Loads a resized image into a Fresco view; a null or empty url, or a null view, leaves the
     * view unchanged.
     */
    fun showThumb(draweeView: SimpleDraweeView?, url: String?, resizeWidthDp: Float, resizeHeightDp: Float) {
        if (url == null || url == "") {
            return
        }
        if(draweeView!=null){
            val uri = Uri.parse(url)
            // 因为这里拿到的是缩略图，因此可以缩小图片的尺寸,要不要缩小图片尺寸，看需求用
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(
                    ResizeOptions(
                        DensityUtil.dip2px(draweeView.context, resizeWidthDp),
                        DensityUtil.dip2px(draweeView.context, resizeHeightDp)
                    )
                ).build()
            // Passing the view's old controller lets Fresco reuse it instead of allocating a new
            // one for each bind.
            val controller = (Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.controller) as PipelineDraweeControllerBuilder)
                .setControllerListener(BaseControllerListener<ImageInfo>())
                .build()
            draweeView.controller = controller
        }

    }

    /**
     * Inverts the base class setting for this screen.
     */
    override fun isStatusBarEnabled(): Boolean {
        return !super.isStatusBarEnabled()
    }

    /**
     * Counts the records matching the current filter, stores the count in total and then
     * refreshes, so getPage can draw from the full range.
     */
    fun getTotal(){
        val query= LCQuery<LCObject>("me_yxg")
        if(category== "推荐"){
            query.whereContainedIn("author", arrayListOf("TED演讲 ･ TEDTalks","科学秀 ･ SciShow","大想法 ･ BigThink","生命学院 ･ The School of Life","TED教育 ･ TEDEd"))
        }else{
            query.whereEqualTo("category", category)
        }
        query.countInBackground().subscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {}

            override fun onNext(number: Any) {
                // countInBackground emits its count typed as Any, so it is cast to Number before
                // conversion.
                total=(number as Number).toInt()
                refreshLayout?.autoRefresh()
            }

            override fun onError(throwable: Throwable) {
            }

            override fun onComplete() {}
        })
    }

    /**
     * isLandscape records the orientation last requested here, with true meaning landscape. The layout
     * change itself happens in onConfigurationChanged.
     */
    override fun onClick(view: View) {
        // Only the fullscreen button is handled; other clicks do nothing.
        if (view.id==R.id.bt_fullscreen){
            if (isLandscape){
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//竖屏
                isLandscape=false
            }else{
                this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE//横屏
                isLandscape=true
            }
            // Hides the buffering indicator on rotation; the player listener shows it again if
            // buffering resumes.
            progressBar?.visibility=View.GONE
        }
    }

    /**
     * Makes the player fill the screen in landscape and go back to 220dp high in portrait,
     * swapping the button icon and the window's fullscreen flag to match; other orientation values
     * leave the layout alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            val params=playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width=RelativeLayout.LayoutParams.MATCH_PARENT
            params.height=RelativeLayout.LayoutParams.MATCH_PARENT
            playerView?.layoutParams=params
            btFullScreen?.setImageResource(R.drawable.ic_fullscreen_exit)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            val params=playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width=RelativeLayout.LayoutParams.MATCH_PARENT
            params.height=DensityUtil.dip2px(this@FxVideoActivity, 220f)
            playerView?.layoutParams=params
            btFullScreen?.setImageResource(R.drawable.ic_fullscreen)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Only playWhenReady is cleared, so the prepared source and position stay in place for
     * onRestart to resume.
     */
    override fun onPause() {
        super.onPause()
        simpleExoPlayer?.playWhenReady=false
        simpleExoPlayer?.playbackState
    }
    /**
     * Playback resumes here, on return from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        simpleExoPlayer?.playWhenReady=true
        simpleExoPlayer?.playbackState
    }
    /**
     * In landscape the first back press only returns to portrait and restores the 220dp height;
     * only a press in portrait leaves the screen.
     */
    override fun onBackPressed() {
        if (isLandscape){
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//竖屏
            var params=playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width=RelativeLayout.LayoutParams.MATCH_PARENT
            params.height=DensityUtil.dip2px(this@FxVideoActivity, 220f)
            playerView?.layoutParams=params
            isLandscape=false
        }else{
            super.onBackPressed()
        }
    }

    /**
     * 插屏广告加载完毕
     */
    override fun onADReceive() {
        // The eCPM values are only logged; nothing here uses them to decide whether to show the
        // ad.
        val eCPMLevel=interstitialAD!!.eCPMLevel.toString()
        val eCPM=interstitialAD!!.eCPM
        Log.d(TAG,"onADReceive eCPMLevel = " + eCPMLevel + ", ECPM: " + eCPM + ", videoduration=" + interstitialAD!!.videoDuration)
        // When the custom dialog flag is on, the ad's download confirmations go through
        // DownloadConfirmHelper's listener.
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            interstitialAD!!.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
        }

    }

    override fun onVideoCached() {
        Log.i(TAG, "onVideoCached")
    }

    /**
     * A failed ad load is only logged; playback and the list carry on unaffected.
     */
    override fun onNoAD(error: AdError) {
        Log.i(TAG, "onNoAD:" + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.errorCode, error.errorMsg))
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
     * The ad is shown here, after rendering, and only while isValid still holds, so an ad that is
     * no longer valid once rendered is never displayed.
     */
    override fun onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法")
        if (interstitialAD != null) {
            if (interstitialAD!!.isValid) {
                interstitialAD!!.showAsPopupWindow()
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
        Log.i(TAG, "onVideoError, code = " + error.errorCode + ", msg = " + error.errorMsg)
    }

    override fun onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen")
    }

    override fun onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose")
    }

    /**
     * Releases the ad and the player before the activity is torn down.
     */
    override fun onDestroy() {
        interstitialAD?.destroy()
        simpleExoPlayer?.release()
        super.onDestroy()
    }

    companion object {

        /**
         * Extra keys shared by start and initData; changing one means changing both sides.
         */
        const val INTENT_LCB="lcb"
        const val INTENT_CATEGORY="category"
        const val INTENT_TOTAL="total"
        private const val TAG = "FxVideoActivity"
        /**
         * Serializes the record to JSON so it can travel as a string extra, and passes category
         * and total unchanged.
         */
        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context:Context,lcObject:LCObject,category: String,total: Int){
            val intent=Intent(context,FxVideoActivity::class.java)
            intent.putExtra(INTENT_LCB,lcObject.toJSONString())
            intent.putExtra(INTENT_CATEGORY,category)
            intent.putExtra(INTENT_TOTAL,total)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no current task to launch it into.
            if(context !is Activity){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
