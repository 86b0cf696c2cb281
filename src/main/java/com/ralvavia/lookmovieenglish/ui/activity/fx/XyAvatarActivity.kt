/*
 * Shows one user's profile header (avatar, nickname, the jxh text and a level label) above a paged
 * list of that user's records from the LeanCloud class crazy_xy_records, and plays a record's
 * audio when its icon is tapped. The start() method packs five strings into the Intent, and
 * initData reads them back and fills the header. initData then triggers a refresh that loads the
 * first page, and only after that query completes does syncUser look up the user's points to set
 * the level. One MediaPlayer is shared by the list's click handler, a background thread in play()
 * and the lifecycle callbacks, and each of them synchronizes on the player object before touching
 * it.
 */
package com.ralvavia.lookmovieenglish.ui.activity.fx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.PageRefreshLayout
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import com.facebook.drawee.view.SimpleDraweeView
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.DateUtils
import com.ralvavia.lookmovieenglish.other.ToolUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException

class XyAvatarActivity : AppActivity() {

    private val TAG = XyAvatarActivity::class.java.simpleName
    /**
     * Each view is looked up on first access and then cached by lazy, so the first read has to
     * happen after the content view is in place.
     */
    private val refreshLayout: PageRefreshLayout? by lazy {
        findViewById(R.id
                .rl_record_refresh)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById<RecyclerView>(R
                .id.rv_record_list)
    }
    private val sImageAvatar: SimpleDraweeView? by lazy {
        findViewById<SimpleDraweeView>(R
                .id.s_image_avatar)
    }
    private val tvNickName: AppCompatTextView? by lazy {
        findViewById(R.id
                .tv_nick_name)
    }
    private val tvLevel: AppCompatTextView? by lazy {
        findViewById(R.id
                .tv_level)
    }
    private val tvJxh: AppCompatTextView? by lazy {
        findViewById(R.id
                .tv_jxh)
    }
    /**
     * Pages are 1-based and the query offset is (page - 1) * pageSize, so page 3 skips 20 rows and
     * returns rows 21 to 30.
     */
    private var pageSize = 10
    private var page: Int = 1
    private var avatarUrl = ""
    private var nickName = ""
    /**
     * Filled from the Intent extras in initData; both record queries and syncUser filter on it.
     */
    private var unionid = ""
    private var jxh = ""
    private var jx = ""
    /**
     * Mirrors the rows handed to the adapter; a refresh clears it before the first page is added
     * again.
     */
    val data = mutableListOf<LCObject>()
    /**
     * One player is reused for every clip. It is created in initView, released and set to null in
     * onBackPressed, released in onDestroy, and also serves as the lock between the main thread
     * and the playback thread.
     */
    var player: MediaPlayer? = null
    /**
     * Holds the icon animation that is currently running, so it can be stopped when another clip
     * starts or playback completes.
     */
    var animationDrawable: AnimationDrawable? = null

