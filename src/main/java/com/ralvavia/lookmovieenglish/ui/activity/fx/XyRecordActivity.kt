/*
 * Shows one item passed in as LeanCloud JSON, lists its top-level voice recordings from
 * "crazy_xy_records" in pages, and lets a logged-in user record speech with the iFlytek
 * recognizer, which also writes the audio to a wav file. A Timer ticks every 100 ms into a
 * main-looper handler that counts elapsed seconds and stops listening after 60. When the
 * recognizer delivers its last result, a dialog offers the upload. The upload then runs as a
 * chain: multipart file upload, save the record row, bump the item's counter, bump the user's
 * counters, then refresh the list. One shared MediaPlayer plays clips on worker threads and is
 * released on back or destroy.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.leancloud.LCObject
import cn.leancloud.LCQuery

import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.sunflower.FlowerCollector
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.api.GetRequest_Interface
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.RecordBean
import com.ralvavia.lookmovieenglish.other.FileUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.LoginActivity
import com.ralvavia.lookmovieenglish.ui.dialog.MessageDialog
import com.ralvavia.lookmovieenglish.ui.dialog.WaitDialog
import com.ralvavia.lookmovieenglish.widget.XCollapsingToolbarLayout
import com.ralvavia.lookmovieenglish.other.AppConfig

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import kotlin.math.abs

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class XyRecordActivity : AppActivity(), XCollapsingToolbarLayout.OnScrimsListener {

    companion object {
        /**
         * Extra key for the item's JSON; initData reads it back under the same key and parses it
         * with LCObject.parseLCObject.
         */
        const val INTENT_LCB = "lcb"
        const val PLAY_START = 1000
        const val PLAY_FINISH = 2000

        private const val TAG = "XyRecordActivity"

        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context: Context, lcObject: LCObject) {
            // NEW_TASK is added only for a non-Activity context, since starting an activity from
            // such a context requires a task to start it in.
            val intent = Intent(context, XyRecordActivity::class.java)
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var isTalking = false
    internal var lcObjectXy: LCObject? = null
    internal var animationDrawable: AnimationDrawable? = null
    internal var player: MediaPlayer? = null
    /**
     * Elapsed recording time in seconds: reset to 0 when speech begins, raised by 0.1 on each
     * handler tick, then shown in the upload dialog and saved with the record.
     */
    private var time = 0.0f
    /**
     * Recreated for each recording because a cancelled Timer cannot be scheduled again; cancelled
     * when the last result arrives.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private val collapsingToolbarLayout by lazy { findViewById<XCollapsingToolbarLayout>(R.id.ctl_record_bar) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.tb_record_title) }
    private val toolbarHolder by lazy { findViewById<Toolbar>(R.id.tb_holder_title) }
    private val tvContent by lazy { findViewById<AppCompatTextView>(R.id.tv_content) }
    internal val refreshLayout by lazy { findViewById<PageRefreshLayout>(R.id.rl_record_refresh) }
    internal val recyclerView by lazy { findViewById<RecyclerView>(R.id.rv_record_list) }
    private val llRecorderAnim by lazy { findViewById<LinearLayout>(R.id.ll_recorder_anim) }
    private val ivVoice by lazy { findViewById<ImageView>(R.id.ivVoice) }
    private val tvFinish by lazy { findViewById<AppCompatTextView>(R.id.tv_finish) }
    private val tvTimeCount by lazy { findViewById<TextView>(R.id.tvTimeCount) }
    private val cvMic by lazy { findViewById<CardView>(R.id.cv_mic) }
    /**
     * Page numbers start at 1 and skip is (page - 1) * pageSize, so with 20 per page, page 3 skips
     * 40 rows.
     */
    private var pageSize = 20
    internal var page = 1
    private var waitDialog: BaseDialog? = null
    /**
     * Backing list for the recordings; onRefresh clears it before loading page 1.
     */
    val data: MutableList<RecordBean> = ArrayList()
    private val mEngineType = SpeechConstant.TYPE_CLOUD
    private var mIat: SpeechRecognizer? = null
    /**
     * Set by setParam on each recording and read by uploadRecord; it stays empty until the first
     * recording starts.
     */
    private var mFilePath = ""
    /**
     * Created lazily on first use; it runs on the main looper, so the timer thread can post UI
     * updates through it.
     */
    private val weakHandler by lazy {
        WeakReferenceHandler(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.xy_record_activity
    }

    override fun initView() {
        ImmersionBar.setTitleBar(this, toolbar)
        ImmersionBar.setTitleBar(this, toolbarHolder)
        collapsingToolbarLayout?.setExpandedTitleColor(ContextCompat.getColor(this, R.color.transparent))
        collapsingToolbarLayout?.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))
        collapsingToolbarLayout?.setOnScrimsListener(this)
        // Only the mic card is registered here, so onClick handles just that view.
        setOnClickListener(R.id.cv_mic)

        recyclerView?.linear()?.setup {
            addType<RecordBean>(R.layout.item_xy_record)
            onBind(XyRecordItemBind(this@XyRecordActivity))
            onClick(R.id.iv_record, XyRecordPlayClick(this@XyRecordActivity, this))
            onClick(R.id.iv_hf, XyRecordReplyClick(this@XyRecordActivity))
            onClick(R.id.ll_hf, ReplyClickAction(this@XyRecordActivity))
            onClick(R.id.tv_hfs_desc, ReplyClickAction(this@XyRecordActivity))
            onClick(R.id.sdv_icon, AvatarClickAction(this@XyRecordActivity))
        }

        // A refresh goes back to page 1 and clears the list. It then asks for rows of this item
        // with parentId "0", newest updatedAt first. Page 1 gives skip 0.
        refreshLayout?.onRefresh {
            page = 1
            val pageRecords = ArrayList<RecordBean>()
            data.clear()
            val query = LCQuery<LCObject>("crazy_xy_records")
            query.setLimit(pageSize)
            query.setSkip((page - 1) * pageSize)
            query.whereEqualTo("xy_objectId", lcObjectXy?.objectId)
            query.whereEqualTo("parentId", "0")
            query.orderByDescending("updatedAt")
            query.findInBackground().subscribe(RefreshRecordsObserver(this, pageRecords, this@XyRecordActivity))
        }

        refreshLayout?.onLoadMore {
            // The page is raised before the query is built, so the first load-more asks for page 2
            // with skip 20.
            page++
            val pageRecords = ArrayList<RecordBean>()
            val query = LCQuery<LCObject>("crazy_xy_records")
            query.setLimit(pageSize)
            query.setSkip((page - 1) * pageSize)
            query.whereEqualTo("xy_objectId", lcObjectXy?.objectId)
            query.whereEqualTo("parentId", "0")
            query.orderByDescending("updatedAt")
            query.findInBackground().subscribe(LoadMoreObserver(this@XyRecordActivity, pageRecords, this))
        }

        // A single player serves every row; when a clip finishes, the completion listener stops
        // the row animation held in animationDrawable.
        player = MediaPlayer()
        player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player?.setOnCompletionListener {
            animationDrawable?.stop()
        }
        player?.setOnErrorListener(IgnoreMediaErrorListener())

        // The recognizer reports its setup result through mInitListener; a failure code is shown
        // as a toast.
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener)

        // Built once and reused for the whole upload chain. Each failing step dismisses it, and so
        // does the final step's completion.
        if (waitDialog == null) {
            waitDialog = WaitDialog.Builder(this)
                    .setMessage("上传中...")
                    .create()
        }
    }

    override fun initData() {
        // The title is set on the toolbar before setSupportActionBar hands it to the action bar.
        // autoRefresh then fires the onRefresh block above, so the first page loads at once.
        lcObjectXy = LCObject.parseLCObject(getString(INTENT_LCB))
        toolbar?.title = lcObjectXy?.getString("content")
        setSupportActionBar(toolbar)
        tvContent?.text = lcObjectXy?.getString("content")
        refreshLayout?.autoRefresh()

        if (Random().nextInt(MyGlobal.rate + 2) == 2) {
            handler.postDelayed({ }, 2000)
        }
    }

    override fun onClick(view: View) {
        if (view === cvMic) {
            // A user who is not logged in is sent to the login screen instead of recording.
            if (MyGlobal.userBean != null) {
                record()
            } else {
                LoginActivity.start(this)
            }
        }
    }

    fun record() {
        // From API 23 the microphone permission must be granted at runtime, so XXPermissions asks
        // for it first. Below that it is granted at install, so recording starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                            startRecord()
                        }

                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                            toast("录音缺少必要权限！")
                        }
                    })
        } else {
            startRecord()
        }
    }

    /**
     * Acts as a toggle. If the recognizer is already listening, stopListening ends capture, the
     * recognizer goes on to deliver its result, and the indicator is hidden. Otherwise it shows
     * the indicator, applies parameters and starts listening. If startListening returns any code
     * other than SUCCESS, the indicator is hidden again.
     */
    fun startRecord() {
        isTalking = true
        if (mIat!!.isListening) {
            mIat!!.stopListening()
            llRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
            ivVoice?.setImageResource(R.drawable.speak_voice_1)
        } else {
            llRecorderAnim?.visibility = View.VISIBLE
            tvFinish?.visibility = View.VISIBLE
            isTalking = true
            FlowerCollector.onEvent(this, "iat_recognize")
            setParam()
            val ret = mIat!!.startListening(mRecognizerListener)
            if (ret != ErrorCode.SUCCESS) {
                toast("录音失败,错误码：$ret")
                llRecorderAnim?.visibility = View.GONE
                tvFinish?.visibility = View.INVISIBLE
            }
        }
    }

    fun setParam() {
        // Passing null for PARAMS clears earlier settings, so each session starts from exactly the
        // values set below.
        mIat?.setParameter(SpeechConstant.PARAMS, null)
        mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        mIat?.setParameter(SpeechConstant.RESULT_TYPE, "json")
        mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        mIat?.setParameter(SpeechConstant.ACCENT, "zh_cn")
        mIat?.setParameter(SpeechConstant.ORI_LANG, "cn")
        mIat?.setParameter(SpeechConstant.TRANS_LANG, "en")
        mIat?.setParameter(SpeechConstant.VAD_BOS, "8000")
        mIat?.setParameter(SpeechConstant.VAD_EOS, "8000")
        mIat?.setParameter(SpeechConstant.ASR_PTT, "1")
        mIat?.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        // The file is named after the item's objectId in the app's external "msc" folder, so a new
        // recording for the same item overwrites the last one.
        mFilePath = getExternalFilesDir("msc")?.absolutePath.toString() + "/" + lcObjectXy?.objectId + ".wav"
        mIat?.setParameter(SpeechConstant.ASR_AUDIO_PATH, mFilePath)
    }

    /**
     * Holds the activity only weakly, so a pending tick does not keep a finished activity alive;
     * once the activity is gone, messages are ignored.
     */
    class WeakReferenceHandler(activity: XyRecordActivity) : Handler(Looper.getMainLooper()) {
        private val mRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mRef.get()
            if (activity != null) {
                if (msg.what == 0) {
                    activity.time += 0.1f
                    // Shows the time left, 60 - time, cut to one decimal to hide float drift. For
                    // example, 59.700001 becomes "59.7" (4 characters), and 5.3 becomes "5.3" (3
                    // characters once below 10).
                    val timeStr = if (60 - activity.time >= 10) (60 - activity.time).toString().substring(0, 4) else (60 - activity.time).toString().substring(0, 3)
                    activity.tvTimeCount!!.text = "$timeStr\""
                    // Past 60 seconds, a session still listening is stopped and its indicator
                    // hidden. The timer keeps ticking until the last result cancels it.
                    if (activity.time > 60) {
                        if (activity.mIat!!.isListening) {
                            activity.mIat!!.stopListening()
                            activity.llRecorderAnim?.visibility = View.GONE
                            activity.ivVoice!!.setImageResource(R.drawable.speak_voice_1)
                            activity.tvFinish?.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }

    }

    /**
     * Cancels any running timer first, so only one ever posts ticks. The task runs off the main
     * thread, with no delay and then every 100 ms, and only sends message 0 to the handler.
     */
    private fun startTimeCount() {
        timer?.cancel()
        timer = null
        timerTask = null
        timerTask = object : TimerTask() {
            override fun run() {
                weakHandler.sendEmptyMessage(0)
            }
        }
        timer = Timer()
        timer?.schedule(timerTask, 0, 100)
    }

    private val mInitListener = InitListener { code ->
        Log.d(TAG, "SpeechRecognizer init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            toast("初始化失败，错误码：$code")
        }
    }

    private val mRecognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {
            // Timing starts when the recognizer detects speech, not when the mic is tapped, so
            // time measures from the first spoken sound.
            toast("请开始说家乡话")
            time = 0.0f
            startTimeCount()
        }

        // On error, the indicator is hidden and the error code is shown. No upload dialog appears,
        // because onResult is not reached with isLast.
        override fun onError(error: SpeechError) {
            toast("错误码：${error.errorCode}")
            llRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
            ivVoice!!.setImageResource(R.drawable.speak_voice_1)
            isTalking = false
        }

        // End of speech only hides the indicator; the timer runs on until the final result
        // arrives.
        override fun onEndOfSpeech() {
            llRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
            ivVoice!!.setImageResource(R.drawable.speak_voice_1)
            isTalking = false
        }

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            Log.d(TAG, results.resultString)
            // Partial results are only logged. On the last one the timer stops, and time is
            // formatted like the countdown: 12.3 seconds gives "12.3", and 7.4 gives "7.4". The
            // dialog neither closes itself nor cancels on an outside touch, so its listener
            // decides when it closes.
            if (isLast) {
                timer?.cancel()
                timer = null
                timerTask = null
                val timeStr = if (time >= 10) time.toString().substring(0, 4) else time.toString().substring(0, 3)
                MessageDialog.Builder(this@XyRecordActivity)
                    .setTitle("是否上传录音")
                    .setMessage("音频时长：$timeStr\"")
                    .setConfirm("上传")
                    .setCancel(getString(R.string.common_cancel))
                    .setAutoDismiss(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(UploadDialogListener(this@XyRecordActivity))
                    .show()
            }
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            // Volume maps to seven images in bands of four: 0 to 3 gives image 1, 9 gives image 3,
            // 20 to 23 gives image 6, and anything above 23 gives image 7.
            if (volume <= 3) {
                ivVoice?.setImageResource(R.drawable.speak_voice_1)
            } else if (volume <= 7) {
                ivVoice?.setImageResource(R.drawable.speak_voice_2)
            } else if (volume <= 11) {
                ivVoice?.setImageResource(R.drawable.speak_voice_3)
            } else if (volume <= 15) {
                ivVoice?.setImageResource(R.drawable.speak_voice_4)
            } else if (volume <= 19){
                ivVoice?.setImageResource(R.drawable.speak_voice_5)
            } else if (volume <= 23){
                ivVoice?.setImageResource(R.drawable.speak_voice_6)
            } else {
                ivVoice?.setImageResource(R.drawable.speak_voice_7)
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {}
    }

    fun uploadRecord() {
        // The wait dialog shows before the file check, and the upload runs only when the recorded
        // wav file exists at mFilePath.
        waitDialog?.show()
        if (FileUtils.fileIsExists(mFilePath)) {
            val file = File(mFilePath) //获得文件
            //构建body
            val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file) //表单类型
            // The part is sent under the form field "file" with the wav's own name, using the body
            // built above.
            val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

            // A Retrofit client with a Gson converter is built on each upload; uploadMp4 on
            // GetRequest_Interface sends the multipart part.
            val retrofit = Retrofit.Builder()
                    .baseUrl(AppConfig.url("http://203.0.113.10:7678/common/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            val uploadApi = retrofit.create(GetRequest_Interface::class.java)
            val call = uploadApi.uploadMp4(body)
            call?.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    try {
                        // An error status has no body: it goes down the failure path.
                        val responseStr = response.body()?.string() ?: return onFailure(call, IOException(response.message()))
                        // The reply must be a JSON object with a "url" key. That value goes to
                        // uploadInfo; a missing key or bad JSON throws JSONException and goes to
                        // onFailure.
                        val responseObj = JSONObject(responseStr)
                        uploadInfo(responseObj.getString("url"))
                    } catch (e: IOException) {
                        e.printStackTrace()
                        onFailure(call, e)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        onFailure(call, e)
                    }
                }

                // Every upload failure ends here: it shows the message and dismisses the wait
                // dialog, so the chain stops before any row is saved.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    toast("上传录音失败：" + t.message)
                    waitDialog?.dismiss()
                }
            })
        }
    }

    /**
     * Saves the recording as a new row. It copies the current user's profile fields, the uploaded
     * file URL, the item's objectId and the elapsed time, formatted the same way as in the dialog.
     */
    private fun uploadInfo(recordUrl: String?) {
        val lcObject = LCObject("crazy_xy_records")
        lcObject.put("home_town", MyGlobal.userBean?.home_town)
        lcObject.put("iconUrl", MyGlobal.userBean?.iconurl)
        lcObject.put("name", MyGlobal.userBean?.name)
        lcObject.put("jxh", MyGlobal.userBean?.jxh)
        lcObject.put("recordUrl", recordUrl)
        lcObject.put("user_objectId", MyGlobal.userBean?.object_id)
        lcObject.put("unionid", MyGlobal.userBean?.unoinid)
        lcObject.put("xy_objectId", lcObjectXy?.objectId)
        // A recording is a top-level row: the lists ask for parentId "0" and bind its content.
        lcObject.put("parentId", "0")
        lcObject.put("content", "")
        // "xy" keeps the item's content text, or "--" when no item was parsed.
        if (lcObjectXy != null) {
            lcObject.put("xy", lcObjectXy?.getString("content"))
        } else {
            lcObject.put("xy", "--")
        }
        val timeStr = if (time >= 10) time.toString().substring(0, 4) else time.toString().substring(0, 3)
        lcObject.put("time", timeStr)
        // Each step of the chain starts only after the previous save succeeds. A failure toasts,
        // dismisses the dialog and stops the chain, but leaves earlier saves in place.
        lcObject.saveInBackground().subscribe(object : Observer<LCObject> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(lcObject: LCObject) {
                uploadCount()
            }

            override fun onError(e: Throwable) {
                toast(e.message)
                waitDialog?.dismiss()
            }

            override fun onComplete() {}
        })
    }

    private fun uploadCount() {
        // Refers to the existing item row by id without fetching it, and adds 1 to its "records"
        // field on save.
        val lcObject = LCObject.createWithoutData("crazy_xy", lcObjectXy?.objectId)
        lcObject.increment("records", 1)
        lcObject.saveInBackground().subscribe(object : Observer<LCObject> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(lcObject: LCObject) {
                updateUserRecords()
            }

            override fun onError(e: Throwable) {
                toast(e.message)
                waitDialog?.dismiss()
            }

            override fun onComplete() {}
        })
    }

    private fun updateUserRecords() {
        // Adds 1 record and 50 points to the current user's row. onNext also raises the local
        // MyGlobal.recordNum so it matches.
        val lcObject = LCObject.createWithoutData("crazy_user", MyGlobal.userBean?.object_id)
        lcObject.increment("records", 1)
        lcObject.increment("points", 50)
        lcObject.saveInBackground().subscribe(object : Observer<LCObject> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(lcObject: LCObject) {
                MyGlobal.recordNum++
                toast("录音上传成功！")
            }

            override fun onError(e: Throwable) {
                toast(e.message)
                waitDialog?.dismiss()
            }

            // Only on completion does the list refresh, showing the new recording, and the wait
            // dialog close.
            override fun onComplete() {
                refreshLayout!!.autoRefresh()
                waitDialog?.dismiss()
            }
        })
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout, shown: Boolean) {

    }

    override fun isStatusBarDarkFont(): Boolean {
        // The status bar uses dark text only while the collapsing bar's scrim is shown.
        return collapsingToolbarLayout?.isScrimsShown == true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_record, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The rank item opens XyRankActivity. Any other item, such as the toolbar's up arrow,
        // finishes this screen.
        if (item.itemId == R.id.action_rank) {
            XyRankActivity.start(this)
            return true
        }
        finish()
        return super.onOptionsItemSelected(item)
    }

    fun play(mediaUrl: String) {
        // prepare() blocks while it loads the clip, so playback runs on a new thread for each tap
        // rather than on the main thread.
        Thread {
            try {
                // One clip at a time: each tap's worker takes the player's lock (the main thread
                // does not wait on a clip's prepare); a player reset or released meanwhile fails
                // with IllegalStateException.
                synchronized(player ?: return@Thread) {
                    // reset() returns the player to its idle state, which setDataSource needs
                    // whatever the player was doing before.
                    player?.reset()
                    player?.setDataSource(mediaUrl)
                    player?.prepare()
                    player?.start()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Gives a relative label in Chinese. abs lets times in the future work too. For example, 500
     * ms gives "刚刚", 59,999 ms gives "59秒前", 3,600,000 ms gives "1小时前", and a day or more falls
     * back to "MM-dd HH:mm".
     */
    fun showTime(ctime: Date?,format: String?):String {
        if (ctime == null) {
            return ""
        }
        val diff = abs(System.currentTimeMillis() - ctime.time)
        var timeText = ""
        if (diff < 60 * 1000) {
            timeText = if (diff / 1000 == 0L) {
                "刚刚"
            } else {
                (diff / 1000).toString() + "秒前"
            }
        } else if (diff in (60 * 1000L) until (60 * 60 * 1000L)) {
            timeText = (diff / (60 * 1000)).toString() + "分钟前"
        } else if (diff in (60 * 60 * 1000L) until (24 * 60 * 60 * 1000L)) {
            timeText = (diff / (60 * 60 * 1000)).toString() + "小时前"
        } else {
            timeText = SimpleDateFormat("MM-dd HH:mm").format(ctime).toString()
        }
        return timeText
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Nulling the player after release makes a later play() return early instead of using a
        // released player.
        animationDrawable?.stop()
        player?.release()
        player = null
    }

    override fun onDestroy() {
        // Releases the player when the screen closes by any route other than back; after
        // onBackPressed the player is already null, so this call does nothing.
        player?.release()
        super.onDestroy()
    }
}
