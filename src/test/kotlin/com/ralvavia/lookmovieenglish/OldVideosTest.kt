/*
 * Drives the short-video topics, subscriptions, the player screen, the discovery tabs and the
 * saved lists under Robolectric, reusing OldListeningTest's companion helpers. Screens are checked
 * against LeanCloud query answers from the same server (fetch, zj, video) and against rows that a
 * test writes into the local DAO session before it opens a screen. Before each test the video view
 * manager is emptied, and the server switch is always restored in finally blocks. Activities are
 * opened from the intents that earlier clicks recorded, because Robolectric only records a start.
 */
package com.ralvavia.lookmovieenglish

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.host
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.inserted
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.next
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.rows
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.start
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.tags
import com.ralvavia.lookmovieenglish.OldListeningTest.Companion.until
import com.ralvavia.lookmovieenglish.bean.Author
import com.ralvavia.lookmovieenglish.bean.Favorite
import com.ralvavia.lookmovieenglish.bean.Word
import com.ralvavia.lookmovieenglish.bean.YxgVideo
import com.ralvavia.lookmovieenglish.dao.DbManager
import com.ralvavia.lookmovieenglish.discovery.DisFragment
import com.ralvavia.lookmovieenglish.discovery.ListFragment
import com.ralvavia.lookmovieenglish.discovery.TypeAty
import com.ralvavia.lookmovieenglish.home.aty.MovieAty
import com.ralvavia.lookmovieenglish.me.aty.AboutAty
import com.ralvavia.lookmovieenglish.me.aty.MyMovieAty
import com.ralvavia.lookmovieenglish.me.aty.MyVideoAty
import com.ralvavia.lookmovieenglish.me.aty.MyWordAty
import com.ralvavia.lookmovieenglish.yx.MyDyAty
import com.ralvavia.lookmovieenglish.yx.VideoAty
import com.ralvavia.lookmovieenglish.yx.YxChildFragment
import com.ralvavia.lookmovieenglish.yx.YxFragment
import com.ralvavia.lookmovieenglish.yx.ZjAty
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import org.junit.Assert.assertTrue
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.reactivex.Observable
import xyz.doikki.videoplayer.player.VideoViewManager

/** The older version's short videos, subscriptions, discovery and "my" lists. */
@RunWith(RobolectricTestRunner::class)
class OldVideosTest {
    companion object {
        /**
         * Static for JUnit; the server is started once, before this class's tests.
         */
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    /** A device runs each test in a new process: DKPlayer's manager forgets the players earlier tests' screens left. */
    @Before
    fun media() {
        // Players registered by screens from earlier tests would otherwise still be held by the
        // shared manager.
        VideoViewManager.instance().removeAll()
        Launch.tellMediaPlayer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = DbManager.getDaoSession(app)

    /** The first answer of a LeanCloud call (answers land on the main looper). */
    private fun <T : Any> fetch(call: () -> Observable<T>): T {
        var answer: T? = null
        call().subscribe { answer = it }
        until { answer != null }
        return answer!!
    }

    /**
     * The me_yxg_zj row of the given author.
     */
    private fun zj(author: String) = fetch { LCQuery<LCObject>("me_yxg_zj").whereEqualTo("author", author).firstInBackground }

    /**
     * The me_yxg row with the given title.
     */
    private fun video(title: String) = fetch { LCQuery<LCObject>("me_yxg").whereEqualTo("title", title).firstInBackground }

    private fun list(view: View, id: Int = R.id.recyclerView) = view.findViewById<RecyclerView>(id)

    private fun refresh(view: View) = view.findViewById<View>(R.id.refreshLayout) as RefreshLayout

    /**
     * Scrolls first so the holder exists, then clicks the whole row when id is 0, or else the
     * child view with that id.
     */
    private fun tap(rv: RecyclerView, position: Int, id: Int = 0) {
        rv.scrollToPosition(position)
        Host.idle(100)
        val item = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == 0) item else item.findViewById(id)).performClick()
    }

    /**
     * Reads BaseVideoView's private mUrl by reflection; this breaks if the field is renamed.
     */
    private fun url(player: BaseVideoView<*>) = BaseVideoView::class.java.getDeclaredField("mUrl").run { isAccessible = true; get(player) }

