/*
 * Looks up an English word typed into the search box, fetches a dictionary page over HTTP, scrapes
 * it with Jsoup and fills text views and an example-sentence list with the result. A right
 * title-bar click starts searchWord, which requests the page and handles the reply in an OkHttp
 * callback off the main thread. Each scraped piece is posted to WeakReferenceHandler as a Message
 * whose what code picks the view to update on the main thread. Code 4 stores the example sentences
 * in ljList and triggers the refresh layout, whose onRefresh hands that list to the adapter. One
 * MediaPlayer, set up in initData, plays both the word's pronunciation and each example's audio,
 * while animationDrawable and imageView track the one speaker icon currently animating.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.hjq.widget.view.ClearEditText
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.LjBean
import com.ralvavia.lookmovieenglish.other.AppConfig

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.jsoup.Jsoup
import org.jsoup.nodes.Element

/**
 *    desc   : 单词
 */
class WordQueryActivity : AppActivity() {

    /**
     * Animation of the icon that is currently playing; it is stopped when another sound starts and
     * by the player's completion and error listeners.
     */
    private var animationDrawable: AnimationDrawable? = null
    /**
     * Icon that owns animationDrawable; it is reset to the sound03 image when playback ends or a
     * different sound is chosen.
     */
    private var imageView: AppCompatImageView? = null
    /**
     * Single player shared by word and sentence audio; play() and onDestroy both lock on this
     * instance, so reset/prepare and release never run at the same time.
     */
    private var player: MediaPlayer? = null

