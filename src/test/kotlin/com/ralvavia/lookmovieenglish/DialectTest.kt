/*
 * Robolectric tests that drive the dialect screens against the server started by Host.startServer,
 * and read the same LeanCloud classes through rows to know what each screen should list. open
 * checks that an intent targets the expected activity before building it, and until idles the main
 * looper in 50 ms steps through Host.waitFor until a condition holds or the test fails. Lists are
 * read through the BRV BindingAdapter models, and taps go to a view inside the holder at an
 * adapter position. Tests that change server data or switch the server off restore it in finally
 * blocks.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.BindingAdapter
import com.drake.brv.PageRefreshLayout
import com.hjq.base.FragmentPagerAdapter
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.ralvavia.lookmovieenglish.bean.TranBean
import com.ralvavia.lookmovieenglish.bean.VideoBean
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.BrvTestActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsCategoryActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsDialogActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsKcVideoActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsSecondActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsTranActivity
import com.ralvavia.lookmovieenglish.ui.activity.xs.XsVideoActivity
import com.ralvavia.lookmovieenglish.ui.fragment.HomeChildFragment
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Dialect study screens started directly: lesson videos, the hub, dialogue lines, courses, spoken translation. */
@RunWith(RobolectricTestRunner::class)
class DialectTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The trailing slash is trimmed so "$base/files/..." has a single slash: "x/" becomes "x".
     */
    private val base get() = System.getProperty("app.server").trimEnd('/')

    /**
     * Runs before every test, ahead of any screen that plays media.
     */
    @Before
    fun tellMediaPlayer() = Launch.tellMediaPlayer()

    /**
     * orEmpty gives an empty list while the adapter has no models, so the isNotEmpty waits below
     * can poll safely.
     */
    private fun models(rv: RecyclerView): List<Any?> = (rv.adapter as BindingAdapter).models.orEmpty()

    /**
     * Every model is cast to LCObject, so a list holding another type fails with a cast error.
     */
    private fun texts(rv: RecyclerView, key: String) = models(rv).map { (it as LCObject).getString(key) }

    /** Idles the main looper's clock (refreshes start after their animation) until [done] holds. */
    private fun until(done: () -> Boolean) = assertTrue(Host.waitFor(10_000) { Host.idle(50); done() })

    /**
     * Runs the query with the given filters and waits for its first result; found!! cannot fail,
     * since until fails the test first if nothing arrives.
     */
    private fun rows(cls: String, where: LCQuery<LCObject>.() -> Unit): List<LCObject> {
        var found: List<LCObject>? = null
        LCQuery<LCObject>(cls).apply(where).findInBackground().subscribe { found = it }
        until { found != null }
        return found!!
    }

    /**
     * Checking the component first makes a test fail on a wrong target screen; setup then takes
     * the activity through creation to resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The !! fails the test when no row is laid out at that position.
     */
    private fun tap(rv: RecyclerView, position: Int, id: Int) =
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()

    /**
     * URI of the ExoPlayer's current item; each !! fails the test if nothing is loaded yet.
     */
    private fun uri(video: XsVideoActivity) = video.simpleExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    @Test
    fun homeListOpensTheVideoAndARelatedOnePlaysInPlace() {
        // Hosts HomeChildFragment inside FragmentHost with the category argument "粤语".
        val host = Robolectric.buildActivity(FragmentHost::class.java, FragmentHost.extras(Intent(app, FragmentHost::class.java),
            HomeChildFragment::class.java.name, mapOf("category" to "粤语"))).setup().get()
        val list = host.findViewById<RecyclerView>(R.id.rv_ws_list)
        until { models(list).isNotEmpty() }
        // Expected order: crazy_video rows of that category, newest createdAt first, compared
        // title by title.
        val cantonese = rows("crazy_video") { whereEqualTo("category", "粤语"); orderByDescending("createdAt") }
        assertEquals(cantonese.map { it.getString("title") }, texts(list, "title"))

        tap(list, 0, R.id.fl_container)
        val video = open(XsVideoActivity::class.java, shadowOf(host).nextStartedActivity)
        assertEquals(cantonese[0].getString("media_url"), uri(video))
        val related = video.findViewById<RecyclerView>(R.id.rv_video_list)
        until { models(related).isNotEmpty() }
        val page = models(related)
        // The first related row whose media differs from what is playing, so the tap must switch
        // videos in place.
        val other = page.indexOfFirst { (it as LCObject).getString("media_url") != uri(video) }
        tap(related, other, R.id.fl_container)
        assertEquals((page[other] as LCObject).getString("media_url"), uri(video))
        // After the switch the related list reloads: the check is on a new models instance (!==),
        // not new content, since a reload may bring the same rows.
        until { models(related) !== page && models(related).isNotEmpty() }
    }

    @Test
    fun relatedVideosAreARandomWholePageOfAllVideos() {
        // Twelve videos in total, so a page of ten leaves exactly two for a second page.
        val all = rows("crazy_video") { orderByDescending("createdAt") }.map { it.objectId }
        assertEquals(12, all.size)
        val video = open(XsVideoActivity::class.java, Intent(app, XsVideoActivity::class.java)
            .putExtra(XsVideoActivity.INTENT_LCB, rows("crazy_video") { limit(1) }[0].toJSONString()))
        val related = video.findViewById<RecyclerView>(R.id.rv_video_list)
        val refresh = video.findViewById<PageRefreshLayout>(R.id.rl_video_refresh)
        val seen = mutableSetOf<List<String>>()
        // Sixteen loads: the first is the screen's own, each later one a refresh, and each waits
        // for a new models instance.
        repeat(16) {
            val before = models(related)
            if (it > 0) refresh.autoRefresh()
            until { models(related) !== before && models(related).isNotEmpty() }
            seen += models(related).map { (it as LCObject).objectId }
        }
        // ten a page: the newest ten or the last two, each drawn
        assertEquals(setOf(all.take(10), all.drop(10)), seen)
    }

    @Test
    fun hubListsDialoguesCoursesAndAlbumsOfItsTagAndTheirTapsOpenThem() {
        val hub = open(XsSecondActivity::class.java, Intent(app, XsSecondActivity::class.java)
            .putExtra(XsSecondActivity.INTENT_PARENT_TAG, "yueyu").putExtra(XsSecondActivity.INTENT_PARENT_TITLE, "粤语"))
        assertEquals("粤语", hub.titleBar!!.title.toString())
        // Clicks a tab by its text, takes the pager's current fragment and its list, waits for
        // rows, then checks that a load-more past the last page leaves the models unchanged.
        fun page(tab: String): RecyclerView {
            assertTrue(Host.click(hub, tab))
            Host.idle(500)
            val pager = hub.findViewById<ViewPager>(R.id.vp_second_pager)
            val page = (pager.adapter as FragmentPagerAdapter<*>).getItem(pager.currentItem)
            return page.requireView().findViewById<RecyclerView>(R.id.rv_ws_list).also { rv ->
                until { models(rv).isNotEmpty() }
                // a load-more asks for the next page, past the last: nothing is added
                val shown = models(rv)
                (rv.parent.parent as PageRefreshLayout).apply { autoLoadMore(); Host.idle(1000); until { state == RefreshState.None } }
                assertEquals(shown, models(rv))
            }
        }

        val dialogues = page("对话")
        assertEquals(listOf("问路", "购物", "问候"), texts(dialogues, "category2"))
        tap(dialogues, 2, R.id.fl_container)
        // The started intent carries the tapped row as JSON; its category2 must match the third
        // row and its tag the hub's "yueyu".
        val lines = LCObject.parseLCObject(shadowOf(hub).nextStartedActivity.getStringExtra(XsDialogActivity.INTENT_LCB))
        assertEquals("问候" to "yueyu", lines.getString("category2") to lines.getString("tag"))

        val courses = page("课程")
        assertEquals(listOf("粤语发音入门", "粤语日常用语"), texts(courses, "couse_name"))
        tap(courses, 1, R.id.fl_container)
        // Course and album taps both open XsKcVideoActivity, with the course or album name in
        // INTENT_CLASS.
        assertEquals("粤语日常用语", shadowOf(hub).nextStartedActivity.getStringExtra(XsKcVideoActivity.INTENT_CLASS))

        val albums = page("专辑")
        assertEquals(listOf("粤语童谣", "粤语金曲", "港片对白"), texts(albums, "zj_name"))
        tap(albums, 0, R.id.fl_container)
        assertEquals("粤语童谣", shadowOf(hub).nextStartedActivity.getStringExtra(XsKcVideoActivity.INTENT_CLASS))
    }

    @Test
    fun dialogueLinesPlayAndOnesOwnRecordingPlaysBack() {
        // single() fails the test unless exactly one row matches tag and category2; start builds
        // and sends the intent from it.
        XsDialogActivity.start(app, rows("crazy_lx_category2") { whereEqualTo("tag", "yueyu"); whereEqualTo("category2", "购物") }.single())
        val dialog = open(XsDialogActivity::class.java, shadowOf(app).nextStartedActivity)
        assertEquals("购物", dialog.titleBar!!.title.toString())
        val list = dialog.recyclerView!!
        until { models(list).isNotEmpty() }
        assertEquals(listOf("呢个几多钱？", "平啲得唔得？", "唔该，我要两个。"), texts(list, "fy"))
        assertEquals(listOf("这个多少钱？", "便宜点行不行？", "麻烦你，我要两个。"), texts(list, "pth"))

        tap(list, 1, R.id.rl_container)
        until { dialog.player!!.isPlaying }
        // Every line's audio is the server's files/media/clip.wav, so the data source is compared
        // with that URL.
        assertEquals(DataSource.toDataSource("$base/files/media/clip.wav"), shadowOf(dialog.player).dataSource)
        // A lambda so the row is looked up again on every use, because the holder may be rebound
        // while the test waits.
        val row = { list.findViewHolderForAdapterPosition(1)!!.itemView }
        until { row().findViewById<View>(R.id.rl_ctrl).isShown }
        // Playing one's own recording stays disabled until a recording exists for the row.
        assertFalse(row().findViewById<View>(R.id.iv_play_mine).isEnabled)

        row().findViewById<View>(R.id.iv_record).performClick()
        assertTrue(dialog.findViewById<View>(R.id.rlRecorderAnim).isShown)
        Host.idle(1000)
        dialog.findViewById<View>(R.id.btn_finish).performClick()
        // The recording is stored in the app's external "msc" folder, named by the row's objectId
        // plus ".wav".
        val wav = File(dialog.getExternalFilesDir("msc"), (models(list)[1] as LCObject).objectId + ".wav")
        assertTrue(wav.isFile)
        until { row().findViewById<View>(R.id.iv_play_mine).isEnabled }
        assertFalse(dialog.findViewById<View>(R.id.rlRecorderAnim).isShown)
        row().findViewById<View>(R.id.iv_play_mine).performClick()
        // Playing one's own recording switches the player's data source to that file's absolute
        // path.
        until { shadowOf(dialog.player).dataSource == DataSource.toDataSource(wav.absolutePath) && dialog.player!!.isPlaying }
    }

    @Test
    fun subCategoriesOfADialectOpenTheirDialogueLines() {
        val categories = open(XsCategoryActivity::class.java, Intent(app, XsCategoryActivity::class.java)
            .putExtra(XsCategoryActivity.INTENT_LCB, """{"title":"粤语"}"""))
        assertEquals("粤语", categories.titleBar!!.title.toString())
        val list = categories.findViewById<RecyclerView>(R.id.rv_category_list)
        // Waits for laid-out children as well as items, because the names are read from the row
        // views.
        until { list.adapter!!.itemCount > 0 && list.childCount > 0 }
        assertEquals(listOf("问候", "购物", "问路"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() })

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = open(XsDialogActivity::class.java, shadowOf(categories).nextStartedActivity)
        assertEquals("问候", dialog.titleBar!!.title.toString())
        until { models(dialog.recyclerView!!).isNotEmpty() }
        assertEquals(listOf("早晨！", "你食咗饭未呀？", "好耐冇见！"), texts(dialog.recyclerView!!, "fy"))
    }

    @Test
    fun courseVideosListNewestFirstTheFirstPlaysAndATapPlaysAnother() {
        val course = open(XsKcVideoActivity::class.java, Intent(app, XsKcVideoActivity::class.java)
            .putExtra(XsKcVideoActivity.INTENT_CLASS, "粤语发音入门"))
        val list = course.recyclerView!!
        until { models(list).isNotEmpty() }
        val videos = models(list).map { it as VideoBean }
        val stored = rows("StudyVideo") { whereEqualTo("class", "粤语发音入门"); orderByDescending("createdAt") }
        assertEquals(listOf("九声六调", "韵母 aa", "声母 b p m f"), videos.map { it.title })
        // Stored order is newest createdAt first, and the screen's URLs must follow it one for
        // one.
        assertEquals(stored.map { it.getString("url") }, videos.map { it.mediaUrl })
        fun playing() = course.simpleExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString()
        assertEquals(videos[0].mediaUrl, playing())

        tap(list, 1, R.id.fl_container)
        assertEquals(videos[1].mediaUrl, playing())
        // Only the tapped video is selected; the first loses its mark.
        assertEquals(listOf(false, true, false), videos.map { it.isSelected })
        // Waits, because the tapped row's title takes the accent color only after it is rebound.
        until { list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_title).currentTextColor ==
            course.getColor(R.color.common_accent_color) }
    }

    @Test
    fun aRefreshWithFewerVideosThanTheChosenOnesPlaceSelectsAndPlaysTheFirst() {
        val course = open(XsKcVideoActivity::class.java, Intent(app, XsKcVideoActivity::class.java)
            .putExtra(XsKcVideoActivity.INTENT_CLASS, "粤语发音入门"))
        val list = course.recyclerView!!
        until { models(list).size == 3 }
        tap(list, 2, R.id.fl_container)
        // The third newest video of the course, the same row that was just tapped at index 2.
        val last = rows("StudyVideo") { whereEqualTo("class", "粤语发音入门"); orderByDescending("createdAt") }[2]
        // Moves that row to another class on the server and waits until the save completes.
        fun move(cls: String) {
            var saved = false
            last.put("class", cls)
            last.saveInBackground().subscribe { saved = true }
            until { saved }
        }
        move("粤语发音入门（旧）")
        // finally puts the row back, so later tests see all three course videos.
        try {
            course.refreshLayout!!.autoRefresh()
            until { models(list).size == 2 }
            val videos = models(list).map { it as VideoBean }
            // Index 2 no longer exists among two rows, so the first is selected and its URL is
            // what plays.
            assertEquals(listOf(true, false), videos.map { it.isSelected })
            assertEquals(videos[0].mediaUrl, course.simpleExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        } finally {
            move("粤语发音入门")
        }
    }

    private fun tranScreen(): XsTranActivity = open(XsTranActivity::class.java, Intent(app, XsTranActivity::class.java))

    /**
     * Types the text, taps translate, and waits until the newest history row shows that text.
     */
    private fun say(tran: XsTranActivity, text: String) {
        tran.findViewById<TextView>(R.id.et_source).text = text
        tran.findViewById<View>(R.id.btn_tran).performClick()
        until { (models(tran.recyclerView!!).firstOrNull() as TranBean?)?.text == text }
    }

    /**
     * Each history row as [text, tag text, speaker].
     */
    private fun history(tran: XsTranActivity) = models(tran.recyclerView!!).map { (it as TranBean).let { t -> listOf(t.text, t.tagText, t.speaker) } }

    @Test
    fun textIsSpokenInTheVoiceChosenInTheMenuAndTheChoiceIsKept() {
        val tran = tranScreen()
        assertEquals("粤语", tran.titleBar!!.rightTitle.toString())
        assertTrue(Host.click(tran, "粤语"))
        Host.idle(300)
        // The menu lists the seven voices; the last visible text of the dialog is left out of the
        // comparison.
        assertEquals(listOf("粤语", "四川话", "东北话", "湖南话", "河南话", "陕西话", "普通话"),
            Host.visibleTexts(Host.shownDialog()!!.window!!.decorView).dropLast(1))
        assertTrue(Host.click(tran, "四川话"))
        assertEquals("四川话", tran.titleBar!!.rightTitle.toString())
        // The choice is kept in shared preferences under "voicer"; "四川话" stores "xiaorong".
        assertEquals("xiaorong", MyGlobal.sharedPreferencesHelper!!.getSharedPreference("voicer", ""))

        say(tran, "巴适得板")
        assertEquals(listOf(listOf("巴适得板", "四川话", "xiaorong")), history(tran))
        until { tran.findViewById<TextView>(R.id.et_source).text.isEmpty() }

        // Two mic clicks start and stop a recording with nothing said: a toast, the animation
        // hidden, and no new history row.
        tran.findViewById<View>(R.id.cv_mic).performClick()
        assertTrue(tran.findViewById<View>(R.id.rlRecorderAnim).isShown)
        tran.findViewById<View>(R.id.cv_mic).performClick()
        until { ShadowToast.getTextOfLatestToast() == "你没有说话！" }
        assertFalse(tran.findViewById<View>(R.id.rlRecorderAnim).isShown)
        assertEquals(1, history(tran).size)

        tran.finish()
        // A new screen reads the saved voice back into its title bar.
        assertEquals("四川话", tranScreen().titleBar!!.rightTitle.toString())
    }

    @Test
    fun aSpokenLineInSeveralPiecesIsSavedWholeAndTheNextRecordingStartsEmpty() {
        val tran = tranScreen()
        // The private listener is taken by reflection so recognizer results can be fed in without
        // audio.
        val listener = XsTranActivity::class.java.getDeclaredField("mRecognizerListener").apply { isAccessible = true }.get(tran) as RecognizerListener
        // Two pieces, sn 1 and sn 2, with ls true on the last; the saved row must be their joined
        // text.
        listener.onResult(RecognizerResult("""{"sn":1,"ls":false,"ws":[{"cw":[{"w":"早晨"}]}]}"""), false)
        listener.onResult(RecognizerResult("""{"sn":2,"ls":true,"ws":[{"cw":[{"w":"多谢"}]}]}"""), true)
        until { history(tran).size == 1 }
        assertEquals("早晨多谢", history(tran)[0][0])

        // a new recording with nothing said: its only piece, sn 1, is empty
        tran.findViewById<View>(R.id.cv_mic).performClick()
        tran.findViewById<View>(R.id.cv_mic).performClick()
        until { ShadowToast.getTextOfLatestToast() == "你没有说话！" }
        Host.idle(500)
        // The empty recording adds nothing, so the single row from before is all that remains.
        assertEquals(listOf("早晨多谢"), history(tran).map { it[0] })
    }

    @Test
    fun historyListsNewestFirstAndADeleteRemovesTheRow() {
        val tran = tranScreen()
        // Three saves in the default voice, each stored with "粤语" and "xiaomei".
        listOf("早晨", "多谢", "再见").forEach { say(tran, it) }
        assertEquals(listOf("再见", "多谢", "早晨"), history(tran).map { it[0] })
        assertEquals(setOf(listOf("粤语", "xiaomei")), history(tran).map { it.drop(1) }.toSet())

        // Deletes the middle row on screen, the second save.
        tap(tran.recyclerView!!, 1, R.id.iv_delete)
        until { history(tran).size == 2 }
        assertEquals(listOf("再见", "早晨"), history(tran).map { it[0] })
        // Ordered by id, the database lists the oldest first, the reverse of the screen.
        MyGlobal.db!!.rawQuery("select source from tran order by id", null).use { c ->
            assertEquals(listOf("早晨", "再见"), generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList())
        }
    }

    @Test
    fun testListShowsTheCantoneseLines() {
        val brv = open(BrvTestActivity::class.java, Intent(app, BrvTestActivity::class.java))
        val list = brv.recyclerView!!
        until { models(list).isNotEmpty() }
        // Here the models are the fy strings themselves, not LCObjects.
        assertEquals(rows("crazy_dialog") { whereEqualTo("fyt_parent_title", "粤语") }.map { it.getString("fy") }, models(list))
        assertEquals(8, models(list).size)
        tap(list, 0, R.id.tv_status_text)
        assertEquals("点击文本：早晨！", ShadowToast.getTextOfLatestToast())

        // with the network down a load-more ends as failed and a refresh shows the error
        val refresh = brv.findViewById<PageRefreshLayout>(R.id.refresh_layout)
        // The first load must have settled before the server is switched off.
        until { refresh.state == RefreshState.None }
        // Requests fail from here until the finally block switches the server back on.
        Host.serverDown = true
        try {
            refresh.autoLoadMore()
            Host.idle(3000)
            // A failed load-more returns to RefreshState.None and adds no rows to the eight
            // already shown.
            assertEquals(RefreshState.None, refresh.state)
            assertEquals(8, models(list).size)
            // A new screen's first load fails, so its error text appears.
            val failed = open(BrvTestActivity::class.java, Intent(app, BrvTestActivity::class.java))
            until { Host.screenTexts(failed).contains("加载失败，点击重试") }
        } finally {
            Host.serverDown = false
        }
    }
}
