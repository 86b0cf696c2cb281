/*
 * Shows the result of a word quiz round that arrives as a list of WordBean items, where an
 * answerFlag of "r" marks a right answer. On load it saves every word into the myword table in one
 * transaction and adds the list size to the current book's learned count, both in the book table
 * and in MyGlobal.bookBean. It then fills the list and works out a score. The score decides how
 * far a chain of up to three star animations runs: each star starts when the one before it ends,
 * and a sound plays as each star begins.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteStatement
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.WordBean
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.PlayerUtil
import com.ralvavia.lookmovieenglish.other.AppConfig

class WordResultActivity : AppActivity() {


    /**
     * Null until initData reads the "list" extra. addMyWord, updateBook and checkScore all force
     * it non-null, so they must run after that read.
     */
    private var wordList: ArrayList<WordBean>? = null
    private val refreshLayout: PageRefreshLayout? by lazy {
        findViewById(R.id.rl_result_refresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById(R.id.rv_result_list)
    }
    /**
     * The left, middle and right stars are looked up on first use. initData chains them so that a
     * star can only start when the previous one ends.
     */
    private val mLottieViewResultL : LottieAnimationView? by  lazy {
        findViewById(R.id.lav_result_lottie_l)
    }
    private val mLottieViewResultM : LottieAnimationView? by lazy {
        findViewById(R.id.lav_result_lottie_m)
    }
    private val mLottieViewResultR : LottieAnimationView? by lazy {
        findViewById(R.id.lav_result_lottie_r)
    }

    companion object {

        private const val TAG: String = "WordResultActivity"

        @CheckNet
        @Log
        fun start(context: Context, list: ArrayList<WordBean>){
            val intent = Intent(context, WordResultActivity::class.java)
            // The list travels as a Serializable extra under "list", the same key that initData
            // reads back.
            intent.putExtra("list",list)

            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.word_result_activity
    }

    override fun initView() {
        setOnClickListener(R.id.btn_finish)
        recyclerView?.linear()?.setup {
            addType<WordBean>(R.layout.item_result)
            onBind {
                findView<AppCompatTextView>(R.id.tv_en).text = getModel<WordBean>().en
                // Only the exact string "r" counts as right. Any other flag, including null, shows
                // the word in red with the wrong icon and the tip visible.
                if (getModel<WordBean>().answerFlag.equals("r")) {
                    findView<AppCompatTextView>(R.id.tv_en).setTextColor(resources.getColor(R.color.black80))
                    findView<AppCompatImageView>(R.id.iv_r_w).setImageResource(R.drawable.correct)
                    findView<AppCompatTextView>(R.id.tv_tips).visibility = View.INVISIBLE
                } else {
                    findView<AppCompatTextView>(R.id.tv_en).setTextColor(resources.getColor(R.color.redtwo))
                    findView<AppCompatImageView>(R.id.iv_r_w).setImageResource(R.drawable.wrong)
                    findView<AppCompatTextView>(R.id.tv_tips).visibility = View.VISIBLE
                }
            }
            onClick(R.id.ibtn_play){
            }
        }
        // All three stars play at twice their normal speed.
        mLottieViewResultL?.setSpeed(2f)
        mLottieViewResultM?.setSpeed(2f)
        mLottieViewResultR?.setSpeed(2f)


    }

    override fun initData() {
        wordList = getSerializable("list") as ArrayList<WordBean>?
        addMyWord()
        updateBook()
        refreshLayout?.addData(wordList)
        // Computed once here and captured by the listeners below, so every star decision uses this
        // one value.
        val score : Int = checkScore()
        mLottieViewResultL?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Plays the star sound once (loop 0) at full volume, normal rate and priority 16
                // as this star begins.
                PlayerUtil.mSoundPool.play(PlayerUtil.soundIdStar2,1F,1F,16,0,1F)
            }

            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself when its star ends, so replaying the star later does
                // not restart the chain.
                mLottieViewResultL?.removeAnimatorListener(this)
                mLottieViewResultL?.cancelAnimation()
                // The score must be strictly above 60. With 5 words, 3 right scores 60 and stops
                // at one star, while 2 of 3 right scores 66 and earns the middle star.
                if (score > 60) {
                    mLottieViewResultM?.playAnimation()
                }
            }
        })
        mLottieViewResultM?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                PlayerUtil.mSoundPool.play(PlayerUtil.soundIdStar2,1F,1F,16,0,1F)
            }

            override fun onAnimationEnd(animation: Animator) {
                mLottieViewResultM?.removeAnimatorListener(this)
                mLottieViewResultM?.cancelAnimation()
                // Exactly 100 is needed for the right star: every answer right.
                if (score == 100) {
                    mLottieViewResultR?.playAnimation()
                }
            }
        })
        mLottieViewResultR?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                PlayerUtil.mSoundPool.play(PlayerUtil.soundIdStar2,1F,1F,16,0,1F)
            }

            override fun onAnimationEnd(animation: Animator) {
                mLottieViewResultR?.removeAnimatorListener(this)
                mLottieViewResultR?.cancelAnimation()

            }
        })
        // The left star always plays, half a second after the data is loaded. The other stars only
        // follow through the listeners above.
        handler.postDelayed({
            mLottieViewResultL?.playAnimation()
        },500)

    }

    fun checkScore(): Int {
        // 100 per right word, divided by the size at the end, so all right scores 100 whatever
        // the size: 3 words give 33, 66 or 100. An empty or null list throws before any score
        // exists.
        val size : Int = wordList?.size!!
        var score : Int = 0
        for (word in wordList!!) {
            // Unlike the list binding, a null answerFlag here throws instead of counting as wrong.
            score = if (word.answerFlag?.equals("r")!!) {
                score.plus(100)
            } else {
                score.plus(0)
            }
        }

        // Integer division drops the remainder, so 2 right out of 3 gives 200 / 3 = 66, not 67.
        return score / size
    }

    fun addMyWord() {
        // One transaction wraps all the inserts. The compiled statement is reused for every word,
        // and its bindings are cleared after each execute.
        MyGlobal.db?.beginTransaction()
        val stmt : SQLiteStatement? = MyGlobal.db?.compileStatement("insert into myword (" +
                "en,cn,tts_en,tts_us,flag,name,action_time" +
                ") values (?,?,?,?,?,?,?)")
        for (word in wordList!!) {
            stmt?.bindString(1,word.en)//英文
            stmt?.bindString(2,word.cn)//中文
            // Columns 3 and 4 hold audio addresses built from the English word and passed through
            // AppConfig.url. The two addresses differ only in their type parameter.
            stmt?.bindString(3,AppConfig.url("http://dict.youdao.com/dictvoice?audio=${word.en}&type=1"))//英式发音
            stmt?.bindString(4,AppConfig.url("http://dict.youdao.com/dictvoice?audio=${word.en}&type=2"))//美式发音
            stmt?.bindString(5,word.answerFlag)//flag
            stmt?.bindString(6,word.name)//name
            stmt?.bindString(7,DateUtils.Util.getDate(java.util.Date(),"yyy-MM-dd HH:mm:ss"))//触发时间
            stmt?.execute()//执行
            stmt?.clearBindings()//清除绑定参数
        }
        MyGlobal.db?.setTransactionSuccessful()
        MyGlobal.db?.endTransaction()
    }

    fun updateBook() {
        val values = ContentValues()
        // Adds the number of words in this round to the book's learned count in the book row whose
        // object_id matches the current book. For example, 40 learned plus a 10-word round stores
        // 50.
        val learned = MyGlobal.bookBean?.learned!! + wordList?.size!!
        values.put("learned",learned)
        MyGlobal.db?.update("book",values,"object_id=?", arrayOf(MyGlobal.bookBean?.objectId))
        // The in-memory book gets the same sum, computed from its value before this line, so it
        // matches what was written to the table.
        MyGlobal.bookBean?.learned = MyGlobal.bookBean?.learned!! + wordList?.size!!
    }

    override fun onClick(view: View) {
        // Only the finish button, registered in initView, is handled here. Any other view id does
        // nothing.
        when(view.id) {
            R.id.btn_finish -> {
                finish()
            }
            else -> {}
        }
    }
}
