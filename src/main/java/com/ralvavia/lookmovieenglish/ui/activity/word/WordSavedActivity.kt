/*
 * Shows the saved words from the local "wordbook" table and lets the user reveal a meaning, open a
 * word's dictionary page, hear the word or delete it. initView wires the list rows and the refresh
 * handler. initData starts the first refresh and creates one MediaPlayer with its listeners. Each
 * refresh calls getMyWord, which reads every row newest-first. Play taps pass the word to play,
 * which prepares the player on a background thread; the listeners then start playback or restore
 * the speaker icon. animationDrawable and imageView track the row now animating and are shared by
 * the click handler and those listeners.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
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
import com.ralvavia.lookmovieenglish.bean.WordBookBean
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.AppConfig
import java.io.IOException

/**
 * 我的单词
 */
class WordSavedActivity : AppActivity() {
    /**
     * Created once in initData and shared by every row; onDestroy releases it.
     */
    private var player: MediaPlayer? = null

    /**
     *  刷新布局
     */
    private val refreshLayout: PageRefreshLayout? by lazy {findViewById(R.id.rl_ws_refresh)}
    /**
     * Animation of the speaker icon in the row last tapped; it is stopped when another row is
     * tapped or when playback ends or fails.
     */
    var animationDrawable: AnimationDrawable? = null
    /** 列表 */
    private val recyclerView: RecyclerView? by lazy {findViewById(R.id.rv_ws_list)}
    /**
     * Icon view of that same row, kept so its static image can be restored later.
     */
    var imageView: AppCompatImageView? = null
    override fun getLayoutId(): Int {return R.layout.word_saved_activity}

    /** 初始化View */
    override fun initView(){
        // Every row is bound with the placeholder label in tv_cn, so meanings stay hidden until
        // the label is tapped.
        recyclerView?.linear()?.setup {
            addType<WordBookBean>(R.layout.item_my_word)
            onBind {
                findView<AppCompatTextView>(R.id.tv_en).text = getModel<WordBookBean>().en
                findView<AppCompatTextView>(R.id.tv_cn).text = "查看释义"
            }
            onClick(R.id.fl_container){
                WordDictActivity.start(this@WordSavedActivity,getModel<WordBookBean>().en)
            }
            onClick(R.id.tv_cn){
                // Toggles by comparing the shown text with the placeholder: the first tap shows
                // the meaning, and the second hides it again.
                if (findView<AppCompatTextView>(R.id.tv_cn).text == "查看释义") {
                    findView<AppCompatTextView>(R.id.tv_cn).text = getModel<WordBookBean>().cn
                }else{
                    findView<AppCompatTextView>(R.id.tv_cn).text = "查看释义"
                }
            }
            onClick(R.id.ibtn_play){
                // Resets the row that was animating before taking over the tapped row's icon, so
                // only one icon animates at a time.
                if (animationDrawable != null) {
                    animationDrawable!!.stop()
                }
                if (imageView != null) {
                    imageView?.setImageResource(R.drawable.sound03)
                }
                imageView = findView<AppCompatImageView>(R.id.ibtn_play)
                imageView?.setImageResource(R.drawable.play_anim)
                // The cast relies on play_anim being an animation-list drawable, and
                // setImageResource on the line above must run first.
                animationDrawable = findView<AppCompatImageView>(R.id.ibtn_play).drawable as AnimationDrawable
                animationDrawable?.start()
                play(getModel<WordBookBean>().en,"1")
            }
            onClick(R.id.ibtn_delete){
                val where = "en=?"
               // Deletes every row whose en matches this word, then refreshes so the list is
               // rebuilt without it.
               MyGlobal.db?.delete("wordbook",where,arrayOf(getModel<WordBookBean>().en.toString()))
               refreshLayout?.autoRefresh()
            }
        }
        refreshLayout?.onRefresh {
            // Each refresh rebuilds the full list from the database: there is no more to load.
            addData(getMyWord()) { false }
        }
    }

    override fun initData() {
        // autoRefresh runs the onRefresh block set in initView, so initView must have run first.
        refreshLayout?.autoRefresh()
        if (player == null) {
            player = MediaPlayer() //生成播放器
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }

        // The prepareAsync call in play ends here, and the clip starts only once preparation
        // finishes.
        player?.setOnPreparedListener { mp -> mp.start() }//播放器准备成功事件

        player?.setOnCompletionListener { //播放完毕事件
            animationDrawable?.stop()
            if (imageView != null) {
                imageView?.setImageResource(R.drawable.sound03)
            }
        }

        player?.setOnErrorListener { mp, what, extra -> //播放错误事件
            animationDrawable?.stop()
            if (imageView != null) {
                imageView?.setImageResource(R.drawable.sound03)
            }
            // Returning true marks the error as handled, so the completion listener is not called
            // afterwards.
            true
        }
    }

    private fun play(word: String?, type: String?) {
        Thread {
            // One play at a time: taps and onDestroy's release take the player's lock.
            synchronized(player ?: return@Thread) {
                try {
                    // reset puts the player back in the idle state, so a new data source can be
                    // set even while an earlier clip is playing or preparing.
                    player?.reset()
                    //设置播放器数据 音频地址
                    player?.setDataSource(AppConfig.url("http://dict.youdao.com/dictvoice?audio=$word&type=$type"))
                    //异步准备播放器 准备成功后，触发播放器的Prepared事件
                    player?.prepareAsync()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }.start() //启动线程
    }

    /**
     * 获取我的单词
     */
    fun getMyWord(): ArrayList<WordBookBean> {
        val dataList: ArrayList<WordBookBean> = arrayListOf()
        val db = MyGlobal.db
        // With no selection or projection, this reads all columns of all rows, ordered by id
        // descending so the newest word comes first.
        val cursor = db?.query("wordbook",null,null,null,null,null,"id desc",null)
        // An empty table makes moveToFirst return false, so an empty list is returned.
        if (cursor?.moveToFirst()!!) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val en = cursor.getString(cursor.getColumnIndex("en"))
                val cn = cursor.getString(cursor.getColumnIndex("cn"))
                val ybEn = cursor.getString(cursor.getColumnIndex("yb_en"))
                val ybAm = cursor.getString(cursor.getColumnIndex("yb_am"))
                val pnEn = cursor.getString(cursor.getColumnIndex("pn_en"))
                val pnAm = cursor.getString(cursor.getColumnIndex("pn_am"))
                val pnTts = cursor.getString(cursor.getColumnIndex("pn_tts"))
                val actionTime = cursor.getString(cursor.getColumnIndex("action_time"))
                dataList.add(WordBookBean(id, en, cn, ybEn, ybAm, pnEn, pnAm, pnTts, actionTime))
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return dataList
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the player must not be reused; a play still pending in a thread then
        // fails on the released player and is dropped.
        player?.let { synchronized(it) { it.release() } }//释放资源
    }

    companion object {
        private const val TAG = "WordSavedActivity"
        /** 注：开启@CheckNet，在进入该Activity前进行网络检测，网络不可用时不能进入；开启@Log，输出该方法的日志*/
        @CheckNet
        @Log
        fun start(context: Context) {
            val intent = Intent(context, WordSavedActivity::class.java)
            // A context that is not an Activity has no task to launch into, so
            // FLAG_ACTIVITY_NEW_TASK is added.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