    /**
     * Builds the Author from a channel row, in the constructor's order: objectId, author, desc,
     * image_url, c, category and tag.
     */
    private fun authorOf(zj: LCObject) = Author(zj.objectId, zj.getString("author"), zj.getString("desc"),
        zj.getString("image_url"), zj.getLong("c"), zj.getString("category"), zj.getString("tag"))

    @Test
    fun topicsListTheirVideosWithBannersAndThePickerJumps() {
        val host = host(YxFragment::class.java)
        val pager = host.findViewById<ViewPager>(R.id.d_content)
        val adapter = pager.adapter as FragmentPagerAdapter
        // There are 22 topics and 推荐 is the current one; its page is item 1.
        assertEquals(22, adapter.count)
        assertEquals("推荐", adapter.getPageTitle(pager.currentItem))
        val recommended = adapter.getItem(1).requireView()
        val grid = list(recommended)
        // More than one row is needed because row 0 holds the banners.
        until { grid.adapter!!.itemCount > 1 }
        // a refresh's page is announced as rows inserted after the banner row
        val added = inserted(grid)
        refresh(recommended).autoRefresh()
        until { added.isNotEmpty() && refresh(recommended).state == RefreshState.None }
        // 推荐: the five talk channels' twelve videos, a random page of ten, after the banner row
        val videos = rows(grid, R.id.tvAuthor, 1)
        // Twelve videos with a random page of ten means the page holds either 10 or the remaining
        // 2.
        assertTrue(videos.size in setOf(10, 2))
        // Exactly one insert, starting at 1 just after the banner row, covering the whole page.
        assertEquals(listOf(1 to videos.size), added)
        assertTrue(videos.all { it in ShortVideosTest.AUTHORS })
        // banners: me_yxg_zj rows of the topic tagged banner; one opens its channel
        until { Host.find(recommended) { it.id == R.id.banner_image } != null }
        Host.find(recommended) { it.id == R.id.banner_image }!!.performClick()
        val channel = next(host)
        assertEquals(ZjAty::class.java.name, channel.component!!.className)
        val zj = start(ZjAty::class.java, channel)
        val author = LCObject.parseLCObject(channel.getStringExtra("obj")).getString("author")
        // The opened channel's row is one tagged banner.
        assertEquals("banner", zj(author).getString("tag"))
        val own = list(zj.window.decorView)
        until { own.adapter!!.itemCount > 0 }
        assertTrue(rows(own, R.id.tvAuthor).all { it == author })
        // a video opens the player with its topic and the topic's count
        tap(grid, 1)
        val play = next(host)
        assertEquals(VideoAty::class.java.name, play.component!!.className)
        assertEquals("推荐", play.getStringExtra("mTitle"))
        // The count is passed as a string: "12" for the twelve videos.
        assertEquals("12", play.getStringExtra("total"))

        host.findViewById<View>(R.id.ivTabDlg).performClick()
        Host.idle(100)
        // The picker lists topic names; tapping 心理 moves the pager to that topic.
        assertTrue(Host.click(host, "心理"))
        assertEquals("心理", adapter.getPageTitle(pager.currentItem))
        val mind = list(adapter.getItem(pager.currentItem).requireView())
        until { mind.adapter!!.itemCount > 1 }
        val topic = fetch { LCQuery<LCObject>("me_yxg").whereEqualTo("category", "心理").findInBackground() }
        // Sets are compared because the page's order is not checked.
        assertEquals(topic.map { it.getString("title") }.toSet(), rows(mind, R.id.tvTitle, 1).toSet())

        // a topic the system recreates (no title but its arguments) lists the same videos
        val again = start(FragmentHost::class.java, FragmentHost.extras(Intent(app, FragmentHost::class.java),
            YxChildFragment::class.java.name, mapOf("title" to "心理")))
        val restored = list(again.window.decorView)
        until { restored.adapter!!.itemCount > 1 }
        assertEquals(topic.map { it.getString("title") }.toSet(), rows(restored, R.id.tvTitle, 1).toSet())
    }

