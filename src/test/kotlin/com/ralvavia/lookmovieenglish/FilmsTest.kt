package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import com.brioal.selectabletextview.SelectableTextView
import com.drake.brv.BindingAdapter
import com.drake.brv.PageRefreshLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.ralvavia.lookmovieenglish.bean.Lrc
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.movie.MovieAlbumActivity
import com.ralvavia.lookmovieenglish.ui.activity.movie.MovieVideoActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordDictActivity
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter
import com.ralvavia.lookmovieenglish.ui.fragment.MovieChildFragment
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The films tab: categories, a film's courses, the course player with subtitles, word look-up. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilmsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    /**
     * A getter, so each read asks Robolectric for the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume and makes it visible; Host.click
     * and Host.find skip views that are not shown.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun pager(home: Activity) = home.findViewById<ViewPager>(R.id.vp_tj_pager)

    /**
     * The pager's adapter supplies the page at [index], cast to MovieChildFragment. Going by the
     * order the first test checks, index 4 is 演讲 and index 0 is 推荐.
     */
    private fun page(home: Activity, index: Int): MovieChildFragment =
        pager(home).adapter!!.instantiateItem(pager(home), index) as MovieChildFragment

    /**
     * requireView throws while the page has no view yet, so the page must already be created.
     */
    private fun grid(page: MovieChildFragment) = page.requireView().findViewById<RecyclerView>(R.id.rv_movie_list)

    /**
     * Reads the adapter's models, not its views, so rows that are not laid out count too; a null
     * model list gives an empty list.
     */
    private fun titles(list: RecyclerView): List<String?> =
        (list.adapter as BindingAdapter).models.orEmpty().map { (it as LCObject).getString("en_title") }

    /** Waits for [done] while the main looper's clock runs on (refresh animations and frames need it). */
    private fun waitWithClock(done: () -> Boolean): Boolean = Host.waitFor { Host.idle(20); done() }

    /** Clicks [text] once it is laid out on screen (the list shows it after its answer and a frame). */
    private fun clickWhenShown(activity: Activity, text: String) =
        assertTrue(text, waitWithClock { Host.click(activity, text) })

    /** Follows the activity [from] started last, as the system would. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity takes the intent off the shadow's queue, so each start can be
        // followed only once; a null intent fails the class-name check.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        // Builds the new activity from that very intent, so its extras reach it.
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Home -> films tab [tab] -> the film [film] -> its course [course], as a user taps through. */
    private fun openCourse(tab: String, film: String, course: String): MovieVideoActivity {
        val home = home()
        assertTrue(Host.click(home, tab))
        clickWhenShown(home, film)
        val album = follow(home, MovieAlbumActivity::class.java)
        clickWhenShown(album, course)
        val video = follow(album, MovieVideoActivity::class.java)
        // The player exists once the activity is set up, and it starts with playWhenReady true.
        val player = video.simpleExoPlayer!!
        assertTrue(player.playWhenReady)
        // Paused, so that the position stays where the test puts it. The host's audio output takes
        // the whole clip at once, which would put the position at its end; with the audio renderer
        // off the player keeps the position on its own clock.
        assertTrue(Host.click(video, "暂停"))
        assertFalse(player.playWhenReady)
        val selector = player.trackSelector as DefaultTrackSelector
        // Index of the first renderer that handles audio; first throws if the player has none.
        val audio = (0 until player.rendererCount).first { player.getRendererType(it) == C.TRACK_TYPE_AUDIO }
        selector.setParameters(selector.buildUponParameters().setRendererDisabled(audio, true))
        // Lines are read from the adapter, so this waits until the subtitle file has loaded and
        // been bound.
        assertTrue(waitWithClock { lines(video).isNotEmpty() })
        seekAndFollow(video, 0, 0)
        // Host.idle(100) runs the looper clock in two steps of 50 ms before the activity is
        // returned.
        Host.idle(100)
        return video
    }

    private fun lines(video: MovieVideoActivity): List<Lrc> =
        (video.recyclerView!!.adapter as BindingAdapter).models.orEmpty().map { it as Lrc }

    /**
     * Indices whose checked is exactly true, so a null checked counts as not highlighted; a list
     * of one index means exactly one line is marked.
     */
    private fun highlighted(video: MovieVideoActivity): List<Int> =
        video.lrcs!!.indices.filter { video.lrcs!![it].checked == true }

    /** Seeks the player and lets the activity's own position timer move the highlight. */
    private fun seekAndFollow(video: MovieVideoActivity, ms: Long, line: Int) {
        video.simpleExoPlayer!!.seekTo(ms)
        // Each poll first idles 20 ms of the looper clock. Host.waitFor gives up after 5000 ms of
        // real time, and the message then names the line and position.
        assertTrue("line $line at $ms ms", waitWithClock { highlighted(video) == listOf(line) })
    }

    /** Taps [word] inside [view] with a finger down and up on its middle. */
    private fun tapWord(view: TextView, word: String) {
        // First occurrence of [word] in the view's text.
        val start = view.text.indexOf(word)
        val layout = view.layout
        val line = layout.getLineForOffset(start)
        // Layout coordinates exclude padding, hence the added left padding. If the word runs from
        // 40 to 100 px with 16 px padding, x = 16 + 70 = 86.
        val x = view.totalPaddingLeft + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + word.length)) / 2
        // Vertical middle of the word's line, shifted by the top padding.
        val y = view.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point, 50 ms apart by event time, so the view reads a tap, not a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Counts wordbook rows whose en column equals [word]; use closes the cursor. MyGlobal.db must
     * already be open.
     */
    private fun savedWords(word: String): Int =
        MyGlobal.db!!.query("wordbook", null, "en = ?", arrayOf(word), null, null, null).use { it.count }

    @Test
    fun filmsTabKeepsSixCategoryTabsAndPagesInStep() {
        val home = home()
        val categories = listOf("推荐", "剧情", "电视", "动画", "演讲", "纪录片")
        val tabs = home.findViewById<RecyclerView>(R.id.rv_tj_tab).adapter as TabAdapter
        // The tab strip and the pager's page titles must hold the same six names in the same
        // order.
        assertEquals(categories, (0 until tabs.itemCount).map { tabs.getItem(it) })
        val pager = pager(home)
        assertEquals(categories, (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })

        // Both directions stay in step: tapping a tab moves the pager, and moving the pager moves
        // the tab's selection.
        assertTrue(Host.click(home, "演讲"))
        assertEquals(4, pager.currentItem)
        pager.currentItem = 1
        assertEquals(1, tabs.selectedPosition)
    }

    @Test
    fun categoryPageListsTheSeededFilmsOfItsCategoryNewestFirst() {
        val home = home()
        assertTrue(Host.click(home, "演讲"))
        val list = grid(page(home, 4))
        assertTrue(waitWithClock { titles(list).isNotEmpty() })
        // The order of the four titles is the newest-first order the page must show.
        assertEquals(listOf("Why We Read", "Finding Your Voice", "Learning to Listen", "The Power of Small Habits"), titles(list))
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        val shown = Host.visibleTexts(list)
        // The shown cells carry the Chinese title, the English title and the 中级 label.
        assertTrue(shown.containsAll(listOf("我们为何阅读", "Why We Read", "中级")))
    }

    @Test
    fun recommendedPagesTwentyFilmsOfTheSourceAtATime() {
        val home = home()
        val list = grid(page(home, 0))
        assertTrue(waitWithClock { titles(list).isNotEmpty() })
        // The first page of the recommended list holds exactly 20 films.
        assertEquals(20, titles(list).size)
        assertEquals("The Busy Hive", titles(list).first())

        // a load-more that fails is asked again for the same page
        val more = list.parent.parent as PageRefreshLayout
        // serverDown sets a system property, so it holds for the whole JVM. The finally block
        // turns it back off even when the wait fails, so later tests get answers.
        Host.serverDown = true
        try {
            more.autoLoadMore()
            // The failed request needs clock time to answer before the layout can return to
            // RefreshState.None.
            Host.idle(1000)
            assertTrue(waitWithClock { more.state == RefreshState.None })
        } finally {
            Host.serverDown = false
        }
        // With the server up, the list grows from 20 to exactly 22, and the two new films follow
        // the first page. So the failed attempt did not move the page on.
        more.autoLoadMore()
        assertTrue(waitWithClock { titles(list).size > 20 })
        assertEquals(listOf("Summer at the Farm", "The Lighthouse Keeper"), titles(list).drop(20))
        // The list only takes films of its own source, even on later pages.
        assertFalse("a film of another source", "Not Listed" in titles(list))
    }

    @Test
    fun filmOpensItsAlbumWithCoursesAndACourseOpensThePlayer() {
        val home = home()
        assertTrue(Host.click(home, "剧情"))
        clickWhenShown(home, "The Quiet Harbor")
        val album = follow(home, MovieAlbumActivity::class.java)
        val courses = album.findViewById<RecyclerView>(R.id.rv_movie_list)
        // Waits until the album's course list holds its three courses.
        assertTrue(waitWithClock { (courses.adapter as BindingAdapter).modelCount == 3 })
        val header = Host.visibleTexts(album.window.decorView)
        assertTrue(header.containsAll(listOf("静静的港湾", "The Quiet Harbor", "课程：3",
            "简介：一位老船长和小镇女孩在港湾边度过的一个夏天，对白缓慢清晰，适合入门。")))
        assertEquals(2, (courses.layoutManager as GridLayoutManager).spanCount)
        val titles = listOf("第1课 你好，有人在吗", "第2课 每条船都有名字", "第3课 风向在变")
        // MyGlobal.courseList keeps the courses in the album's order for later screens.
        assertEquals(titles, MyGlobal.courseList.map { it.getString("title") })

        clickWhenShown(album, "第2课 每条船都有名字")
        // coursePos is zero-based, so the second course is 1.
        assertEquals(1, MyGlobal.coursePos)
        val next = shadowOf(album).nextStartedActivity
        assertEquals(MovieVideoActivity::class.java.name, next.component?.className)
        // The chosen course travels as LCObject JSON in the INTENT_LCB extra and is parsed back
        // here.
        val course = LCObject.parseLCObject(next.getStringExtra(MovieVideoActivity.INTENT_LCB))
        assertEquals("第2课 每条船都有名字", course.getString("title"))
    }

    @Test
    fun coursePlaysWithSubtitlesThatSwitchModesAndSeekOnTap() {
        val video = openCourse("剧情", "The Quiet Harbor", "第1课 你好，有人在吗")
        assertEquals(listOf("Hello, is anyone there?", "The harbor is quiet tonight.",
            "I see a light on the water.", "Come home before dark."), lines(video).map { it.en_dialog })
        assertEquals(listOf(0), highlighted(video))
        val rows = video.recyclerView!!
        // The row at child index 0 holds the first line's Chinese text in tv_cn.
        val firstCn = rows.getChildAt(0).findViewById<TextView>(R.id.tv_cn)
        assertEquals("你好，有人在吗？", firstCn.text.toString())

        // Tapping 中英字幕 hides the rows' Chinese lines, and a view reading 英文字幕 is then on screen;
        // tapping that shows them again.
        assertTrue(Host.click(video, "中英字幕"))
        Host.idle(100)
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<TextView>(R.id.tv_cn).visibility)
        assertTrue(Host.click(video, "英文字幕"))
        Host.idle(100)
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<TextView>(R.id.tv_cn).visibility)

        // Tapping row 2 seeks at once to that line's start, 8000 ms. The highlight moves only
        // after the position timer runs in the 200 ms of clock.
        rows.getChildAt(2).performClick()
        assertEquals(8000L, video.simpleExoPlayer!!.currentPosition)
        Host.idle(200)
        assertEquals(listOf(2), highlighted(video))

        assertTrue(Host.click(video, "滚动播放"))
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.rl_jingting).visibility)
        assertEquals(View.GONE, video.findViewById<View>(R.id.rl_lrc_refresh).visibility)
        assertEquals("I see a light on the water.", video.tvEnJing!!.text.toString())
        assertEquals("我看到水面上有一盏灯。", video.tvCnJing!!.text.toString())
    }

    @Test
    fun highlightedLineIsTheLastOneStartedAtThePlayersPosition() {
        val video = openCourse("剧情", "The Quiet Harbor", "第1课 你好，有人在吗")
        // lines start at 1500, 4750, 8000 and 11250 ms
        seekAndFollow(video, 4750, 1)
        seekAndFollow(video, 7999, 1)
        seekAndFollow(video, 8000, 2)
        seekAndFollow(video, 12000, 3)
        seekAndFollow(video, 500, 0)
    }

    @Test
    fun courseDialogMarksTheCurrentCourseAndSwitchesToTheChosenOne() {
        val video = openCourse("剧情", "The Quiet Harbor", "第1课 你好，有人在吗")
        assertTrue(Host.click(video, "课程列表"))
        val dialog = Host.shownDialog()!!
        val grid = dialog.findViewById<RecyclerView>(R.id.rv_course_list)!!
        Host.idle(100)
        assertEquals(3, grid.adapter!!.itemCount)
        val orange = ContextCompat.getColor(app, R.color.orange)
        // A course cell is marked when its fl_container background is the orange color; the cast
        // assumes a ColorDrawable background.
        val marked = (0 until grid.childCount).map {
            (grid.getChildAt(it).findViewById<View>(R.id.fl_container).background as ColorDrawable).color == orange
        }
        assertEquals(listOf(true, false, false), marked)

        // Choosing a course closes the dialog, sets coursePos and the activity's lcObject, and
        // reloads the subtitles for that course.
        assertTrue(Host.click(video, "第3课 风向在变"))
        assertNull(Host.shownDialog())
        assertEquals(2, MyGlobal.coursePos)
        assertEquals("第3课 风向在变", video.lcObject!!.getString("title"))
        assertTrue(waitWithClock { lines(video).firstOrNull()?.en_dialog == "The wind is changing." })
    }

    @Test
    fun tappedWordShowsItsMeaningAndTheStarSavesAndUnsavesIt() {
        val video = openCourse("剧情", "The Quiet Harbor", "第1课 你好，有人在吗")
        // The first shown SelectableTextView among the subtitle rows whose text contains "harbor".
        val line = Host.find(video.recyclerView!!) { it is SelectableTextView && it.text.contains("harbor") }
        tapWord(line as TextView, "harbor")
        val dialog = Host.shownDialog()!!
        val meaning = dialog.findViewById<TextView>(R.id.tv_cn)!!
        // The meaning view shows only after the look-up answers.
        assertTrue(waitWithClock { meaning.isShown })
        assertEquals("harbor", dialog.findViewById<TextView>(R.id.tv_en)!!.text.toString())
        // The meaning text keeps its trailing space.
        assertEquals("n.港口 v.庇护 ", meaning.text.toString())
        assertEquals("英.[ˈhɑːbə]", dialog.findViewById<TextView>(R.id.tv_yb_en)!!.text.toString())
        assertEquals("美.[ˈhɑrbər]", dialog.findViewById<TextView>(R.id.tv_yb_am)!!.text.toString())

        val star = dialog.findViewById<View>(R.id.iv_save)!!
        // The star toggles: the first click adds one wordbook row, the second removes it.
        star.performClick()
        assertEquals(1, savedWords("harbor"))
        star.performClick()
        assertEquals(0, savedWords("harbor"))

        // 查看更多 closes the dialog and starts WordDictActivity with the word in its "word" extra.
        assertTrue(Host.click(video, "查看更多"))
        assertNull(Host.shownDialog())
        val next = shadowOf(video).nextStartedActivity
        assertEquals(WordDictActivity::class.java.name, next.component?.className)
        assertEquals("harbor", next.getStringExtra("word"))
    }

    @Test
    fun wordDictShowsTheScrapedEntry() {
        WordDictActivity.start(app, "harbor")
        // start() launches through the application context, so the intent is taken from the
        // application's shadow, not from an activity.
        val dict = Robolectric.buildActivity(WordDictActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val examples = dict.findViewById<RecyclerView>(R.id.rv_lj_list)
        // The two example sentences come with the answer, so the wait is on the examples' adapter.
        assertTrue(waitWithClock { examples.adapter!!.itemCount == 2 })
        Host.idle(100)
        // Texts are trimmed, since the views may carry surrounding whitespace.
        fun text(id: Int) = dict.findViewById<TextView>(id).text.toString().trim()
        assertEquals("harbor", text(R.id.tv_en))
        assertTrue(text(R.id.tv_cn), text(R.id.tv_cn).startsWith("n. 港口；避风港"))
        assertEquals("英 [ˈhɑːbə] 美 [ˈhɑrbər]", text(R.id.tv_yb_tts))
        assertEquals("port, haven", text(R.id.tv_tyc))
        assertEquals("a sheltered port where ships can take on or discharge cargo", text(R.id.tv_yyjs))
        // Blank lines between the tv_wlsy entries are ignored.
        assertEquals(listOf("港口", "海港"), text(R.id.tv_wlsy).lines().filter { it.isNotBlank() })
        val first = examples.getChildAt(0).findViewById<TextView>(R.id.tv_lj).text.toString()
        assertTrue(first, first.startsWith("The boats are safe in the harbor."))
    }

    @Test
    fun subtitleFileIsReadAsGbkWithTimedEnglishLinesAndTheirChineseLines() {
        // Built but not set up: parse is called as a plain method on an activity that has not been
        // created.
        val video = Robolectric.buildActivity(MovieVideoActivity::class.java).get()
        val lrc = video.parse(System.getProperty("app.server") + "/lrc/secrets-of-the-ocean-1.lrc")
        assertEquals(listOf(2400, 59900, 62350, 70050), lrc.map { it.timestamp })
        assertEquals("Strange fish make their own light.", lrc[2].en_dialog)
        // A timed English line with no Chinese line after it gets a null cn_dialog.
        assertEquals(listOf("海洋覆盖了地球的大部分。", "在深处，没有一丝光亮。", "奇特的鱼会自己发光。", null), lrc.map { it.cn_dialog })
        assertEquals("Listen to the whales.", lrc[3].en_dialog)
        // Only the first parsed line starts checked.
        assertEquals(listOf(true, false, false, false), lrc.map { it.checked })
    }
}
