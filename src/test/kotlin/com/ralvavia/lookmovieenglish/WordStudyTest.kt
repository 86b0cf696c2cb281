/*
 * Runs the word-study screens under Robolectric with native graphics, launching each activity
 * directly or from the intent the previous screen started. State passes between screens through
 * MyGlobal (the current book, the shared player and the SQLite database) and through the book,
 * word and myword tables, which the tests read back with raw SQL. Before each test, setup clears
 * MyGlobal's book and player and records every MediaPlayer the app creates, so playback can be
 * checked by data source and state. Tests that set Host.serverDown make requests fail and reset it
 * in a finally block, so a failed assertion never leaves the server down for later tests.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import com.airbnb.lottie.LottieAnimationView
import com.drake.brv.BindingAdapter
import com.google.android.flexbox.FlexboxLayout
import com.ralvavia.lookmovieenglish.bean.BookBean
import com.ralvavia.lookmovieenglish.bean.WordBean
import com.ralvavia.lookmovieenglish.manager.PickerLayoutManager
import com.ralvavia.lookmovieenglish.other.AppConfig
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.LoginActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.MyWordActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordBookActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordDictActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordLearnActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordQueryActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordResultActivity
import com.ralvavia.lookmovieenglish.ui.adapter.AnswerAdapter
import com.ralvavia.lookmovieenglish.ui.fragment.HomeFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.util.Calendar

/** Word study, started directly: home and plan, word query, word books, learning and test, review. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WordStudyTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by the create listener set in newApp; JUnit builds a new test instance for each test,
     * so this list only holds players from the current test.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun newApp() {
        // MyGlobal outlives one app in this JVM; a new app has no current book and no shared player yet.
        MyGlobal.bookBean = null
        MyGlobal.mPlayer = null
        // Every address the players are given lasts 0.4 s, as the word voices do.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(400, 0) }
        // Records players the app creates internally, so tests can reach them and read their
        // shadow state.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    /**
     * Polls for up to 8000 ms and runs Host.idle(50) before each check, so posted and delayed work
     * keeps moving while the test waits; the result tells whether done() became true.
     */
    private fun waitWithClock(done: () -> Boolean): Boolean = Host.waitFor(8000) { Host.idle(50); done() }

    /**
     * Hosts HomeFragment in FragmentHost with no arguments and takes it through setup; tests keep
     * the controller so they can pause and resume it and have the screen show data that changed in
     * the meantime.
     */
    private fun homeController(): ActivityController<FragmentHost> = Robolectric.buildActivity(FragmentHost::class.java,
        FragmentHost.extras(Intent(app, FragmentHost::class.java), HomeFragment::class.java.name, emptyMap())).setup()

    /**
     * Asserts that the next intent from `from` targets cls, then builds that activity from the
     * same intent so its extras carry over.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    private fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Returns one string per row, with the columns joined by a space; e.g. "select name, learned
     * from book" gives "高考必备词汇（精选） 0". use closes the cursor even when a check fails.
     */
    private fun column(sql: String): List<String> = MyGlobal.db!!.rawQuery(sql, null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).joinToString(" ") { c.getString(it) } else null }.toList()
    }

    /**
     * Today plus days, in the same pattern the screens use for finish dates; e.g. date(1) is
     * tomorrow.
     */
    private fun date(days: Int): String =
        SimpleDateFormat("yyyy年MM月dd日").format(Calendar.getInstance().apply { add(Calendar.DATE, days) }.time)

    /**
     * Data sources of the recorded players that are now in STARTED state, in the order the players
     * were created.
     */
    private fun playing(): List<DataSource> =
        players.filter { shadowOf(it).state == ShadowMediaPlayer.State.STARTED }.map { shadowOf(it).dataSource }

    /**
     * The data source expected for a word's voice; the tests expect type 2 for the US voice and
     * type 1 for the British one.
     */
    private fun voice(word: String, type: Int) =
        DataSource.toDataSource(AppConfig.url("http://dict.youdao.com/dictvoice?audio=$word&type=$type"))

    private fun models(list: RecyclerView): List<Any?> = (list.adapter as BindingAdapter).models.orEmpty()

    /** In the word books: opens the page [tab], taps the book [name], confirms, and waits for the list to be stored. */
    private fun choose(books: WordBookActivity, tab: String, name: String) {
        assertTrue(Host.click(books, tab))
        // The book list loads asynchronously, so the tap is retried until a row with that name
        // exists; name is the message shown when it never does.
        assertTrue(name, waitWithClock { Host.click(books, name) })
        assertTrue(Host.click(books, "确定"))
        // Finishing marks the end of the download and storing, so callers can read the tables
        // right after choose returns.
        assertTrue(waitWithClock { books.isFinishing })
    }

    private fun books() = Robolectric.buildActivity(WordBookActivity::class.java).setup().get()

    private fun page(books: WordBookActivity, index: Int): View {
        val pager = books.findViewById<ViewPager>(R.id.vp_book_pager)
        // instantiateItem hands back the fragment the pager already holds at index, so a page can
        // be read even when it is not current; requireView throws if that fragment has no view
        // yet.
        return (pager.adapter!!.instantiateItem(pager, index) as androidx.fragment.app.Fragment).requireView()
    }

    private fun bookNames(books: WordBookActivity, index: Int) =
        models(page(books, index).findViewById(R.id.rv_book_list)).map { (it as? LCObject)?.getString("name") ?: (it as BookBean).name }

    private fun bookRow(books: WordBookActivity, name: String): View {
        val list = page(books, 0).findViewById<RecyclerView>(R.id.rv_book_list)
        // Only children that are laid out are searched, so the named book must be visible on page
        // 0, or first() throws.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == name }
    }

    /** A finger drags [list] by [dy] pixels and holds still before letting go, so the list settles without a fling. */
    private fun drag(list: RecyclerView, dy: Float) {
        val x = list.width / 2f
        val y = list.height / 2f
        var t = SystemClock.uptimeMillis()
        val down = t
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves 50 ms apart cover dy in even steps; e.g. dy = 300 moves 30 px each time.
        for (i in 1..10) {
            t += 50
            list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0))
        }
        // Holding still for 500 ms before the next move and the release brings the measured speed
        // near zero, so the list settles where the finger stopped.
        t += 500
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, y + dy, 0))
        t += 500
        list.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, x, y + dy, 0))
        Host.idle(1000)
    }

    /** What threads threw uncaught while [block] ran: on a device, each is the app's crash. */
    private fun crashes(block: () -> Unit): List<Throwable> {
        // Synchronized because the handler runs on whatever thread throws.
        val caught = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> caught += e }
        // The earlier handler is restored even when block throws, so later tests keep the normal
        // behavior for uncaught exceptions.
        try { block() } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
        return caught.toList()
    }

    private fun picked(list: RecyclerView): String {
        // The row at the picked position must have a view holder, otherwise !! throws.
        val position = (list.layoutManager as PickerLayoutManager).getPickedPosition()
        return (list.findViewHolderForAdapterPosition(position)!!.itemView as TextView).text.toString()
    }

    @Test
    fun homeShowsTheDaysSentenceAndTheCurrentBooksPlanAndOpensTheStudyScreens() {
        val controller = homeController()
        val home = controller.get()
        // The day's sentence must match one entry of this file exactly, both its content and its
        // note.
        val sentences = java.io.File("stubs/data/web/sentences.json").readText()
        assertTrue(waitWithClock { text(home, R.id.tv_content).isNotEmpty() })
        assertTrue(sentences.contains("\"content\": \"${text(home, R.id.tv_content)}\""))
        assertTrue(sentences.contains("\"note\": \"${text(home, R.id.tv_translation)}\""))
        home.findViewById<View>(R.id.ibtn_play).performClick()
        // Tapping play must start exactly one recorded player.
        assertTrue(waitWithClock { playing().size == 1 })

        assertTrue(Host.click(home, "还没有词书，点这里选一本"))
        choose(follow(home, WordBookActivity::class.java), "高中", "高考必备词汇（精选）")
        // Pausing and resuming makes the screen show the book chosen in WordBookActivity.
        controller.pause().resume()
        assertEquals("高考必备词汇（精选）", text(home, R.id.tv_word_book))
        assertEquals("已背 0/9", text(home, R.id.tv_learn_state))
        // 9 words at 20 a day take one day, so the plan ends tomorrow.
        assertEquals(listOf("20", "1", date(1)), listOf(text(home, R.id.tv_per_count), text(home, R.id.tv_left_days), text(home, R.id.tv_finish_date)))
        assertEquals("来背20个单词", text(home, R.id.btn_start))

        // a round learned before: 重置进度 starts the book over
        MyGlobal.db!!.execSQL("update book set learned = 5")
        MyGlobal.bookBean!!.learned = 5
        assertTrue(Host.click(home, "重置进度"))
        assertTrue(Host.click(home, "确定"))
        assertEquals(listOf("高考必备词汇（精选） 0"), column("select name, learned from book"))
        assertEquals("已背 0/9", text(home, R.id.tv_learn_state))

        val opens = mapOf(R.id.iv_home_search to WordQueryActivity::class.java, R.id.tv_home_hint to WordQueryActivity::class.java,
            R.id.s_image_avatar to LoginActivity::class.java, R.id.dtv_change_book to WordBookActivity::class.java,
            R.id.sv_word_cover to WordBookActivity::class.java, R.id.btn_start to WordLearnActivity::class.java,
            R.id.btn_review to MyWordActivity::class.java)
        // Each click is checked at once, and reading the intent consumes it before the next click.
        opens.forEach { (id, cls) ->
            home.findViewById<View>(id).performClick()
            assertEquals(cls.name, started(home))
        }
    }

    @Test
    fun homeSaysSoWhenTheDaysSentenceFails() {
        Host.serverDown = true
        try {
            homeController()
            // The failure shows up only as a toast, so the test waits for it while the clock runs.
            assertTrue(waitWithClock { ShadowToast.showedToast("获取每日一句失败") })
        } finally {
            Host.serverDown = false
        }
    }

    @Test
    fun planDialogPickersMoveTogetherAndTheDaysAndEndDateFollowTheWordsLeft() {
        val controller = homeController()
        val home = controller.get()
        assertTrue(Host.click(home, "还没有词书，点这里选一本"))
        choose(follow(home, WordBookActivity::class.java), "大学", "四级核心词汇（精选）")
        controller.pause().resume()
        MyGlobal.db!!.execSQL("update book set learned = 2")
        MyGlobal.bookBean!!.learned = 2
        assertTrue(Host.click(home, "调整计划"))
        // Gives the plan dialog time to show before Host.shownDialog reads it.
        Host.idle(500)
        val dialog = Host.shownDialog()!!
        val per = dialog.findViewById<RecyclerView>(R.id.rv_plan_per)
        val days = dialog.findViewById<RecyclerView>(R.id.rv_plan_days)
        // 10 - 2 = 8 words left: 20 a day takes one day
        assertEquals(listOf("20", "1", date(1)), listOf(picked(per), picked(days), dialog.findViewById<TextView>(R.id.tv_date).text.toString()))

        // Dragging the per-day list down by its own height moves it to a smaller count, 5 here,
        // and the days picker follows it.
        drag(per, per.height.toFloat())
        // 5 a day: 8 / 5 is one day and 3 words, so two days
        assertEquals(listOf("5", "2", date(2)), listOf(picked(per), picked(days), dialog.findViewById<TextView>(R.id.tv_date).text.toString()))
        // The dialog's confirm is found through home; the new plan is saved to the book row and to
        // the home screen.
        assertTrue(Host.click(home, "确定"))
        assertEquals("计划已更改", ShadowToast.getTextOfLatestToast())
        // per changes to 5 while learned stays 2.
        assertEquals(listOf("5 2"), column("select per, learned from book"))
        assertEquals(listOf("5", "2", date(2)), listOf(text(home, R.id.tv_per_count), text(home, R.id.tv_left_days), text(home, R.id.tv_finish_date)))
        assertEquals("来背5个单词", text(home, R.id.btn_start))
    }

    @Test
    fun wordQueryShowsTheScrapedEntryOfTheTypedWord() {
        val query = Robolectric.buildActivity(WordQueryActivity::class.java).setup().get()
        // With the field empty, no search runs and a toast asks for a word.
        assertTrue(Host.click(query, "搜索"))
        assertEquals("请输入单词", ShadowToast.getTextOfLatestToast())

        // The spaces around the word are dropped: the entry shown is "harbor".
        query.findViewById<EditText>(R.id.cet_word).setText(" harbor ")
        assertTrue(Host.click(query, "搜索"))
        val examples = query.findViewById<RecyclerView>(R.id.rv_lj_list)
        // Both example sentences arrive asynchronously, so the test waits for the list to hold
        // two.
        assertTrue(waitWithClock { models(examples).size == 2 })
        assertEquals("harbor", text(query, R.id.tv_en))
        assertEquals("英 [ˈhɑːbə] 美 [ˈhɑrbər]", text(query, R.id.tv_yb_tts))
        assertTrue(text(query, R.id.tv_cn), text(query, R.id.tv_cn).contains("n. 港口；避风港"))
        assertEquals("port, haven", text(query, R.id.tv_tyc).trim())

        query.findViewById<EditText>(R.id.cet_word).setText("zzzz")
        assertTrue(Host.click(query, "搜索"))
        // A word with no entry leads to a toast starting with this prefix.
        assertTrue(waitWithClock { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("抱歉，没有找到") })
    }

    @Test
    fun anErrorPageInsteadOfTheEntryShowsNothingInQueryAndDictionary() {
        Host.serverDown = true
        try {
            // Both screens fetch "harbor" while requests fail; no thread may throw uncaught, and
            // both meaning fields must stay empty.
            assertEquals(emptyList<Throwable>(), crashes {
                val dict = Robolectric.buildActivity(WordDictActivity::class.java, Intent(app, WordDictActivity::class.java).putExtra("word", "harbor")).setup().get()
                val query = Robolectric.buildActivity(WordQueryActivity::class.java).setup().get()
                query.findViewById<EditText>(R.id.cet_word).setText("harbor")
                assertTrue(Host.click(query, "搜索"))
                // Real time passes so background work can end, and any thread failure can reach
                // the handler, before the fields are read.
                Thread.sleep(1500)
                Host.idle(500)
                assertEquals("", text(dict, R.id.tv_cn) + text(query, R.id.tv_cn))
            })
        } finally {
            Host.serverDown = false
        }
    }

    @Test
    fun bookPagesListTheirCategoryByTagAndChoosingOneStoresItsWordsAsTheCurrentBook() {
        val books = books()
        val pager = books.findViewById<ViewPager>(R.id.vp_book_pager)
        // "我的" is page 0 and the categories follow in this order, so "大学" is page 1.
        assertEquals(listOf("我的", "大学", "高中", "初中", "小学", "新概念", "留学", "职业", "综合能力"),
            (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        assertTrue(Host.click(books, "大学"))
        assertTrue(waitWithClock { bookNames(books, 1) == listOf("考研基础词汇（精选）", "四六级高频词汇", "四级核心词汇（精选）") })
        assertTrue(Host.click(books, "六级"))
        // A tag narrows the page to the books carrying it; here one of the three is left.
        assertTrue(waitWithClock { bookNames(books, 1) == listOf("四六级高频词汇") })

        choose(books, "大学", "四六级高频词汇")
        // The word rows keep the book file's order by id and are tagged with the book's name.
        assertEquals(listOf("adapt 四六级高频词汇", "adequate 四六级高频词汇"), column("select en, name from word order by id").take(2))
        assertEquals(8, column("select en from word").size)
        // The chosen book is marked y, with 20 a day, 0 learned and a total of 8, equal to its 8
        // word rows.
        assertEquals(listOf("四六级高频词汇 y 20 0 8"), column("select name, selected, per, learned, total from book"))
        assertEquals(listOf("四六级高频词汇", "8"), listOf(MyGlobal.bookBean!!.name, MyGlobal.bookBean!!.total.toString()))
    }

    @Test
    fun anotherBookReplacesTheWordsAndMyPageReselectsOrDeletesAllButTheCurrentBook() {
        choose(books(), "大学", "四级核心词汇（精选）")
        choose(books(), "高中", "高考必备词汇（精选）")
        // the list's count is the book's total; the first book's words are gone
        assertEquals(listOf("高考必备词汇（精选） 9"), column("select name, count(*) from word group by name"))
        // The first book's row stays, with selected n and its own total.
        assertEquals(listOf("四级核心词汇（精选） n 10", "高考必备词汇（精选） y 9"), column("select name, selected, total from book order by name"))

        var books = books()
        // The 我的 page lists both stored books once its list has loaded.
        assertTrue(waitWithClock { bookNames(books, 0).size == 2 })
        bookRow(books, "高考必备词汇（精选）").findViewById<View>(R.id.btn_delete).performClick()
        // Deleting the current book is refused with a toast, and both rows stay.
        assertEquals("无法删除正在学的词书", ShadowToast.getTextOfLatestToast())
        assertEquals(2, column("select name from book").size)
        // Tapping a stored book and confirming makes it current again: its words are fetched again
        // and replace the current ones.
        bookRow(books, "四级核心词汇（精选）").findViewById<View>(R.id.cv_container).performClick()
        assertTrue(Host.click(books, "确定"))
        assertTrue(waitWithClock { books.isFinishing })
        assertEquals(listOf("四级核心词汇（精选） 10"), column("select name, count(*) from word group by name"))
        assertEquals(listOf("四级核心词汇（精选） y 10", "高考必备词汇（精选） n 9"), column("select name, selected, total from book order by name"))
        assertEquals("四级核心词汇（精选）", MyGlobal.bookBean!!.name)

        books = books()
        assertTrue(waitWithClock { bookNames(books, 0).size == 2 })
        bookRow(books, "高考必备词汇（精选）").findViewById<View>(R.id.btn_delete).performClick()
        assertTrue(Host.click(books, "确定"))
        // Deleting a book that is not current needs a confirm, then removes it from the list and
        // the table.
        assertTrue(waitWithClock { bookNames(books, 0) == listOf("四级核心词汇（精选）") })
        assertEquals(listOf("四级核心词汇（精选）"), column("select name from book"))
    }

    @Test
    fun aBookWhoseDownloadFailsLeavesTheCurrentBookAndItsWords() {
        choose(books(), "大学", "四级核心词汇（精选）")
        choose(books(), "高中", "高考必备词汇（精选）")
        val books = books()
        assertTrue(Host.click(books, "大学"))
        // Both pages must be loaded before requests start failing, since the taps below need their
        // rows.
        assertTrue(waitWithClock { bookNames(books, 0).size == 2 && bookNames(books, 1).size == 3 })
        Host.serverDown = true
        try {
            // from a category's page, then from 我的
            assertTrue(Host.click(books, "考研基础词汇（精选）"))
            assertTrue(Host.click(books, "确定"))
            assertTrue(waitWithClock { ShadowToast.getTextOfLatestToast() == "错误：503" })
            // The dialog is dismissed and toasts cleared, so the second wait sees only the toast
            // from the second attempt.
            Host.shownDialog()!!.dismiss()
            ShadowToast.reset()
            bookRow(books, "四级核心词汇（精选）").findViewById<View>(R.id.cv_container).performClick()
            assertTrue(Host.click(books, "确定"))
            assertTrue(waitWithClock { ShadowToast.getTextOfLatestToast() == "错误：503" })
        } finally {
            Host.serverDown = false
        }
        // Neither failed attempt changed the stored words or which book is selected.
        assertEquals(listOf("高考必备词汇（精选） 9"), column("select name, count(*) from word group by name"))
        assertEquals(listOf("四级核心词汇（精选） n", "高考必备词汇（精选） y"), column("select name, selected from book order by name"))
    }

    @Test
    fun aRoundLearnsTheDaysWordsThenTestsThemCountingFirstTryHitsAndRecordsTheResult() {
        // This book holds 7 words, so a round at 20 a day covers all 7.
        choose(books(), "大学", "考研基础词汇（精选）")
        val controller = homeController()
        val home = controller.get()
        assertEquals("来背20个单词", text(home, R.id.btn_start))
        home.findViewById<View>(R.id.btn_start).performClick()
        val learn = follow(home, WordLearnActivity::class.java)
        val letters = learn.findViewById<FlexboxLayout>(R.id.fbl_word)
        // The word is shown one letter per view in the flexbox, so it is rebuilt by joining their
        // texts.
        fun word() = (0 until letters.childCount).joinToString("") { (letters.getChildAt(it) as TextView).text }
        assertEquals(listOf("背词 1/7", "abandon", "v. 放弃；抛弃"), listOf(learn.title.toString(), word(), text(learn, R.id.tv_cn)))
        // the word is spoken twice (the US voice), then the player stops
        val player = shadowOf(MyGlobal.mPlayer)
        // The wait ends only once the US voice of "abandon" has been set and the player has
        // stopped.
        assertTrue(waitWithClock { player.dataSource == voice("abandon", 2) && player.state == ShadowMediaPlayer.State.STOPPED })

        learn.onBackPressed()
        // Back asks first; cancel keeps the round going.
        assertEquals("不想背单词了", Host.screenTexts(learn).first())
        assertTrue(Host.click(learn, "取消"))
        assertFalse(learn.isFinishing)

        assertTrue(Host.click(learn, "下一个"))
        assertEquals(listOf("背词 2/7", "abstract"), listOf(learn.title.toString(), word()))
        // Five clicks bring the round to 7/7, and the sixth ends the learning part.
        repeat(6) { assertTrue(Host.click(learn, "下一个")) }
        // learning done, the last word still shown: the voice switch replays it, now British
        learn.findViewById<View>(R.id.dtv_change_tts).performClick()
        assertTrue(waitWithClock { player.dataSource == voice(word(), 1) })
        assertTrue(Host.click(learn, "开 始 测 试"))
        assertTrue(waitWithClock { learn.title.toString() == "测试 1/7" })

        val choices = learn.findViewById<RecyclerView>(R.id.rv_answer_list)
        // Returns an answer row: with right true, the option whose cn equals cn, and with false,
        // one whose cn differs. The row is scrolled into view so it has a view holder.
        fun choice(right: Boolean, cn: String): View {
            val adapter = choices.adapter as AnswerAdapter
            assertTrue(waitWithClock { adapter.itemCount == 3 })
            val position = (0 until 3).first { (adapter.getItem(it).cn == cn) == right }
            choices.scrollToPosition(position)
            Host.idle(100)
            return choices.findViewHolderForAdapterPosition(position)!!.itemView
        }
        choice(false, "v. 放弃；抛弃").performClick()
        // A wrong choice opens a dialog with the right entry for the word.
        val dialog = Host.shownDialog()!!
        assertEquals("abandon", dialog.findViewById<TextView>(R.id.tv_en).text.toString())
        assertTrue(waitWithClock { dialog.findViewById<TextView>(R.id.tv_cn).text.startsWith("v.放弃") })
        dialog.dismiss()
        // After the dismiss the test stays on word 1 and must answer it again; the loop below
        // restarts at 测试 1/7.
        Host.idle(2000)
        val book = org.json.JSONArray(java.io.File("stubs/data/files/books/kaoyan-basic.json").readText())
        for (i in 0 until 7) {
            assertTrue(waitWithClock { learn.title.toString() == "测试 ${i + 1}/7" })
            // The right answer for word i is the "des" field of entry i in the book file, so the
            // test order follows the file order.
            choice(true, book.getJSONObject(i).getString("des")).performClick()
        }
        assertTrue(waitWithClock { learn.isFinishing })

        val result = follow(learn, WordResultActivity::class.java)
        // Only the word that was missed on the first try is marked w, even though it was answered
        // right later.
        assertEquals(listOf("w", "r", "r", "r", "r", "r", "r"), models(result.findViewById(R.id.rv_result_list)).map { (it as WordBean).answerFlag })
        assertEquals(listOf("abandon w", "abstract r", "accelerate r"), column("select en, flag from myword order by id").take(3))
        // A round adds its word count to learned: 0 + 7 = 7.
        assertEquals(listOf("7"), column("select learned from book"))
        // the whole book learned: learned = total at home, and nothing is left to learn
        controller.pause().resume()
        assertEquals("已背 7/7", text(home, R.id.tv_learn_state))
        // The tabs show 7 learned, 1 in the wrong-word book and 0 not yet learned.
        assertEquals(listOf("7", "已学习", "1", "错词本", "0", "未学习"),
            Host.visibleTexts(Robolectric.buildActivity(MyWordActivity::class.java).setup().get().findViewById(R.id.rv_myword_tab)))
        // 6 of 7 first-try hits score 85: the first two stars, not the third
        Host.idle(6000)
        // Progress above 0.9 counts a star's animation as played through.
        assertEquals(listOf(true, true, false), listOf(R.id.lav_result_lottie_l, R.id.lav_result_lottie_m, R.id.lav_result_lottie_r)
            .map { result.findViewById<LottieAnimationView>(it).progress > 0.9f })
    }

    @Test
    fun myWordsListLearnedWrongAndNotYetLearnedWordsToOpenOrPlay() {
        choose(books(), "大学", "四级核心词汇（精选）")
        val round = arrayListOf(WordBean(1, "ability", "n. 能力；才能", "", "", "", "", "四级核心词汇（精选）", "r", null),
            WordBean(2, "abroad", "adv. 在国外", "", "", "", "", "四级核心词汇（精选）", "w", null))
        // Building the result screen with this round is enough to store both words in the word
        // lists below.
        Robolectric.buildActivity(WordResultActivity::class.java, Intent(app, WordResultActivity::class.java).putExtra("list", round)).setup()

        val controller = Robolectric.buildActivity(MyWordActivity::class.java).setup()
        val words = controller.get()
        // The book has 10 words, so 10 - 2 = 8 are not yet learned.
        assertEquals(listOf("2", "已学习", "1", "错词本", "8", "未学习"),
            Host.visibleTexts(words.findViewById(R.id.rv_myword_tab)))
        val pager = words.findViewById<ViewPager>(R.id.vp_myword_pager)
        fun listed(index: Int): List<String?> {
            val page = (pager.adapter!!.instantiateItem(pager, index) as androidx.fragment.app.Fragment).requireView()
            return models(page.findViewById(R.id.rv_ws_list)).map { (it as WordBean).en }
        }
        // Page 0 lists both words from the round, and page 1 only the one marked w.
        assertTrue(waitWithClock { listed(0) == listOf("ability", "abroad") && listed(1) == listOf("abroad") })
        pager.currentItem = 2
        // The not-learned list starts with the book's first word that was not in the round.
        assertTrue(waitWithClock { listed(2).firstOrNull() == "absence" })
        assertEquals(8, listed(2).size)

        pager.currentItem = 0
        Host.idle(500)
        assertTrue(Host.click(words, "abroad"))
        val dict = shadowOf(words).nextStartedActivity
        // Tapping a word opens the dictionary screen with the word as its "word" extra.
        assertEquals(listOf(WordDictActivity::class.java.name, "abroad"), listOf(dict.component!!.className, dict.getStringExtra("word")))
        val list = (pager.adapter!!.instantiateItem(pager, 0) as androidx.fragment.app.Fragment).requireView().findViewById<RecyclerView>(R.id.rv_ws_list)
        list.getChildAt(0).findViewById<View>(R.id.ibtn_play).performClick()
        // A row's play button plays the British voice (type 1) of that row's word.
        assertTrue(waitWithClock { playing() == listOf(voice("ability", 1)) })
        // leaving the screen releases its player
        val player = players.first { shadowOf(it).dataSource == voice("ability", 1) }
        controller.pause().stop().destroy()
        // END is the state a player reaches once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    @Test
    fun threeWordsAllRightEarnAllThreeStars() {
        choose(books(), "大学", "四级核心词汇（精选）")
        // Each of the three words is marked r, so every one is a first-try hit.
        val round = arrayListOf("ability", "abroad", "absence").mapIndexedTo(ArrayList()) { i, en -> WordBean(i + 1, en, "", "", "", "", "", "四级核心词汇（精选）", "r", null) }
        val result = Robolectric.buildActivity(WordResultActivity::class.java, Intent(app, WordResultActivity::class.java).putExtra("list", round)).setup().get()
        // Waits 6 s so that every star animation can finish.
        Host.idle(6000)
        assertEquals(listOf(true, true, true), listOf(R.id.lav_result_lottie_l, R.id.lav_result_lottie_m, R.id.lav_result_lottie_r)
            .map { result.findViewById<LottieAnimationView>(it).progress > 0.9f })
    }
}