    companion object {
        /**
         * Extra keys shared by start() and initData, so both sides must use the same names.
         */
        const val INTENT_avatarUrl = "avatarUrl"
        const val INTENT_nickName = "nickName"
        const val INTENT_unionid = "unionid"
        const val INTENT_jxh = "jxh"
        const val INTENT_jx = "jx"

        @CheckNet
        @Log
        fun start(context: Context, avatarUrl: String, unionid: String, nickName: String, jxh: String, jx: String) {
            val intent = Intent(context, XyAvatarActivity::class.java)
            intent.putExtra(INTENT_avatarUrl, avatarUrl)
            intent.putExtra(INTENT_unionid, unionid)
            intent.putExtra(INTENT_nickName, nickName)
            intent.putExtra(INTENT_jxh, jxh)
            intent.putExtra(INTENT_jx, jx)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xy_avatar_activity
    }

    override fun initView() {
        recyclerView?.linear()?.setup {
            addType<LCObject>(R.layout.item_profile_record)
            onBind {
                findView<TextView>(R.id.tvContent).text = getModel<LCObject>().getString("xy")
                findView<TextView>(R.id.tvTime).text = DateUtils.Util.showTime(getModel<LCObject>().createdAt, null)
                // A blank recordUrl marks a text-only row, so the play icon and duration are
                // hidden. Both branches set visibility because recycled rows keep whatever state
                // the previous binding left.
                if (getModel<LCObject>().getString("recordUrl").trim().equals("")) {
                    findView<ImageView>(R.id.ivRecord).visibility = View.GONE
                    findView<TextView>(R.id.tvTimeCount).visibility = View.GONE
                } else {
                    findView<ImageView>(R.id.ivRecord).visibility = View.VISIBLE
                    findView<TextView>(R.id.tvTimeCount).visibility = View.VISIBLE
                    // The duration is shown with a trailing double quote, so a time of "12"
                    // appears as 12".
                    findView<TextView>(R.id.tvTimeCount).text = getModel<LCObject>().getString("time") + "\""
                }
            }

            onClick(R.id.ivRecord) {
                // If a clip is already playing, the player is reset and the old icon's animation
                // is stopped before the tapped row's animation starts and its URL is handed to
                // play().
                if (player!!.isPlaying) {
                    if (player != null) {
                        synchronized(player!!) { player!!.reset() }
                    }
                    if (animationDrawable != null) {
                        animationDrawable!!.stop()
                    }
                }
                // This cast throws unless the item layout gives ivRecord an AnimationDrawable.
                animationDrawable = findView<ImageView>(R.id.ivRecord).drawable as AnimationDrawable
                if (animationDrawable != null) {
                    animationDrawable!!.start()
                }
                this@XyAvatarActivity.play(getModel<LCObject>().getString("recordUrl"))
            }
        }
        // A refresh returns to page 1 and asks for the newest pageSize records of this unionid
        // whose parentId is "0". On failure it shows the error state with refresh allowed.
        refreshLayout?.onRefresh {
            page = 1
            data.clear()
            // 获取数据后添加到 data 数据集合中
            var query = LCQuery<LCObject>("crazy_xy_records")
            query.whereEqualTo("unionid", unionid)
            query.whereEqualTo("parentId", "0")
            query.limit = pageSize
            query.skip = (page - 1) * pageSize
            query.orderByDescending("createdAt")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onComplete() {
                    // RxJava does not call onComplete after onError, so the level label is fetched
                    // only when the record query succeeds.
                    syncUser(unionid)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(records: List<LCObject>) {
                    data.addAll(records)
                    addData(records)
                }

                override fun onError(e: Throwable) {
                    refreshLayout?.showError(shouldRefresh = true)
                }
            })
        }
        refreshLayout?.onLoadMore {
            // The page number is raised before the offset is computed, so each load-more asks for
            // the next block after the rows already shown; a failed load lowers it again.
            page++
            var query = LCQuery<LCObject>("crazy_xy_records")
            query.whereEqualTo("unionid", unionid)
            query.whereEqualTo("parentId", "0")
            query.limit = pageSize
            query.skip = (page - 1) * pageSize
            query.orderByDescending("createdAt")
            query.findInBackground().subscribe(object : Observer<List<LCObject>> {
                override fun onComplete() {
                    refreshLayout?.finishLoadMore()
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(records: List<LCObject>) {
                    data.addAll(records)
                    addData(records)
                }

                override fun onError(e: Throwable) {
                    // For example, if page 2 fails, page falls back to 1, and the next load-more
                    // asks again for skip 10.
                    page--
                    refreshLayout?.showError(shouldRefresh = true)
                }
            })
        }
        // Completion stops the current icon's animation. Returning true from the error listener
        // marks the error as handled, so MediaPlayer does not then call the completion listener.
        player = MediaPlayer()
        player?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        player?.setOnCompletionListener {
            animationDrawable?.stop()
        }
        player?.setOnErrorListener { _, _, _ -> true }
    }

    override fun initData() {
        // Each extra is non-null asserted, so launching without any one of the five throws here;
        // start() always supplies all five. autoRefresh then runs the onRefresh handler to load
        // the first page.
        avatarUrl = getString(INTENT_avatarUrl)!!
        nickName = getString(INTENT_nickName)!!
        unionid = getString(INTENT_unionid)!!
        jxh = getString(INTENT_jxh)!!
        jx = getString(INTENT_jx)!!
        tvNickName?.text = nickName
        sImageAvatar?.setImageURI(avatarUrl)
        tvJxh?.text = jxh
        refreshLayout?.autoRefresh()
    }

    /**
     * Every call starts a new thread. A failed load or a player in the wrong state only prints the
     * stack trace, and the icon animation is left as it was.
     */
    internal fun play(mediaUrl: String) {
        // prepare() blocks until the remote audio is loaded, so playback is set up off the main
        // thread, under the player's lock, which a reset or release on the main thread waits for.
        Thread(Runnable {
            try {
                // If the player has already been released and set to null, the thread ends without
                // playing.
                synchronized(player ?: return@Runnable) {
                    if (player != null) {
                        player!!.reset()
                    }
                    if (player != null) {
                        player!!.setDataSource(mediaUrl)
                    }
                    if (player != null) {
                        player!!.prepare()
                    }
                    if (player != null) {
                        player!!.start()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * Releasing and nulling the player while holding its lock makes a pending play() thread either
     * finish first or find no player.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        animationDrawable?.stop()
        if (player != null) {
            synchronized(player!!) {
                player!!.release()
                player=null
            }
        }
    }

    /**
     * Takes the first crazy_user row matching unionid and maps its points to level text through
     * ToolUtils.Util.getLevel. If no row matches or the query fails, the label is left unchanged.
     */
    fun syncUser(unionid: String) {
        var query = LCQuery<LCObject>("crazy_user")
        query.whereEqualTo("unionid", unionid)
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(users: List<LCObject>) {
                if (users.size > 0) {
                    tvLevel?.text = ToolUtils.Util.getLevel(users[0].getLong("points"))
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * If onBackPressed already released the player it is null here and this step is skipped;
     * otherwise it is released under the same lock.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player!=null){
            synchronized(player!!) { player?.release() }
        }
    }
}
