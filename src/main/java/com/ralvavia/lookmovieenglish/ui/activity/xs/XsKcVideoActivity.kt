/*
 * Plays a list of study videos fetched with a LeanCloud query, shown in a two-column grid under an
 * ExoPlayer view. A refresh queries the StudyVideo class filtered by the class string given to
 * start, fills videoList, marks the first entry selected and plays it. Tapping a grid item moves
 * the selection and plays that item instead. oldPos is the shared index of the highlighted item,
 * and both paths clear it before setting a new one. The fullscreen button flips the orientation,
 * and orientation changes resize the player between 220dp and the whole window.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.grid
import com.drake.brv.utils.setup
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
import com.ralvavia.lookmovieenglish.bean.VideoBean
import com.ralvavia.lookmovieenglish.other.DensityUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class XsKcVideoActivity : AppActivity() {

    /**
     * Resolved on first access, so the layout must already be inflated; refreshLayout,
     * recyclerView and progressBar use the same lazy pattern.
     */
    private val playerView: PlayerView? by lazy {
        findViewById<PlayerView>(R.id.player_view)
    }

    /**
     * Controls inside the player view's own layout, looked up in initView; they stay null until
     * then.
     */
    private var btFullScreen: ImageView? = null
    private var exoPlay: ImageView? = null
    private var exoPause: ImageView? = null

    /**
     * Shared by both playback paths to build a ProgressiveMediaSource; it is assigned near the end
     * of initView, so neither the refresh callback nor an item click may run before that.
     */
    internal lateinit var dataSourceFactory: DefaultHttpDataSourceFactory
    internal var simpleExoPlayer: SimpleExoPlayer? = null
    lateinit var videoSource: ProgressiveMediaSource
    internal val refreshLayout: PageRefreshLayout? by lazy { findViewById<PageRefreshLayout>(R.id.rl_video_refresh) }
    internal val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rv_video_list) }
    internal val progressBar: ProgressBar? by lazy { findViewById<ProgressBar>(R.id.pb_buffer) }
    /**
     * Null until the first refresh; each refresh replaces it with a new list that is then handed
     * to the adapter.
     */
    internal var videoList: MutableList<VideoBean>? = null

    private var videoClass = ""
    /**
     * Index of the highlighted item in videoList, or -1 when none is; the click handler and the
     * refresh callback both read and overwrite it.
     */
    internal var oldPos = -1
    /**
     * With page fixed at 1, the query skips 100 * 0 = 0 rows and takes the first 100; page is
     * never changed here.
     */
    private var pageSize = 100
    private var page = 1
    private var isFullScreen: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.xs_kc_video_activity
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun initView() {
        // Player keeps a fixed 220dp height in portrait
        val params = playerView?.layoutParams as RelativeLayout.LayoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = DensityUtil.dip2px(this, 220f)
        playerView?.layoutParams = params

        btFullScreen = playerView?.findViewById(R.id.bt_fullscreen)
        exoPlay = playerView?.findViewById(R.id.exo_play)
        exoPause = playerView?.findViewById(R.id.exo_pause)

        // Each bound tile takes its colours and background from the model's isSelected flag, so
        // changing that flag and calling notifyItemChanged is what redraws the highlight.
        recyclerView?.grid(2)?.setup {
            addType<VideoBean>(R.layout.video_item)
            onBind {
                findView<AppCompatTextView>(R.id.tv_title).text = getModel<VideoBean>().title
                findView<AppCompatTextView>(R.id.tv_time).text = getModel<VideoBean>().time
                if (getModel<VideoBean>().isSelected) {
                    this.findView<AppCompatTextView>(R.id.tv_title)
                        .setTextColor(resources.getColor(R.color.common_accent_color))
                    this.findView<AppCompatTextView>(R.id.tv_time)
                        .setTextColor(resources.getColor(R.color.common_accent_color))
                    this.findView<FrameLayout>(R.id.fl_container)
                        .background = resources.getDrawable(R.drawable.view_style_fy_selected)
                } else {
                    this.findView<AppCompatTextView>(R.id.tv_title)
                        .setTextColor(resources.getColor(R.color.black80))
                    this.findView<AppCompatTextView>(R.id.tv_time)
                        .setTextColor(resources.getColor(R.color.black50))
                    this.findView<FrameLayout>(R.id.fl_container)
                        .background = resources.getDrawable(R.drawable.view_style_fy)
                }
            }
            // The old index is cleared first, then this adapterPosition is stored and marked, and
            // a new media source is prepared from the tapped model's mediaUrl.
            onClick(R.id.fl_container) {
                // Shown right away; the player listener hides it again once the player reaches
                // STATE_READY.
                progressBar?.visibility = View.VISIBLE
                // Deselect the previously playing item
                if (oldPos >= 0) {
                    videoList?.get(oldPos)?.isSelected = false
                    recyclerView?.adapter?.notifyItemChanged(oldPos)
                }
                oldPos = adapterPosition
                getModel<VideoBean>().isSelected = true
                recyclerView?.adapter?.notifyItemChanged(adapterPosition)
                val uri = Uri.parse(getModel<VideoBean>().mediaUrl)
                videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri)
                simpleExoPlayer?.prepare(videoSource)
                simpleExoPlayer?.playWhenReady = true
            }
        }

        refreshLayout?.onRefresh {
            // Each refresh builds a fresh list, so oldPos refers to an index in the previous list
            // until it is reset below; positions are only valid against the current videoList.
            videoList = ArrayList<VideoBean>()
            // Newest first, filtered by the class field, one page of pageSize rows.
            val query: LCQuery<*> = LCQuery<LCObject>("StudyVideo")
            query.whereEqualTo("class", videoClass)
            query.orderByDescending("createdAt")
            query.limit(pageSize)
            query.skip(pageSize * (page - 1))
            // findInBackground returns an RxJava Observable, and onNext receives the list of
            // matched objects.
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(lcObjects: List<LCObject>) {
                    // Each row becomes a VideoBean built from its objectId and its title,
                    // play_url, url and time strings, with the selected flag starting false.
                    for (lcObject in lcObjects) {
                        videoList?.add(
                            VideoBean(
                                lcObject?.objectId, lcObject?.getString("title"), lcObject?.getString(
                                    "play_url"
                                ), lcObject?.getString("url"), false, lcObject?.getString("time")
                            )
                        )
                    }
                    // Hands the list to the refresh layout; the trailing lambda returning false
                    // reports that there are no further pages to load.
                    addData(videoList) { false }
                    // An empty result leaves nothing to play, so the selection index is reset and
                    // the player is left alone.
                    if (videoList.isNullOrEmpty()) {
                        oldPos = -1
                        return
                    }
                    // Clears the highlight left by a click or earlier refresh, where oldPos is still
                    // inside the new list.
                    if (oldPos in videoList!!.indices) {
                        videoList?.get(oldPos)?.isSelected = false
                        recyclerView?.adapter?.notifyItemChanged(oldPos)
                    }
                    // Select and play the first video of the list
                    oldPos = 0
                    // Example: 3 results with oldPos 5 skip the clearing step, then oldPos becomes
                    // 0 and item 0 is highlighted and played; with oldPos 1, item 1 is cleared
                    // first.
                    videoList?.get(0)?.isSelected = true
                    recyclerView?.adapter?.notifyItemChanged(0)
                    val uri = Uri.parse(videoList?.get(0)?.mediaUrl)
                    videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri)
                    simpleExoPlayer?.prepare(videoSource)
                    simpleExoPlayer?.playWhenReady = true
                }

                override fun onError(throwable: Throwable) {
                    // A failed query switches the layout to its error state and leaves the list
                    // and the player untouched.
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {
                }
            })
        }

        // The player is created here and bound to playerView; keepScreenOn stops the display from
        // sleeping while the view is shown.
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            this, DefaultTrackSelector(),
            DefaultLoadControl()
        )
        playerView?.player = simpleExoPlayer
        playerView?.keepScreenOn = true

        // Fetches media over HTTP, sending the given string as the user agent.
        dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")

        simpleExoPlayer?.addListener(object : Player.EventListener {
            // Buffering shows the spinner and hides both the play and pause buttons; READY hides
            // only the spinner, and the other states change nothing.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressBar?.visibility = View.VISIBLE
                        exoPlay?.visibility = View.GONE
                        exoPause?.visibility = View.GONE
                    }
                    Player.STATE_ENDED -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_READY -> {
                        progressBar?.visibility = View.GONE
                    }
                    else -> {
                    }
                }
            }

            // Any new loading also hides the play and pause buttons; this listener never shows
            // them again.
            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    exoPlay?.visibility = View.GONE
                    exoPause?.visibility = View.GONE
                }
            }
        })

        // Routes taps on the fullscreen button to onClick below.
        setOnClickListener(R.id.bt_fullscreen)
    }

    override fun initData() {
        // videoClass must be set before autoRefresh, because the refresh query filters on it; an empty
        // value would query class "".
        videoClass = getString(INTENT_CLASS)
        // Triggers the onRefresh block, which runs the first query.
        refreshLayout?.autoRefresh()
    }

    override fun isStatusBarEnabled(): Boolean {
        // Inverts whatever the base class returns for the status bar.
        return !super.isStatusBarEnabled()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // isFullScreen records which orientation was last requested; the player resizing lives
            // in onConfigurationChanged.
            R.id.bt_fullscreen -> {
                // Toggle between landscape fullscreen and portrait
                if (!isFullScreen) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    isFullScreen = true
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    isFullScreen = false
                }
                // Hides the spinner on every toggle, in either direction.
                progressBar?.visibility = View.GONE
            }
            else -> {
            }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape stretches the player over the whole window, swaps the button to the exit icon
        // and hides the status bar through FLAG_FULLSCREEN; portrait restores the 220dp height,
        // the enter icon and the status bar.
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
            params.height = DensityUtil.dip2px(this, 220f)
            playerView?.layoutParams = params

            btFullScreen?.setImageResource(R.drawable.ic_fullscreen)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses without releasing the player, so onRestart can resume from the same position.
        simpleExoPlayer?.playWhenReady = false
        simpleExoPlayer?.playbackState
    }

    override fun onRestart() {
        super.onRestart()
        simpleExoPlayer?.playWhenReady = true
        simpleExoPlayer?.playbackState
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources; the player must not be used after this.
        simpleExoPlayer?.release()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed() {
        // Leave fullscreen first instead of closing the page
        if (isFullScreen) {
            // Sets portrait and restores the 220dp height directly, and clears isFullScreen so the
            // next back press closes the page.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val params = playerView?.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = DensityUtil.dip2px(this, 220f)
            playerView?.layoutParams = params
            isFullScreen = false
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val TAG = "XsKcVideoActivity"
        /**
         * Extra key under which start stores the class string that initData reads back.
         */
        const val INTENT_CLASS = "class"

        @CheckNet
        @Log
        fun start(context: Context, cls: String) {
            val intent = Intent(context, XsKcVideoActivity::class.java)
            intent.putExtra(INTENT_CLASS, cls)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
