/*
 * Drives the word-study home screen: a daily sentence card with audio, and the plan for the
 * selected word book. On setup, initData prepares one MediaPlayer, requests the sentence over
 * Retrofit, then reads the selected book from the local database into MyGlobal.bookBean. initUI
 * fills the plan views from that shared bean, both after the read and on every onResume. The reset
 * and change-plan dialogs write one column of the database row and the same field of
 * MyGlobal.bookBean, then recompute the derived texts. The sentence response stores the audio URL
 * in icbaTts, which the play button hands to play.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.content.ContentValues
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.androidx.wiget.RadiusProgressView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.api.GetRequest_Interface
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.bean.BookBean
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.LoginActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.MyWordActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordBookActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordLearnActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordQueryActivity
import com.ralvavia.lookmovieenglish.ui.dialog.MessageDialog
import com.ralvavia.lookmovieenglish.ui.dialog.PlanDialog
import com.ralvavia.lookmovieenglish.other.AppConfig
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 类加描叙:背单词首页
 */
class HomeFragment : TitleBarFragment<HomeActivity>() {
    /**
     * Views are looked up lazily on first access, so each one resolves only after the layout
     * exists; a missing id gives null, and every use goes through a safe call.
     */
    private val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.tb_home_title) }
    private val sImageAvatar: SimpleDraweeView? by lazy { findViewById<SimpleDraweeView>(R.id.s_image_avatar) }
    private val sImageSentence: SimpleDraweeView? by lazy { findViewById<SimpleDraweeView>(R.id.sdv_sentence) }
    private val sWordCover: SimpleDraweeView? by lazy { findViewById<SimpleDraweeView>(R.id.sv_word_cover) }
    private val addressView: TextView? by lazy { findViewById<TextView>(R.id.tv_home_address) }
    private val hintView: TextView? by lazy { findViewById<TextView>(R.id.tv_home_hint) }
    private val searchView: AppCompatImageView? by lazy { findViewById<AppCompatImageView>(R.id.iv_home_search) }

    //每日一句
    private val tvContent: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_content) }
    private val tvTranslation: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_translation) }
    private val tvTime: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_time) }
    //计划
    private val rlHasBook: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rl_has_book) }
    private val rlNoBook: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rl_no_book) }
    private val cvPlan: CardView? by lazy { findViewById<CardView>(R.id.cv_plan) }

    private val rpvWord: RadiusProgressView? by lazy { findViewById<RadiusProgressView>(R.id.rpv_word) }
    private val tvWordBook: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_word_book) }
    private val tvLearnState: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_learn_state) }
    private val tvPerCount: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_per_count) }
    private val tvDaysLeft: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_left_days) }
    private val tvDateFinish: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_finish_date) }
    private val btnStart: AppCompatButton? by lazy { findViewById<AppCompatButton>(R.id.btn_start) }
    private val btnReview: AppCompatButton? by lazy { findViewById<AppCompatButton>(R.id.btn_review) }
    private val ibtnPlay: AppCompatImageButton? by lazy { findViewById<AppCompatImageButton>(R.id.ibtn_play) }

    /**
     * Audio URL of the daily sentence, assigned only when the sentence response parses up to the
     * "tts" key.
     */
    private var icbaTts: String = ""

    /**
     * Created once per fragment instance; play reuses it by calling reset before each new source.
     */
    private var player: MediaPlayer? = null

    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun initView() {
        // Dark status bar icons suit the light header of this screen.
        statusBarConfig.statusBarDarkFont(true).init()
        setOnClickListener(
            R.id.tv_home_hint,
            R.id.iv_home_search,
            R.id.s_image_avatar,
            R.id.sv_word_cover,
            R.id.dtv_sel_book,
            R.id.dtv_change_book,
            R.id.dtv_reset_book,
            R.id.dtv_change_plan,
            R.id.btn_start,
            R.id.btn_review,
            R.id.dtv_reset_book,
            R.id.ibtn_play
        )
        // Lets ImmersionBar position the toolbar relative to the status bar, since this fragment
        // draws under it.
        ImmersionBar.setTitleBar(attachActivity, toolbar)
    }

    override fun initData() {
        // Guarded so a second initData keeps the existing player, while the listeners below are
        // attached again each time.
        if (player == null) {
            player = MediaPlayer()
            player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        // prepareAsync in play only prepares; playback starts here, once preparation finishes.
        player?.setOnPreparedListener {
            it!!.start()
        }
        // Completion and error both switch the icon back from the pause image that play sets.
        player?.setOnCompletionListener {
            ibtnPlay?.setImageResource(R.drawable.ic_play_circle)
        }
        player?.setOnErrorListener { _, _, _ ->
            ibtnPlay?.setImageResource(R.drawable.ic_play_circle)
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        // The sentence loads asynchronously; initBook runs right away and does not wait for it.
        getSentence()
        initBook()
    }

    /**
     * 功能描述：加载URL图片并设置大小
     *
     * @param url 图片地址
     */
    fun showThumb(
        draweeView: SimpleDraweeView?,
        url: String?,
        resizeWidthDp:Float,
        resizeHeightDp:Float
    ) {
        // A null or empty URL, or a missing view, leaves the view's current image unchanged.
        if (url == null || "" == url) {
            return
        }
        if (draweeView == null) {
            return
        }
        // The dp sizes go through DensityUtil.dip2px to give ResizeOptions pixel dimensions, so
        // Fresco decodes a downscaled bitmap instead of the full image.
        val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
            .setResizeOptions(
                ResizeOptions(
                    DensityUtil.dip2px(draweeView.context, resizeWidthDp),
                    DensityUtil.dip2px(draweeView.context, resizeHeightDp)
                )
            )
            .build()
        // Passing the old controller lets Fresco reuse it when the same view is loaded again, such
        // as on each initUI.
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(draweeView.controller)
            .setControllerListener(object : BaseControllerListener<ImageInfo>() {
            })
            .build()
        draweeView.controller = controller
    }

    /**
     * Fetches today's sentence and fills the sentence card; each call builds a new Retrofit
     * instance.
     */
    fun getSentence() {
        // The same "yyyy-MM-dd" string is both the request argument and the date shown in tvTime.
        val time = DateUtils.Util.getDate(Date(), "yyyy-MM-dd")
        val retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.url("https://sentence.iciba.com/"))
            .addConverterFactory(GsonConverterFactory.create()) // 设置 Json 转换器
            .build()
        val request = retrofit.create(GetRequest_Interface::class.java)
        val call = request.sentenceApi(time)
        // A null call from the interface sends no request and shows no message.
        if (call != null) {
            call
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // Only IOException and JSONException are caught. An error status has no
                        // body, which fails as onFailure does.
                        try {
                            //获取json字符串
                            val res: String = response.body()?.string() ?: return toast("获取每日一句失败")
                            // Fields are set in order, so if a later key such as "picture2" is
                            // missing, the JSONException leaves the earlier views already filled.
                            val json = JSONObject(res)
                            tvContent?.text = json.getString("content")
                            tvTranslation?.text = json.getString("note")
                            // Kept for the play button; until this line runs, icbaTts keeps its
                            // previous value.
                            icbaTts = json.getString("tts")
                            // The picture loads through showThumb, which skips a null or empty
                            // URL.
                            showThumb(sImageSentence, json.getString("picture2"), 100F, 100F)
                            tvTime?.text =
                                DateUtils.Util.getWeekEn(Date()) + " " + time//设置日期

                        } catch (e: IOException) {
                            e.printStackTrace()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        toast("获取每日一句失败")
                    }
                })
        }
    }

    /**
     * Reports the opposite of the base class setting for this fragment.
     */
    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()

    /**
     * The icon flips to pause immediately, before any audio is ready.
     */
    private fun play(mp3: String) {
        ibtnPlay?.setImageResource(R.drawable.ic_pause_64)
        // reset and setDataSource run on a new thread; playback itself begins in the prepared
        // listener from initData.
        Thread(Runnable {
            try {
                player?.reset()
                player?.setDataSource(mp3)
                player?.prepareAsync()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Every case except the avatar, the reset and the plan change only opens another screen.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_home_hint, R.id.iv_home_search -> {
                WordQueryActivity.start(attachActivity!!)
            }
            R.id.s_image_avatar -> {
                // The avatar opens login only when no user is stored in MyGlobal; otherwise the
                // tap does nothing.
                if (MyGlobal.userBean == null) {
                    LoginActivity.start(attachActivity!!)
                }
            }
            R.id.sv_word_cover, R.id.dtv_sel_book -> {
                WordBookActivity.start(attachActivity!!)
            }
            R.id.dtv_change_book -> {
                WordBookActivity.start(attachActivity!!)
            }
            R.id.dtv_reset_book -> {
                MessageDialog.Builder(attachActivity!!)
                    .setTitle("提示")
                    .setMessage("重新开始背词？")
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object : MessageDialog.OnListener {
                        override fun onConfirm(dialog: BaseDialog?) {
                            // Only the learned column is cleared; per and total stay, so btnStart
                            // keeps its text.
                            val values = ContentValues()
                            values.put("learned", 0)
                            // The row is matched by objectId; the in-memory bean is then updated
                            // to match, so initUI on the next resume shows the same state.
                            MyGlobal.db?.update(
                                "book",
                                values,
                                "object_id=?",
                                arrayOf(MyGlobal.bookBean?.objectId)
                            )
                            MyGlobal.bookBean?.learned = 0
                            rpvWord?.setProgress(0)
                            tvLearnState?.text =
                                "已背 ${MyGlobal.bookBean?.learned}/${MyGlobal.bookBean?.total}"
                            // With learned at 0 the remaining count is the whole book, e.g. total
                            // 100 and per 20 gives 5 days.
                            tvDaysLeft?.text =
                                getLeftDays(
                                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                                    MyGlobal.bookBean?.per!!.toInt()
                                ).toString()
                            tvDateFinish?.text = getFinishDate(
                                getLeftDays(
                                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                                    MyGlobal.bookBean?.per!!.toInt()
                                )
                            )
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    .show()
            }
            R.id.dtv_change_plan -> {
                // The dialog receives the words still to learn and the current daily count.
                PlanDialog.Builder(
                    attachActivity!!,
                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                    MyGlobal.bookBean?.per?.toInt()
                )
                    .setConfirm(getString(R.string.common_confirm))
                    .setCancel(getString(R.string.common_cancel))
                    .setListener(object : PlanDialog.OnListener {
                        override fun onSelected(
                            dialog: BaseDialog?,
                            per: Int,
                            days: Int,
                            date: String?
                        ) {
                            toast("计划已更改")
                            val values = ContentValues()
                            // The new daily count goes to the database row first, then to
                            // MyGlobal.bookBean, and the days and date are recomputed from it.
                            values.put("per", per)
                            MyGlobal.db?.update(
                                "book",
                                values,
                                "object_id=?",
                                arrayOf(MyGlobal.bookBean?.objectId)
                            )
                            MyGlobal.bookBean?.per = per.toLong()
                            tvPerCount?.text = MyGlobal.bookBean?.per?.toString()
                            // Recomputed from total, learned and the new per, e.g. 95 left at 30
                            // per day gives 4 days.
                            tvDaysLeft?.text =
                                getLeftDays(
                                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                                    MyGlobal.bookBean?.per!!.toInt()
                                ).toString()
                            tvDateFinish?.text = getFinishDate(
                                getLeftDays(
                                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                                    MyGlobal.bookBean?.per!!.toInt()
                                )
                            )
                            // The start button shows the new daily count.
                            btnStart?.text = "来背${MyGlobal.bookBean?.per}个单词"
                        }

                        override fun onCancel(dialog: BaseDialog?) {
                        }
                    })
                    ?.show()
            }
            R.id.btn_start -> {
                WordLearnActivity.start(attachActivity!!)
            }
            R.id.btn_review -> {
                MyWordActivity.start(attachActivity!!)
            }
            R.id.ibtn_play -> {
                // Plays whatever icbaTts currently holds.
                play(icbaTts)
            }
        }
    }

    /**
     * Loads the selected book into MyGlobal.bookBean and then refreshes the UI.
     */
    fun initBook() {
        val cursor = MyGlobal.db?.query(
            "book",
            null,
            "selected='y'",
            null,
            null,
            null,
            null
        )
        // Each row with selected='y' overwrites the bean, so the last such row wins; with no such
        // row the bean keeps its earlier value.
        if (cursor?.moveToFirst()!!) {
            do {
                MyGlobal.bookBean = BookBean(
                    cursor?.getString(cursor.getColumnIndex("object_id")),
                    cursor?.getString(cursor.getColumnIndex("name")),
                    cursor?.getString(cursor.getColumnIndex("json_url")),
                    cursor?.getString(cursor.getColumnIndex("image_url")),
                    cursor?.getString(cursor.getColumnIndex("selected")),
                    cursor?.getString(cursor.getColumnIndex("tags")),
                    cursor?.getLong(cursor.getColumnIndex("per")),
                    cursor?.getLong(cursor.getColumnIndex("learned")),
                    cursor?.getLong(cursor.getColumnIndex("total"))
                )
            } while (cursor?.moveToNext() ?: false)
        }
        // Runs whether or not a row was found; initUI chooses the empty layout only when the bean
        // is null.
        initUI()
    }

    /**
     * Adds dateAdd days to today and formats the result as year, month and day, e.g. 5 days after
     * the 28th of a 30-day month falls on the 3rd of the next month.
     */
    fun getFinishDate(dateAdd: Int?): String {
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        val c = Calendar.getInstance()
        c.time = Date()
        c.add(Calendar.DATE, dateAdd!!)
        return sdf.format(c.time)
    }

    /**
     * Ceiling division: whole days needed to cover count words at perCount a day.
     */
    fun getLeftDays(count: Int?, perCount: Int?): Int {
        // Example: count 95, perCount 20 leaves remainder 15, so 95/20 = 4 plus 1 gives 5; count
        // 100 divides evenly and gives 5; count 0 gives 0.
        return if (count!! % perCount!! == 0) {
            count / perCount
        } else {
            count / perCount + 1
        }
    }

    /**
     * Refreshes from MyGlobal.bookBean each time the fragment resumes, without reading the
     * database again.
     */
    override fun onResume() {
        super.onResume()
        initUI()
    }

    /**
     * Shows either the plan layout filled from MyGlobal.bookBean or the no-book layout; it reads
     * only the shared bean.
     */
    fun initUI() {
        if (MyGlobal.bookBean != null) {
            rlHasBook?.visibility = View.VISIBLE
            rlNoBook?.visibility = View.GONE
            cvPlan?.visibility = View.VISIBLE
            // The maximum is set before the progress, so the ring is scaled against the book's
            // total.
            rpvWord?.setMax(MyGlobal.bookBean?.total?.toInt()!!)
            rpvWord?.setProgress(MyGlobal.bookBean?.learned?.toInt()!!)
            showThumb(sWordCover, MyGlobal.bookBean?.imageUrl, 100F, 100F)
            tvWordBook?.text = MyGlobal.bookBean?.name
            tvLearnState?.text = "已背 ${MyGlobal.bookBean?.learned}/${MyGlobal.bookBean?.total}"
            tvPerCount?.text = MyGlobal.bookBean?.per?.toString()
            // Days left = getLeftDays(total - learned, per), and the finish date is today plus
            // that number of days.
            tvDaysLeft?.text =
                getLeftDays(
                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                    MyGlobal.bookBean?.per!!.toInt()
                ).toString()
            tvDateFinish?.text = getFinishDate(
                getLeftDays(
                    (MyGlobal.bookBean?.total!! - MyGlobal.bookBean?.learned!!).toInt(),
                    MyGlobal.bookBean?.per!!.toInt()
                )
            )
            btnStart?.text = "来背${MyGlobal.bookBean?.per}个单词"
        } else {
            // INVISIBLE keeps the plan block's space in the layout, while the plan card is removed
            // with GONE.
            rlHasBook?.visibility = View.INVISIBLE
            rlNoBook?.visibility = View.VISIBLE
            cvPlan?.visibility = View.GONE
            // An empty ring shows progress 0 on a scale of 100.
            rpvWord?.setMax(100)
            rpvWord?.setProgress(0)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    companion object {
        /**
         * Creates the fragment with no arguments, since all its state comes from MyGlobal and the
         * network.
         */
        fun newInstance(): HomeFragment = HomeFragment()
    }

}