    @Test
    fun subscriptionsShowTheAuthorsAndTheirVideosAndOpenTheirPages() {
        // Two subscriptions are stored before the screen opens, so its first tab shows them.
        listOf("科学秀 ･ SciShow", "职场英语 ･ WorkTalk").forEach { dao.authorDao.insert(authorOf(zj(it))) }
        val host = host(YxFragment::class.java)
        val pager = host.findViewById<ViewPager>(R.id.d_content)
        // Tab 0 is the subscriptions page, with its authors row list and video grid.
        pager.currentItem = 0
        val page = (pager.adapter as FragmentPagerAdapter).getItem(0).requireView()
        val authors = list(page, R.id.recyclerViewDy)
        val grid = list(page)
        until { authors.adapter!!.itemCount == 2 && grid.adapter!!.itemCount > 0 }
        assertEquals(setOf("科学秀 ･ SciShow", "职场英语 ･ WorkTalk"), rows(authors, R.id.tvAuthor).toSet())
        // The two subscribed authors have three videos between them.
        assertEquals(3, grid.adapter!!.itemCount)
        assertTrue(rows(grid, R.id.tvAuthor).all { it in setOf("科学秀 ･ SciShow", "职场英语 ･ WorkTalk") })
        tap(authors, 0)
        // peek waits without consuming the intent; next() then consumes it.
        until { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(ZjAty::class.java.name, next(host).component!!.className)
        page.findViewById<View>(R.id.ivMyDy).performClick()
        assertEquals(MyDyAty::class.java.name, next(host).component!!.className)

        val mine = start(MyDyAty::class.java)
        val rowsShown = list(mine.window.decorView)
        assertEquals(2, rowsShown.adapter!!.itemCount)
        // Deleting the first row removes one author from both the table and the list.
        tap(rowsShown, 0, R.id.tvDelete)
        assertEquals(1, dao.authorDao.loadAll().size)
        assertEquals(1, rowsShown.adapter!!.itemCount)
        // back on the page a refresh shows the one left; its videos are announced as rows inserted
        val added = inserted(grid)
        refresh(page).autoRefresh()
        until { added.isNotEmpty() && refresh(page).state == RefreshState.None }
        assertEquals(1, authors.adapter!!.itemCount)
        // The refresh announces the whole grid as inserted from 0.
        assertEquals(0 to grid.adapter!!.itemCount, added.last())
    }

    @Test
    fun playerShowsTheAuthorRelatedVideosAndTogglesSubscriptionAndFavourite() {
        val talk = video("学一门语言的四个秘诀")
        val intent = Intent(app, VideoAty::class.java).putExtra("obj", talk.toJSONString())
            .putExtra("mTitle", "推荐").putExtra("total", "12")
        val screen = start(VideoAty::class.java, intent)
        val dy = screen.findViewById<TextView>(R.id.tvDy)
        // Waits both for the subscribe text and for the related videos.
        until { dy.text.isNotEmpty() && list(screen.window.decorView).adapter!!.itemCount > 0 }
        assertEquals("TED演讲 ･ TEDTalks", screen.findViewById<TextView>(R.id.tvAuthor).text.toString())
        assertEquals(zj("TED演讲 ･ TEDTalks").getString("desc"), screen.findViewById<TextView>(R.id.tvAuthorDesc).text.toString())
        val related = list(screen.window.decorView)
        assertTrue(rows(related, R.id.tvAuthor).all { it in ShortVideosTest.AUTHORS })
        assertEquals("Four Secrets of Learning a Language", screen.findViewById<TextView>(R.id.tvEnTitle).text.toString())
        val player = screen.findViewById<VideoView>(R.id.videoView)
        // The player is given the row's media_url.
        assertEquals(talk.getString("media_url"), url(player))
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)

        // Subscribing stores the author, and pressing again removes it.
        dy.performClick()
        assertEquals("取消订阅", dy.text.toString())
        assertEquals(listOf("TED演讲 ･ TEDTalks"), dao.authorDao.loadAll().map { it.author })
        dy.performClick()
        assertEquals("订阅", dy.text.toString())
        assertTrue(dao.authorDao.loadAll().isEmpty())
        // Saving stores the video by object_id, and pressing again removes it.
        val save = screen.findViewById<View>(R.id.ivSave)
        save.performClick()
        assertEquals(talk.objectId, dao.yxgVideoDao.loadAll().single().object_id)
        save.performClick()
        assertTrue(dao.yxgVideoDao.loadAll().isEmpty())

        // a related video takes the player's place; the author card opens the channel
        val other = rows(related, R.id.tvTitle)[0]
        tap(related, 0)
        assertEquals(other, screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        screen.findViewById<View>(R.id.tvAuthor).performClick()
        assertEquals(ZjAty::class.java.name, next(screen).component!!.className)
    }

    @Test
    fun playerWithoutTheServerStopsLoadingItsRelatedVideos() {
        val intent = Intent(app, VideoAty::class.java).putExtra("obj", video("学一门语言的四个秘诀").toJSONString())
            .putExtra("mTitle", "推荐").putExtra("total", "12")
        // The finally block brings the server back even if the wait fails.
        Host.serverDown = true
        try {
            val screen = start(VideoAty::class.java, intent)
            // The loading indicator hiding marks the failed related-videos request as finished.
            until { screen.pbLoading.visibility != View.VISIBLE }
            assertEquals(0, list(screen.window.decorView).adapter!!.itemCount)
        } finally {
            Host.serverDown = false
        }
    }

    @Test
    fun discoveryListsRowsOfTheTabItsLabelsOpenTheirRowsAndPagesGoThroughTheWebView() {
        val host = host(DisFragment::class.java)
        val pager = host.findViewById<ViewPager>(R.id.d_content)
        val adapter = pager.adapter as FragmentPagerAdapter
        // Twelve discovery tabs; tab 0 is the music ListFragment.
        assertEquals(12, adapter.count)
        val music = adapter.getItem(0) as ListFragment
        val rv = list(music.requireView())
        val labels = music.requireView().findViewById<TagFlowLayout>(R.id.flowlayout_lbl)
        until { rv.adapter!!.itemCount > 0 && tags(labels).isNotEmpty() }
        assertEquals(listOf("流行", "摇滚", "民谣"), tags(labels))
        // Ten rows, all of type 音乐, with "Blowin' in the Wind" first.
        assertEquals(10, rv.adapter!!.itemCount)
        assertEquals("Blowin' in the Wind", rows(rv, R.id.tv_title)[0])
        assertTrue(rows(rv, R.id.tvType).all { it == "音乐" })
        refresh(music.requireView()).autoRefresh()
        // After a refresh there are still ten rows: the refresh replaces them rather than adding
        // more.
        until { rv.adapter!!.itemCount == 10 }

        // share hands the row's page on; a row shown as a page loads it in the hidden WebView,
        // whose script hands back the video address: the player plays it and the row keeps it
        tap(rv, 0, R.id.stvShare)
        val share = next(host)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser wraps a send intent whose text ends with the row's media path.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/files/media/clip.wav"))
        // Row 2 is shown as a page, so its player area loads the page in the WebView.
        tap(rv, 2, R.id.player_container)
        // The WebView is held in MainActivity's static field.
        val web = shadowOf(MainActivity.mWebView)
        assertTrue(web.lastLoadedUrl.endsWith("/haokan.baidu.com/v.html?vid=10"))
        val script = web.getJavascriptInterface("java_obj") as ListFragment.InJavaScriptLocalObj
        // The server's base address comes from the app.server system property.
        val base = System.getProperty("app.server").trimEnd('/')
        // The script interface is called directly, as the page's script would call it.
        script.showDescription("$base/files/media/clip.wav?t=1")
        Host.idle(100)
        assertEquals("$base/files/media/clip.wav?t=1", url(music.mVideoView))
        // The idle gives the row's update time to reach the server before it is read back.
        Host.idle(500)
        val row = fetch { LCQuery<LCObject>("me_discovery").whereEqualTo("title", "Someone Like You").firstInBackground }
        // The stored video_url drops the "?t=1" query that the player was given.
        assertEquals(listOf("link", "$base/files/media/clip.wav"), listOf(row.getString("show"), row.getString("video_url")))
        assertEquals(434L, row.getLong("play_count"))

        // a label opens the rows of its category
        labels.getChildAt(1).performClick()
        val type = next(host)
        // Child 1 is 摇滚, and its category goes to TypeAty.
        assertEquals("摇滚", type.getStringExtra("category"))
        val rock = start(TypeAty::class.java, type)
        val rocks = list(rock.window.decorView)
        until { rocks.adapter!!.itemCount > 0 }
        assertEquals(listOf("We Will Rock You", "Bohemian Rhapsody 合唱", "Viva La Vida 乐队版", "Let It Be 现场版"), rows(rocks, R.id.tv_title))
    }

    @Test
    fun discoveryTabsShowTheirRowsAgainWhenTheScreenIsMadeAgain() {
        val screen = Robolectric.buildActivity(FragmentHost::class.java,
            FragmentHost.extras(Intent(app, FragmentHost::class.java), DisFragment::class.java.name, emptyMap())).setup()
        val first = list(screen.get().findViewById(R.id.d_content))
        until { first.adapter!!.itemCount > 0 }
        // Recreating the activity rebuilds the tab fragments, and the first tab must list its rows
        // again.
        screen.recreate()
        val music = list(screen.get().findViewById(R.id.d_content))
        until { music.adapter!!.itemCount > 0 }
        assertEquals("Blowin' in the Wind", rows(music, R.id.tv_title)[0])
    }

    @Test
    fun myListsPageDeleteAndOpenTheirScreens() {
        (1..31).forEach { dao.favoriteDao.insert(Favorite(null, "电影$it", "Film $it", "", "", "初级", "3", "90", "story", "", "", "可可英语", "")) }
        val movies = start(MyMovieAty::class.java)
        val grid = list(movies.window.decorView)
        until { grid.adapter!!.itemCount == 30 && refresh(movies.window.decorView).state == RefreshState.None }
        // a film deleted from the first page: the next page still brings the 31st
        tap(grid, 0, R.id.stvMovieDel)
        // The delete removes the row from the table as well as from the grid.
        assertEquals(30, dao.favoriteDao.count())
        assertEquals("电影2", rows(grid, R.id.tv)[0])
        refresh(movies.window.decorView).autoLoadMore()
        // 29 left on the page plus the 31st gives 30 again.
        until { grid.adapter!!.itemCount == 30 }
        assertEquals("电影31", rows(grid, R.id.tv).last())
        tap(grid, 0)
        val film = next(movies)
        assertEquals(MovieAty::class.java.name, film.component!!.className)
        // The film screen gets the row's fields, such as en_title.
        assertEquals("Film 2", film.getStringExtra("en_title"))

        val talk = video("学一门语言的四个秘诀")
        // Two saved videos are stored, "mine" second.
        dao.yxgVideoDao.insert(YxgVideo(talk.objectId, talk.getString("title"), talk.getString("en_title"), "", "", talk.getString("author"), "", "英语", ""))
        val mine = video("蜜蜂怎样找到回家的路")
        dao.yxgVideoDao.insert(YxgVideo(mine.objectId, mine.getString("title"), mine.getString("en_title"), "", "", mine.getString("author"), "", "科普", ""))
        val videos = start(MyVideoAty::class.java)
        val vl = list(videos.window.decorView)
        until { vl.adapter!!.itemCount == 2 }
        // The last one inserted is listed first.
        assertEquals(listOf("蜜蜂怎样找到回家的路", "学一门语言的四个秘诀"), rows(vl, R.id.tvTitle))
        tap(vl, 0)
        until { shadowOf(videos).peekNextStartedActivity() != null }
        val opened = next(videos)
        assertEquals(VideoAty::class.java.name, opened.component!!.className)
        assertEquals(mine.objectId, LCObject.parseLCObject(opened.getStringExtra("obj")).objectId)
        // Opened from the saved list, the player gets total "0".
        assertEquals("0", opened.getStringExtra("total"))
        tap(vl, 0, R.id.tvDelete)
        assertEquals(listOf(talk.objectId), dao.yxgVideoDao.loadAll().map { it.object_id })

        (1..31).forEach { dao.wordDao.insert(Word(null, "word$it", "词$it", "/wɜːd/", "", "CET4", "", "", "", "", "")) }
        val words = start(MyWordAty::class.java)
        val wl = list(words.window.decorView)
        until { wl.adapter!!.itemCount == 30 && refresh(words.window.decorView).state == RefreshState.None }
        refresh(words.window.decorView).autoLoadMore()
        until { wl.adapter!!.itemCount == 31 }
        tap(wl, 0)
        Host.idle(100)
        // Tapping a word shows its Chinese meaning.
        assertEquals(View.VISIBLE, wl.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvWordCn).visibility)
        tap(wl, 0, R.id.stvWordNote)
        // The note button removes the word from the table: 31 becomes 30.
        assertEquals(30, dao.wordDao.count())

        val about = start(AboutAty::class.java)
        // The about screen shows version "2.5".
        assertEquals("2.5", about.findViewById<TextView>(R.id.tvVersion).text.toString())
    }
}
