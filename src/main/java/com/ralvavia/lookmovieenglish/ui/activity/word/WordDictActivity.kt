/*
 * Shows a dictionary entry for the word passed in the "word" extra, with its meaning, phonetics,
 * section texts and example sentences with audio. searchWord downloads a dictionary web page with
 * OkHttp and parses it with Jsoup on a background thread. Each piece it finds is posted to
 * weakHandler as a Message whose what code (1 to 7) picks the view to fill on the main thread. One
 * MediaPlayer, created in initData, plays every clip: play() resets and prepares it on a worker
 * thread, and the player's listeners stop the animated icon. animationDrawable and imageView track
 * the icon that is animating, so each new tap first stops the previous one.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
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

class WordDictActivity : AppActivity() {
    companion object {
        private const val TAG = "WordDictActivity"

        @CheckNet
        @Log
        fun start(context: Context, word: String?) {
            // The extra key "word" must match the key initData reads back with getString("word").
            val intent = Intent(context, WordDictActivity::class.java)
            intent.putExtra("word", word)
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context, such as the application context; without it the call throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The views are looked up lazily on first use, after the layout is set, and are nullable, so
     * every use goes through ?. and silently does nothing if an id is missing from the layout.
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

    /** 音频播放 */
    private var player: MediaPlayer? = null

    /** 单词 */
    private var word = ""

    /** 只读音播放地址 */
    internal var wordTts = ""

    /** 网络请求结果消息处理 */
    internal val weakHandler: WeakReferenceHandler by lazy { WeakReferenceHandler(this) }

    /**
     * The drawable animating right now, shared by the row play buttons, the word sound button and
     * the player's completion and error listeners; it is null until the first tap.
     */
    internal var animationDrawable: AnimationDrawable? = null

    /**
     * The icon that owns animationDrawable; before another icon takes over, it is set back to
     * sound03.
     */
    internal var imageView: AppCompatImageView? = null

    override fun getLayoutId(): Int {
        return R.layout.word_dict_activity
    }

    override fun initView() {
        setOnClickListener(R.id.btn_next, R.id.cv_yb_tts)

        // Each LjBean model becomes one item_dict row; its lj HTML fills the text and its mp3
        // address is played from the row button.
        recyclerView?.linear()?.setup {
            addType<LjBean>(R.layout.item_dict)

            onBind {
                val tv = findView<AppCompatTextView>(R.id.tv_lj)
                val lj = getModel<LjBean>().lj
                // Every <b> tag in the example gets a colour attribute before Html.fromHtml
                // renders it, so the marked word is set apart from the rest of the sentence.
                tv.text = Html.fromHtml(lj?.replace("<b>", "<b style=\"color:#5A8DDF\">"))
            }

            // Tapping row 2 while row 1 plays stops row 1's animation and sets its icon back to
            // sound03, then animates row 2; play() resets the player, which cuts off row 1's
            // audio.
            onClick(R.id.ibtn_play) {
                if (animationDrawable != null) {
                    animationDrawable!!.stop()
                }
                if (imageView != null) {
                    imageView?.setImageResource(R.drawable.sound03)
                }
                imageView = findView(R.id.ibtn_play)
                imageView?.setImageResource(R.drawable.play_anim)
                // The cast assumes play_anim is an animation-list; any other drawable type would
                // throw ClassCastException here.
                animationDrawable = (findView<AppCompatImageView>(R.id.ibtn_play).drawable as AnimationDrawable)
                animationDrawable?.start()

                val mp3 = getModel<LjBean>().mp3
                play(mp3)
            }
        }
    }

    override fun initData() {
        word = getString("word")
        tvEn?.text = word
        // The search is asynchronous, so creating the player after it is started still comes
        // before any tap can call play().
        searchWord(word)

        // The player is created only once and reused for every clip; onDestroy releases it.
        if (player == null) {
            player = MediaPlayer()
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        // play() calls prepareAsync, so playback starts here once the clip is prepared, not in
        // play() itself.
        player?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mediaPlayer: MediaPlayer) {
                mediaPlayer.start()
            }
        })

        player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                if (animationDrawable != null) {
                    animationDrawable!!.stop()
                }
                if (imageView != null) {
                    imageView?.setImageResource(R.drawable.sound03)
                }
            }
        })

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; this listener resets the icon itself.
        player?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                if (animationDrawable != null) {
                    animationDrawable!!.stop()
                }
                if (imageView != null) {
                    imageView?.setImageResource(R.drawable.sound03)
                }
                return true
            }
        })
    }

    /**
     * 获取搜索结果
     */
    private fun searchWord(word: String) {
        val okHttpClient = OkHttpClient()
        val requestBuilder = Request.Builder()

        // OkHttp runs the callbacks on its own worker thread, not the main thread, which is why
        // results reach the views only through weakHandler messages.
        object : Thread() {
            override fun run() {
                val request = requestBuilder
                    .url(AppConfig.url("https://dict.kekenet.com/en/$word"))
                    .build()
                val call = okHttpClient.newCall(request)
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        toast("错误：" + e.message)
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // string() reads the whole response body into memory at once; the !!
                        // assumes a body is present.
                        var html = response.body!!.string()
                        // The page's example list is rewritten so the "ul[class=s_ul]" selector
                        // below finds it: <ol id="s_ul"> becomes <ol class="s_ul"> and then <ul
                        // class="s_ul">, and every </ol> becomes </ul>.
                        html = html.replace("id=\"s_ul\"", "class=\"s_ul\"")
                        html = html.replace("<ol class=\"s_ul\">", "<ul class=\"s_ul\">")
                        html = html.replace("</ol>", "</ul>")

                        try {
                            val tagWord: Element?
                            val tagContentItem: Element?
                            val doc = Jsoup.parse(html)
                            // A page without the div with class "border", such as an error page,
                            // has nothing to show, so the reply is dropped.
                            val rootElement = doc.selectFirst("div[class=border]") ?: return

                            // The text checked for is the page's "sorry, no results found for your
                            // query" notice; when it is present, the whole block's text is shown
                            // as a toast.
                            if (!rootElement.text().contains("抱歉，没有找到与您查询的")) {
                                // 查询结果
                                tagWord = if (html.contains("\"titWord\"")) { // 根据网页内容进行判断
                                    rootElement.selectFirst("div[class=titWord]")!!
                                } else {
                                    null
                                }
                                tagContentItem = if (html.contains("\"iocn\"")) { // 根据网页内容进行判断
                                    rootElement.selectFirst("div[class=iocn]")!!
                                } else {
                                    null
                                }

                                // The meaning text goes out as code 1; the handler puts it in
                                // tvCn, where a later code 3 replaces it.
                                if (tagContentItem != null) {

                                    //发送释义
                                    val message = Message.obtain()
                                    message.what = 1
                                    message.obj = tagContentItem.text()
                                    weakHandler.sendMessage(message)
                                }

                                if (tagWord != null) {
                                    //音标数据
                                    val tagWordItem = tagWord.select("span[class=phn]")
                                    val message = Message.obtain()
                                    message.what = 2
                                    message.obj = tagWordItem.text()
                                    weakHandler.sendMessage(message)
                                }

                                //只读音地址
                                if (tagContentItem != null) {
                                    val tagWordItem = tagContentItem.select("a")
                                    val onclick = tagWordItem.attr("onclick")
                                    // The clip address is cut out of the link's onclick script by
                                    // removing its wrapper: asplay_h5('w.mp3');return false;
                                    // becomes w.mp3. The field is written on the OkHttp thread and
                                    // read when cv_yb_tts is tapped.
                                    wordTts =
                                        onclick.replace("asplay_h5('", "").replace("');return false;", "")
                                }


                                //收集词类分组标题和内容数据
                                val tagContentDifType = rootElement.select("h1[class=s_column]")
                                val tagContentDifContent = rootElement.select("ul[class=s_ul]")
                                var i = 0
                                // Headings and content lists are paired by index, so the i-th
                                // "s_column" heading must match the i-th "s_ul" list; headings
                                // beyond the last list are skipped.
                                while (i < tagContentDifType.size && i < tagContentDifContent.size) {
                                    val itemType = tagContentDifType[i]
                                    val itemContent = tagContentDifContent[i]
                                    // Sections are chosen by exact heading text: example
                                    // sentences, English-Chinese explanation, synonyms,
                                    // English-English explanation and web definitions. Any other
                                    // heading is passed over, but i still advances, so the pairing
                                    // stays aligned.
                                    when (itemType.text()) {
                                        "参考例句" -> {
                                            //收集例句
                                            val ljList = ArrayList<LjBean>()
                                            // Each div in the list is one example. Its mp3 comes
                                            // from the anchor's onclick, as with wordTts, and its
                                            // text is the div's inner HTML with the anchor markup
                                            // removed by plain string replacement, so <b> marks
                                            // survive for onBind to colour.
                                            val liTags = itemContent.select("div")
                                            var n = 0
                                            while (n < liTags.size) {
                                                val aTag = liTags[n].select("a")
                                                val mp3 =
                                                    aTag.attr("onclick").replace("asplay_h5('", "")
                                                        .replace("');return false;", "")
                                                val lj = liTags[n].html()
                                                    .replace(liTags[n].select("a").toString(), "")
                                                ljList.add(LjBean(lj, mp3))
                                                n++
                                            }
                                            //发送例句
                                            val message = Message.obtain()
                                            message.what = 4
                                            message.obj = ljList
                                            // The whole list goes out in one code 4 message, and
                                            // the handler appends it to the list's data.
                                            weakHandler.sendMessage(message)
                                        }
                                        "英汉解释" -> {
                                            //发送英汉解释
                                            val message = Message.obtain()
                                            message.what = 3
                                            message.obj = itemContent.html()
                                            weakHandler.sendMessage(message)
                                        }
                                        "同义词" -> {
                                            //发送同义词
                                            val message = Message.obtain()
                                            message.what = 5
                                            message.obj = itemContent.html()
                                            weakHandler.sendMessage(message)
                                        }
                                        "英英解释" -> {
                                            //发送英英解释
                                            val message = Message.obtain()
                                            message.what = 6
                                            message.obj = itemContent.html()
                                            weakHandler.sendMessage(message)
                                        }
                                        "网络释义" -> {
                                            //发送网络释义
                                            val message = Message.obtain()
                                            message.what = 7
                                            message.obj = itemContent.html()
                                            weakHandler.sendMessage(message)
                                        }
                                    }
                                    i++
                                }
                            } else {
                                toast(rootElement.text())
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }.start()

    }

    /**
     * 发音
     */
    internal fun play(mp3: String?) {
        // Player calls run on a new thread for each tap, so a slow reset or setDataSource does not
        // block the UI.
        object : Thread() {
            override fun run() {
                // One play at a time: the lock keeps taps and onDestroy's release from acting on
                // the player at once.
                synchronized(player ?: return) {
                    try {
                        // reset returns the player to the idle state, so a new data source can be
                        // set even while an earlier clip is playing or preparing.
                        player?.reset()
                        player?.setDataSource(mp3)
                        player?.prepareAsync()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }

            }
        }.start()
    }

    /**
     * btn_next closes the screen. cv_yb_tts plays the word's own clip with the same stop-previous,
     * animate-this routine used for the list rows, with ivSoundTts as the animated icon.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> finish()
            R.id.cv_yb_tts -> {
                if (animationDrawable != null) {
                    animationDrawable!!.stop()
                }
                if (imageView != null) {
                    imageView?.setImageResource(R.drawable.sound03)
                }
                imageView = ivSoundTts
                imageView?.setImageResource(R.drawable.play_anim)
                animationDrawable = (ivSoundTts?.drawable as AnimationDrawable)
                animationDrawable?.start()
                play(wordTts)

            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release takes the same lock as play(), so a play thread that is already inside its block
        // finishes reset and prepareAsync before the player is released.
        player?.let { synchronized(it) { it.release() } }
    }

    /**
     * 弱引用Handler 收集网络请求数据，更新页面显示
     */
    class WeakReferenceHandler(activity: WordDictActivity) :
        Handler(Looper.getMainLooper()) {

        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued; any message that arrives after that is dropped by the null check.
         */
        private val mRef: WeakReference<WordDictActivity> = WeakReference(activity)

        /**
         * Runs on the main looper, so these view updates happen on the UI thread no matter which
         * thread sent the message.
         */
        override fun handleMessage(msg: Message) {
            val ref = mRef.get()
            if (ref != null) {
                when (msg.what) {
                    1 -> {
                        ref.tvCn?.text = msg.obj.toString()
                    }
                    2 -> {
                        ref.tvYbTts?.text = msg.obj.toString()
                    }
                    3 -> {
                        // Code 1 is sent before the section loop, so when the page has an
                        // English-Chinese section this formatted HTML replaces the plain meaning
                        // in tvCn.
                        ref.tvCn?.text = Html.fromHtml(msg.obj.toString())
                    }
                    4 -> {
                        // The unchecked cast relies on code 4 being sent only with the
                        // ArrayList<LjBean> built in searchWord.
                        val ljList: MutableList<LjBean> = msg.obj as MutableList<LjBean>
                        // addData appends, so the examples are added after any data already
                        // present rather than replacing it.
                        ref.refreshLayout?.addData(ljList)
                    }
                    5 -> {
                        ref.tvTyc?.text = Html.fromHtml(msg.obj.toString())

                    }
                    6 -> {
                        ref.tvYyjs?.text = Html.fromHtml(msg.obj.toString())

                    }
                    7 -> {
                        ref.tvWlsy?.text = Html.fromHtml(msg.obj.toString())

                    }
                    else -> {
                    }
                }
            }

        }
    }
}
