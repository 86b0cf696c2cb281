/*
 * Starts the film screens of the home.aty and home.frg packages directly, with hand-made intents,
 * and checks them against Host's server. It covers genre pages, film and course screens,
 * favourites, word and dialogue lists and the study screens. Most checks read a screen's private
 * mList or isSaved through reflection in field. waitWithClock polls while advancing the
 * Robolectric clock, which lets async loads and players move on. Before each test,
 * Launch.tellMediaPlayer runs and a create listener records every new MediaPlayer in players, so
 * assertPlays checks the newest one. Fragments run inside FragmentHost, with their arguments
 * passed as string extras.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import com.ralvavia.lookmovieenglish.bean.Lrc
import com.ralvavia.lookmovieenglish.bean.Word
import com.ralvavia.lookmovieenglish.dao.DbManager
import com.ralvavia.lookmovieenglish.dao.WordDao
import com.ralvavia.lookmovieenglish.home.aty.DialogAty
import com.ralvavia.lookmovieenglish.home.aty.MovieAty
import com.ralvavia.lookmovieenglish.home.aty.ScrollingActivity
import com.ralvavia.lookmovieenglish.home.aty.StudyAty
import com.ralvavia.lookmovieenglish.home.aty.StudyAty2
import com.ralvavia.lookmovieenglish.home.aty.StudyDrawAty
import com.ralvavia.lookmovieenglish.home.aty.WordAty
import com.ralvavia.lookmovieenglish.home.frg.HomeFragment
import com.ralvavia.lookmovieenglish.home.frg.StudyFragment
import com.ralvavia.lookmovieenglish.home.frg.VideoFragment
import com.ralvavia.lookmovieenglish.search.SearchAty
import com.ralvavia.lookmovieenglish.utils.Globle
import com.scwang.smart.refresh.layout.api.RefreshLayout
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videoplayer.player.VideoView

/** The older version's film screens, each started directly as the runner does (jobs O1-O8). */
@RunWith(RobolectricTestRunner::class)
class OldFilmsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = System.getProperty("app.server").trimEnd('/')
    /**
     * Every MediaPlayer made during the test, in creation order; players.last() is the most
     * recently made.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun media() {
        Launch.tellMediaPlayer()
        val none = DataSource.toDataSource("")
        // Each test installs its own create listener: it gives every new player an empty source
        // and adds the player to this instance's list.
        ShadowMediaPlayer.setCreateListener { player, shadow -> shadow.doSetDataSource(none); players += player }
    }

    /**
     * Every extra is put as a String. A pair with a null second puts a null String, which the
     * screen reads back as null.
     */
    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, String?>): ActivityController<T> {
        val intent = Intent(app, cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Unlike MeTest's follow, this does not idle after setup; callers wait with waitWithClock
     * where loads must finish.
     */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * Idles 20 ms of clock on every poll, so delayed posts, network answers and player positions
     * advance while waiting.
     */
    private fun waitWithClock(done: () -> Boolean): Boolean = Host.waitFor { Host.idle(20); done() }

    /**
     * Retries the click until a view with the text appears, since rows arrive asynchronously. The
     * text is used as the failure message.
     */
    private fun clickWhenShown(activity: Activity, text: String) =
        assertTrue(text, waitWithClock { Host.click(activity, text) })

    /** A private field of the screen: the list it shows or its state. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T {
        // Walks up from the runtime class through its superclasses, so a field declared in a base
        // class is found too. Throws NoSuchFieldException if none matches. The value returned is
        // the live object, so later polls see rows added to it after this call.
        var cls: Class<*>? = owner.javaClass
        while (cls != null) {
            cls.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(owner) as T }
            cls = cls.superclass
        }
        throw NoSuchFieldException(name)
    }

    private fun titles(rows: List<Any?>) = rows.map { (it as LCObject).getString("title") }

    /** The titles of the [count] courses the screen lists, once its answer is in. */
    private fun courses(screen: Activity, count: Int): List<String?> {
        // Polling the object returned once only works because the screen adds into that same mList
        // rather than replacing it.
        val rows = field<List<LCObject>>(screen, "mList")
        assertTrue(waitWithClock { rows.size == count })
        return titles(rows)
    }

    /**
     * Builds the pronunciation request as it reaches the test server, with the dictionary path
     * under base, the text as given and type=2.
     */
    private fun voice(text: String) = "$base/dict.youdao.com/dictvoice?audio=$text&type=2"

    /** The last MediaPlayer made plays [url] (from [ms] on). */
    private fun assertPlays(url: String, ms: Int = 0) {
        val player = players.last()
        // First the source must match, then the player must reach STARTED, then its position must
        // fall within the second after ms: for ms = 8000, any position from 8000 to 8999 passes.
        assertEquals(DataSource.toDataSource(url), shadowOf(player).dataSource)
        assertTrue(url, waitWithClock { shadowOf(player).state == ShadowMediaPlayer.State.STARTED })
        assertTrue("${player.currentPosition} ms", player.currentPosition in ms until ms + 1000)
    }

    /** A tap on the cover reaches the controller's own prepare view, which starts the video. */
    private fun tapPlay(video: VideoView) = assertTrue(Host.find(video) { it is PrepareView && it.isClickable }!!.performClick())

    @Test
    fun homeFragmentListsEachGenreNewestFirstInPagesAndOpensAFilmAndSearch() {
        // FragmentHost.extras puts the fragment class and its arguments on the intent;
        // HomeFragment gets no arguments.
        val intent = FragmentHost.extras(Intent(app, FragmentHost::class.java), HomeFragment::class.java.name, emptyMap())
        val host = Robolectric.buildActivity(FragmentHost::class.java, intent).setup().get()
        val pager = host.findViewById<ViewPager>(R.id.vp_content)
        assertEquals(listOf("推荐", "剧情", "电视", "动画", "演讲", "纪录片"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        // instantiateItem returns the fragment the adapter already holds for that index, making it
        // only if needed, so repeated calls inside polls see the same page.
        fun page(i: Int) = pager.adapter!!.instantiateItem(pager, i) as StudyFragment
        fun films(i: Int) = field<List<LCObject>>(page(i), "mList").map { it.getString("en_title") }
        // The last visible text on a page is its load-more footer label.
        fun footer(i: Int) = Host.visibleTexts(page(i).requireView()).last()

        // 推荐: every film, 20 a page; a page with rows keeps load-more open, an empty one ends it
        assertTrue(waitWithClock { films(0).size == 20 })
        // The recommended page holds every film, newest first, and Not Listed comes first.
        assertEquals("Not Listed", films(0).first())
        val more = page(0).requireView().findViewById<View>(R.id.refreshLayout) as RefreshLayout
        assertTrue(waitWithClock { more.state == RefreshState.None })
        // a load-more that fails shows so, and the next one asks the same page again
        Host.serverDown = true
        try {
            more.autoLoadMore()
            assertTrue(waitWithClock { footer(0) == "Load Failed" })
        } finally {
            Host.serverDown = false
        }
        assertTrue(waitWithClock { more.state == RefreshState.None })
        more.autoLoadMore()
        // Twenty from page one plus the three of page two make 23, which shows the failed load did
        // not move the page on.
        assertTrue(waitWithClock { films(0).size == 23 })
        assertEquals(listOf("Summer at the Farm", "The Lighthouse Keeper"), films(0).takeLast(2))
        assertTrue(waitWithClock { footer(0) == "Pull Up To Load More" && more.state == RefreshState.None })
        // The third page comes back empty, which ends load-more: the footer reads No More Data and
        // the count stays 23.
        more.autoLoadMore()
        assertTrue(waitWithClock { footer(0) == "No More Data" })
        assertEquals(23, films(0).size)

        // 剧情: the story films only; a first page under 10 closes load-more at once
        pager.currentItem = 1
        assertTrue(waitWithClock { films(1).isNotEmpty() })
        // The story genre has six films. Fewer than ten on the first page closes load-more at
        // once, so the footer already reads No More Data.
        assertEquals(listOf("Not Listed", "The Last Train Home", "Paper Lanterns", "The Quiet Harbor", "Summer at the Farm",
            "The Lighthouse Keeper"), films(1))
        assertEquals("No More Data", footer(1))
        // Position 5 is 纪录片, the last genre, with its four films.
        pager.currentItem = 5
        assertTrue(waitWithClock { films(5).isNotEmpty() })
        assertEquals(listOf("The Busy Hive", "Rivers of the North", "Secrets of the Ocean", "Life in the Desert"), films(5))

        // Tapping a film starts MovieAty with that row as a serialized LCObject in the obj extra.
        // 搜索 opens SearchAty.
        clickWhenShown(host, "Paper Lanterns")
        val next = shadowOf(host).nextStartedActivity
        assertEquals(MovieAty::class.java.name, next.component?.className)
        assertEquals("纸灯笼", LCObject.parseLCObject(next.getStringExtra("obj")).getString("cn_title"))
        assertTrue(Host.click(host, "搜索"))
        assertEquals(SearchAty::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    @Test
    fun aFilmsPageTheSystemMakesAgainKeepsItsGenre() {
        // as the system does: the page's class made with no argument, then given the page's saved arguments
        val saved = StudyFragment.getInstance("纪录片").arguments!!
        // Each saved argument becomes a string extra for FragmentHost; the !! requires every
        // argument to be a non-null String.
        val args = saved.keySet().associateWith { saved.getString(it)!! }
        val intent = FragmentHost.extras(Intent(app, FragmentHost::class.java), StudyFragment::class.java.name, args)
        val host = Robolectric.buildActivity(FragmentHost::class.java, intent).setup().get()
        val page = host.supportFragmentManager.fragments.first { it is StudyFragment }
        assertTrue(waitWithClock { field<List<LCObject>>(page, "mList").isNotEmpty() })
        assertEquals(listOf("The Busy Hive", "Rivers of the North", "Secrets of the Ocean", "Life in the Desert"),
            field<List<LCObject>>(page, "mList").map { it.getString("en_title") })
    }

    @Test
    fun movieAtyShowsTheFilmFromEitherFormOfExtrasWithItsCoursesBySortAndOpensTheTappedCourse() {
        val movie = start(MovieAty::class.java, "obj" to Launch.row("@me_movies:en_title=The Quiet Harbor")).get()
        // courses returns once three course rows have arrived; here they are in order 1 to 3.
        assertEquals(listOf("第1课 你好，有人在吗", "第2课 每条船都有名字", "第3课 风向在变"), courses(movie, 3))
        // The counts appear as 单词：n and 课程：n, next to both titles of the film.
        assertTrue(Host.visibleTexts(movie.window.decorView).containsAll(listOf("静静的港湾", "The Quiet Harbor", "单词：12", "课程：3")))

        clickWhenShown(movie, "第2课 每条船都有名字")
        val next = shadowOf(movie).nextStartedActivity
        assertEquals(StudyDrawAty::class.java.name, next.component?.className)
        assertEquals("第2课 每条船都有名字", LCObject.parseLCObject(next.getStringExtra("obj")).getString("title"))
        // The tapped course opens StudyDrawAty with its row, the film's source and tags, and pos
        // 1, the tapped index.
        assertEquals(listOf("可可英语", "剧情 生活", 1), listOf(next.getStringExtra("source"), next.getStringExtra("tags"), next.getIntExtra("pos", -1)))
        // Globle.objects is set to the courses from the tapped index on: tapping course 2 of three
        // leaves courses 2 and 3.
        assertEquals(listOf("第2课 每条船都有名字", "第3课 风向在变"), titles(Globle.objects))

        // the separate extras "my films" passes
        val saved = start(MovieAty::class.java, "en_title" to "Little Fox Finds Home", "cn_title" to "小狐狸回家",
            "words_count" to "10", "course_count" to "3", "source" to "可可英语", "tags" to "动画 儿童").get()
        // With separate extras instead of obj, the screen still lists the film's three courses and
        // shows the Chinese title and counts passed in.
        assertEquals(listOf("第1课 我在森林里迷路了", "第2课 今晚月亮很亮", "第3课 我们去河边玩吧"), courses(saved, 3))
        assertTrue(Host.visibleTexts(saved.window.decorView).containsAll(listOf("小狐狸回家", "单词：10", "课程：3")))
    }

    @Test
    fun favouriteIsStoredOnceAndStillShowsSavedWhenTheScreenStartsAgain() {
        val film = Launch.row("@me_movies:en_title=Paper Lanterns")
        val favorites = DbManager.getDaoSession(app).favoriteDao
        val first = start(MovieAty::class.java, "obj" to film)
        // isSaved starts false for a film not yet in the favourite table.
        assertFalse(field<Boolean>(first.get(), "isSaved"))
        first.get().findViewById<View>(R.id.ibtnSave).performClick()
        first.get().findViewById<View>(R.id.ibtnSave).performClick()
        // After two taps in a row the table holds exactly one row, with the titles, course count,
        // tags and source taken from the film row.
        val stored = favorites.loadAll().single()
        assertEquals(listOf("纸灯笼", "Paper Lanterns", "2", "剧情 生活", "可可英语"),
            listOf(stored.cn_title, stored.en_title, stored.course_count, stored.tags, stored.source))
        // The first screen is destroyed before the next one is made, so only the database carries
        // the saved state across.
        first.pause().stop().destroy()

        val again = start(MovieAty::class.java, "obj" to film).get()
        assertTrue(field(again, "isSaved"))
        again.findViewById<View>(R.id.ibtnSave).performClick()
        // A tap on a screen that starts as saved does not add a second row: the count stays 1.
        assertEquals(1L, favorites.count())
        // The my-films form of extras, with the titles only, also finds the stored favourite.
        val fromMyFilms = start(MovieAty::class.java, "en_title" to stored.en_title, "cn_title" to stored.cn_title).get()
        assertTrue(field(fromMyFilms, "isSaved"))
    }

    @Test
    fun studyDrawPagesTheCoursesPlaysTheTappedOneAndOpensItsWordsAndDialogue() {
        val movie = start(MovieAty::class.java, "obj" to Launch.row("@me_movies:en_title=Maple Street Friends")).get()
        clickWhenShown(movie, "第1课 早上好，邻居")
        val draw = follow(movie, StudyDrawAty::class.java)
        val pages = draw.findViewById<RecyclerView>(R.id.recyclerView)
        // four courses ask for one draw-feed ad; none comes and the four pages stay
        Host.idle(200)
        // After 200 ms no ad has arrived and the four course pages remain.
        assertEquals(4, pages.adapter!!.itemCount)
        // Tapping the first course left all four courses in Globle.objects.
        assertEquals(listOf("第1课 早上好，邻居", "第2课 欢迎来参加派对", "第3课 今天街上好安静", "第4课 你能帮我搬这个箱子吗"), titles(Globle.objects))
        assertTrue(Host.visibleTexts(pages).containsAll(listOf("第1课 早上好，邻居", "Maple Street Friends", "美剧 日常")))

        // A single VideoView, the screen's mVideoView, plays whichever page is tapped.
        val video = field<VideoView>(draw, "mVideoView")
        pages.getChildAt(0).findViewById<View>(R.id.player_container).performClick()
        assertTrue(waitWithClock { video.currentPlayState == VideoView.STATE_PLAYING })
        assertPlays("$base/files/media/course.wav")

        pages.scrollToPosition(1)
        // Scrolling until the first page leaves the layout puts the video back to idle before the
        // second page is tapped.
        assertTrue(waitWithClock { pages.layoutManager!!.findViewByPosition(0) == null })
        assertEquals(VideoView.STATE_IDLE, video.currentPlayState)
        val second = pages.layoutManager!!.findViewByPosition(1)!!
        second.findViewById<View>(R.id.player_container).performClick()
        assertTrue(waitWithClock { video.currentPlayState == VideoView.STATE_PLAYING })

        second.findViewById<View>(R.id.stvWord).performClick()
        // The words button passes the second course's title. The dialogue button also passes the
        // source, that course's subtitle URL and its media URL.
        assertEquals("第2课 欢迎来参加派对", follow(draw, WordAty::class.java).intent.getStringExtra("title"))
        second.findViewById<View>(R.id.stvDialog).performClick()
        val dialog = follow(draw, DialogAty::class.java).intent
        assertEquals(listOf("第2课 欢迎来参加派对", "可可英语", "$base/lrc/maple-street-friends-2.lrc", "$base/files/media/course.wav"),
            listOf("title", "source", "lrc_url", "mp3").map { dialog.getStringExtra(it) })
    }

    @Test
    fun wordAtyListsTheCoursesWordsPlaysATappedOneAndKeepsASavedWordWhenStartedAgain() {
        val title = "第1课 你好，有人在吗"
        val first = start(WordAty::class.java, "title" to title)
        val words = field<List<Word>>(first.get(), "mList")
        assertTrue(waitWithClock { words.isNotEmpty() })
        // The course's four words arrive in this order.
        assertEquals(listOf("quiet", "harbor", "anyone", "hello"), words.map { it.w_en })

        clickWhenShown(first.get(), "harbor")
        // Tapping a word shows its phonetic and meaning and plays its pronunciation; once playback
        // starts, the loading bar is INVISIBLE.
        assertTrue(waitWithClock { Host.visibleTexts(first.get().window.decorView).containsAll(listOf("[ˈhɑːrbər]", "n. 港口 v. 庇护")) })
        assertPlays(voice("harbor"))
        assertEquals(View.INVISIBLE, first.get().findViewById<View>(R.id.pbLoading).visibility)

        val list = first.get().findViewById<RecyclerView>(R.id.recyclerView)
        list.getChildAt(1).findViewById<View>(R.id.stvWordNote).performClick()
        val stored = DbManager.getDaoSession(app).wordDao
        // The note button on row 1, harbor, stores the word with its course title in the word
        // table.
        assertEquals(listOf("harbor" to title), stored.loadAll().map { it.w_en to it.moviw_course })
        first.pause().stop().destroy()
        // Destroying the screen releases its player, so the last MediaPlayer ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)

        val again = start(WordAty::class.java, "title" to title).get()
        val shown = field<List<Word>>(again, "mList")
        assertTrue(waitWithClock { shown.size == 4 })
        // A new screen marks harbor saved from the table and the other three unsave.
        assertEquals(listOf("unsave", "saved", "unsave", "unsave"), shown.map { it.w_jz_en })
        Host.idle(100)
        again.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).findViewById<View>(R.id.stvWordNote).performClick()
        // Tapping the saved word's note button again leaves a single harbor row.
        assertEquals(1L, stored.queryBuilder().where(WordDao.Properties.W_en.eq("harbor")).count())
    }

    @Test
    fun wordsOfEveryCourseWhoseTitleHoldsTheTitleComeThirtyAPage() {
        // The title 第1课 brings the words of every course whose title holds it, 30 a page. Two
        // pages make 60, all 60 word and course pairs differ, and each course starts with 第1课.
        val aty = start(WordAty::class.java, "title" to "第1课").get()
        val words = field<List<Word>>(aty, "mList")
        val more = aty.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        assertTrue(waitWithClock { words.size == 30 && more.state == RefreshState.None })
        more.autoLoadMore()
        assertTrue(waitWithClock { words.size == 60 })
        assertEquals(words.size, words.map { it.w_en + it.moviw_course }.toSet().size)
        assertTrue(words.all { it.moviw_course!!.startsWith("第1课") })
    }

    @Test
    fun dialogueLinesComeFromTheServerOrFromTheCoursesGbkSubtitlesAndATapPlaysTheLine() {
        // another source: me_dialogs rows; a tap plays the line's own clip from its start
        val other = start(DialogAty::class.java, "title" to "第2课 明天见", "source" to "其他来源", "lrc_url" to null,
            "mp3" to "$base/files/media/course.wav").get()
        val rows = field<List<Any>>(other, "mList")
        // With this source the rows are LCObjects from the server, four lines for this course.
        assertTrue(waitWithClock { rows.size == 4 })
        assertEquals(listOf("See you tomorrow.", "Don't forget your umbrella.", "It may rain tonight.", "Good night."),
            rows.map { (it as LCObject).getString("d_en") })
        clickWhenShown(other, "It may rain tonight.")
        assertTrue(waitWithClock { "今晚可能下雨。" in Host.visibleTexts(other.window.decorView) })
        // A tap shows the line's Chinese and plays the line's own text as a pronunciation request,
        // with spaces sent as %20.
        assertPlays(voice("It%20may%20rain%20tonight."))

        // 可可英语: the course's GBK subtitle file; one audio for all lines, a tap plays from the line's time
        val kk = start(DialogAty::class.java, "title" to "第1课 你好，有人在吗", "source" to "可可英语",
            "lrc_url" to "$base/lrc/the-quiet-harbor-1.lrc", "mp3" to "$base/files/media/course.wav")
        val lines = field<List<Any>>(kk.get(), "mList")
        assertTrue(waitWithClock { lines.size == 4 })
        // Timestamps come from the subtitle file in milliseconds, 3250 ms apart: 1500, 4750, 8000,
        // 11250.
        assertEquals(listOf(1500, 4750, 8000, 11250), lines.map { (it as Lrc).timestamp })
        assertEquals("今晚港湾很安静。", (lines[1] as Lrc).cn_dialog)
        clickWhenShown(kk.get(), "I see a light on the water.")
        // Tapping the third line plays the course audio from 8000 ms, and tapping the first plays
        // it from 1500 ms.
        assertPlays("$base/files/media/course.wav", 8000)
        clickWhenShown(kk.get(), "Hello, is anyone there?")
        assertPlays("$base/files/media/course.wav", 1500)
        // 125 s of clock plays the audio on to completion.
        Host.idle(125_000)
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(players.last()).state)
        kk.pause().stop().destroy()
        // Destroying the screen releases its player, which ends in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
    }

    @Test
    fun studyAtyShowsTheCoursesWordsVideoAndDialogueInThreeTabs() {
        val course = Launch.row("@me_courses:title=第1课 你好，有人在吗")
        val screen = start(StudyAty::class.java, "obj" to course, "source" to "可可英语")
        val study = screen.get()
        val pager = study.findViewById<ViewPager>(R.id.vp_2)
        // Three tabs: words, video and dialogue. The words tab loads the course's four words.
        assertEquals(listOf("词汇", "视频", "对白"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        fun page(i: Int) = pager.adapter!!.instantiateItem(pager, i)
        assertTrue(waitWithClock { field<List<Word>>(page(0), "mList").size == 4 })

        assertTrue(Host.click(study, "视频"))
        assertEquals(1, pager.currentItem)
        val video = VideoFragment.videoView
        // The 视频 tab is pager position 1, and a tap on its prepare view starts the course video.
        tapPlay(video)
        assertTrue(waitWithClock { video.currentPlayState == VideoView.STATE_PLAYING })
        assertPlays("$base/files/media/course.wav")
        // leaving the screen and coming back plays on
        screen.pause().resume()
        assertEquals(VideoView.STATE_PLAYING, video.currentPlayState)

        assertTrue(Host.click(study, "对白"))
        assertEquals(2, pager.currentItem)
        // Moving to the dialogue tab, position 2, puts the video back to idle.
        assertEquals(VideoView.STATE_IDLE, video.currentPlayState)
        val lines = field<List<Any>>(page(2), "mList")
        assertTrue(waitWithClock { lines.size == 4 })
        // The dialogue tab parses the course's subtitle lines; the fourth is checked.
        assertEquals("Come home before dark.", (lines[3] as Lrc).en_dialog)
    }

    @Test
    fun studyAtyTabsKeepTheirCourseWhenTheScreenIsMadeAgain() {
        val course = Launch.row("@me_courses:title=第1课 你好，有人在吗")
        // made again on the words tab: its course's words come back
        val first = start(StudyAty::class.java, "obj" to course, "source" to "可可英语")
        assertTrue(Host.click(first.get(), "对白"))
        first.get().findViewById<ViewPager>(R.id.vp_2).currentItem = 0
        // The pager is set back to 0 before recreate, so the rebuilt screen opens on the words
        // tab, and that made-again page must find its course's four words again.
        first.recreate()
        val pager = first.get().findViewById<ViewPager>(R.id.vp_2)
        fun page(i: Int) = pager.adapter!!.instantiateItem(pager, i)
        assertTrue(waitWithClock { field<List<Word>>(page(0), "mList").size == 4 })
        assertEquals(listOf("quiet", "harbor", "anyone", "hello"), field<List<Word>>(page(0), "mList").map { it.w_en })
    }

    @Test
    fun studyAtyDialogueTabKeepsItsCourseWhenTheScreenIsMadeAgain() {
        val study = start(StudyAty::class.java, "obj" to Launch.row("@me_courses:title=第1课 你好，有人在吗"), "source" to "可可英语")
        assertTrue(Host.click(study.get(), "对白"))
        study.recreate()
        val pager = study.get().findViewById<ViewPager>(R.id.vp_2)
        // The rebuilt screen stays on position 2, and its dialogue page loads the four lines
        // again.
        assertEquals(2, pager.currentItem)
        val lines = field<List<Any>>(pager.adapter!!.instantiateItem(pager, 2), "mList")
        assertTrue(waitWithClock { lines.size == 4 })
        assertEquals("Come home before dark.", (lines[3] as Lrc).en_dialog)
    }

    @Test
    fun studyAtyWordsLoadMoreAfterAFailureBringsTheNextPage() {
        // the course's words are those whose course holds its title: "第1课" has 86, three pages
        val course = Launch.row("@me_courses:title=第1课 你好，有人在吗").replace("第1课 你好，有人在吗", "第1课")
        val study = start(StudyAty::class.java, "obj" to course, "source" to "可可英语").get()
        val pager = study.findViewById<ViewPager>(R.id.vp_2)
        val page = pager.adapter!!.instantiateItem(pager, 0) as Fragment
        val words = field<List<Word>>(page, "mList")
        val more = page.requireView().findViewById<View>(R.id.refreshLayout) as RefreshLayout
        assertTrue(waitWithClock { words.size == 30 && more.state == RefreshState.None })
        Host.serverDown = true
        try {
            more.autoLoadMore()
            assertTrue(waitWithClock { "Load Failed" in Host.visibleTexts(page.requireView()) })
        } finally {
            Host.serverDown = false
        }
        assertTrue(waitWithClock { more.state == RefreshState.None })
        more.autoLoadMore()
        // the second page of 30, not the third of 26
        assertTrue(waitWithClock { words.size == 60 })
        // 60 distinct word and course pairs show that no page was loaded twice.
        assertEquals(60, words.map { it.w_en + it.moviw_course }.toSet().size)
    }

    @Test
    fun studyAty2ShowsTheCourseWithItsVideoAndOpensItsWordsAndDialogue() {
        val course = Launch.row("@me_courses:title=第1课 你在这里做什么")
        val aty = start(StudyAty2::class.java, "obj" to course, "source" to "其他来源", "tags" to "剧情 生活").get()
        // The course title, Not Listed and the tags passed in all appear on the screen.
        assertTrue(Host.visibleTexts(aty.window.decorView).containsAll(listOf("第1课 你在这里做什么", "Not Listed", "剧情 生活")))
        val video = aty.findViewById<VideoView>(R.id.videoView)
        tapPlay(video)
        assertTrue(waitWithClock { video.currentPlayState == VideoView.STATE_PLAYING })
        // Tapping the prepare view plays the course media.
        assertPlays("$base/files/media/course.wav")

        assertTrue(Host.click(aty, "学单词"))
        // The words and dialogue buttons both carry the course's title.
        assertEquals("第1课 你在这里做什么", follow(aty, WordAty::class.java).intent.getStringExtra("title"))
        assertTrue(Host.click(aty, "学对白"))
        val dialog = follow(aty, DialogAty::class.java)
        val lines = field<List<Any>>(dialog, "mList")
        // With source 其他来源 the dialogue screen loads LCObject rows from the server, three for this
        // course.
        assertTrue(waitWithClock { lines.size == 3 })
        assertEquals("What are you doing here?", (lines[0] as LCObject).getString("d_en"))
    }

    @Test
    fun scrollingActivityListsTheFilmsCoursesOldestFirst() {
        val aty = start(ScrollingActivity::class.java, "obj" to Launch.row("@me_movies:en_title=Little Fox Finds Home")).get()
        val courses = courses(aty, 3)
        // The same film's courses come in the reverse of MovieAty's order: 3, 2, 1.
        assertEquals(listOf("第3课 我们去河边玩吧", "第2课 今晚月亮很亮", "第1课 我在森林里迷路了"), courses)
        // 100 ms more lets the rows lay out before their texts are read.
        Host.idle(100)
        assertTrue(Host.visibleTexts(aty.window.decorView).containsAll(courses))
    }
}
