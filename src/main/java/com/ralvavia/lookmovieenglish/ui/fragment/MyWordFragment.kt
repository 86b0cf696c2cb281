/*
 * Shows a list of words read from the local database and lets the user reveal each meaning, open a
 * dictionary screen or hear the word spoken. newInstance stores a flag in the arguments, and
 * initData reads it before calling autoRefresh, so the refresh callback in initView can use it to
 * choose between getNotLearnedWord and getMyWord. One MediaPlayer is created in initData, filled
 * and prepared by play on a background thread, and released in onDestroy. play and onDestroy both
 * lock on that player instance. The imageView and animationDrawable fields let the player
 * callbacks reset whichever row icon is animating.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.database.Cursor
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.bean.WordBean
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.word.WordDictActivity
import com.ralvavia.lookmovieenglish.other.AppConfig
import java.io.IOException

class MyWordFragment : TitleBarFragment<AppActivity>() {
    /**
     * Read from the arguments in initData. "notlearned" selects the word table, "r" selects every
     * myword row, and any other value filters myword by its flag column.
     */
    private var flag:String?=null
    private val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_ws_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_ws_list) }
    override fun getLayoutId(): Int {
        return R.layout.my_word_fragment
    }

    override fun initView() {
        recyclerView?.linear()?.setup {
            addType<WordBean>(R.layout.item_my_word)
            onBind {
                val model = getModel<WordBean>()
                findView<AppCompatTextView>(R.id.tv_en).text = model.en
                // Every bind resets the label to the placeholder, so a recycled row never shows a
                // meaning revealed on another row.
                findView<AppCompatTextView>(R.id.tv_cn).text = "查看释义"
            }
            onClick(R.id.fl_container){
                WordDictActivity.start(attachActivity!!, getModel<WordBean>().en)
            }
            onClick(R.id.tv_cn){
                val textView = findView<AppCompatTextView>(R.id.tv_cn)
                // The toggle uses the current text as its state: the placeholder switches to the
                // meaning, and anything else switches back.
                if (textView.text=="查看释义"){
                    findView<AppCompatTextView>(R.id.tv_cn).text=getModel<WordBean>().cn
                }else{
                    findView<AppCompatTextView>(R.id.tv_cn).text="查看释义"
                }
            }
            onClick(R.id.ibtn_play){
               // Stops the previous row's animation and restores its static icon before this row
               // is tracked, so only one row animates at a time.
               animationDrawable?.stop()
                imageView?.setImageResource(R.drawable.sound03)
                imageView=findView<AppCompatImageView>(R.id.ibtn_play)
                imageView?.setImageResource(R.drawable.play_anim);
                animationDrawable = findView<AppCompatImageView>(R.id.ibtn_play).drawable as AnimationDrawable;
                animationDrawable?.start();
                play(getModel<WordBean>().en, "1")
            }
        }
        refreshLayout?.onRefresh {
           if (flag=="notlearned"){
               // The trailing lambda returns false to report that no further page exists, so one
               // query supplies the whole list.
               addData(getNotLearnedWord()) { false }
           }else{
               addData(getMyWord()) { false }
           }
        }
    }

    /**
     * Shared across all rows and the player listeners; it holds the most recently tapped play
     * icon.
     */
    var imageView: AppCompatImageView?=null
    var animationDrawable: AnimationDrawable?=null
    override fun initData() {
        flag = getString(INTENT_FLAG)
        refreshLayout?.autoRefresh()
        val mediaPlayer = initPlayer(player)
        // prepareAsync in play triggers this listener, which starts playback. Completion and error
        // both restore the static icon.
        mediaPlayer?.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
        mediaPlayer?.setOnCompletionListener {
            animationDrawable?.stop()
            imageView?.setImageResource(R.drawable.sound03)
        }
        mediaPlayer?.setOnErrorListener { mediaPlayer, what, extra ->
            animationDrawable?.stop()
            imageView?.setImageResource(R.drawable.sound03)
            // Returning true marks the error as handled, so the completion listener is not called
            // as well.
            true
        }
    }

    private var player: MediaPlayer? = null
    /**
     * Creates the player once and stores it in the field. Later calls return the same instance.
     */
    private fun initPlayer(player: MediaPlayer?): MediaPlayer? {
        var player = player
        if (player == null) {
            player = MediaPlayer()
            this.player = player
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        return player
    }

    override fun onDestroy() {
        super.onDestroy()
        // Taking the same lock that play holds keeps release from running between reset,
        // setDataSource and prepareAsync.
        player?.let { synchronized(it) { it.release() } }
    }

    /**
     * The reset, source change and prepare run on a new thread for each tap, one tap's thread at a
     * time. If player is still null, the calls do nothing and no sound plays.
     */
    fun play(word: String?, type: String) {
        val thread = Thread {
            try {
                synchronized(player ?: return@Thread) {
                    player?.reset()
                    player?.setDataSource(AppConfig.url("http://dict.youdao.com/dictvoice?audio=" + word + "&type=" + type))
                    player?.prepareAsync()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        thread.start()
    }


    /**
     * Reads every column of the matching myword rows into WordBean objects. An empty result
     * returns an empty list.
     */
    fun getMyWord(): ArrayList<WordBean> {
        var words = ArrayList<WordBean>()
        words.clear()
        val db = MyGlobal.db
        var cursor:Cursor?=null
        if (flag=="r"){
             cursor = db?.query("myword", null, null, null, null, null, null, null)
        }else{
             cursor = db?.query("myword", null, " flag = ?", arrayOf(flag.toString()), null, null, null, null)
        }
        // Requires MyGlobal.db to be set. A null db makes cursor null, and the !! then throws.
        if (cursor?.moveToFirst()!!) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val en = cursor.getString(cursor.getColumnIndex("en"))
                val cn = cursor.getString(cursor.getColumnIndex("cn"))
                val ybEn = cursor.getString(cursor.getColumnIndex("yb_en"))
                val ybUs = cursor.getString(cursor.getColumnIndex("yb_us"))
                val ttsEn = cursor.getString(cursor.getColumnIndex("tts_en"))
                val ttsUs = cursor.getString(cursor.getColumnIndex("tts_us"))
                // This local flag is the row's column value and shadows the fragment's flag field.
                val flag = cursor.getString(cursor.getColumnIndex("flag"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val date = cursor.getString(cursor.getColumnIndex("action_time"))


                // The arguments follow the constructor order, so name comes before flag here even
                // though it is read after flag.
                val wordBean = WordBean(
                    id,
                    en,
                    cn,
                    ybEn,
                    ybUs,
                    ttsEn,
                    ttsUs,
                    name,
                    flag,
                    date
                )
                words.add(wordBean)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return words
    }

    fun getNotLearnedWord(): ArrayList<WordBean> {
        var words = ArrayList<WordBean>()
        words.clear()
        val db = MyGlobal.db
        // limit = the book's total, skipping the words already learned
        val cursor: Cursor? = db?.query("word", null, null, null, null, null, null,
            "${MyGlobal.bookBean?.total} offset ${MyGlobal.bookBean?.learned}")

        if (cursor?.moveToFirst()!!) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val en = cursor.getString(cursor.getColumnIndex("en"))
                val cn = cursor.getString(cursor.getColumnIndex("cn"))
                val name = cursor.getString(cursor.getColumnIndex("name"))

                // Only id, en, cn and name come from the word table. The phonetic and tts fields
                // are empty strings, flag is empty and the date is null.
                val wordBean = WordBean(
                    id,
                    en,
                    cn,"",
                    "",
                    "",
                    "",
                    name,
                    "",
                    null
                )
                words.add(wordBean)
            } while (cursor.moveToNext())
        }
        cursor?.close()
        return words
    }

    companion object{
        /**
         * Used both to write the argument in newInstance and to read it in initData, so the two
         * stay matched.
         */
        private const val INTENT_FLAG = "fag"
        public fun newInstance(flag:String):MyWordFragment{
            val fragment = MyWordFragment()
            val bundle=Bundle()
            bundle.putString(INTENT_FLAG, flag);
            fragment.arguments = bundle
            return fragment
        }
    }

}