    /**
     * Views are looked up by id on first access and then cached by lazy.
     */
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_lj_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_lj_list) }
    private val tvEn: AppCompatTextView? by lazy { findViewById(R.id.tv_en) }
    private val tvCn: AppCompatTextView? by lazy { findViewById(R.id.tv_cn) }
    private val tvYbTts: AppCompatTextView? by lazy { findViewById(R.id.tv_yb_tts) }
    private val ivSoundTts: AppCompatImageView? by lazy { findViewById(R.id.iv_sound_tts) }
    private val tvTyc: AppCompatTextView? by lazy { findViewById(R.id.tv_tyc) }
    private val tvYyjs: AppCompatTextView? by lazy { findViewById(R.id.tv_yyjs) }
    private val tvWlsy: AppCompatTextView? by lazy { findViewById(R.id.tv_wlsy) }
    private val nsvContainer: NestedScrollView? by lazy { findViewById(R.id.nsv_container) }
    private val cetWord: ClearEditText? by lazy { findViewById(R.id.cet_word) }

    /**
     * Last trimmed text from the search box, set in onRightClick before searchWord runs.
     */
    private var word: String? = ""
    /**
     * Pronunciation address taken from the page's iocn block; it stays empty until a search finds
     * that block, and it is written from the OkHttp callback thread.
     */
    private var wordTts = ""
    /**
     * Created on first use; it posts to the main looper and holds the activity only weakly.
     */
    private val weakHandler by lazy { WeakReferenceHandler(this) }
    /**
     * Example sentences from the latest search; message code 4 replaces the list, and the refresh
     * layout's onRefresh reads it.
     */
    private var ljList: MutableList<LjBean> = mutableListOf()

    companion object {
        @CheckNet
        @Log
        fun start(context: Context) {
            val intent = Intent(context, WordQueryActivity::class.java)
            // A non-Activity context has no task to join, so NEW_TASK is needed to start the
            // activity from it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.word_query_activity
    }

    override fun initView() {
        setOnClickListener(R.id.btn_next,R.id.cv_yb_tts)

        // Each row binds one LjBean: its lj markup becomes the sentence text, and its mp3 is
        // played from the row's button.
        recyclerView?.linear()?.setup {
            addType<LjBean>(R.layout.item_dict)
            onBind {
                val tvLj = findView<AppCompatTextView>(R.id.tv_lj)
                // Bold tags get an inline color style added before Html.fromHtml renders the
                // markup.
                tvLj.text = Html.fromHtml(getModel<LjBean>().lj?.replace("<b>","<b style=\"color:#5A8DDF\">"))
            }

            onClick(R.id.ibtn_play) {
                // Stop the previous animation and restore its icon before the tapped button
                // becomes the animated one, so only one icon animates at a time.
                animationDrawable?.stop()
                imageView?.setImageResource(R.drawable.sound03)
                imageView = findView(R.id.ibtn_play)
                imageView?.setImageResource(R.drawable.play_anim)
                // The cast relies on setImageResource just above having made play_anim this
                // button's drawable.
                animationDrawable = findView<AppCompatImageView>(R.id.ibtn_play).drawable as AnimationDrawable
                animationDrawable?.start()

                play(getModel<LjBean>().mp3)
            }
        }

        // Message code 4 stores ljList first and then calls autoRefresh, so the list added here is
        // the one from the latest search.
        refreshLayout?.onRefresh {
            addData(ljList) { false }
        }
    }

    override fun initData() {

        // The player is created only once, but the listeners below are attached on every initData
        // call.
        if (player == null) {
            player = MediaPlayer().apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
        }
        // Playback begins only after prepareAsync in play() finishes preparing.
        player?.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }

        player?.setOnCompletionListener {
            animationDrawable?.stop()
            imageView?.setImageResource(R.drawable.sound03)
        }
        // Errors reset the icon just as completion does; returning true marks the error as
        // handled.
        player?.setOnErrorListener { mp, what, extra ->
            animationDrawable?.stop()
            imageView?.setImageResource(R.drawable.sound03)
            true
        }
    }

    /**
     * 查询单词
     */
    private fun searchWord(word: String?) {
        // The searched word is appended to this base address as the request path.
        val baseUrl = AppConfig.url("http://dict.kekenet.com/en/")
        val client = OkHttpClient()
        val builder = Request.Builder()
        // The request is built and enqueued from a new thread, and OkHttp runs the callbacks on
        // its own worker thread, so results reach the views only through weakHandler.
        Thread {
            val request = builder
                .url(baseUrl + word)
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    toast("错误：${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    // The markup is rewritten before parsing: the s_ul id becomes a class and
                    // ordered lists become unordered, so every section matches the single selector
                    // ul[class=s_ul] below.
                    val html = response.body!!.string()
                        .replace("id=\"s_ul\"", "class=\"s_ul\"")
                        .replace(
                            "<ol class=\"s_ul\">",
                            "<ul class=\"s_ul\">"
                        )
                        .replace("</ol>", "</ul>")
                    try {
                        val document = Jsoup.parse(html)
                        val div = document.selectFirst("div[class=border]")
                        // The search ends if there is no border block, or if that block holds the
                        // not-found notice; in the second case its text is shown as a toast.
                        if (div == null || div.text().contains("抱歉，没有找到与您查询的")) {
                            div?.let { toast(it.text()) }
                            return
                        }
                        var divTitWord: Element? = null
                        var divIocn: Element? = null
                        // Each block is looked up only when its class name appears in the raw
                        // html. Otherwise its variable stays null, and the messages that depend on
                        // it are not sent.
                        if (html.contains("\"titWord\"")) {
                            divTitWord = div.selectFirst("div[class=titWord]")!!
                        }
                        if (html.contains("\"iocn\"")) {
                            divIocn = div.selectFirst("div[class=iocn]")!!

                            // Code 1 carries the iocn block's text to tvCn and also makes the
                            // result container visible again.
                            val message = Message.obtain().apply {
                                what = 1
                                obj = divIocn.text()
                            }
                            weakHandler.sendMessage(message)
                        }

                        if (divTitWord != null) {
                            // Code 2 carries the text of the phn spans to tvYbTts.
                            val message = Message.obtain().apply {
                                what = 2
                                obj = divTitWord.select("span[class=phn]").text()
                            }
                            weakHandler.sendMessage(message)
                        }

                        if (divIocn != null) {
                            // The address is the argument of the asplay_h5 call in the link's
                            // onclick. Stripping the prefix and suffix leaves it:
                            // asplay_h5('x.mp3');return false; becomes x.mp3.
                            val onclick = divIocn.select("a").attr("onclick")
                            wordTts = onclick.replace("asplay_h5('", "")
                                .replace("');return false;", "")
                        }

                        // Headings and lists are paired by position, so the i-th heading names the
                        // i-th list; minOf drops any extra items on either side. Each recognised
                        // heading selects a message code from 3 to 7, and any other heading is
                        // skipped.
                        val headings = div.select("h1[class=s_column]")
                        val sections = div.select("ul[class=s_ul]")
                        for (i in 0 until minOf(headings.size, sections.size)) {
                            val heading = headings[i]
                            val ul = sections[i]
                            when (heading.text()) {
                                "英汉解释" -> {
                                    val message = Message.obtain().apply {
                                        what = 3
                                        obj = ul.html()
                                    }
                                    weakHandler.sendMessage(message)
                                }
                                "参考例句" -> {
                                    // Each div in the example list becomes one LjBean. The
                                    // sentence is the div's html with the link markup removed, and
                                    // the mp3 is the link's onclick stripped the same way as the
                                    // word audio.
                                    val listLj: MutableList<LjBean> = mutableListOf()
                                    val divs = ul.select("div")
                                    for (j in divs.indices) {
                                        val a = divs[j].select("a")
                                        val attr = a.attr("onclick")
                                        val mp3 =
                                            attr.replace("asplay_h5('", "").replace("');return false;", "")
                                        val lj = divs[j].html().replace(divs[j].select("a").toString(), "")
                                        listLj.add(LjBean(lj, mp3))
                                    }
                                    val message = Message.obtain().apply {
                                        what = 4
                                        obj = listLj
                                    }
                                    weakHandler.sendMessage(message)
                                }
                                "同义词" -> {
                                    val message = Message.obtain().apply {
                                        what = 5
                                        obj = ul.html()
                                    }
                                    weakHandler.sendMessage(message)
                                }
                                "英英解释" -> {
                                    val message = Message.obtain().apply {
                                        what = 6
                                        obj = ul.html()
                                    }
                                    weakHandler.sendMessage(message)
                                }
                                "网络释义" -> {
                                    val message = Message.obtain().apply {
                                        what = 7
                                        obj = ul.html()
                                    }
                                    weakHandler.sendMessage(message)
                                }
                                else -> {}
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            })
        }.start()
    }

    /**
     * Reset, data source and async prepare run off the main thread; playback itself starts in the
     * prepared listener from initData. Nothing happens when player is null.
     */
    internal fun play(mp3: String?) {
        Thread {
            // Locking on the player keeps this sequence from overlapping another play() call or
            // the release in onDestroy.
            synchronized(player ?: return@Thread) {
                try {
                    // reset returns the player to idle, so setDataSource is allowed again after an
                    // earlier playback.
                    player?.reset()
                    player?.setDataSource(mp3)
                    player?.prepareAsync()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> finish()
            // The pronunciation card uses the same icon swap as a row button, then plays wordTts,
            // which stays empty until a search has parsed the iocn block.
            R.id.cv_yb_tts ->{
                animationDrawable?.stop()
                imageView?.setImageResource(R.drawable.sound03)
                imageView = ivSoundTts
                imageView?.setImageResource(R.drawable.play_anim)
                animationDrawable = ivSoundTts?.drawable as AnimationDrawable
                animationDrawable?.start()

                play(wordTts)
            }
            else -> {}
        }
    }

    /**
     * Blank input after trim, e.g. "   ", shows a prompt toast. Otherwise the result container is
     * hidden until code 1 shows it again, and the typed word appears at once in tvEn.
     */
    override fun onRightClick(titleBar: View) {
        super.onRightClick(titleBar)
        word = cetWord?.text?.toString()?.trim()
        if (word?.equals("")!!) {
            toast("请输入单词")
        } else {
            nsvContainer?.visibility = View.INVISIBLE
            tvEn?.text = word
            searchWord(word)
        }
    }

    /**
     * Runs on the main looper so updates from the network callback reach the views on the UI
     * thread. Message codes 1 to 7 go to tvCn, tvYbTts, tvCn, ljList, tvTyc, tvYyjs and tvWlsy in
     * that order.
     */
    class WeakReferenceHandler(obj: WordQueryActivity) : Handler(Looper.getMainLooper()) {

        private val mRef: WeakReference<WordQueryActivity> = WeakReference(obj)

        override fun handleMessage(msg: Message) {
            // Once the activity has been collected, the message is dropped and no view is touched.
            val activity = mRef.get()
            activity?.let {

                when (msg.what) {
                    1 -> {
                        activity.tvCn?.text = msg.obj.toString()
                        activity.nsvContainer?.visibility = View.VISIBLE
                    }
                    2 -> {
                        activity.tvYbTts?.text = msg.obj.toString()
                    }
                    3 -> {
                        // Codes 1 and 3 both write tvCn. Code 3 is sent later in the same
                        // callback, so when that section exists it replaces the plain iocn text.
                        activity.tvCn?.text = Html.fromHtml(msg.obj.toString())
                    }
                    4 -> {
                        // Code 4 is sent only with the list built in searchWord, so the cast
                        // matches.
                        activity.ljList = msg.obj as MutableList<LjBean>
                        activity.refreshLayout?.autoRefresh()
                    }
                    5 -> {
                        activity.tvTyc?.text = Html.fromHtml(msg.obj.toString())
                    }
                    6 -> {
                        activity.tvYyjs?.text = Html.fromHtml(msg.obj.toString())
                    }
                    7 -> {
                        activity.tvWlsy?.text = Html.fromHtml(msg.obj.toString())
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * On each touch-down the keyboard is hidden when the focused view is an EditText and the touch
     * lands outside it. The event is still passed to super, so the tap itself still reaches the
     * views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isHideInput(v, ev)) {
                hideSoftInput(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 判定是否需要隐藏
     */
    private fun isHideInput(v: View?, ev: MotionEvent): Boolean {
        // Bounds come from getLocationInWindow plus the view's size and are compared strictly.
        // With left 10 and width 100, right is 110: x 50 counts as inside and returns false, while
        // x 10 or 110 counts as outside and returns true.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(ev.x > left && ev.x < right
                    && ev.y > top && ev.y < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput(token: IBinder?) {
        // Nothing is hidden when the view has no window token.
        if (token != null) {
            val im =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(
                token,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release takes the same lock as play(), so a reset/prepare already under way finishes
        // before the player is freed.
        player?.let { synchronized(it) { it.release() } }
    }
}
