/*
 * Plays the audio tracks of one album. It reads an album record passed as JSON in the launch
 * intent, pages that album's tracks from a LeanCloud query into a list, and drives one MediaPlayer
 * kept in MyGlobal and shared with other screens. A tap on a row, on previous or next, or on
 * play/pause updates MyGlobal.currentPos and the row views cached in MyGlobal, then calls play(),
 * which resets the player and loads the new source on a worker thread. The player's prepared and
 * completion callbacks post PLAY_START or PLAY_FINISH to a main-looper handler, which restyles the
 * controls and, on finish, moves on to the next track. A repeating runnable copies the player
 * position into the SeekBar every 500 ms, and an interstitial ad may be loaded once per launch.
 */
package com.ralvavia.lookmovieenglish.ui.activity.tj

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.gyf.immersionbar.ImmersionBar
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.ad.AdHelper
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.widget.XCollapsingToolbarLayout
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.Random

/**
 * The activity is its own listener for the collapsing toolbar's scrim changes and for the
 * interstitial ad and its video, so every ad callback below arrives on this instance.
 */
class TjPlayActivity : AppActivity(), XCollapsingToolbarLayout.OnScrimsListener,
    UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    companion object {
        private const val TAG = "TjPlayActivity"
        // 播放开始
        const val PLAY_START = 1000

        // 播放结束
        const val PLAY_FINISH = 2000

        // 传入的 LCObject JSON
        const val INTENT_LCB = "lcb"

        /**
         * The record is serialised with toJSONString so initData can rebuild it from the
         * INTENT_LCB extra with LCObject.parseLCObject. A non-Activity context has no task to
         * start into, so it needs FLAG_ACTIVITY_NEW_TASK.
         */
        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context: Context, lcObject: LCObject) {
            val intent = Intent(context, TjPlayActivity::class.java)
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            if (context !is Activity) {
                // 如果不是 Activity 上下文，需要加入新的任务栈标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up by id on first use, so none may be read before the layout from
     * getLayoutId is set. Every one is nullable, and calls made through ?. are skipped when the id
     * is not found.
     */
    private val collapsingToolbarLayout: XCollapsingToolbarLayout? by lazy {
        findViewById(
            R.id.ctl_tj_bar
        )
    }
    private val toolbar: Toolbar? by lazy {
        findViewById(R.id.tb_tj_title)
    }

    private val tvTitle: AppCompatTextView? by lazy {
        findViewById(R.id.tv_title)
    }

    private val tvTimeCurrent: AppCompatTextView? by lazy {
        findViewById(R.id.tv_time_current)
    }

    private val tvTimeTotal: AppCompatTextView? by lazy {
        findViewById(R.id.tv_time_total)
    }

    private val seekBar: SeekBar? by lazy {
        findViewById(R.id.seek_bar)
    }

    private val ivPlayPause: AppCompatImageView? by lazy {
        findViewById(R.id.iv_play_pause)
    }

    private val simgCover: SimpleDraweeView? by lazy {
        findViewById(R.id.s_image_cover)
    }

    private val refreshLayout: PageRefreshLayout? by lazy {
        findViewById(R.id.rl_sound_refresh)
    }

    private val recyclerView: RecyclerView? by lazy {
        findViewById(R.id.rv_sound_list)
    }

    /**
     * The refresh and load-more queries share the page size and the 1-based page number and skip
     * (page - 1) * pageSize rows. For example, page 3 with 20 per page skips 40 rows.
     */
    private var pageSize: Int = 20

    private var page: Int = 1

    /**
     * The handler is created on first use and carries the player's prepared and completion events
     * over to the main thread.
     */
    private val weakHandler by lazy { WeakReferenceHandler(this) }

    /**
     * Only playOrPause sets this. It is true after the user pauses, so the next press resumes with
     * start() instead of loading the track again.
     */
    private var isPaused: Boolean? = false

    /**
     * Holds the tracks loaded so far, in list order. Positions in it match adapter positions and
     * MyGlobal.currentPos, and the previous, next and pause logic checks its size before indexing.
     */
    val data: MutableList<LCObject> = mutableListOf()

    // 插屏广告
    private var interstitialAD: UnifiedInterstitialAD? = null
    /**
     * The album record parsed in initData. Its title is the album filter for both track queries.
     */
    private var lcObject: LCObject? = null

    /**
     * First run from initData, then reposts itself every 500 ms until onDestroy clears the
     * handler. Position is in ms and the SeekBar is in seconds, so 75300 ms becomes progress 75.
     */
    private val progressCount: Runnable = object : Runnable {
        override fun run() {
            seekBar?.progress = MyGlobal.mPlayer?.currentPosition!! / 1000
            weakHandler.postDelayed(this, 500)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tj_play_activity
    }

    override fun initView() {
        // Pads the toolbar below the status bar. The expanded title is transparent, so the title
        // text appears in white only once the header has collapsed.
        ImmersionBar.setTitleBar(this, toolbar)
        collapsingToolbarLayout?.setExpandedTitleColor(
            ContextCompat.getColor(
                this,
                R.color.transparent
            )
        )
        collapsingToolbarLayout?.setCollapsedTitleTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        collapsingToolbarLayout?.setOnScrimsListener(this)
        // All three transport buttons are routed to onClick below.
        setOnClickListener(R.id.iv_play_pre, R.id.iv_play_next, R.id.iv_play_pause)
        // 加载Brv
        recyclerView?.linear()?.setup {
            // 泛型绑定实体
            addType<LCObject> { R.layout.tj_sound_item }
            // The row at MyGlobal.currentPos gets the pause icon and the accent colour, and its
            // views are stored in MyGlobal so later taps and handler messages can restyle that row
            // directly. Every other row is set back to play and black80, because recycled views
            // may still carry the highlight.
            onBind {
                // 绑定元素
                findView<AppCompatTextView>(R.id.tv_title).text = getModel<LCObject>().getString("title")
                findView<AppCompatTextView>(R.id.tv_index).text = (adapterPosition + 1).toString()
                findView<AppCompatTextView>(R.id.tv_index).isSelected = MyGlobal.currentPos == adapterPosition
                if (MyGlobal.currentPos == adapterPosition) {
                    findView<AppCompatImageView>(R.id.image_play).setImageResource(R.drawable.pause)
                    findView<AppCompatTextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.common_accent_color))
                    findView<AppCompatTextView>(R.id.tv_index).setTextColor(resources.getColor(R.color.common_accent_color))
                    MyGlobal.aivPlayPause = findView(R.id.image_play)
                    MyGlobal.tvIndex = findView(R.id.tv_index)
                    MyGlobal.tvSoundTitle = findView(R.id.tv_title)
                }else{
                    findView<AppCompatImageView>(R.id.image_play).setImageResource(R.drawable.play)
                    findView<AppCompatTextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.black80))
                    findView<AppCompatTextView>(R.id.tv_index).setTextColor(resources.getColor(R.color.black80))
                }
            }
            // Restyles the previously highlighted row through its cached views and moves the
            // highlight to this row. It then shows 00:00 and the record's time string and loads
            // the new track; the big button shows play_go until PLAY_START switches it to
            // play_pause.
            onClick(R.id.fl_container) {
                // Stops the current track right away; play() resets again on its own thread before
                // loading the new source, under the same lock.
                MyGlobal.mPlayer?.let { synchronized(it) { it.reset() } }
                // 点击ControlUi变化
                if (null != MyGlobal.aivPlayPause) {
                    // 之前点击过
                    MyGlobal.aivPlayPause?.setImageResource(R.drawable.play)
                    MyGlobal.tvIndex?.setTextColor(resources.getColor(R.color.black80))
                    MyGlobal.tvSoundTitle?.setTextColor(resources.getColor(R.color.black80))
                }
                MyGlobal.currentPos = adapterPosition
                //刷新全局变量中播放器控制ui部分
                ivPlayPause?.setImageResource(R.drawable.play_go)
                tvTimeCurrent?.text = "00:00"
                tvTimeTotal?.text = getModel<LCObject>().getString("time")
                // The cached row views are replaced with this row's views, so later restyling
                // affects the tapped row.
                MyGlobal.aivPlayPause = null
                MyGlobal.aivPlayPause = findView(R.id.image_play)
                MyGlobal.tvIndex = findView(R.id.tv_index)
                MyGlobal.tvSoundTitle = findView(R.id.tv_title)
                //更新全局播放器的信息
                play(getModel<LCObject>(adapterPosition)?.getString("media_url")!!)
            }
        }

        // 刷新布局
        refreshLayout?.onRefresh {
            // A refresh restarts at page 1 and empties data first, so afterwards the list holds
            // only freshly loaded pages.
            page = 1
            data.clear()
            // 页码从 1 开始
            val lcQuery = LCQuery<LCObject>("wcw_wt_sound")
            // 每页数量
            lcQuery.limit = pageSize
            // 当前页码
            lcQuery.setSkip((page - 1) * pageSize)
            lcQuery.whereEqualTo("album", lcObject?.getString("title")!!)
            // findInBackground delivers the page as one list in onNext. That list is appended to
            // data and passed to the PageRefreshLayout through addData, which keeps the two in
            // step.
            lcQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {

                override fun onSubscribe(d: Disposable) {
                    // 不需要做特殊处理
                }

                override fun onNext(lcObjects: List<LCObject>) {
                    data.addAll(lcObjects)
                    addData(lcObjects)
                }

                override fun onError(e: Throwable) {
                    // 显示错误布局
                    refreshLayout?.showError(null, true)
                }

                // When the refreshed page loads, the SeekBar max is taken from the last prepared
                // source's duration, also of a track still playing from an earlier screen.
                override fun onComplete() {
                    // 判断是否正在播放
                    val isPlaying = MyGlobal.mPlayer?.isPlaying == true
                    if (isPlaying) {
                        // For example, a duration of 185000 ms gives a max of 185 and a total of
                        // 03:05.
                        val totalSeconds = MyGlobal.mPlayer?.duration!! / 1000
                        seekBar?.max = totalSeconds
                        tvTimeCurrent?.text =
                            calculateTime(MyGlobal.mPlayer?.currentPosition!! / 1000)
                        tvTimeTotal?.text = calculateTime(totalSeconds)
                        ivPlayPause?.setImageResource(R.drawable.play_pause)
                    } else {
                        // With nothing playing, only the SeekBar range is updated; the time labels
                        // keep their current text.
                        seekBar?.max = MyGlobal.mPlayer?.duration!! / 1000
                    }

                }
            })
        }

        // 加载更多
        refreshLayout?.onLoadMore {
            // The page is advanced before the query and rolled back in onError, so a failed load
            // asks for the same page on the next try.
            page = page + 1
            // 页码从 1 开始
            val lcQuery = LCQuery<LCObject>("wcw_wt_sound")
            // 每页数量
            lcQuery.limit = pageSize
            // 当前页码
            lcQuery.setSkip((page - 1) * pageSize)
            // Uses the same album filter and page size as the refresh; only the skip differs. For
            // example, the second page skips 20 rows.
            lcQuery.whereEqualTo("album", lcObject?.getString("title")!!)
            lcQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {

                override fun onSubscribe(d: Disposable) {
                    // 不需要做特殊处理
                }

                override fun onNext(lcObjects: List<LCObject>) {
                    data.addAll(lcObjects)
                    addData(lcObjects)
                }

                override fun onError(e: Throwable) {
                    page = page - 1
                    // false reports the load as failed to the layout, so its load-more state is
                    // not marked as finished successfully.
                    refreshLayout?.finishLoadMore(false)
                }

                override fun onComplete() {
                }
            })
        }

        // The player is created only once and kept in MyGlobal, so a track started on an earlier
        // visit keeps playing. The listeners below are set again each time this screen is created
        // and point at this activity's views and handler.
        if (MyGlobal.mPlayer == null) {
            MyGlobal.mPlayer =
                MediaPlayer() // 初始化 MediaPlayer
            MyGlobal.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC) // 设置模式  音乐模式
        }

        // 音频资源准备完成的时候，会回调OnPreparedListener接口
        MyGlobal.mPlayer?.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            //设置进度条
            seekBar?.max = MyGlobal.mPlayer?.duration!!/1000
            // Runs after prepareAsync in play(). The SeekBar range is set in seconds, playback
            // starts, and PLAY_START has the handler restyle the controls.
            it.start()
            weakHandler.sendEmptyMessage(PLAY_START)
        })
        MyGlobal.mPlayer?.setOnCompletionListener {
            // At the end of a track, PLAY_FINISH makes the handler clear the highlight and call
            // playNext. Playback therefore continues in list order up to the last loaded track.
            weakHandler.sendEmptyMessage(PLAY_FINISH)
        }

        // 设置MediaPlayer的错误回调
        MyGlobal.mPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return true
            }
        })

        // 设置进度条的拖动的监听
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs both for user drags and for the 500 ms updates from progressCount. The labels
            // read the player's real position rather than the thumb, so while dragging, the
            // current time stays at the playback point until onStopTrackingTouch seeks.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // 音频的总时长 秒
                val totalSeconds = MyGlobal.mPlayer?.duration!! / 1000
                tvTimeCurrent?.text =
                    calculateTime(MyGlobal.mPlayer?.currentPosition!! / 1000)
                tvTimeTotal?.text = calculateTime(totalSeconds)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // 开始拖动的时候会回调
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // 停止拖动的时候回调
                //控制音频进行相应的改变
                // seekTo() 参数为毫秒值
                MyGlobal.mPlayer?.seekTo(seekBar.progress * 1000)
                // The label is refreshed right after the seek, so it shows the new position
                // without waiting for the next 500 ms tick.
                tvTimeCurrent?.text = calculateTime(MyGlobal.mPlayer?.currentPosition!!/1000)
            }
        })

        // 插屏广告
        interstitialAD = iAD
    }

    override fun initData() {
        // 集合获取
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))
        toolbar?.title = lcObject?.getString("title")
        setSupportActionBar(toolbar)
        tvTitle?.text = lcObject?.getString("title")
        simgCover?.setImageURI(lcObject?.getString("image_url"))
        refreshLayout?.autoRefresh()
        // Calling run() directly does the first update at once and starts the 500 ms loop.
        progressCount.run()
        // nextInt(MyGlobal.rate) returns 0 through rate - 1, so the ad loads only when it returns
        // 1. With rate 5, that is about one launch in five, and the load waits 2 s after this
        // call.
        val nextInt = Random().nextInt(MyGlobal.rate)
        if (nextInt == 1) {
            handler.postDelayed({
                interstitialAD?.loadAD()
            }, 2000)
        }
    }

    /**
     * Any existing ad is closed and destroyed first, and a new ad is built only while the field is
     * null. The new ad gets this activity as its ad and media listener, and the video options
     * always come from AdHelper.
     */
    private val iAD: UnifiedInterstitialAD?
        get() {
            if (null != interstitialAD) {
                interstitialAD?.close()
                interstitialAD?.destroy()
            }
            if (interstitialAD == null) {
                interstitialAD = UnifiedInterstitialAD(
                    this,
                    MyGlobal.interstitialPosId,
                    this
                )
                interstitialAD?.setMediaListener(this)
            }
            interstitialAD?.setVideoOption(AdHelper.getVideoOption())
            return interstitialAD
        }


    // 恢复播放按钮的样式
    private fun setUiCtrl(state: String) {
        // Only "play" sets the accent colour and the pause icons. Every other state, including
        // "pause" and "finish", restores the idle look on the cached row and on the big button.
        if (state == "play") {
            //设置全局变量状态
            MyGlobal.aivPlayPause?.setImageResource(R.drawable.pause)
            MyGlobal.tvIndex?.setTextColor(resources.getColor(R.color.common_accent_color))
            MyGlobal.tvSoundTitle?.setTextColor(resources.getColor(R.color.common_accent_color))
            //设置当前播放页面的播放按钮 暂停按钮
            ivPlayPause?.setImageResource(R.drawable.play_pause)
        } else {
            MyGlobal.tvIndex?.setTextColor(resources.getColor(R.color.black80))
            MyGlobal.tvSoundTitle?.setTextColor(resources.getColor(R.color.black80))
            MyGlobal.aivPlayPause?.setImageResource(R.drawable.play)
            ivPlayPause?.setImageResource(R.drawable.play_go)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // 上一个
            R.id.iv_play_pre -> {
                playPre()
            }

            // 播放或暂停
            R.id.iv_play_pause -> {
                playOrPause()
            }

            // 下一个
            R.id.iv_play_next -> {
                playNext()
            }
        }
    }

    // 点击播放或暂停两用按钮
    private fun playOrPause() {
        //判断当前播放器是否正在播放
        if (MyGlobal.mPlayer?.isPlaying == true) {
            // Pausing keeps the loaded source and position, so the isPaused branch can resume with
            // start() without reloading.
            MyGlobal.mPlayer?.pause()
            setUiCtrl("pause")
            isPaused = true
        } else if (isPaused == true) {
            // Resuming after a user pause continues from the same position; the row highlight and
            // big button return to the playing look.
            MyGlobal.mPlayer?.start()
            setUiCtrl("play")
            isPaused = false
        } else {
            // -1 means nothing chosen yet, and a position past this list comes from a longer one, so
            // the first item in the list is played.
            if (MyGlobal.currentPos == -1 || MyGlobal.currentPos!! >= data.size) {
                MyGlobal.currentPos = 0
            }
            // Nothing plays while data is empty, for example when the pause button is pressed
            // before the first page has loaded.
            data.getOrNull(MyGlobal.currentPos!!)?.getString("media_url")?.let { play(it) }

            //设置播放器的播放为列表中第一首或当前页其他条目
        }
    }

    // 点击下一个播放按钮
    private fun playNext() {
        // Advances only while a later loaded track exists, so at the last item of data nothing
        // happens and playback stops there. The view holder is null when the new row is off
        // screen; the cached views then become null until onBind stores them as the row is bound.
        if (MyGlobal.currentPos!! < data.size - 1) {
            MyGlobal.currentPos = MyGlobal.currentPos!! + 1
            val viewHolder =
                recyclerView?.findViewHolderForLayoutPosition(MyGlobal.currentPos!!)
            val itemView = viewHolder?.itemView
            if (null != MyGlobal.aivPlayPause) {
                // 之前点击过
                MyGlobal.aivPlayPause?.setImageResource(R.drawable.play)
                MyGlobal.tvIndex?.setTextColor(resources.getColor(R.color.black80))
                MyGlobal.tvSoundTitle?.setTextColor(resources.getColor(R.color.black80))
            }
            //刷新全局变量中播放器控制ui部分
            ivPlayPause?.setImageResource(R.drawable.play_go)
            tvTimeCurrent?.text = "00:00"
            // Shows the record's time string until onProgressChanged replaces it with the player's
            // real duration.
            tvTimeTotal?.text = data[MyGlobal.currentPos!!].getString("time")
            MyGlobal.aivPlayPause = null
            MyGlobal.aivPlayPause = itemView?.findViewById(R.id.image_play)
            MyGlobal.tvIndex = itemView?.findViewById(R.id.tv_index)
            MyGlobal.tvSoundTitle = itemView?.findViewById(R.id.tv_title)
            data[MyGlobal.currentPos!!].getString("media_url")?.let { play(it) }
        }
    }

    // 点击上一个播放按钮
    private fun playPre() {
        // Does nothing at the first item, or at a position past this list; it does not wrap around.
        if (MyGlobal.currentPos!! > 0 && MyGlobal.currentPos!! <= data.size) {
            // Follows the same steps as playNext, one position back.
            MyGlobal.currentPos = MyGlobal.currentPos!! - 1
            val viewHolder =
                recyclerView?.findViewHolderForLayoutPosition(MyGlobal.currentPos!!)

            val itemView = viewHolder?.itemView
            if (null != MyGlobal.aivPlayPause) {
                // 之前点击过
                MyGlobal.aivPlayPause?.setImageResource(R.drawable.play)
                MyGlobal.tvIndex?.setTextColor(resources.getColor(R.color.black80))
                MyGlobal.tvSoundTitle?.setTextColor(resources.getColor(R.color.black80))
            }
            //刷新全局变量中播放器控制ui部分
            ivPlayPause?.setImageResource(R.drawable.play_go)
            tvTimeCurrent?.text = "00:00"
            tvTimeTotal?.text = data[MyGlobal.currentPos!!].getString("time")
            MyGlobal.aivPlayPause = null
            MyGlobal.aivPlayPause = itemView?.findViewById(R.id.image_play)
            MyGlobal.tvIndex = itemView?.findViewById(R.id.tv_index)
            MyGlobal.tvSoundTitle = itemView?.findViewById(R.id.tv_title)
            data[MyGlobal.currentPos!!].getString("media_url")?.let { play(it) }
        }
    }

    /**
     * The status bar uses dark text only while the collapsed toolbar's scrim is shown.
     */
    override fun isStatusBarDarkFont(): Boolean {
        // 折叠栏显示遮罩时使用深色状态栏字体
        return collapsingToolbarLayout?.isScrimsShown == true
    }

    /**
     * The notifications item only shows a toast. Any other item, such as the toolbar's home
     * button, finishes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_notifications) {
            toast("click right save")
            return true
        }
        finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout, shown: Boolean) {

    }

    // MediaPlayer 播放音频
    fun play(url: String) {
        // Loading runs off the main thread. If MyGlobal.mPlayer is null, the thread returns
        // without loading. An IOException from setDataSource, or an IllegalStateException from
        // calling the player in the wrong state, is only printed.
        Thread {
            try {
                // Under the player's lock, so two loads or a reset on the main thread do not
                // drive it at once.
                synchronized(MyGlobal.mPlayer ?: return@Thread) {
                    // 一定要先重置
                    MyGlobal.mPlayer?.reset()
                    // 设置音频的路径
                    MyGlobal.mPlayer?.setDataSource(url)
                    // 异步准备，完成后回调 OnPreparedListener
                    MyGlobal.mPlayer?.prepareAsync()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }.start()
    }

    //计算时间 秒
    fun calculateTime(timeS: Int): String {
        // Formats whole seconds as mm:ss with zero padding. For example, 185 s is 3 min 5 s,
        // giving "03:05", and 9 gives "00:09". Minutes grow past two digits, so 6005 gives
        // "100:05".
        var calculateTime = ""
        if (timeS >= 60) {
            val minutes = timeS / 60 //分钟
            val seconds = timeS % 60 // 秒
            calculateTime = when {
                minutes < 10 && seconds < 10 -> {
                    // 00:00
                    "0$minutes:0$seconds"
                }
                minutes < 10 && seconds >= 10 -> {
                    // 00:00
                    "0$minutes:$seconds"
                }
                seconds < 10 -> {
                    // 00:00
                    "$minutes:0$seconds"
                }
                else -> {
                    // 00:00
                    "$minutes:$seconds"
                }
            }
        } else {
            // 0...60
            calculateTime = if (timeS in 0..9) {
                "00:0$timeS"
            } else {
                "00:$timeS"
            }
        }
        return calculateTime
    }

    override fun onADReceive() {
        // Logs the received ad's eCPM level, eCPM and video duration.
        Log.d(
            TAG,
            "onADReceive eCPMLevel = ${interstitialAD!!.getECPMLevel()}, ECPM: ${
                interstitialAD!!.getECPM()
            }, videoduration=${interstitialAD!!.getVideoDuration()}"
        )

        /**
         * 设置插屏广告的下载监听，该监听用于接收下载相关回调
         */
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            interstitialAD!!.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
        }
    }

    override fun onVideoCached() {
        Log.i(TAG, "onVideoCached")
    }

    override fun onNoAD(error: AdError) {
        // Builds the log text with the default locale, from the error's code and message.
        val logStr = String.format(
            Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
            error.getErrorCode(), error.getErrorMsg()
        )
        Log.i(TAG, "onNoAD:$logStr")
    }

    /**
     * The open, exposure, click, leave-application and close callbacks only log; nothing on screen
     * changes.
     */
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

    override fun onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法")
        // The ad is shown only after rendering succeeds and while isValid is true, as a popup over
        // this screen. Loading an ad never displays it by itself.
        interstitialAD?.let { it: UnifiedInterstitialAD ->
            if (interstitialAD?.isValid == true) {
                // 展示广告

                it.showAsPopupWindow()
            }
        }

    }

    override fun onRenderFail() {
        Log.i(TAG, "onRenderFail")
    }

    /**
     * The callbacks from the ad's media listener only log and never touch the audio player.
     */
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
     * Destroys the ad and removes every pending handler message, including the progressCount loop,
     * before the base teardown. The shared MediaPlayer is neither stopped nor released here.
     */
    override fun onDestroy() {
        interstitialAD?.destroy()
        weakHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // 创建内部类 使Handler 弱引用某四大组建或四大组建的继承派生类
    class WeakReferenceHandler(activity: TjPlayActivity) : Handler(Looper.getMainLooper()) {
        /**
         * Holds the activity only weakly, so queued messages do not keep a closed screen alive; a
         * message that arrives after the activity is collected is dropped. Any message other than
         * PLAY_START is treated as a finish and plays the next track.
         */
        private val mRef: WeakReference<TjPlayActivity>?
        override fun handleMessage(message: Message) {
            val activity = mRef?.get()
            if (activity != null) {
                if (message.what == PLAY_START) {// 播放的音频回调
                    activity.setUiCtrl("play")
                } else {// 播放结束 自动播放下一个
                    activity.setUiCtrl("finish")
                    activity.playNext()
                }
            }
        }

        // 持有控件的弱引用
        init {
            mRef = WeakReference(activity)
        }
    }

}
