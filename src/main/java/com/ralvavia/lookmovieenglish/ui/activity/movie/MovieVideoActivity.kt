/*
 * Plays a course video with ExoPlayer and shows its timed English and Chinese subtitle lines in a
 * list that follows playback. The course arrives in the intent as an LCObject serialised to JSON.
 * initData starts the video from its media_url. It also downloads and parses the lrc_url on a
 * worker thread, and the result reaches the main thread through WeakReferenceHandler as SHOW_LRC.
 * Every 50 ms a Timer posts to the main thread, maps the player position to a line index with
 * getPlayingPos and sends it as SHOW_POS, which moves the highlight and scroll through
 * smoothMoveToPosition when the index changes. Tapping a row seeks to that line, and bottom
 * buttons switch subtitle language, list or single-sentence view, pause state, course and
 * fullscreen.
 */
package com.ralvavia.lookmovieenglish.ui.activity.movie

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject

import com.brioal.selectabletextview.OnWordClickListener
import com.brioal.selectabletextview.SelectableTextView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.hjq.base.BaseDialog
import com.hjq.widget.view.DrawableTextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.Lrc
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.dialog.CourseDialog
import com.ralvavia.lookmovieenglish.ui.dialog.WordDialog

import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

class MovieVideoActivity : AppActivity() {
    /**
     * Course record parsed from the intent in initData and replaced when another course is picked
     * in the course dialog; its media_url and lrc_url strings feed the player and parse.
     */
    var lcObject: LCObject? = null
    /**
     * Subtitle lines in time order as parse returns them; initData starts it as an empty list and
     * each SHOW_LRC message replaces it. getPlayingPos and smoothMoveToPosition index into it.
     */
    var lrcs: List<Lrc>? = null

    var isClicked = false
    /**
     * Index of the line the list was last moved to. It starts at 0, so a SHOW_POS for index 0
     * causes no move; smoothMoveToPosition also compares it with the target to choose the scroll
     * offset.
     */
    var lastPos = 0

