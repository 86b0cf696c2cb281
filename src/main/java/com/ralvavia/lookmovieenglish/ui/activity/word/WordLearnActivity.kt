/*
 * Runs a study session over one page of a word book and then quizzes the learner on the same
 * words. Rows are read from the local word table starting at the book's learned offset. In learn
 * mode each word is shown letter by letter with its meaning while its pronunciation plays. A
 * countdown animation then switches the flag to "test", where each word gets three shuffled answer
 * options. learnPos and testPos index wordList, and audio goes through the shared MediaPlayer,
 * whose listeners from initData start playback once async preparation ends. Each correct answer
 * marks the word "r" or "w", and the last one hands wordList to the result screen.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.androidx.wiget.RadiusProgressView
import com.google.android.flexbox.FlexboxLayout
import com.hjq.base.BaseAdapter
import com.hjq.base.BaseDialog
import com.hjq.widget.view.DrawableTextView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.WordBean
import com.ralvavia.lookmovieenglish.other.MyGlobal.Companion.bookBean
import com.ralvavia.lookmovieenglish.other.MyGlobal.Companion.db
import com.ralvavia.lookmovieenglish.other.MyGlobal.Companion.mPlayer
import com.ralvavia.lookmovieenglish.other.PlayerUtil
import com.ralvavia.lookmovieenglish.ui.adapter.AnswerAdapter
import com.ralvavia.lookmovieenglish.ui.dialog.MessageDialog
import com.ralvavia.lookmovieenglish.ui.dialog.WordDialog
import com.ralvavia.lookmovieenglish.other.AppConfig

import java.io.IOException
import java.util.Collections
import java.util.Random

/**
 * Also listens for taps on the answer list through BaseAdapter.OnItemClickListener, which routes
 * them to onItemClick.
 */
