/*
 * Shows the dialog lines that share the launching record's "category2" and "tag". Each line can
 * play its source mp3, record the user's voice with the iFlytek recognizer, and replay that
 * recording. The launching LCObject arrives as JSON in the intent; initData parses it and calls
 * autoRefresh, and the onRefresh handler fills the shared data list that the adapter and the play
 * methods index by adapter position. One MediaPlayer, created in initView and released in
 * onDestroy, serves every playback path, and worker threads lock on it. Recordings are saved as
 * "<objectId>.wav" under the external "msc" directory, and the row binding checks that same path
 * to enable the replay button.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.hjq.toast.ToastUtils
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.sunflower.FlowerCollector
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.DensityUtil
import com.ralvavia.lookmovieenglish.other.FileUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException

class XsDialogActivity : AppActivity() {
    companion object {
        @CheckNet
        @com.ralvavia.lookmovieenglish.aop.Log
        fun start(context: Context, lcObject: LCObject) {
            // The object travels as a JSON string, and initData turns it back into an LCObject
            // with parseLCObject under the same INTENT_LCB key.
            val intent = Intent(context, XsDialogActivity::class.java)
            intent.putExtra(INTENT_LCB, lcObject.toJSONString())
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as an application or service context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        const val INTENT_LCB = "lcb"
    }

    private val TAG = XsDialogActivity::class.java.simpleName
    /**
     * The lazy lookups run on first access, so they must not be read before the layout from
     * getLayoutId is set; an id missing from the layout gives null.
     */
    internal val refreshLayout: PageRefreshLayout? by lazy { findViewById(R.id.rl_dialog_refresh) }
    internal val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_dialog_list) }
    private val rlRecorderAnim: RelativeLayout? by lazy { findViewById(R.id.rlRecorderAnim) }
    private val ivVoice : ImageView? by lazy { findViewById(R.id.ivVoice) }


    /**
     * With page 1 and pageSize 1000 the query uses skip (1 - 1) * 1000 = 0 and limit 1000, so a
     * single request loads up to 1000 lines.
     */
    private var pageSize: Int? = 1000
    private var page: Int? = 1
    /**
     * lastPos is the last target handled by the in-view branch of smoothMoveToPosition. Its start
     * value of -1 makes "lastPos > position" false, so the first such move uses the 100dp offset.
     */
    private var lastPos: Int = -1

    private var lcObject: LCObject? = null

    //语音识别
    private var mIat: SpeechRecognizer? = null
    /**
     * mShouldScroll and mToPosition carry a pending target from smoothMoveToPosition to the scroll
     * listener, which finishes the move once the first scroll settles.
     */
    private var mShouldScroll = false
    private var mToPosition:Int=0
    // 引擎类型
    private val mEngineType = "cloud"
    private var mFilePath=""
    /**
     * recordPos is the adapter position of the highlighted row, and -1 means none. A row tap and
     * startRecord set it, onBind compares against it, and onResult rebinds that row.
     */
    var recordPos =-1


    override fun getLayoutId() = R.layout.xs_dialog_activity

    override fun initView() {
        setOnClickListener(R.id.btn_finish)
        recyclerView?.linear()?.setup {
            addType<LCObject>(R.layout.xs_dialog_item)
            onBind {
                findView<AppCompatTextView>(R.id.tv_fy).text = getModel<LCObject>().getString("fy")
                findView<AppCompatTextView>(R.id.tv_pth).text = getModel<LCObject>().getString("pth")
                // Only the row at recordPos gets the larger accent text, the white background and
                // visible controls. Its views are kept in the *Temp fields so the next row tap can
                // restore them without a rebind.
                findView<AppCompatTextView>(R.id.tv_fy)?.isSelected = recordPos==adapterPosition
                if (recordPos==adapterPosition){
                    findView<AppCompatTextView>(R.id.tv_fy).setTextColor(resources.getColor(R.color.common_accent_color_dark))
                    findView<AppCompatTextView>(R.id.tv_fy).textSize=20.0f
                    findView<RelativeLayout>(R.id.rl_container)?.setBackgroundColor(resources.getColor(R.color.white))
                    findView<RelativeLayout>(R.id.rl_ctrl)?.visibility=View.VISIBLE
                    tvFyTemp=findView<AppCompatTextView>(R.id.tv_fy)
                    rlContainerTemp=findView<RelativeLayout>(R.id.rl_container)
                    rlCtrlTemp=findView<RelativeLayout>(R.id.rl_ctrl)
                    ivPlaySourceTemp=findView(R.id.iv_play_source)
                    // The pause icon is shown because a row becomes selected by a tap that also
                    // starts its clip through playItem.
                    findView<AppCompatImageView>(R.id.iv_play_source)?.setImageResource(R.drawable.play_pause)
                }else{
                    findView<AppCompatTextView>(R.id.tv_fy).setTextColor(resources.getColor(R.color.black60))
                    findView<AppCompatTextView>(R.id.tv_fy).textSize=17.0f
                    findView<RelativeLayout>(R.id.rl_container)?.setBackgroundColor(resources.getColor(R.color.black5))
                    findView<RelativeLayout>(R.id.rl_ctrl)?.visibility=View.GONE
                }
                // This path must match the asr_audio_path built in setParam and playMine. For
                // example, objectId "abc" resolves to <external files>/msc/abc.wav.
                val file = this@XsDialogActivity.context.getExternalFilesDir("msc")?.absolutePath + '/' + getModel<LCObject>(adapterPosition)?.objectId + '.' + "wav"
                // The replay button is enabled only when the wav exists, so a row refreshes this
                // state only when it is rebound, for example by onResult's notifyItemChanged.
                if (FileUtils.fileIsExists(file)) {
                    findView<AppCompatImageView>(R.id.iv_play_mine)?.setImageResource(R.drawable.play_go)
                    findView<AppCompatImageView>(R.id.iv_play_mine)?.isEnabled=true
                }else{
                    findView<AppCompatImageView>(R.id.iv_play_mine)?.setImageResource(R.drawable.play_none_64)
                    findView<AppCompatImageView>(R.id.iv_play_mine)?.isEnabled=false
                }
            }

//                启动音乐
            onClick(R.id.rl_container) {
                // Stops any clip that is playing before the tapped row starts its own.
                player?.reset()
                // The previously highlighted row is restored directly through its saved views,
                // because only the new row is rebound below.
                if (ivPlaySourceTemp != null) {
                    ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
                    tvFyTemp?.setTextColor(resources.getColor(R.color.black50))
                    tvFyTemp?.textSize=17.0f
                    rlContainerTemp?.setBackgroundColor(resources.getColor(R.color.black5))
                    rlCtrlTemp?.visibility=View.GONE
                }
                // recordPos must change before notifyItemChanged so the rebind sees the tapped row
                // as selected.
                recordPos=adapterPosition
                if (adapterPosition!=-1){
                    smoothMoveToPosition(recyclerView!!,adapterPosition)
                }else{
                    // This branch runs only when adapterPosition is RecyclerView.NO_POSITION (-1),
                    // so it scrolls to -1 + 1 = 0.
                    smoothMoveToPosition(recyclerView!!,adapterPosition+1)
                }
                recyclerView?.adapter?.notifyItemChanged(adapterPosition)
                playItem(adapterPosition, findView<RelativeLayout>(R.id.rl_container))
            }

            onClick(R.id.iv_play_source) {
                play(adapterPosition, findView<AppCompatImageView>(R.id.iv_play_source))
            }
            onClick(R.id.iv_play_mine){
                playMine(adapterPosition,findView<AppCompatImageView>(R.id.iv_play_mine))
            }
            onClick(R.id.iv_record){
                // The item's objectId names the wav file that setParam gives the recognizer.
                record(getModel<LCObject>(adapterPosition)?.objectId!!,adapterPosition)
            }
        }



        // A refresh resets page to 1 and empties data before querying, so repeated refreshes
        // replace the list rather than append to it.
        refreshLayout?.onRefresh {
            page = 1
            data.clear()
            val lcQuery = LCQuery<LCObject>("crazy_dialog")
            lcQuery.limit = pageSize!!
            lcQuery.skip = (page!! - 1) * pageSize!!
            // Both filters come from the launching object; if it lacks a field, getString gives
            // null for that filter.
            lcQuery.whereEqualTo("category2", lcObject?.getString("category2"))
            lcQuery.whereEqualTo("tag", lcObject?.getString("tag"))
            lcQuery.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(lcObjects: List<LCObject>) {
                    // Results go into the activity's own data list, and that whole list is handed
                    // to addData. The false hasMore lambda tells the layout there is nothing more
                    // to load.
                    data.addAll(lcObjects)
                    this@onRefresh.addData(data) { false }
                }

                override fun onError(throwable: Throwable) {
                    refreshLayout?.showError(null, true)
                }

                override fun onComplete() {}
            })
        }

        // After smoothScrollToPosition brings a far target into view, the next scroll-state change
        // calls smoothMoveToPosition again, which now takes the in-view branch. The flag is
        // cleared first, so each request gets at most one follow-up.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (mShouldScroll) {
                    mShouldScroll = false;
                    smoothMoveToPosition(recyclerView, mToPosition);
                }
            }
        })


        //初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener)

        //初始化播放器对象
        player = MediaPlayer()
        player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // When a clip ends, both the source and recording buttons go back to the play icon.
        player?.setOnCompletionListener{
            if (ivPlaySourceTemp != null) {
                ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
            }
            if (ivPlayMineTemp != null) {
                ivPlayMineTemp?.setImageResource(R.drawable.play_go)
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                return true
            }
        })
    }

    override fun initData() {
        lcObject = LCObject.parseLCObject(getString(INTENT_LCB))
        //标题
        titleBar?.title = lcObject?.getString("category2")
        //自动刷新
        refreshLayout?.autoRefresh()

    }

    /**
     * The finish button only ends an active recording; it does not close the activity.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_finish -> {
                stopRecord()
            }
        }
    }

    /**
     * 初始化监听。
     */
    private val mInitListener = InitListener { code ->
        Log.d(TAG, "SpeechRecognizer init() code = $code")
        if (code != ErrorCode.SUCCESS) {
            ToastUtils.show("初始化失败，错误码：$code")
        }
    }

    /**
     * Picks one of three scroll strategies from the visible range. For example, with rows 3..8
     * visible, target 1 uses smoothScrollToPosition directly. Target 5 scrolls by the top of child
     * 5 - 3 = 2. Target 12 scrolls to 12 first and lets the scroll listener finish the move.
     */
    internal fun smoothMoveToPosition(recyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));// 最后一个可见位置
        val lastItem =
            recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        if (position < firstItem) {
            // 如果跳转位置在第一个可见位置之前，就smoothScrollToPosition可以直接跳转
            recyclerView.smoothScrollToPosition(position)
        } else if (position <= lastItem) {
            // 跳转位置在第一个可见项之后，最后一个可见项之前
            // smoothScrollToPosition根本不会动，此时调用smoothScrollBy来滑动到指定位置
            val movePosition = position - firstItem
            // Guards getChildAt, because the visible range can change between reading the first
            // and last children and this lookup.
            if (movePosition in 0 until recyclerView.childCount) {
                val top = recyclerView.getChildAt(movePosition).top
                if (lastPos > position) {
                    recyclerView.smoothScrollBy(0, top)
                } else {
                    // When moving downward, the row stops 100dp below the top edge instead of
                    // flush with it.
                    recyclerView.smoothScrollBy(0, top - DensityUtil.dip2px(this, 100F))
                }
                lastPos = position
            }
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用smoothScrollToPosition将要跳转的位置滚动到可见位置
            // 再通过onScrollStateChanged控制再次调用smoothMoveToPosition，执行上一个判断中的方法
            recyclerView.smoothScrollToPosition(position)
            mToPosition = position
            mShouldScroll = true
        }
    }

    //发起录音
    fun record(objId: String, position: Int) {
        // RECORD_AUDIO is a runtime permission from API 23 (M); below that it is granted at
        // install, so recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 申请录音权限
            XXPermissions.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        startRecord(objId, position)
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        toast("录音缺少必要权限！")
                    }
                })
        } else {
            startRecord(objId, position)
        }
    }

    /**
     * 开始录音
     */
    fun startRecord(objId: String, position: Int) {
        // Sets the row that onResult will rebind once the recognizer's final result arrives.
        recordPos=position
        // The same call acts as a toggle: a second tap while listening stops instead of starting
        // again.
        if (mIat!!.isListening) {
            mIat!!.stopListening()
            rlRecorderAnim?.visibility= View.GONE
        } else {
            rlRecorderAnim?.visibility=View.VISIBLE
            FlowerCollector.onEvent(this, "iat_recognize")
            // setParam must run before startListening so the audio path points at this item's wav
            // file.
            setParam(objId)
            val ret = mIat!!.startListening(mRecognizerListener)
            // If the recognizer refuses to start, it shows the error code and hides the recording
            // animation it had just shown.
            if (ret != ErrorCode.SUCCESS) {
                toast("录音失败,错误码：$ret")
                rlRecorderAnim?.visibility= View.GONE
            }
        }
    }

    /**
     * 停止录音
     */
    fun stopRecord() {
        if (mIat!!.isListening) {
            mIat!!.stopListening()
            rlRecorderAnim?.visibility= View.GONE
        }
    }

    /**
     * data is shared by the refresh handler, which fills it, and the play methods, which index it
     * with adapter positions, so the two must stay in step.
     */
    val data = mutableListOf<LCObject>()
    fun play(position: Int, childView: AppCompatImageView?) {
        ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
        ivPlayMineTemp?.setImageResource(R.drawable.play_go)
        // When there is no clip or an empty one, the icons are only reset and nothing plays.
        if (data[position].get("mp3") == null || data[position].getString("mp3") == "") {
        } else {
            ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
            childView?.setImageResource(R.drawable.play_pause)
            // The tapped button is remembered so that completion or a failed start can turn it
            // back to the play icon.
            ivPlaySourceTemp = childView
            //跳转位置开始创建一个线程
            Thread(Runnable {
                // One clip at a time: each tap's worker takes the player's lock (the main thread
                // does not wait on a clip's prepare); a player reset or released meanwhile fails
                // with IllegalStateException.
                synchronized(player ?: return@Runnable) {
                    try {
                        // reset returns the shared player to its idle state so a new data source
                        // can be set. prepare blocks until the source is ready, which is why this
                        // runs on a worker thread.
                        player?.reset()
                        player?.setDataSource(data[position].getString("mp3"))
                        player?.prepare()
                        player?.start()
                    } catch (e: IOException) {
                        player?.reset()
                        // View changes from the worker thread are posted to the main thread.
                        runOnUiThread { ivPlaySourceTemp?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        runOnUiThread { ivPlaySourceTemp?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    }
                }
            }).start()
        }
    }


    //    放当前章节音乐
    fun playItem(position: Int, childView: RelativeLayout?) {
        // Works like play, but finds the source button inside the tapped row's container, because
        // the tap landed on the row and not the button.
        ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
        val ivPlaySource = childView?.findViewById<AppCompatImageView>(R.id.iv_play_source)
        if (data[position].get("mp3") == null || data[position].getString("mp3") == "") {
        } else {
            ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
            ivPlaySource?.setImageResource(R.drawable.play_pause)
            ivPlaySourceTemp = ivPlaySource
            //跳转位置开始创建一个线程
            Thread(Runnable {
                // If the player is null, the thread exits without playing.
                synchronized(player ?: return@Runnable) {
                    try {
                        player?.reset()
                        player?.setDataSource(data[position].getString("mp3"))
                        player?.prepare()
                        player?.start()
                    } catch (e: IOException) {
                        player?.reset()
                        runOnUiThread { ivPlaySourceTemp?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        runOnUiThread { ivPlaySourceTemp?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    }
                }
            }).start()
        }
    }
    /**
     * These fields hold views of the last highlighted row and the last-used play buttons. Because
     * they are recycled RecyclerView views, they may belong to another row by the time they are
     * used.
     */
    var tvFyTemp:AppCompatTextView?=null
    var rlContainerTemp:RelativeLayout?=null
    var rlCtrlTemp:RelativeLayout?=null
    var ivPlayMineTemp :AppCompatImageView?=null
    var ivPlaySourceTemp :AppCompatImageView?=null
    var player: MediaPlayer?=null


    fun playMine(position: Int, childView: AppCompatImageView?) {
        ivPlayMineTemp?.setImageResource(R.drawable.play_go)
        ivPlaySourceTemp?.setImageResource(R.drawable.play_go)
        // This is the same path that setParam gave the recognizer for this item, so it replays the
        // user's latest recording.
        val file = this.getExternalFilesDir("msc")?.absolutePath + '/' + data[position].objectId + '.' + "wav"
        if (FileUtils.fileIsExists(file)) {
            ivPlayMineTemp?.setImageResource(R.drawable.play_go)
            childView?.setImageResource(R.drawable.play_pause)
            ivPlayMineTemp = childView
            Thread(Runnable {
                // Takes the same player lock as play and playItem, so only one playback start runs
                // at a time.
                synchronized(player!!) {
                    try {
                        player!!.reset()
                        player!!.setDataSource(file)
                        player!!.prepare()
                        player!!.start()
                    } catch (e: IOException) {
                        player!!.reset()
                        // On failure only the tapped button is reset, because it is the one
                        // switched to the pause icon above.
                        runOnUiThread { childView?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        runOnUiThread { childView?.setImageResource(R.drawable.play_go) }
                        e.printStackTrace()
                    }
                }
            }).start()
        }
    }

    /**
     * 参数设置
     */
    fun setParam(objectId: String) {
        // 清空参数
        mIat?.setParameter("params", null)
        // 设置识别引擎
        mIat?.setParameter("engine_type", mEngineType)
        // Asks for results as JSON; onResult only logs them.
        mIat?.setParameter("result_type", "json")

        // 设置语言
        mIat?.setParameter("language", "zh_cn")
        mIat?.setParameter("accent", "zh_cn")
        // 设置语言区域
        mIat?.setParameter("orilang", "cn")
        // Language settings for the recognizer; orilang and translang name the source and target
        // languages as "cn" and "en".
        mIat?.setParameter("translang", "en")
        //设置静音超时时间，即用户多长时间不说话则当做超时处理
        mIat?.setParameter("vad_bos", "8000")

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        //自动停止录音
        mIat?.setParameter("vad_eos", "8000")
        //设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat?.setParameter("asr_ptt","1")
        //设置音频保存格式和保存路径
        mIat?.setParameter("audio_format","wav")

        // The path is built the same way as in onBind and playMine, so the saved recording can be
        // found by objectId later.
        mFilePath=this.getExternalFilesDir("msc")?.absolutePath + '/' + objectId + '.' + "wav"
        mIat?.setParameter("asr_audio_path", mFilePath)
    }

    /**
     * 听写监听器。
     */
    private val mRecognizerListener: RecognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {
        }

        // Any recognizer error shows its code and hides the recording animation.
        override fun onError(error: SpeechError) {
            toast("错误码：" + error.errorCode)
            rlRecorderAnim?.visibility= View.GONE
        }

        override fun onEndOfSpeech() {
            rlRecorderAnim?.visibility= View.GONE
        }

        // Only the final result rebinds the recorded row, which lets onBind check for the wav
        // again and enable the replay button.
        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            Log.d(TAG,results.resultString)
            if (isLast){
                recyclerView?.adapter?.notifyItemChanged(recordPos)
            }
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray) {
            // The first threshold the volume does not exceed picks the level icon. For example, 9
            // fails "<= 7" and passes "<= 11", so it shows speak_voice_3; anything above 23 shows
            // speak_voice_7.
            when { volume <= 3 -> {
                ivVoice?.setImageResource(R.drawable.speak_voice_1)
            }
                volume <= 7 -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_2)
                }
                volume <= 11 -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_3)
                }
                volume <= 15 -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_4)
                }
                volume <= 19 -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_5)
                }
                volume <= 23 -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_6)
                }
                else -> {
                    ivVoice?.setImageResource(R.drawable.speak_voice_7)
                }
            }
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player. A worker thread still using it afterwards gets an
        // IllegalStateException, which the play methods catch.
        player?.release()
    }

}