    private val playerView: PlayerView? by lazy { findViewById(R.id.player_view) }

    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_lrc_refresh) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_buffer) }
    val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_lrc_list) }


    private val dtvPausePlay: DrawableTextView? by lazy { findViewById(R.id.dtv_play_pause) }
    private val dtvLrcMode: DrawableTextView? by lazy { findViewById(R.id.dtv_lrc_mode) }
    private val dtvPlayMode: DrawableTextView? by lazy { findViewById(R.id.dtv_play_mode) }
    private val dtvVideoList: DrawableTextView? by lazy { findViewById(R.id.dtv_video_list) }


    /**
     * Created in initView and used by initData and the course dialog, so initView must run before
     * either of them.
     */
    private lateinit var dataSourceFactory: DefaultHttpDataSourceFactory
    var simpleExoPlayer: SimpleExoPlayer? = null
    var videoSource: ProgressiveMediaSource? = null

    private var btFullScreen: ImageView? = null
    private var exoPlay: ImageView? = null
    private var exoPause: ImageView? = null
    /**
     * True after the fullscreen button last requested landscape; the fullscreen toggle and
     * onBackPressed both read and reset it.
     */
    private var isLandscape = false


    /**
     * Drives task; initData cancels any earlier timer before scheduling a new one, and onDestroy
     * cancels it.
     */
    private var timer: Timer? = null

    private val rlJingting: RelativeLayout? by lazy { findViewById(R.id.rl_jingting) }
    val tvEnJing: SelectableTextView? by lazy { findViewById(R.id.tv_en_jing) }
    val tvCnJing: AppCompatTextView? by lazy { findViewById(R.id.tv_cn_jing) }

    // 最后一个选中dialog
    var checkedLrc: Lrc? = null
    /**
     * Created lazily and bound to this activity; messages it receives after the activity is
     * collected are dropped.
     */
    private val weakHandler: WeakReferenceHandler by lazy { WeakReferenceHandler(this) }

    private var mShouldScroll = false
    private var mToPosition = 0

    /**
     * cnen shows both languages, en hides the Chinese text; onClick toggles it and onBind reads it
     * on every row bind.
     */
    var lrcMode: String? = "cnen"
    /**
     * scroll shows the subtitle list, single shows the single-sentence panel instead; toggled in
     * onClick.
     */
    private var playMode: String? = "scroll"
    /**
     * Texts of the checked line as last written by onBind.
     */
    var currEn: String? = ""
    var currCn: String? = ""

    /**
     * Must be scheduled only after lrcs is set, because getPlayingPos dereferences it with !!;
     * initData assigns the empty list before scheduling.
     */
    var task: TimerTask = object : TimerTask() {
        override fun run() {
            // This runs on the Timer thread every 50 ms. The player may only be read on the main
            // thread, so the position is read there, and list and scroll changes happen there too.
            weakHandler.post {
                val message = Message.obtain()
                message.what = SHOW_POS
                // The index travels in message.obj and is cast back to Int by the SHOW_POS branch
                // of the handler.
                message.obj = getPlayingPos(simpleExoPlayer?.currentPosition!!)
                weakHandler.sendMessage(message)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.movie_video_activity
    }

    override fun initView() {
        setOnClickListener(
            R.id.dtv_play_pause,
            R.id.dtv_lrc_mode,
            R.id.dtv_play_mode,
            R.id.dtv_video_list
        )
        // 竖屏
        val layoutParams: RelativeLayout.LayoutParams =
            playerView?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        // Portrait height is a fixed 220 dp; onConfigurationChanged and onBackPressed restore the
        // same value.
        layoutParams.height = DensityUtil.dip2px(this@MovieVideoActivity, 220F)
        playerView?.layoutParams = layoutParams

        // These controls are looked up inside the player view's controller layout; every later use
        // is null-safe, so a missing id only disables that control.
        btFullScreen = playerView?.findViewById(R.id.bt_fullscreen)
        exoPlay = playerView?.findViewById(R.id.exo_play)
        exoPause = playerView?.findViewById(R.id.exo_pause)

        // --------------------------
        // 精听，单句播放
        // --------------------------
        tvEnJing?.setEnableSingleSelect(true);
        tvEnJing?.setSelectTextBackColor(this@MovieVideoActivity.resources.getColor(R.color.transparent))
        tvEnJing?.setSelectTextFrontColor(this@MovieVideoActivity.resources.getColor(R.color.orange))
        // Tapping a word in the single-sentence panel opens a word dialog for that word, the same
        // as a word in a list row.
        tvEnJing?.setOnWordClickListener(object : OnWordClickListener() {
            override fun onNoDoubleClick(s: String) {
                // 弹出点击框
                WordDialog.Builder(this@MovieVideoActivity, s)
                    .setAutoDismiss(true)
                    .show()
            }
        })

        // --------------------------
        // 列表
        // --------------------------
        recyclerView?.linear()?.setup {
            addType<Lrc> { R.layout.item_lrc }
            // Binding also writes currEn and currCn and the single-sentence views;
            // smoothMoveToPosition sets the panel too, as a hidden list may bind no rows.
            onBind {
                findView<SelectableTextView>(R.id.tv_en).text = (getModel<Lrc>().en_dialog)
                findView<TextView>(R.id.tv_cn).text = (getModel<Lrc>().cn_dialog)
                // Only the checked line gets the accent colour; every other bind resets the
                // colour, because recycled rows keep whatever colour was last set.
                if (getModel<Lrc>().checked == true) {
                    // 选中变色
                    findView<SelectableTextView>(R.id.tv_en).setTextColor(resources.getColor(R.color.common_accent_color_dark))
                    currEn = getModel<Lrc>().en_dialog
                    currCn = getModel<Lrc>().cn_dialog
                    tvEnJing?.text = currEn
                    tvCnJing?.text = currCn
                } else {
                    findView<SelectableTextView>(R.id.tv_en).setTextColor(resources.getColor(R.color.black60))
                }

                // 中英，英文切换
                if (lrcMode == "cnen") {
                    findView<TextView>(R.id.tv_cn).visibility = (View.VISIBLE)
                    tvCnJing?.visibility = View.VISIBLE
                } else {
                    findView<TextView>(R.id.tv_cn).visibility = (View.GONE)
                    tvCnJing?.visibility = View.GONE
                }

                // Selection styling and the word listener are reapplied on each bind so a recycled
                // row gets a listener for its own text.
                findView<SelectableTextView>(R.id.tv_en).setEnableSingleSelect(true);
                findView<SelectableTextView>(R.id.tv_en).setSelectTextBackColor(
                    this@MovieVideoActivity.resources.getColor(
                        R.color.transparent
                    )
                )
                findView<SelectableTextView>(R.id.tv_en).setSelectTextFrontColor(
                    this@MovieVideoActivity.resources.getColor(
                        R.color.orange
                    )
                )
                findView<SelectableTextView>(R.id.tv_en).setOnWordClickListener(object :
                    OnWordClickListener() {
                    override fun onNoDoubleClick(s: String) {
                        WordDialog.Builder(this@MovieVideoActivity, s)
                            .setAutoDismiss(true)
                            .show()
                    }
                })

            }
            // Runs on pull-to-refresh and on autoRefresh after a course switch; it downloads and
            // parses the current lcObject's subtitles off the main thread and delivers them as
            // SHOW_LRC.
            refreshLayout?.onRefresh {
                Thread {
                    val lrcs = parse(lcObject?.getString("lrc_url")!!)
                    weakHandler.sendMessage(weakHandler.obtainMessage(SHOW_LRC, lrcs));
                }.start()
            }
            // A tap clears the previous checked line, checks this one and redraws. It then scrolls
            // and, unless playback has ended, seeks the player to the line's timestamp.
            onClick(R.id.fl_container) {
                if (position >= 0) {
                    isClicked = true
                    if (checkedLrc != null) {
                        checkedLrc!!.checked = false
                    }
                    checkedLrc = (getModel<Lrc>())
                    checkedLrc!!.checked = true
                    recyclerView?.adapter?.notifyDataSetChanged()
                    // 点击之后精确移动时间
                    if (position == -1) {
                        smoothMoveToPosition(recyclerView!!, position + 1)
                    } else {
                        smoothMoveToPosition(recyclerView!!, position)
                    }
                    if (simpleExoPlayer?.playbackState == Player.STATE_ENDED) {
                        //重复播放
                        simpleExoPlayer?.playbackLooper
                    } else {
                        // Setting lastPos to the tapped row means the next SHOW_POS for this index
                        // finds no change and does not move the list again.
                        lastPos = position
                        // Timestamps are milliseconds from the start, as built by getLongTime,
                        // which is the unit seekTo takes.
                        simpleExoPlayer?.seekTo(getModel<Lrc>().timestamp.toLong())
                    }
                }
            }
        }


        //1.创建SimpleExoPlayer
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            this@MovieVideoActivity, DefaultTrackSelector(),
            DefaultLoadControl()
        )
        //2.创建好的SimpleExoPlayer与播放视图绑定
        playerView?.setPlayer(simpleExoPlayer)
        //3.屏幕常亮
        playerView?.setKeepScreenOn(true)
        // 4.构建数据源
        dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        // 5.监听
        simpleExoPlayer?.addListener(object : Player.EventListener {
            @SuppressLint("HandlerLeak")
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Buffering shows the spinner and hides both controller buttons. Ready hides the
                // spinner and sets the bottom button to its pause icon and label, which onClick
                // reads as the playing state.
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        progressBar?.visibility = View.VISIBLE
                        exoPlay?.visibility = View.GONE
                        exoPause?.visibility = View.GONE
                    }
                    Player.STATE_READY -> {
                        progressBar?.visibility = View.GONE
                        dtvPausePlay?.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            getDrawable(R.drawable.pause_64),
                            null,
                            null
                        )
                        dtvPausePlay?.text = "暂停"
                    }
                }
            }

            // Hides the controller play and pause buttons whenever loading starts; nothing in this
            // listener shows them again.
            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    exoPlay?.visibility = View.GONE
                    exoPause?.visibility = View.GONE
                }
            }
        })
        //6.设置点击全屏的点击事件监听
        setOnClickListener(R.id.bt_fullscreen)
    }

    /**
     * Rebuilds the course from the JSON extra written by start, starts playback, fetches subtitles
     * on a worker thread and starts the 50 ms position timer.
     */
    override fun initData() {
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))

        // An empty list is in place before the timer starts, so getPlayingPos finds no lines and
        // returns 0 until SHOW_LRC arrives.
        lrcs = ArrayList()
        val uri = Uri.parse(lcObject?.getString("media_url"))
        videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(uri)
        simpleExoPlayer?.prepare(videoSource!!)
        simpleExoPlayer?.playWhenReady = true

        Thread {
            val lrcs = parse(lcObject?.getString("lrc_url")!!)
            weakHandler.sendMessage(weakHandler.obtainMessage(SHOW_LRC, lrcs));
        }.start()

        timer?.cancel()
        timer = Timer()
        // Fixed-rate schedule with no initial delay: ticks every 50 ms, and if a tick runs late
        // the following ones run sooner to catch up.
        timer!!.scheduleAtFixedRate(task, 0, 50)
    }

    /***
     * 字幕文件解析
     * 解析歌词
     */
    fun parse(lrc_url: String): List<Lrc> {
        // Makes a blocking HTTP request, and both callers run it on a worker thread. The file is
        // read as GBK text. Each line is searched for [m:s.xx] stamps. Text after a stamp is the
        // English line, and the next line read from the file is its Chinese line. Example: a line
        // [01:02.34]Hello followed by one more line gives timestamp 62340 ms, English Hello, and
        // that next line as the Chinese text.
        val url: URL?
        val connection: HttpURLConnection
        val lrcList: MutableList<Lrc> = ArrayList()
        try {
            url = URL(lrc_url)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val contentLength = connection.contentLength
                val inputStream = connection.inputStream
                val inputStreamReader = InputStreamReader(
                    inputStream,
                    "GBK"
                )
                var line: String?
                val bufferedReader = BufferedReader(inputStreamReader)
                // 提取歌词的时间和字符串的正则表达式
                val pattern =
                    Pattern.compile("\\[(\\d{1,2}):(\\d{1,2}).(\\d{1,2})\\]")
                while (bufferedReader.readLine().also { line = it } != null) {
                    // 提取歌词
                    val matcher = pattern.matcher(line!!)
                    // Each stamp found on a line consumes one further line as its Chinese text, so
                    // a line with two stamps consumes the next two lines.
                    while (matcher.find()) {
                        val min = matcher.group(1)
                        val sec = matcher.group(2)
                        val mil = matcher.group(3)
                        // The fractional part is read as hundredths, and appending 0 turns it into
                        // milliseconds: 34 becomes 340, 5 becomes 50.
                        val millisecond = getLongTime(min, sec, mil + "0")

                        // 英文字幕在时间之后，下一行为中文字幕
                        val lineLrcEn = line!!.substring(matcher.end())
                        // At end of file readLine returns null, which is then stored as the
                        // Chinese text of that entry.
                        val lineLrcCn = bufferedReader.readLine()
                        lrcList.add(Lrc(millisecond, lineLrcEn, lineLrcCn, false))
                    }
                }
                inputStreamReader.close()
            } else {
                // A response other than 200 yields an empty list.
                println("无法链接到字幕")
            }
        } catch (e: Exception) {
            // Any failure during connect or read is logged, and the lines parsed before it are
            // still returned.
            println("读取文件出错!")
            e.printStackTrace()
        }
        // The first line starts checked so the first bind highlights it; smoothMoveToPosition
        // clears it when it moves to any other line.
        if (lrcList.isNotEmpty()) {
            lrcList[0].checked = true
        }
        return lrcList
    }

    /***
     * 歌词文件解析
     * 这个方法的作用是根据读到的分钟，秒，毫秒位计算出这句歌词的绝对时间（换算为毫秒) 。
     */
    fun getLongTime(min: String, sec: String, mill: String): Int {
        // Called only from parse, whose regex groups hold only digits, with a 0 appended to the
        // last one, so each toInt succeeds.
        val minutes = min.toInt()
        val seconds = sec.toInt()
        val millis = mill.toInt()
        // Seconds of 60 or more only print a warning; the value is still summed, so 01:75 with 00
        // hundredths gives 60000 + 75000 = 135000 ms.
        if (seconds >= 60) {
            val correct_mils =
                mill.substring(0, 2)
            val correct_time =
                "[" + min + ":" + sec + "." + correct_mils + "]"
            println("警告: 出现了一个时间不正确的项 --> $correct_time")
        }
        return minutes * 60 * 1000 + seconds * 1000 + millis
    }

    /***
     * RecyclerView 移动到当前位置，
     *
     * @param mRecyclerView 要滚动的RecyclerView
     * @param position 要跳转的位置
     */
    fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // The old line is cleared and the new one set before notifyDataSetChanged, because onBind
        // reads checked to colour rows and to fill the single-sentence texts. Entry 0 is cleared
        // on its own because parse marks it checked without it ever being checkedLrc.
        checkedLrc?.checked = false
        if (position != 0) {
            lrcs?.get(0)?.checked = false
        }
        // position must be a valid index of lrcs, or get throws.
        lrcs?.get(position)?.checked = true
        checkedLrc = lrcs?.get(position)
        tvEnJing?.text = checkedLrc?.en_dialog
        tvCnJing?.text = checkedLrc?.cn_dialog
        recyclerView?.adapter?.notifyDataSetChanged()
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem =
            mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        // Example with rows 3 to 8 on screen: target 1 smooth-scrolls up to it, target 5 scrolls
        // by the top offset of child 2, and target 12 scrolls down until it comes into view.
        if (position < firstItem) {
            // 跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 跳转位置在第一个可见项之后，最后一个可见项之前
            val movePosition = position - firstItem
            if (movePosition >= 0 && movePosition < mRecyclerView.childCount) {

                val top = mRecyclerView.getChildAt(movePosition).top
                // A target above the previous line is scrolled to the top edge; otherwise it stops
                // 100 dp below the top, leaving earlier lines in view. From SHOW_POS, lastPos
                // already equals the target, so the 100 dp offset is used.
                if (lastPos > position) {
                    mRecyclerView.smoothScrollBy(0, top)
                } else {
                    mRecyclerView.smoothScrollBy(0, top - DensityUtil.dip2px(this, 100f))
                }
                lastPos = position
            }
        } else {
            // 跳转位置在最后可见项之后，先将指定Item滚动到可见区域
            mRecyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
    }

    /**
     * Linear scan for the line whose interval from its timestamp up to the next line's timestamp
     * holds currPos; the last line owns everything from its timestamp on. Returns 0 when currPos
     * is before the first line or the list is empty. Example: timestamps 0, 2000 and 5000 with
     * currPos 3000 give 1; currPos 7000 gives 2.
     */
    private fun getPlayingPos(currPos: Long): Int {
        val loop = lrcs!!.size - 1
        for (i in 0..loop) {
            // 以第i位的时间为基准
            var next: Lrc?
            val current = lrcs!![i]
            // 不是最后一个
            if (i < lrcs!!.size - 1) {
                next = lrcs!![i + 1]
                // 当前播放时间在current与next之间，就返回i
                if (currPos >= current.timestamp && currPos < next.timestamp) {
                    return i
                }
            } else {
                // 当前播放时间超过current，返回i,current就是最后一个元素
                if (currPos >= current.timestamp) {
                    return i
                }
            }
        }

        return 0
    }

    /**
     * Returns the opposite of the base class's setting.
     */
    override fun isStatusBarEnabled(): Boolean {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled()
    }


    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.dtv_video_list -> {
                // 选择课程对话框
                CourseDialog.Builder(this@MovieVideoActivity, MyGlobal.courseList)
                    .setListener(object : CourseDialog.OnListener {
                        override fun onSelected(dialog: BaseDialog?, course: LCObject, position: Int) {
                            // Picking a different index in MyGlobal.courseList switches lcObject,
                            // restarts playback with its media_url and triggers a refresh that
                            // loads its subtitles; picking the current index does nothing.
                            if (MyGlobal.coursePos != position) {
                                MyGlobal.coursePos = position
                                lcObject = (course);
                                val uri = Uri.parse(lcObject?.getString("media_url"))
                                videoSource =
                                    ProgressiveMediaSource.Factory(dataSourceFactory)
                                        .createMediaSource(uri)
                                simpleExoPlayer?.prepare(videoSource!!)
                                simpleExoPlayer?.playWhenReady = true
                                refreshLayout?.autoRefresh();
                            }
                        }

                        override fun onCancel(dialog: BaseDialog?) {}
                    })
                    .show()
            }
            R.id.dtv_lrc_mode -> {
                // Toggles between both languages and English only; the panel's Chinese view
                // changes here, and the list rows change through the notifyDataSetChanged below,
                // since onBind reads lrcMode.
                if (lrcMode == "cnen") {
                    dtvLrcMode?.text = ("英文字幕")
                    dtvLrcMode?.setTextColor(resources.getColor(R.color.common_accent_color))
                    lrcMode = ("en")
                    tvCnJing?.visibility = View.GONE
                } else {
                    dtvLrcMode?.text = ("中英字幕")
                    dtvLrcMode?.setTextColor(resources.getColor(R.color.black))
                    lrcMode = ("cnen")
                    tvCnJing?.visibility = View.VISIBLE
                }
                recyclerView?.adapter?.notifyDataSetChanged()
            }
            R.id.dtv_play_mode -> {
                // Single-sentence mode hides the whole subtitle list and shows the panel instead;
                // the timer keeps moving the checked line in both modes.
                if (playMode == "scroll") {
                    dtvPlayMode?.text = ("逐句精听")
                    dtvPlayMode?.setTextColor(resources.getColor(R.color.common_accent_color))
                    playMode = ("single")
                    refreshLayout?.visibility = View.GONE
                    rlJingting?.visibility = View.VISIBLE
                } else {
                    dtvPlayMode?.text = ("滚动播放")
                    dtvPlayMode?.setTextColor(resources.getColor(R.color.black))
                    playMode = ("scroll")
                    refreshLayout?.visibility = View.VISIBLE
                    rlJingting?.visibility = View.GONE
                }
            }
            R.id.dtv_play_pause -> {
                // The current label stands for the playing state; STATE_READY also writes the
                // pause label, so once the player is ready the next tap pauses.
                if (dtvPausePlay?.text == "暂停") {
                    simpleExoPlayer?.playWhenReady = false
                    dtvPausePlay?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getDrawable(R.drawable.play_64),
                        null,
                        null
                    )
                    dtvPausePlay?.text = "继续"
                } else {
                    simpleExoPlayer?.playWhenReady = true
                    dtvPausePlay?.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        getDrawable(R.drawable.pause_64),
                        null,
                        null
                    )
                    dtvPausePlay?.text = "暂停"
                }
            }
            R.id.bt_fullscreen -> {
                // isLandscape tracks whether landscape was requested here. Layout changes happen in
                // onConfigurationChanged, which assumes the activity handles orientation changes
                // itself instead of being recreated.
                if (isLandscape) {
                    //竖屏
                    //设置Activity不可以随屏幕翻转--竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    isLandscape = false
                } else {
                    //设置Activity可以随屏幕翻转--横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    isLandscape = true
                }
                progressBar?.visibility = View.GONE

            }
        }
    }

    /**
     * Resizes the player for the new orientation: full window with the fullscreen flag in
     * landscape, 220 dp without it in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                //横屏
                //变为全屏
                val layoutParams: RelativeLayout.LayoutParams =
                    playerView?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
                playerView?.layoutParams = layoutParams
                btFullScreen?.setImageResource(R.drawable.ic_fullscreen_exit)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                //竖屏
                //恢复普通View状态  放大渲染View到之前大小
                val layoutParams: RelativeLayout.LayoutParams =
                    playerView?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = DensityUtil.dip2px(this@MovieVideoActivity, 220F)
                playerView?.layoutParams = layoutParams
                btFullScreen?.setImageResource(R.drawable.ic_fullscreen)
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    /**
     * Stops playback when the activity leaves the foreground; the position timer keeps ticking.
     */
    override fun onPause() {
        super.onPause()
        if (simpleExoPlayer != null) {
            simpleExoPlayer?.playWhenReady = false
            simpleExoPlayer?.playbackState
        }
    }

    /**
     * onRestart follows onStop, so playback resumes only when the activity returns after being
     * stopped, not after a pause alone.
     */
    override fun onRestart() {
        super.onRestart()
        if (simpleExoPlayer != null) {
            //继续播放
            simpleExoPlayer?.playWhenReady = true
            simpleExoPlayer?.playbackState
        }
    }

    /**
     * In landscape, back returns to portrait and restores the 220 dp player directly instead of
     * leaving the screen.
     */
    override fun onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            val layoutParams: RelativeLayout.LayoutParams =
                playerView?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = DensityUtil.dip2px(this@MovieVideoActivity, 220F)
            playerView?.layoutParams = layoutParams
            isLandscape = false
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Cancels the timer and releases the player, which must not be used after release.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        simpleExoPlayer?.release()
    }


    /**
     * Handles SHOW_LRC and SHOW_POS on the main looper and holds the activity only weakly, so
     * queued messages do not keep a finished activity alive.
     */
    class WeakReferenceHandler(activity: MovieVideoActivity) : Handler(Looper.getMainLooper()) {
        private val mRef: WeakReference<MovieVideoActivity> = WeakReference<MovieVideoActivity>(activity)
        override fun handleMessage(msg: Message) {
            val activity = mRef.get()
            if (activity != null) {
                when (msg.what) {
                    SHOW_LRC -> {
                        // lrcs is replaced here on the main thread, where the timer's ticks read it.
                        activity.lrcs = msg.obj as List<Lrc>
                        // The same list object goes to the refresh layout's addData, so the
                        // adapter and lrcs share the Lrc objects whose checked flags onBind reads.
                        activity.refreshLayout?.addData(msg.obj as MutableList<Lrc>);
                    }
                    SHOW_POS -> {
                        val pos = msg.obj as Int
                        // Only a changed index moves the list, so steady playback inside one line
                        // causes no redraws.
                        if (activity.lastPos != pos) {
                            activity.lastPos = pos
                            // 跳转到指定位置
                            val newPos = activity.lastPos
                            if (newPos != -1) {
                                activity.smoothMoveToPosition(activity.recyclerView!!, newPos)
                            } else {
                                activity.smoothMoveToPosition(activity.recyclerView!!, newPos + 1)
                            }
                        }
                    }
                }
            }
        }

    }

    companion object {

        private const val TAG = "MovieVideoActivity"
        /**
         * Extra key for the course's JSON, written by start and read by initData.
         */
        const val INTENT_LCB = "lcb"

        /**
         * SHOW_LRC carries a parsed List of Lrc and SHOW_POS carries an Int line index.
         */
        const val SHOW_LRC = 1000
        const val SHOW_POS = 2000


        @CheckNet
        @Log
        fun start(context: Context, lcObject: LCObject) {
            // The LCObject travels as its JSON string and is rebuilt with parseLCObject in
            // initData.
            val intent = Intent(context, MovieVideoActivity::class.java)
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            // 如果打开的不是一个活动类的对象，请注意要添加 newTask 的标记位
            // 这个问题经常会发生在一些 Service 和 BroadcastReceiver 中打开 Activity
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

    }
}