class WordLearnActivity : AppActivity(), BaseAdapter.OnItemClickListener {
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_answer_list) }//答案单选
    private val rlProLottie by lazy { findViewById<RelativeLayout>(R.id.rl_pro_lottie) }
    private val flexBoxLayout: FlexboxLayout? by lazy { findViewById(R.id.fbl_word) } //英文单词显示，点它可自动重复播放
    private val rpvWord by lazy { findViewById<RadiusProgressView>(R.id.rpv_word) }//进度条
    private val tvCn by lazy { findViewById<AppCompatTextView>(R.id.tv_cn) } //单词中文
    private val dtvChangeTts by lazy { findViewById<DrawableTextView>(R.id.dtv_change_tts) } //美式英式发音切换
    private val mLottieView by lazy { findViewById<LottieAnimationView>(R.id.lav_word_lottie) } //点它喇叭响
    private val mLottieViewTime by lazy { findViewById<LottieAnimationView>(R.id.lav_time_lottie) } //测试前的计时动画
    private val pbLoading by lazy { findViewById<ProgressBar>(R.id.pb_loading) } //发音加载中
    private val btnDetail by lazy { findViewById<AppCompatButton>(R.id.btn_detail) } //详情按钮
    private val btnNext by lazy { findViewById<AppCompatButton>(R.id.btn_next) } //下一个按钮

    /**
     * Passed as the type parameter of the pronunciation request and toggled between "1" and "2" by
     * dtv_change_tts.
     */
    private var type = "2" //TYPE 1-英、2-美
    private var wordList: ArrayList<WordBean>? = null
    private var wordAnswerList: MutableList<WordBean?>? = null
    /**
     * Number of words loaded for this page; it is the max of the progress bar and the end bound
     * for both positions.
     */
    private var pageTotal: Int? = 0
    /**
     * Runs from 0 up to pageTotal, where pageTotal means every word has been shown and Next now
     * starts the test.
     */
    private var learnPos: Int? = 0
    /**
     * Runs from 0 to pageTotal - 1 during the test and is reset to 0 when the countdown starts.
     */
    private var testPos: Int? = 0
    private var flag: String? = "learn" //learn-背词，test-测试
    /**
     * Counts completed plays of the current word in learn mode so each word is heard twice.
     */
    private var playCount: Int? = 0
    private var answerAdapter: AnswerAdapter? = null
    /**
     * Set while a right or wrong animation is running so that further taps on answers are ignored
     * until it ends.
     */
    private var isClicked: Boolean? = false
    /**
     * Taps on the current question, reset by getTwoWords; a value of 1 on the correct tap means
     * first-try success.
     */
    private var answerCount: Int? = 0

    companion object {
        private const val TAG = "WordLearnActivity"

        @CheckNet
        @Log
        fun start(context: Context) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            val intent = Intent(context, WordLearnActivity::class.java).also {
                if (context !is Activity) {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.word_learn_activity
    }

    override fun initView() {
        // Routes all five views to onClick below.
        setOnClickListener(R.id.btn_next, R.id.dtv_change_tts, R.id.lav_word_lottie, R.id.fbl_word, R.id.btn_detail)
        // This countdown is the only path from learn mode into test mode; its end shows the first
        // quiz question.
        mLottieViewTime?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Plays the countdown sound at full volume on both channels with priority 16, no
                // loop and normal rate.
                PlayerUtil.mSoundPool.play(PlayerUtil.soundIdTime, 1F, 1F, 16, 0, 1F)
                testPos = 0
            }

            // Restores the word views hidden by the Next button (tvCn stays hidden), then shows
            // the first word's letters, loads its options and plays it.
            override fun onAnimationEnd(animation: Animator) {
                PlayerUtil.mSoundPool.stop(PlayerUtil.soundIdTime)
                mLottieViewTime?.visibility = View.GONE
                rpvWord?.visibility = View.VISIBLE
                rlProLottie?.visibility = View.VISIBLE
                flexBoxLayout?.visibility = View.VISIBLE
                dtvChangeTts?.visibility = View.VISIBLE
                flag = "test"
                rpvWord?.setProgress(testPos!!)
                title = "测试 ${testPos!! + 1}/${pageTotal}"
                flexBoxLayout?.removeAllViews()
                // Only the letter views it adds are used here; the returned list is ignored.
                wordSplit(wordList?.get(testPos!!)?.en)
                getTwoWords()
                play(wordList?.get(testPos!!)?.en, type)
            }
        })

    }

    override fun initData() {
        // The player lives in MyGlobal, so it is created once and reused across screens.
        if (mPlayer == null) {
            mPlayer = MediaPlayer()
            mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        // Playback begins only here, after prepareAsync from play finishes, so the spinner is
        // swapped for the animating speaker at that moment.
        mPlayer?.setOnPreparedListener {
            pbLoading?.visibility = View.INVISIBLE
            mLottieView?.visibility = View.VISIBLE
            mLottieView!!.playAnimation()
            it.start()
        }
        // In learn mode the first completion raises playCount to 1 and restarts; the second raises
        // it to 2, stops and resets it to 0. In test mode the word plays once.
        mPlayer?.setOnCompletionListener {
            if (flag == "learn") {
                playCount = playCount!! + 1
                if (playCount!! < 2) {
                    it.start()
                } else {
                    playCount = 0
                    it.stop()
                    mLottieView!!.cancelAnimation()
                    pbLoading?.visibility = View.INVISIBLE
                }
            } else {
                it.stop()
                mLottieView!!.cancelAnimation()
                pbLoading?.visibility = View.INVISIBLE
            }
        }
        // Returning true marks the error handled, so the completion listener is not called for it.
        mPlayer?.setOnErrorListener { _, _, _ ->
            pbLoading?.visibility = View.INVISIBLE
            mLottieView?.visibility = View.VISIBLE
            mLottieView!!.cancelAnimation()
            true
        }

        // getFirstPageWord also zeroes pageTotal, learnPos and testPos before loading.
        wordList = getFirstPageWord()
        // An empty result means the learned offset is past the last row, so the book is finished
        // and the screen closes.
        if (wordList?.size!! > 0) {
            pageTotal = wordList?.size
            rpvWord?.setMax(pageTotal!!)
            rpvWord?.setProgress(learnPos!!)
            title = "背词 ${learnPos!! + 1}/${pageTotal}"
            wordSplit(wordList?.get(learnPos!!)?.en)
            tvCn?.text = wordList?.get(learnPos!!)?.cn
            play(wordList?.get(learnPos!!)?.en, type)
        } else {
            toast("已学完整本词书")
            finish()
        }
        // getTwoWords fills this list for each question and notifies the adapter.
        wordAnswerList = ArrayList()
        answerAdapter = AnswerAdapter(this)
        answerAdapter?.setOnItemClickListener(this)
        answerAdapter?.setData(wordAnswerList)
        recyclerView?.adapter = answerAdapter
    }

    /**
     * Shows the loading spinner and hides the speaker until the prepared listener swaps them back.
     */
    private fun play(en: String?, type: String) {
        pbLoading?.visibility = View.VISIBLE
        mLottieView?.visibility = View.INVISIBLE
        // reset/setDataSource/prepareAsync run off the main thread; playback begins in the
        // prepared listener set in initData.
        // The player's lock keeps quick taps, and the main thread's reset, from acting on it at once.
        Thread {
            // If no player exists, the thread returns without doing anything.
            synchronized(mPlayer ?: return@Thread) {
                try {
                    mPlayer?.reset()
                    // The word and accent type go straight into the request, which AppConfig.url
                    // turns into the data source.
                    mPlayer?.setDataSource(AppConfig.url("http://dict.youdao.com/dictvoice?audio=$en&type=$type"))
                    mPlayer?.prepareAsync()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    /**
     * Appends one bold text view per character to the flexbox without clearing it, so callers call
     * removeAllViews first; "cat" adds c, a and t. A null word throws at the !! check.
     */
    fun wordSplit(word: String?) : List<String> {
        val strings = mutableListOf<String>()
        for(i in word!!.indices){
            strings.add(word.substring(i..i))
            flexBoxLayout?.addView(createNewFlexItemTextView(word.substring(i..i)))
        }
        return strings
    }

    /**
     * The limit clause "per offset learned" takes the next unlearned batch; with per 20 and
     * learned 40 it returns the 41st to 60th rows in the order the query yields them.
     */
    fun getFirstPageWord(): ArrayList<WordBean> {
        pageTotal = 0
        learnPos = 0
        testPos = 0
        val wordList = ArrayList<WordBean>()
        val cursor =
            db?.query("word", null, null, null, null, null, null, "${bookBean?.per} offset ${bookBean?.learned}")
        // The !! throws if db is null, because the cursor is then null.
        if (cursor?.moveToFirst()!!) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val en = cursor.getString(cursor.getColumnIndex("en"))
                val cn = cursor.getString(cursor.getColumnIndex("cn"))
                // The "name" column is stored in the bean's type field.
                val type = cursor.getString(cursor.getColumnIndex("name"))
                // Only id, en, cn and type are filled; the quiz later sets answerFlag on these
                // beans.
                wordList.add(WordBean(id, en, cn, "", "", "", "", type, "", null))//添加新值
            } while (cursor.moveToNext())
        }
        cursor.close()
        return wordList
    }

    /**
     * Resets the per-question tap state, clears the options, then loads two consecutive rows as
     * distractors, adds the current test word and shuffles them into three options.
     */
    fun getTwoWords() {
        answerCount = 0
        isClicked = false
        wordAnswerList?.clear()
        answerAdapter?.notifyDataSetChanged()
        val random = Random()
        // Picks a random start row for the two distractor words; nextInt needs a positive bound,
        // so the book total must be above 2. For example, a total of 10 gives offsets 0..7, and
        // both rows come from offset and offset+1, which are at most rows 8 and 9.
        val offset = random.nextInt(bookBean?.total?.toInt()!! - 2)
        // The limit "2 offset N" reads exactly the two rows starting at the random offset.
        val cursor = db?.query("word", null, null, null, null, null, null, "2 offset $offset")
        if (cursor?.moveToFirst()!!) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val en = cursor.getString(cursor.getColumnIndex("en"))
                val cn = cursor.getString(cursor.getColumnIndex("cn"))
                val type = cursor.getString(cursor.getColumnIndex("name"))
                wordAnswerList!!.add(WordBean(id, en, cn, "", "", "", "", type, "", null)) //添加新值
            } while (cursor.moveToNext())
        }
        cursor.close()
        // The correct answer is the same bean as in wordList, and onItemClick compares options to
        // it by English text.
        wordAnswerList!!.add(wordList?.get(testPos!!))
        // Shuffling keeps the correct option from always sitting in the last slot.
        Collections.shuffle(wordAnswerList)
        answerAdapter?.notifyDataSetChanged()
    }


    /**
     * Builds one letter tile: 30sp bold black text, centered, with no padding and 1dp margins on
     * the left, top and right.
     */
    private fun createNewFlexItemTextView(text: String): TextView {
        val textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.text = text
        textView.textSize = 30F
        textView.setTypeface(null, Typeface.BOLD)
        textView.setTextColor(resources.getColor(R.color.black))
        val leftRightPadding: Int = Util.dpToPixel(this, 0)
        val topBottomPadding: Int = Util.dpToPixel(this, 0)
        ViewCompat.setPaddingRelative(
            textView,
            leftRightPadding,
            topBottomPadding,
            leftRightPadding,
            topBottomPadding
        )
        val layoutParams = FlexboxLayout.LayoutParams(
            FlexboxLayout.LayoutParams.WRAP_CONTENT,
            FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        // dpToPixel converts by screen density, so on a density of 3 each 1dp margin is 3px.
        val leftMargin: Int = Util.dpToPixel(this, 1)
        val rightMargin: Int = Util.dpToPixel(this, 1)
        val topMargin: Int = Util.dpToPixel(this, 1)
        val bottomMargin: Int = Util.dpToPixel(this, 0)
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        textView.layoutParams = layoutParams
        return textView
    }


    /**
     * Fills the flexbox with every English word on the page, one view per word, after clearing it.
     */
    private fun checkLabel() {
        flexBoxLayout?.removeAllViews()
        val labels: ArrayList<WordBean> = wordList!!
        for (label in labels) {
            flexBoxLayout?.addView(createNewFlexItemTextView(label?.en!!))
        }
    }

    object Util {
        /**
         * Divides by density and rounds, so 9px at density 3 gives 3; negative values are returned
         * unchanged.
         */
        fun pixelToDp(context: Context, pixel: Int): Int {
            var dp = pixel
            val r: Resources = context.resources
            if (dp >= 0) {
                dp = Math.round(dp / r.displayMetrics.density)
            }
            return dp
        }

        /**
         * Multiplies by density and rounds, so 2dp at density 2.5 gives 5px; negative inputs, such
         * as layout constants, pass through unchanged.
         */
        fun dpToPixel(context: Context, dp: Int): Int {
            var px = dp
            val r: Resources = context.resources
            if (px >= 0) {
                px = Math.round(px * r.displayMetrics.density)
            }
            return px
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_next -> {
                // Plays the button sound on every Next press, including presses that change
                // nothing.
                PlayerUtil.mSoundPool.play(PlayerUtil.soundIdAdd, 1F, 1F, 16, 0, 1F)
                // With pageTotal 3, presses move learnPos 0 to 1 to 2 to 3; the press reaching 3
                // changes the button instead of showing a word.
                if (learnPos!! < pageTotal!!) {
                    playCount = 0
                    learnPos = learnPos!! + 1
                    // At the end of the page, the detail button is hidden and Next is relabelled
                    // to start the test.
                    if (learnPos == pageTotal) {
                        rpvWord?.setProgress(learnPos!!)
                        btnDetail?.visibility = View.INVISIBLE
                        btnNext?.text = "开 始 测 试"
                    } else {
                        rpvWord?.setProgress(learnPos!!)
                        title = "背词 ${learnPos!! + 1}/${pageTotal}"
                        flexBoxLayout?.removeAllViews()
                        wordSplit(wordList?.get(learnPos!!)?.en)
                        tvCn?.text = wordList?.get(learnPos!!)?.cn
                        play(wordList?.get(learnPos!!)?.en, type)
                    }
                } else if (!(testPos!! > pageTotal!! || flag == "test")) {
                    rpvWord?.visibility = View.INVISIBLE
                    rlProLottie?.visibility = View.INVISIBLE
                    dtvChangeTts?.visibility = View.INVISIBLE
                    flexBoxLayout?.visibility = View.INVISIBLE
                    tvCn?.visibility = View.INVISIBLE
                    tvCn?.text = ""
                    // Hiding Next and detail keeps the countdown from being started again during
                    // the test.
                    btnDetail?.visibility = View.GONE
                    btnNext?.visibility = View.GONE
                    // Resets under the same lock that play's background thread takes, so the reset
                    // does not overlap a pending prepare.
                    mPlayer?.let { synchronized(it) { it.reset() } }
                    mLottieViewTime?.visibility = View.VISIBLE
                    mLottieViewTime?.playAnimation()
                }
                return
            }
            R.id.dtv_change_tts -> {
                // type is changed before replaying so the current word is fetched again in the new
                // accent.
                if (type == "2") {
                    dtvChangeTts?.text = "英音"
                    type = "1"
                    // The switch replays whichever word is on screen: learnPos in learn mode (the
                    // last word once learnPos has reached pageTotal), testPos in test mode.
                    if (flag == "learn") play(wordList?.get(learnPos!!.coerceAtMost(pageTotal!! - 1))?.en, type) else play(
                        wordList?.get(testPos!!)?.en,
                        type
                    )
                } else {
                    dtvChangeTts?.text = "美音"
                    type = "2"
                    if (flag == "learn") play(wordList?.get(learnPos!!.coerceAtMost(pageTotal!! - 1))?.en, type) else play(
                        wordList?.get(testPos!!)?.en,
                        type
                    )
                }
                return
            }
            // Tapping the speaker or the letters replays the word on screen.
            R.id.lav_word_lottie, R.id.fbl_word -> {
                if (flag == "learn") play(wordList?.get(learnPos!!.coerceAtMost(pageTotal!! - 1))?.en, type) else play(
                    wordList?.get(testPos!!)?.en,
                    type
                )
                return
            }
            R.id.btn_detail -> {
                // Uses learnPos without clamping; the button is hidden once learnPos reaches
                // pageTotal.
                WordDictActivity.start(this, wordList?.get(learnPos!!)?.en)
                return
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // A tap during another answer's animation is dropped.
        if (isClicked == true) return
        isClicked = true
        val stateLottie: LottieAnimationView? = itemView?.findViewById(R.id.lav_state_lottie)
        stateLottie?.visibility = View.VISIBLE
        val answerEn = wordAnswerList?.get(position)?.en
        val wordListEn = wordList?.get(testPos!!)?.en
        // Options are matched to the quiz word by English text.
        if (answerEn == wordListEn) {
            answerCount = answerCount!! + 1
            // answerCount is 1 only when the first tap was right; a wrong tap followed by the
            // right one gives 2 and marks the word "w".
            if (answerCount != 1) wordList?.get(testPos!!)?.answerFlag = "w" else wordList?.get(testPos!!)?.answerFlag =
                "r"
            PlayerUtil.mSoundPool.play(PlayerUtil.soundIdRight, 1F, 1F, 16, 0, 1F)
            stateLottie?.setAnimation(R.raw.check_success)
            stateLottie?.playAnimation()
            // The listener removes itself at the end so listeners do not pile up on the item's
            // animation view.
            stateLottie?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    isClicked = false
                    stateLottie?.cancelAnimation()
                    stateLottie?.removeAnimatorListener(this)
                    // After the last word, the progress bar is filled and wordList, with its
                    // answer flags, goes to the result screen.
                    if (pageTotal != null && testPos!! + 1 == pageTotal) {
                        rpvWord?.setProgress(testPos!! + 1)
                        WordResultActivity.start(this@WordLearnActivity, wordList!!)
                        finish()
                    } else {
                        // Otherwise the next word's letters are drawn, its pronunciation starts
                        // and new options are loaded, which also resets answerCount.
                        testPos = testPos!! + 1
                        rpvWord?.setProgress(testPos!!)
                        title = "测试 ${testPos!! + 1}/${pageTotal}"
                        flexBoxLayout?.removeAllViews()
                        wordSplit(wordList?.get(testPos!!)?.en)
                        play(wordList?.get(testPos!!)?.en,type)
                        getTwoWords()
                    }
                }
            })
            // The tapped card turns green with white text.
            itemView?.findViewById<CardView>(R.id.cv_container)?.setCardBackgroundColor(resources.getColor(R.color.lightgreen))
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn)?.setTextColor(resources.getColor(R.color.white))
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn_en)?.setTextColor(resources.getColor(R.color.white))
        } else {
            // The wrong tap still counts, so a later correct tap on this question records "w".
            answerCount = answerCount!! + 1
            PlayerUtil.mSoundPool.play(PlayerUtil.soundIdWrong, 1F, 1F, 16, 0, 1F)
            stateLottie?.setAnimation(R.raw.cross)
            stateLottie?.playAnimation()
            // WordDialog.Builder is passed the correct English word and dismisses itself.
            WordDialog.Builder(this, wordList?.get(testPos!!)?.en!!).setAutoDismiss(true).show()
            stateLottie?.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    isClicked = false
                    stateLottie?.cancelAnimation()
                    stateLottie?.removeAnimatorListener(this)
                    // After the cross animation the items are rebound and isClicked is cleared, so
                    // the learner can answer the same question again.
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            })
            // The wrong card turns red, its tv_cn is hidden and tv_cn_en is shown instead.
            itemView?.findViewById<CardView>(R.id.cv_container)?.setCardBackgroundColor(resources.getColor(R.color.red))
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn)?.setTextColor(resources.getColor(R.color.white))
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn)?.visibility = View.INVISIBLE
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn_en)?.setTextColor(resources.getColor(R.color.white))
            itemView?.findViewById<AppCompatTextView>(R.id.tv_cn_en)?.visibility = View.VISIBLE
        }
    }

    /**
     * Back does not close the screen directly; only confirming the dialog finishes it, dropping
     * this page's progress.
     */
    override fun onBackPressed() {
        MessageDialog.Builder(this).setTitle("不想背单词了")
            .setMessage("该单元的进度将丢失。")
            .setConfirm(getString(R.string.common_confirm))
            .setCancel(getString(R.string.common_cancel))
            .setListener(object : MessageDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog) {
                    finish()
                }

                override fun onCancel(dialog: BaseDialog) {}
            }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared player under its lock to stop any playing or preparing pronunciation;
        // the player object stays in MyGlobal.
        mPlayer?.let { synchronized(it) { it.reset() } }
    }

}
