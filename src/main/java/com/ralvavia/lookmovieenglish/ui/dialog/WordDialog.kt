/*
 * Shows a lookup dialog for one word and lets the user hear its pronunciations and save it to a
 * word book. The constructor inflates the layout, sets up one shared MediaPlayer and starts a
 * worker thread that fetches the word's dictionary JSON over HTTP. The result comes back to a
 * main-thread Handler, which fills in the meanings, phonetics and audio URLs and builds a
 * WordBookBean. Tapping a phonetic row plays its audio while an animation runs on that row's icon,
 * and the player's listeners stop the animation. The star button adds or removes the word in the
 * "wordbook" table of the global database, and a word can be added only after the lookup has
 * succeeded.
 */
package com.ralvavia.lookmovieenglish.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.bean.WordBookBean
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.word.WordDictActivity
import com.ralvavia.lookmovieenglish.other.AppConfig

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class WordDialog {
    /**
     * All setup, including starting the network lookup, happens in the constructor, so building
     * the dialog already starts the request.
     */
    class Builder(activity:Activity, word:String) : BaseDialog.Builder<Builder>(activity) {
        /**
         * Read only by autoDismiss(), and defaults to true.
         */
        private var autoDismiss:Boolean = true
        private val tvEn by lazy { findViewById<AppCompatTextView>(R.id.tv_en)}
        private val tvCn by lazy { findViewById<AppCompatTextView>(R.id.tv_cn)  }
        private val llEn by lazy { findViewById<LinearLayout>(R.id.ll_en)  }
        private val llAm by lazy { findViewById<LinearLayout>(R.id.ll_am)  }
        private val llTts by lazy { findViewById<LinearLayout>(R.id.ll_tts) }
        private val tvYbEn by lazy { findViewById<AppCompatTextView>(R.id.tv_yb_en) }
        private val tvYbAm by lazy { findViewById<AppCompatTextView>(R.id.tv_yb_am)  }
        private val tvYbTts by lazy { findViewById<AppCompatTextView>(R.id.tv_yb_tts) }
        private val ivEn by lazy { findViewById<AppCompatImageView>(R.id.iv_en)}

        /**
         * The icon whose animation belongs to the current clip. onClick sets it before playing, so
         * the completion and error listeners reset the right icon.
         */
        private var imageView:AppCompatImageView?=null

        private val ivAm by lazy { findViewById<AppCompatImageView>(R.id.iv_am)}
        private val ivTts by lazy { findViewById<AppCompatImageView>(R.id.iv_tts)}
        private val ivSave by lazy { findViewById<AppCompatImageView>(R.id.iv_save)}
        private val tvMore by lazy { findViewById<AppCompatTextView>(R.id.tv_more)}
        private val pbLoading by lazy { findViewById<ProgressBar>(R.id.pb_loading)}
        /**
         * Assigned in init before the lookup thread starts, so that thread never sees it
         * uninitialised. Handler() with no looper binds to the thread that builds the dialog.
         */
        lateinit var myHandler: Handler


        /**
         * One player is shared by all three sound rows, and only autoDismiss() releases it.
         */
        private var player: MediaPlayer? = null
        private var animationDrawable:AnimationDrawable? = null

        /**
         * Audio URLs set by the handler. They stay empty if the lookup fails or the field is
         * missing, and in that case their rows are hidden.
         */
        private var phEn:String = ""
        private var phAm:String = ""
        private var phTts:String = ""

        //单词
        private var word:String=""

        /**
         * Stays null until a lookup succeeds, and until then the save tap does nothing.
         */
        private var wordbook:WordBookBean?=null

        init {
            setContentView(R.layout.word_dialog)

            setOnClickListener(intArrayOf(R.id.iv_save,R.id.ll_en,R.id.ll_am,R.id.ll_tts,R.id.tv_more))

            // The word is shown at once, before the lookup returns.
            tvEn?.text = word
            this.word=word

            // The field initialiser has just set player to null, so this branch always runs here.
            if (player == null) {
                player = MediaPlayer()
                player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            // play() uses prepareAsync, so this callback is where playback actually starts.
            player?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    mp!!.start()
                }
            })

            player?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    //播放完成,停止动画即可
                    animationDrawable?.stop()
                    imageView?.setImageResource(R.drawable.sound03)
                }
            })

            player?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                    animationDrawable?.stop()
                    imageView?.setImageResource(R.drawable.sound03)
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true
                }
            })

            if(isSaved(word)) {
                ivSave?.setImageResource(R.drawable.star_saved_64)
            }
            myHandler=@SuppressLint("HandlerLeak")
            object :Handler(){
                override fun handleMessage(msg:Message){
                    // The lookup thread only ever sends what = 1.
                    if(msg.what == 1){
                        try{
                            // A null or malformed body throws here and ends in the catch, which
                            // only hides the progress bar.
                            val result=JSONObject(msg.obj.toString())
                            // Only the first symbol entry is used.
                            val symbol=result.getJSONArray("symbols").getJSONObject(0)
                            val parts=symbol.getJSONArray("parts")
                            var cn=""
                            if(parts.length()>0){
                                for(i in 0 until parts.length()){
                                    val p=parts.getJSONObject(i)
                                    val means=p.getJSONArray("means")
                                    // Each part label is followed by its first meaning and a
                                    // space. For example, parts n. with "book" and v. with
                                    // "reserve" give "n.book v.reserve ".
                                    cn+=p.getString("part")+means.getString(0)+" "
                                }
                            }

                            var ybEn=""
                            // opt returns null for a missing key. The trim removes whitespace and
                            // control characters, so a blank value counts as absent.
                            if(symbol.opt("ph_en")!=null){
                                if(symbol.getString("ph_en").trim { it <= ' ' }.isNotEmpty()){
                                    tvYbEn?.text="英.[${symbol.getString("ph_en")}]"
                                    llEn?.visibility=View.VISIBLE
                                    ybEn="英.[${symbol.getString("ph_en")}]"
                                }
                            }

                            var ybAm=""
                            if(symbol.opt("ph_am")!=null){
                                if(symbol.getString("ph_am").trim { it <= ' ' }.isNotEmpty()){
                                    tvYbAm?.text="美.[${symbol.getString("ph_am")}]"
                                    llAm?.visibility=View.VISIBLE
                                    ybAm="美.[${symbol.getString("ph_am")}]"
                                }
                            }


                            if(cn.isNotEmpty()){
                                tvCn?.text=cn
                                tvCn?.visibility=View.VISIBLE
                            }
                            // A blank or missing URL hides the row, even if its phonetic text was
                            // set above.
                            if(symbol.opt("ph_en_mp3")!=null && symbol.getString("ph_en_mp3").trim { it <= ' ' }.isNotEmpty()){
                                phEn=symbol.getString("ph_en_mp3")
                            }
                            else{
                                llEn?.visibility=View.GONE
                            }

                            if(symbol.opt("ph_am_mp3")!=null && symbol.getString("ph_am_mp3").trim { it <= ' ' }.isNotEmpty()){
                                phAm=symbol.getString("ph_am_mp3")
                            }
                            else{
                                llAm?.visibility=View.GONE
                            }

                            // Unlike the other two rows, the TTS row's visibility depends only on
                            // its URL.
                            if(symbol.opt("ph_tts_mp3")!=null && symbol.getString("ph_tts_mp3").trim { it <= ' ' }.isNotEmpty()){
                                phTts=symbol.getString("ph_tts_mp3")
                                llTts?.visibility=View.VISIBLE
                            }
                            else{
                                llTts?.visibility=View.GONE
                            }

                            // The bean stores the phonetic labels with their prefixes, plus the
                            // three audio URLs. It is built only after every earlier step has
                            // parsed without throwing.
                            wordbook= WordBookBean(null,word,cn,ybEn,ybAm,phEn,phAm,phTts, null)

                            // The "more" link appears only on success. On failure the catch just
                            // hides the progress bar.
                            pbLoading?.visibility=View.GONE
                            tvMore?.visibility=View.VISIBLE


                        }catch (e:Exception){
                            e.printStackTrace()
                            pbLoading?.visibility = View.GONE
                        }

                    }
                }
            }
            // The lookup runs on a worker thread, started once myHandler is set, and its result goes
            // back through myHandler as a message with what = 1 and the JSON string, or null, as obj.
            Thread {
                // The word is lowercased with the default locale before it goes into the query.
                val url =
                    AppConfig.url("http://dict-co.iciba.com/api/dictionary.php?w=${word.lowercase(Locale.getDefault())}&type=json&key=YOUR_ICIBA_API_KEY")
                // This is null for a non-200 reply or an IOException, and it is sent on to the
                // handler unchanged.
                val json=getJsonByInternet(url)
                val msg=Message()
                msg.what=1
                msg.obj=json
                myHandler.sendMessage(msg)
            }.start()
        }

        /**
         * Returns the builder so calls can be chained.
         */
        fun setAutoDismiss(dismiss:Boolean):Builder{
            this.autoDismiss=dismiss
            return this
        }

        /**
         * Does nothing when the flag is false. Otherwise it dismisses the dialog and releases the
         * player, after which the player cannot be reused.
         */
        fun autoDismiss(){
            if(autoDismiss) {
                dismiss()
                player?.release()
            }
        }

        // 通过传入的网址,获取获取该服务器返回的json字符串
        open fun getJsonByInternet(path:String):String ?{
            // Returns the whole response body decoded as UTF-8 only for HTTP 200. Any other
            // status, or an IOException, gives null.
            try{
                // 对传入的网址进行处理, 去除首尾空白和控制字符
                val trimmedPath=path.trim { it <= ' ' }
                // 拿到url
                val url= URL(trimmedPath)
                // 通过url获取HttpURLConnection对象
                val connection=url.openConnection() as HttpURLConnection
                // Reading responseCode sends the request. For a non-200 status the body is never
                // read.
                if(HttpURLConnection.HTTP_OK==connection.responseCode){
                    // 获取服务器写回的结果
                    val inputStream= connection.inputStream
                    // All bytes are collected before decoding, so a multi-byte UTF-8 character
                    // split across two reads still decodes correctly.
                    val outputStream= ByteArrayOutputStream()
                    val buffer =ByteArray(1024)
                    var count=0
                    // apply stores the number of bytes read in count before the comparison. For example, a
                    // 2500-byte body is read as 1024, 1024 and 452 bytes, and then -1 ends the
                    // loop.
                    while(-1!=(inputStream.read(buffer).apply{count=this})){
                        outputStream.write(buffer,0,count)
                        outputStream.flush()
                    }
                    val json=outputStream.toString("utf-8")
                    return json
                }else{
                    return null
                }
            }catch (e:IOException){
                e.printStackTrace();
            }
            return null
        }

        /**
         * The setup runs off the UI thread. Playback itself begins later, in the onPrepared
         * listener set in init.
         */
        private fun play(mp3:String){
            Thread {
                try {
                    // reset() returns the player to its idle state so a new data source can be set
                    // even while an earlier clip is playing or prepared.
                    // One tap's reset, source and prepare run before the next tap's.
                    synchronized(this) {
                        //重置多媒体,防止报错
                        player?.reset()
                        //设置声音文件
                        player?.setDataSource(mp3)
                        //网络流媒体播放一定要用prepareAsync
                        player?.prepareAsync()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // The dialog released the player while this clip was being set up.
                    e.printStackTrace()
                }
            }.start()
        }

        /**
         * True when at least one wordbook row has an en column equal to the word.
         */
        fun isSaved(word:String):Boolean{
            val db=MyGlobal.db
            val cursor=db?.query("wordbook",null," en = ?",
                arrayOf(word),null, null,null)
            val result=cursor?.count!!>0
            cursor?.close()
            return result
        }

        /**
         * Copies the bean into columns. The pn_ columns hold the audio URLs, and action_time holds
         * the moment of saving.
         */
        fun save(wordbook:WordBookBean){
            val wb=ContentValues()
            wb.put("en",wordbook.en)
            wb.put("cn",wordbook.cn)
            wb.put("yb_en",wordbook.ybEn)
            wb.put("yb_am",wordbook.ybAm)
            wb.put("pn_en",wordbook.pnEn)
            wb.put("pn_am",wordbook.pnAm)
            wb.put("pn_tts",wordbook.pnTts)
            wb.put("action_time",DateUtils.Util.getDate(Date(),"yyy-MM-dd HH:mm:ss"))
            val db=MyGlobal.db
            db?.insert("wordbook",null,wb)
        }
        /**
         * Deletes every row matching the word, so any duplicate rows are removed together.
         */
        fun unSave(word:String){
            val db=MyGlobal.db
            db?.delete("wordbook","en=?",arrayOf(word))
        }

        /**
         * The views are matched by identity against the lazily found views. Each sound row stops
         * the previous animation, resets the other two icons to sound03, starts play_anim on its
         * own icon and plays its URL.
         */
        override fun onClick(view:View){
            if(view ===llEn){
                animationDrawable?.stop()
                imageView=ivEn
                ivAm?.setImageResource(R.drawable.sound03)
                ivTts?.setImageResource(R.drawable.sound03)
                ivEn?.setImageResource(R.drawable.play_anim)
                // The cast needs play_anim to inflate to an AnimationDrawable. The drawable is
                // read back only after setImageResource has created it.
                animationDrawable=ivEn?.drawable as AnimationDrawable
                animationDrawable?.start()
                play(phEn)
            }
            else if(view ===llAm){
                animationDrawable?.stop()
                imageView=ivAm
                ivEn?.setImageResource(R.drawable.sound03)
                ivTts?.setImageResource(R.drawable.sound03)
                ivAm?.setImageResource(R.drawable.play_anim)
                animationDrawable=ivAm?.drawable as AnimationDrawable
                animationDrawable?.start()

                play(phAm)
            }
            else if(view ===llTts){
                animationDrawable?.stop()
                imageView=ivTts
                ivAm?.setImageResource(R.drawable.sound03)
                ivEn?.setImageResource(R.drawable.sound03)
                ivTts?.setImageResource(R.drawable.play_anim)
                animationDrawable=ivTts?.drawable as AnimationDrawable
                animationDrawable?.start()


                play(phTts)
            }
            else if(view ===tvMore){
                // Dismisses the dialog before opening the dictionary screen. Unlike autoDismiss(),
                // this path does not release the player.
                dismiss()
                WordDictActivity.start(context,word)
            }
            else if(view ===ivSave){
                // The saved state is read from the database on each tap instead of being cached,
                // so the star matches the table.
                if(isSaved(word)) {
                    unSave(word)
                    ivSave?.setImageResource(R.drawable.star_64)
                }
                else{
                    // Nothing happens while the lookup is still pending or if it failed.
                    if(wordbook!=null){
                        save(wordbook!!)
                        ivSave?.setImageResource(R.drawable.star_saved_64)
                    }
                }
            }
        }
    }
}
