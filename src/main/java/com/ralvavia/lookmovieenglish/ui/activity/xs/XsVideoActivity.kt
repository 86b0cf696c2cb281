/*
 * Plays one video in an ExoPlayer view and lists other videos from the LeanCloud class crazy_video
 * below it. start serializes the chosen LCObject into the intent, and initData parses it back and
 * plays its media_url. getTotal counts matching rows and then triggers a refresh that loads a
 * random page of the list. Tapping a list item swaps the player's source to that item's media_url
 * and reloads the list with another random page. The fullscreen button forces landscape or
 * portrait, onConfigurationChanged resizes the player to match, and back leaves landscape before
 * closing.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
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
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Random

import okhttp3.OkHttpClient
import okhttp3.Request

class XsVideoActivity : AppActivity() {

    var requestBuilder: Request.Builder? = null
    var okHttpClient: OkHttpClient? = null

    private val playerView: PlayerView? by lazy { findViewById(R.id.player_view) }

    private var btFullScreen: ImageView? = null
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_video_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_video_list) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_buffer) }
    private var exoPlay: ImageView? = null

    private var exoPause: ImageView? = null


    private var lcObject: LCObject? = null
    /**
     * Created in initView, bound to playerView, and released in onDestroy.
     */
    internal var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Assigned in initView and reused by initData and by every list click to build progressive
     * sources.
     */
    internal lateinit var dataSourceFactory: DefaultHttpDataSourceFactory

    lateinit var videoSource: ProgressiveMediaSource

    /**
     * The default category means no category filter: both the count query and the page query add
     * whereContains only for other values, so total and the pages stay consistent.
     */
    private var category = "推荐"
    /**
     * Rows per page; also the threshold below which getPage always returns page 1.
     */
    private var pageSize = 10

    private var page = 1
    /**
     * Row count from getTotal; it stays 0 until the count arrives, so a refresh before then loads
     * page 1.
     */
    private var total = 0


    override fun getLayoutId(): Int {
        return R.layout.xs_video_activity
    }


    override fun initView() {

        // 设置视频窗口高度
        val params = playerView?.layoutParams as RelativeLayout.LayoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 220 dp in portrait; onConfigurationChanged and onBackPressed restore this same height
        // when leaving landscape.
        params.height = DensityUtil.dip2px(this, 220f)
        playerView?.layoutParams = params
        // 获取播放器控件
        btFullScreen = playerView?.findViewById(R.id.bt_fullscreen)
        exoPlay = playerView?.findViewById(R.id.exo_play)
        exoPause = playerView?.findViewById(R.id.exo_pause)


        // 给recyclerview 绑定数据
        recyclerView?.linear()?.setup {


            // Each row model is one LCObject from the page queries below.
            addType<LCObject>(R.layout.item_essay)


            onBind {

                // 获取数据
                findView<AppCompatTextView>(R.id.tv_title).text = getModel<LCObject>().getString("title")
                findView<AppCompatTextView>(R.id.tv_time_line).text = getModel<LCObject>().getString("time_line")
                findView<AppCompatTextView>(R.id.tv_source).text = getModel<LCObject>().getString("source")
                findView<AppCompatTextView>(R.id.tv_category).text = getModel<LCObject>().getString("category")

                // 设置视频封面
                findView<SimpleDraweeView>(R.id.image_cover).setImageURI(getModel<LCObject>().getString("image_url"))
            }


            // 视频列表点击变换视频页播放视频
            onClick(R.id.fl_container) {
                // The spinner is shown at once and hidden by the player listener when the new
                // source reaches STATE_READY.
                progressBar?.visibility = View.VISIBLE
                // 给播放器设置视频 点击播放视频
                val uri = Uri.parse(getModel<LCObject>().getString("media_url"))
                // Replaces the stored source; preparing the same player drops the previous video
                // and starts loading this one.
                this@XsVideoActivity.videoSource = ProgressiveMediaSource.Factory(this@XsVideoActivity.dataSourceFactory).createMediaSource(uri)
                this@XsVideoActivity.simpleExoPlayer?.prepare(this@XsVideoActivity.videoSource)
                this@XsVideoActivity.simpleExoPlayer?.playWhenReady = true
                // Reloads the list through the onRefresh handler below, so each tap shows another
                // random page.
                refreshLayout?.autoRefresh()

                if (Random().nextInt(MyGlobal.rate) == 2){

                    handler.postDelayed({
                    }, 2000)

                }

            }
        }

        refreshLayout?.onRefresh {
            // Picks a random page each time rather than advancing, so the list shows a random
            // slice of the matching rows.
            page = getPage()

            val query = LCQuery<LCObject>("crazy_video")
            if (category != "推荐") {
                query.whereContains("category", category)
            }
            query.orderByDescending("createdAt")
            query.limit(pageSize)
            // Skips the whole pages before the chosen one, e.g. page 3 with pageSize 10 skips 20
            // rows.
            query.skip(pageSize * (page - 1))
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(lcObjects: List<LCObject>) {
                    // Passes the rows to the refresh layout, which fills the list with this page.
                    addData(lcObjects)
                }

                override fun onError(e: Throwable) {
                    // Any query failure shows the layout's error state instead of the list.
                    this@XsVideoActivity.refreshLayout?.showError(null, true)
                }

                override fun onComplete() {


                }
            })
        }

        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector(), DefaultLoadControl())
        playerView?.player = simpleExoPlayer
        playerView?.keepScreenOn = true
        // Every ProgressiveMediaSource in this class is built from this factory, which sends the
        // literal user-agent string.
        dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        simpleExoPlayer?.addListener(object : Player.EventListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {


                // Only READY and BUFFERING change the UI; other states leave the spinner as it is.
                when (playbackState) {
                    Player.STATE_READY -> progressBar?.visibility = View.GONE
                    Player.STATE_BUFFERING -> {
                        progressBar?.visibility = View.VISIBLE
                        // Play and pause buttons are hidden while buffering so only the spinner
                        // shows; onLoadingChanged does the same whenever loading starts.
                        exoPlay?.visibility = View.GONE
                        exoPause?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    exoPlay?.visibility = View.GONE
                    exoPause?.visibility = View.GONE
                }
            }

        })

        // 为全屏按钮添加监听器
        setOnClickListener(R.id.bt_fullscreen)
    }


    override fun initData() {
        // Parses the JSON that start stored under INTENT_LCB back into the LCObject to play.
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))
        // The count runs asynchronously; its result sets total and triggers the first list
        // refresh.
        getTotal()

        okHttpClient = OkHttpClient()
        requestBuilder = Request.Builder()


        // 播放传入的视频链接
        val uri = Uri.parse(lcObject?.getString("media_url"))
        // Uses dataSourceFactory from initView, so initView must have run first or the lateinit
        // access throws.
        videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        simpleExoPlayer?.prepare(videoSource)
        simpleExoPlayer?.playWhenReady = true


    }


    private fun getPage(): Int {
        val random = Random()


        // With fewer rows than one page there is only page 1.
        return if (total < pageSize) { // 关键参数total主动维护在本地
            1
        } else {
            // 页码从1开始
            random.nextInt((total + pageSize - 1) / pageSize) + 1
        }
    }


    /**
     * Inverts whatever the base class returns.
     */
    override fun isStatusBarEnabled(): Boolean {
        // 控制状态栏是否显示
        return !super.isStatusBarEnabled()
    }

    fun getTotal() {
        val query = LCQuery<LCObject>("crazy_video")
        if (category != "推荐") {
            query.whereContains("category", category)
        }
        query.countInBackground().subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(count: Int) {
                total = count
                // The refresh is triggered only after the count is known, so getPage sees the real
                // total.
                refreshLayout?.autoRefresh()
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }

        })
    }

    override fun onClick(view: View) {
        // isFullScreen is true while the activity forces landscape. Each click flips between forced
        // portrait and forced landscape.
        if (view.id == R.id.bt_fullscreen) {
            // 切换全屏
            if (isFullScreen) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                isFullScreen = false
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                isFullScreen = true
            }
            // Hides the spinner after toggling; the player listener shows it again if playback
            // buffers.
            progressBar?.visibility = View.GONE
        }
    }

    private var isFullScreen = false
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape fills the screen and hides the status bar through FLAG_FULLSCREEN; portrait
        // returns to the 220 dp height and clears the flag. Other orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val params = playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            playerView?.layoutParams = params
            btFullScreen?.setImageResource(R.drawable.ic_fullscreen_exit)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val params = playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = DensityUtil.dip2px(this@XsVideoActivity, 220f)

            playerView?.layoutParams = params
            btFullScreen?.setImageResource(R.drawable.ic_fullscreen)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback while the activity is in the background without releasing the player;
        // onRestart resumes it.
        simpleExoPlayer?.playWhenReady = false
        val playbackState = simpleExoPlayer?.playbackState
        when (playbackState) {
            Player.STATE_READY -> {
            }
            else -> {
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Resumes playback when the activity comes back from being stopped, matching the pause in
        // onPause.
        simpleExoPlayer?.playWhenReady = true
        val playbackState = simpleExoPlayer?.playbackState
        when (playbackState) {
            Player.STATE_READY -> {
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        // In fullscreen, back first returns to portrait and restores the 220 dp player instead of
        // closing the activity.
        if (isFullScreen) {
            requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val params = playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height= DensityUtil.dip2px(this@XsVideoActivity, 220f)
            playerView?.layoutParams = params
            isFullScreen = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {

        super.onDestroy()
        // Frees the player's resources; the player must not be used after this.
        simpleExoPlayer?.release()
    }

    companion object {
        private const val TAG = "XsVideoActivity"

        @CheckNet
        @Log
        fun start(context: Context, lcObject: LCObject) {
            val intent = Intent(context, XsVideoActivity::class.java)
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Intent extra key shared by start and initData.
         */
        const val INTENT_LCB = "lcb"
    }

}
