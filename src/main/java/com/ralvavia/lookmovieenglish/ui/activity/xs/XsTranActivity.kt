/*
 * Keeps a list of phrases in the local SQLite table tran and reads them aloud with a cloud speech
 * synthesizer. Each phrase is stored with a tag label and a voice name. Text comes either from the
 * edit box through btn_tran or from the microphone. In the microphone path, startRecord runs the
 * recognizer and mRecognizerListener passes each partial result to printResult. printResult joins
 * the pieces in mIatResults and, on the last one, inserts the row and calls speak. Every insert or
 * delete is followed by refreshLayout.autoRefresh, whose onRefresh reloads the whole table through
 * getSqliteData. currentPos and ivSoundTemp track which row shows the playing icon, and
 * mTtsListener resets that icon when synthesis ends.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.hjq.base.BaseDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.widget.view.ClearEditText
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SynthesizerListener
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.sunflower.FlowerCollector
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.bean.SpeakerBean
import com.ralvavia.lookmovieenglish.bean.TranBean
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.JsonUtils
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.dialog.MenuDialog
import org.json.JSONException
import org.json.JSONObject

class XsTranActivity : AppActivity() {
    private val TAG = XsTranActivity::class.java.simpleName
    internal val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_tran_refresh) }
    internal val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_tran_list) }
    private val rlRecorderAnim: RelativeLayout? by lazy { findViewById(R.id.rlRecorderAnim) }
    private val ivVoice: ImageView? by lazy { findViewById(R.id.ivVoice) }
    private val tvFinish: AppCompatTextView? by lazy { findViewById(R.id.tv_finish) }
    private val clearEditText: ClearEditText? by lazy { findViewById(R.id.et_source) }
    /**
     * Target of the last on-screen scroll in smoothMoveToPosition. Starting at -1 makes the first
     * such scroll take the branch that leaves a 100 dp gap, since -1 is never greater than a valid
     * position.
     */
    private var lastPos: Int = -1
    // 语音合成对象
    private var mTts: SpeechSynthesizer? = null
    /**
     * Play icon of the row currently marked as playing. It is set by onBind and row clicks, and
     * reset to the sound drawable when synthesis completes or fails to start.
     */
    var ivSoundTemp: AppCompatImageView? = null
    /**
     * Current voice name and its label. initData loads them from shared preferences with defaults
     * xiaomei and the xs_fy_yy string, and onRightClick replaces them. Every new row stores both.
     */
    private var voicer: String = ""
    private var tagText: String = ""

    override fun getLayoutId() = R.layout.xs_tran_activity

    override fun initView() {
        setOnClickListener(R.id.cv_mic, R.id.btn_tran)
        // The engines created at the end of this method are used with !! by startRecord and speak,
        // so those must not run before initView.
        recyclerView?.linear()?.setup {
            addType<TranBean>(R.layout.tran_item)
            // Only the row whose adapter position equals currentPos gets selected text and the
            // playing icon; every other row gets the sound icon. A refresh sets currentPos to -1,
            // so rebinding then clears the highlight.
            onBind {
                findView<AppCompatTextView>(R.id.tv_source).text = getModel<TranBean>().text
                findView<AppCompatTextView>(R.id.tv_tag).text = getModel<TranBean>().tagText
                findView<AppCompatTextView>(R.id.tv_source)?.isSelected =
                    currentPos != null && currentPos == adapterPosition
                if (currentPos == null || currentPos != adapterPosition) {
                    findView<AppCompatImageView>(R.id.iv_play).setImageResource(R.drawable.sound)
                } else {
                    findView<AppCompatImageView>(R.id.iv_play).setImageResource(R.drawable.playing)
                    ivSoundTemp = findView(R.id.iv_play)
                }
            }
            // Moves the playing icon from the previously tracked row to this one before scrolling
            // and speaking, so at most one row shows it.
            onClick(R.id.rl_container) {
                ivSoundTemp?.setImageResource(R.drawable.sound)
                currentPos = adapterPosition
                ivSoundTemp = findView(R.id.iv_play)
                ivSoundTemp?.setImageResource(R.drawable.playing)
                if (adapterPosition != -1) {
                    smoothMoveToPosition(recyclerView!!, adapterPosition)
                } else {
                    smoothMoveToPosition(recyclerView!!, adapterPosition + 1)
                }
                // Uses the voice stored with this row rather than the current voicer, so older
                // rows keep the voice they were saved with.
                speak(getModel<TranBean>().text!!, getModel<TranBean>().speaker!!)
            }
            // Deletes by the row's id, then reloads the whole list through autoRefresh instead of
            // removing the item in place.
            onClick(R.id.iv_delete) {
                val db = MyGlobal.dbHelper?.writableDatabase
                val query = "delete from tran where id=" + getModel<TranBean>().id
                db?.execSQL(query)
                refreshLayout?.autoRefresh()
            }
        }
        // Rebuilds the list from the full table on each refresh. The lambda answers false, so the
        // layout is told there is no further page to load.
        refreshLayout?.onRefresh {
            currentPos = -1
            val data = getSqliteData()
            addData(data) { false }
        }

        // Second half of smoothMoveToPosition. When the target lay below the screen, that call
        // only starts a scroll and sets mShouldScroll. The next scroll state change clears the
        // flag and calls it once more with mToPosition.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (mShouldScroll) {
                    mShouldScroll = false
                    smoothMoveToPosition(recyclerView, mToPosition)
                }
            }
        })
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener)
        mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener)
    }

    /**
     * Restores the chosen voice and label, shows the label as the title bar's right text, then
     * triggers the first load.
     */
    override fun initData() {
        tagText = MyGlobal.sharedPreferencesHelper?.getSharedPreference("TagFy", getString(R.string.xs_fy_yy)).toString()
        voicer = MyGlobal.sharedPreferencesHelper?.getSharedPreference("voicer", "xiaomei").toString()
        titleBar?.setRightTitle(tagText)
        refreshLayout?.autoRefresh()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_mic -> record()
            R.id.btn_tran -> {
                val msg = clearEditText?.text?.toString()
                clearEditText?.setSelection(clearEditText!!.length())
                // Empty input only shows a toast. Otherwise the text is stored with the current
                // tag and voice, the list is reloaded, and it scrolls to position 0, where the
                // newest row appears because getSqliteData orders by id desc. The text is then
                // spoken.
                if (msg?.isEmpty()!!) {
                    toast("请输入翻译内容！")
                } else {
                    val db = MyGlobal.dbHelper?.writableDatabase
                    val contentValues = ContentValues()
                    contentValues.put("source", msg)
                    contentValues.put("tag", tagText)
                    contentValues.put("speaker", voicer)
                    db?.insert("tran", null, contentValues)
                    refreshLayout?.autoRefresh()
                    recyclerView?.smoothScrollToPosition(0)
                    speak(msg, voicer)
                }
            }
        }
    }

    /**
     * Offers seven labelled voices. Picking one updates the title, the two fields used for new
     * rows, and the preference keys TagFy and voicer that initData reads back. Existing rows keep
     * the voice stored with them.
     */
    override fun onRightClick(view: View) {
        val data: MutableList<SpeakerBean> = ArrayList()
        data.add(SpeakerBean(getString(R.string.xs_fy_yy), "xiaomei"))
        data.add(SpeakerBean(getString(R.string.xs_fy_sch), "xiaorong"))
        data.add(SpeakerBean(getString(R.string.xs_fy_dbh), "xiaoqian"))
        data.add(SpeakerBean(getString(R.string.xs_fy_hnh), "xiaoqiang"))
        data.add(SpeakerBean(getString(R.string.xs_fy_henh), "xiaokun"))
        data.add(SpeakerBean(getString(R.string.xs_fy_sxh), "vixying"))
        data.add(SpeakerBean(getString(R.string.xs_fy_pth), "xiaoyan"))

        MenuDialog.Builder(this)
            .setGravity(Gravity.CENTER)
            .setList(data)
            .setListener(object : MenuDialog.OnListener<SpeakerBean> {
                override fun onSelected(dialog: BaseDialog?, position: Int, data: SpeakerBean) {
                    toast(data.tagText)
                    titleBar?.setRightTitle(data.tagText)
                    voicer = data.speaker!!
                    tagText = data.tagText!!
                    MyGlobal.sharedPreferencesHelper?.put("TagFy", tagText)
                    MyGlobal.sharedPreferencesHelper?.put("voicer", voicer)
                }
            }).show()

    }

    /**
     * Reads every row of tran, newest first, into TranBean objects in cursor order. An empty table
     * gives an empty list because moveToFirst returns false and the loop is skipped.
     */
    fun getSqliteData(): MutableList<TranBean> {
        val list = ArrayList<TranBean>()
        val db: SQLiteDatabase? = MyGlobal.db
        val cursor: Cursor? = db?.query("tran", null, null, null, null, null, "id desc")
        if (cursor!!.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val text = cursor.getString(cursor.getColumnIndex("source"))
                var tag = cursor.getString(cursor.getColumnIndex("tag"))
                var speaker = cursor.getString(cursor.getColumnIndex("speaker"))
                val tran = TranBean(id, text, tag, speaker)
                list.add(tran)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }

    /**
     * 目标项是否在最后一个可见项之后
     */
    private var mShouldScroll = false

    /**
     * 记录目标项位置
     */
    private var mToPosition = 0

    /**
     * Chooses one of three cases from the layout positions of the first and last attached
     * children. A target above the first item gets a plain smoothScrollToPosition. A visible
     * target is scrolled by its child's top offset. A target below the last item is scrolled into
     * view, and the rest is deferred to the scroll listener. Example: firstItem 4, lastItem 9,
     * position 6 gives movePosition 2, so the third child's top is used.
     */
    internal fun smoothMoveToPosition(recyclerView: RecyclerView, position: Int) {
        val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        // 然后区分情况
        if (position < firstItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            recyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 当要置顶的项已经在屏幕上显示时
            val movePosition = position - firstItem
            // Keeps the getChildAt index within the currently attached children.
            if (movePosition in 0 until recyclerView.childCount) {
                val top = recyclerView.getChildAt(movePosition).top
                // If the new target is above the previous one, scrolling by top brings the row to
                // the very top. Otherwise the row stops 100 dp below the top. Example: with top
                // 500 px and 100 dp converting to 300 px, the list scrolls by 200 px and the row
                // ends at 300 px.
                if (lastPos > position) {
                    recyclerView.smoothScrollBy(0, top);
                } else {
                    recyclerView.smoothScrollBy(0, top - DensityUtil.dip2px(this@XsTranActivity, 100f))
                }
                lastPos = position
            }
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            recyclerView.smoothScrollToPosition(position)
            // 这里这个变量是用在RecyclerView滚动监听里面的
            mToPosition = position
            mShouldScroll = true
        }
    }

    /**
     * On API 23 and above, RECORD_AUDIO is requested at runtime before recording, and denial only
     * shows a toast. On older versions recording starts directly.
     */
    fun record() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                .permission(Permission.RECORD_AUDIO)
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
     * Works as a toggle. A tap while listening stops the recognizer and hides the overlay.
     * Otherwise it shows the overlay, applies setParam, clears old pieces and starts listening. A
     * nonzero start code hides the overlay again so it does not stay visible.
     */
    fun startRecord() {
        if (mIat!!.isListening) {
            mIat!!.stopListening()
            rlRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
        } else {
            rlRecorderAnim?.visibility = View.VISIBLE
            tvFinish?.visibility = View.VISIBLE
            FlowerCollector.onEvent(this, "iat_recognize");
            setParam()
            // A new recording starts with no pieces from the one before.
            mIatResults.clear()
            val ret = mIat!!.startListening(mRecognizerListener)
            if (ret != ErrorCode.SUCCESS) {
                toast("录音失败,错误码：$ret")
                rlRecorderAnim?.visibility = View.GONE
                tvFinish?.visibility = View.INVISIBLE

            }
        }
    }

    // 语音听写对话框
    private var mIatDialog: RecognizerDialog? = null

    //用HashMap存储听写结果
    private val mIatResults: HashMap<String, String> = LinkedHashMap()
    private var mIat: SpeechRecognizer? = null

    // 引擎类型
    private val mEngineType = SpeechConstant.TYPE_CLOUD

    /**
     * Adapter position of the row shown as playing; -1 means none. It is set on row click and
     * reset on every refresh.
     */
    var currentPos: Int? = -1
    private var mFilePath: String? = ""

    private val mInitListener = InitListener { code ->
        Log.d(TAG, "SpeechRecognizer init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            toast("初始化失败，错误码：$code")
        }
    }

    /**
     * 初始化监听器。
     */
    private val mTtsInitListener = InitListener { code ->
        Log.d(TAG, "InitListener init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            toast("初始化失败,错误码：$code")
        }
    }

    /**
     * 听写监听器。
     */
    private val mRecognizerListener: RecognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {}
        // Hides the recording overlay after showing the error code, the same cleanup as
        // onEndOfSpeech.
        override fun onError(error: SpeechError) {
            toast("错误码：" + error.errorCode)
            rlRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
        }

        override fun onEndOfSpeech() {
            rlRecorderAnim?.visibility = View.GONE
            tvFinish?.visibility = View.INVISIBLE
        }

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            Log.d(TAG, results.resultString)
            // Every piece is collected; printResult shows and stores the joined text on the last.
            printResult(results, isLast)
        }

        // Maps volume to seven icons in steps of four: 0–3 gives level 1, 4–7 level 2, up to 20–23
        // level 6, and anything above 23 level 7. Example: volume 10 fails the first two tests and
        // shows speak_voice_3.
        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            if (volume <= 3) {
                ivVoice?.setImageResource(R.drawable.speak_voice_1)
            } else if (volume <= 7) {
                ivVoice?.setImageResource(R.drawable.speak_voice_2)
            } else if (volume <= 11) {
                ivVoice?.setImageResource(R.drawable.speak_voice_3)
            } else if (volume <= 15) {
                ivVoice?.setImageResource(R.drawable.speak_voice_4)
            } else if (volume <= 19) {
                ivVoice?.setImageResource(R.drawable.speak_voice_5)
            } else if (volume <= 23) {
                ivVoice?.setImageResource(R.drawable.speak_voice_6)
            } else {
                ivVoice?.setImageResource(R.drawable.speak_voice_7)
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }
    }

    /**
     * Clears all earlier parameters first so nothing from a previous session carries over. It then
     * sets the cloud engine, JSON results as parsed by printResult, Chinese input with English as
     * the translation target, 8000 for both silence endpoints, punctuation on, and a wav copy
     * saved under the app's external msc directory.
     */
    fun setParam() {
        mIat?.setParameter(SpeechConstant.PARAMS, null)
        mIat?.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        mIat?.setParameter(SpeechConstant.RESULT_TYPE, "json")
        mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        mIat?.setParameter(SpeechConstant.ACCENT, "zh_cn")
        mIat?.setParameter(SpeechConstant.ORI_LANG, "cn")
        mIat?.setParameter(SpeechConstant.TRANS_LANG, "en")

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat?.setParameter(SpeechConstant.VAD_BOS, "8000")

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat?.setParameter(SpeechConstant.VAD_EOS, "8000")

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat?.setParameter(SpeechConstant.ASR_PTT, "1")

        // 设置音频保存格式和路径
        mIat?.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        mFilePath = getExternalFilesDir("msc")?.absolutePath + "/iat.wav"
        mIat?.setParameter(SpeechConstant.ASR_AUDIO_PATH, mFilePath)
    }

    /**
     * 合成回调监听。
     */
    private val mTtsListener: SynthesizerListener =
        object : SynthesizerListener {
            override fun onSpeakBegin() {
            }

            override fun onSpeakPaused() {
            }

            override fun onSpeakResumed() {
            }

            override fun onBufferProgress(
                percent: Int, beginPos: Int, endPos: Int,
                info: String
            ) {
            }

            override fun onSpeakProgress(
                percent: Int, beginPos: Int,
                endPos: Int
            ) {
            }

            // Takes a nullable error, so it runs at the end of synthesis whether or not an error
            // occurred. It resets the playing icon and empties the input box, so typed or dictated
            // text disappears once it has been spoken.
            override fun onCompleted(error: SpeechError?) {
                ivSoundTemp?.setImageResource(R.drawable.sound)
                clearEditText?.setText("")
            }

            override fun onEvent(
                eventType: Int, arg1: Int, arg2: Int,
                obj: Bundle?
            ) {
            }
        }

    /**
     * Parses each piece to text with JsonUtils.parseIatResult and keys it by the JSON sn field.
     * Because mIatResults is a LinkedHashMap, the join follows arrival order, and a repeated sn
     * replaces its earlier text in place. The joined text is only used when end is true.
     */
    private fun printResult(results: RecognizerResult, end: Boolean) {
        val text = JsonUtils.parseIatResult(results.resultString)
        var sn: String? = null
        // 读取json结果中的sn字段
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        mIatResults[sn!!] = text!!
        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        // The box shows the text with every 。 removed, while the stored row and the spoken text
        // keep it. Example: pieces "你好" and "。" join to "你好。"; the box shows "你好" and the row
        // keeps "你好。".
        if (end) {
            val resultText = resultBuffer.toString()
            if (resultText.isNotEmpty()) {
                clearEditText?.setText(resultText.replace("。", ""))
                clearEditText?.setSelection(clearEditText!!.length())
                val values = ContentValues()
                values.put("source", resultText)
                values.put("tag", tagText)
                values.put("speaker", voicer)
                val db = MyGlobal.db
                db?.insert("tran", null, values)
                refreshLayout?.autoRefresh()
                recyclerView?.smoothScrollToPosition(0)
                speak(resultText, voicer)
            } else {
                // An empty final result only shows a toast; nothing is stored or spoken.
                toast("你没有说话！")
            }
        }
    }

    /**
     * Reapplies the parameters on every call because setParamTts begins by clearing them. A
     * nonzero start code resets the playing icon so the row does not stay marked as playing.
     */
    internal fun speak(text: String, voice: String) {
        // 移动数据分析，收集开始合成事件
        FlowerCollector.onEvent(this, "tts_play")

        // 设置参数
        setParamTts(voice)
        // 开始合成
        val code: Int = mTts!!.startSpeaking(text, mTtsListener)
        if (code != ErrorCode.SUCCESS) {
            toast("语音合成失败,错误码: $code")
            ivSoundTemp?.setImageResource(R.drawable.sound)
        }
    }

    /**
     * With the cloud engine, it sets the passed voice name and 50 for speed, pitch and volume.
     * Then, for both engine types, it sets the stream type, requests audio focus, and saves a wav
     * copy of the output under the app's external msc directory.
     */
    private fun setParamTts(voice: String) {
        // 清空参数
        mTts!!.setParameter(SpeechConstant.PARAMS, null)
        // 根据合成引擎设置相应参数
        if (mEngineType == SpeechConstant.TYPE_CLOUD) {
            mTts!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
            // 设置在线合成发音人
            mTts!!.setParameter(SpeechConstant.VOICE_NAME, voice)
            //设置合成语速
            mTts!!.setParameter(SpeechConstant.SPEED, "50")
            //设置合成音调
            mTts!!.setParameter(SpeechConstant.PITCH, "50")
            //设置合成音量
            mTts!!.setParameter(SpeechConstant.VOLUME, "50")
        } else {
            mTts!!.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL)
            mTts!!.setParameter(SpeechConstant.VOICE_NAME, "")
        }

        //设置播放器音频流类型
        mTts!!.setParameter(SpeechConstant.STREAM_TYPE, "3")

        // 设置播放合成音频打断音乐播放
        mTts!!.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true")

        // 设置音频保存格式和路径
        mTts!!.setParameter(SpeechConstant.AUDIO_FORMAT, "wav")
        mTts!!.setParameter(
            SpeechConstant.TTS_AUDIO_PATH,
            getExternalFilesDir("msc")?.absolutePath + "/tts.wav"
        )
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context: Context) {
            val intent = Intent(context, XsTranActivity::class.java)
            // A context that is not an Activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is added for it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
