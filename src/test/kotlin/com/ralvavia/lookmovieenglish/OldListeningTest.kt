/*
 * Drives the listening screens under Robolectric: the category tabs and their album lists, an
 * album's track pages, the player, and the search screen with its history. Each test builds a real
 * activity, or hosts a fragment in FragmentHost, and then waits on the main looper with until()
 * for answers from the server that Host starts once per class. Rows are read by binding them
 * through each list's own adapter, so rows that are off screen can be checked too. The Globle
 * track list, album and position are static, so they are reset before every test. The companion
 * helpers are imported by OldVideosTest as well.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import com.ralvavia.lookmovieenglish.dao.DbManager
import com.ralvavia.lookmovieenglish.home.aty.MovieAty
import com.ralvavia.lookmovieenglish.search.SearchAty
import com.ralvavia.lookmovieenglish.utils.Globle
import com.ralvavia.lookmovieenglish.wt.AlbumAty
import com.ralvavia.lookmovieenglish.wt.AlbumFragment
import com.ralvavia.lookmovieenglish.wt.PlayAty
import com.ralvavia.lookmovieenglish.wt.TingFragment
import com.zhy.view.flowlayout.TagFlowLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older version's listening (Ximalaya albums through its SDK stand-in) and its search screen. */
@RunWith(RobolectricTestRunner::class)
class OldListeningTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()

        /** Row texts of a list (from row [from]), each row bound as the list binds it. */
        fun rows(rv: RecyclerView, id: Int, from: Int = 0): List<String> {
            // The list must already have an adapter; the !! throws if the screen has not set one
            // yet.
            val a = rv.adapter!!
            return (from until a.itemCount).map { i ->
                val holder = a.createViewHolder(rv, a.getItemViewType(i))
                // bindViewHolder wants the adapter's own holder type; the unchecked cast is
                // harmless because the holder was created by this same adapter.
                @Suppress("UNCHECKED_CAST")
                (a as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, i)
                // Every row from [from] onward must contain the view [id], or this throws; callers
                // pass from = 1 to skip a banner row that lacks it.
                holder.itemView.findViewById<TextView>(id).text.toString()
            }
        }

        /** Runs the main looper on until [done] holds (refreshes start after their animation). */
        fun until(done: () -> Boolean) {
            // The wait is capped at ten seconds of wall-clock time, and the looper is idled in 50
            // ms slices until then.
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) Host.idle(50)
            // A timeout becomes a test failure here instead of letting the caller carry on with
            // stale rows.
            assertTrue(done())
            // The extra idle lets work that the answer started, such as binding and animations,
            // settle before the caller asserts.
            Host.idle(100)
        }

        /**
         * With no intent, an explicit one for [cls] is built; setup() takes the activity through
         * create, start, resume and visible.
         */
        fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

        /**
         * FragmentHost is started with the fragment's class name and no arguments.
         */
        fun host(fragment: Class<out Fragment>): FragmentHost = start(FragmentHost::class.java,
            FragmentHost.extras(Intent(RuntimeEnvironment.getApplication(), FragmentHost::class.java), fragment.name, emptyMap()))

        /** The tags a flow layout holds (shown or not). */
        fun tags(view: View) = (0 until (view as ViewGroup).childCount).map { (view.getChildAt(it) as TextView).text.toString() }

        /**
         * nextStartedActivity consumes the intent, so each call returns the following start; the
         * !! fails when nothing was started.
         */
        fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity!!

        /** The (start, count) ranges a list's adapter announces as inserted. */
        fun inserted(rv: RecyclerView) = mutableListOf<Pair<Int, Int>>().also { ranges ->
            rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Ranges are appended in announcement order, so last() is always the most recent
                // insert.
                override fun onItemRangeInserted(start: Int, count: Int) { ranges += start to count }
            })
        }
    }

    @Before
    fun reset() {
        Launch.tellMediaPlayer()
        Globle.mList = ArrayList()
        Globle.album = Album()
        Globle.position = 0
    }

    /**
     * Looks up the first view with R.id.recyclerView under [view].
     */
    private fun list(view: View) = view.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun tabsListTheAlbumsOfTheirCategoryAndTagTenAPage() {
        val host = host(TingFragment::class.java)
        val pager = host.findViewById<ViewPager>(R.id.f_content)
        val adapter = pager.adapter as FragmentPagerAdapter
        // Seven tabs, and their titles must appear in exactly this order.
        assertEquals(listOf("影视", "音乐", "娱乐", "演讲", "脱口秀", "儿童", "电影"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        val films = list(adapter.getItem(0).requireView())
        // The observer is registered before the first page arrives so that every later insert is
        // recorded.
        val added = inserted(films)
        until { films.adapter!!.itemCount > 0 }
        // category 38, tag 影视: twelve albums, the most played first, ten a page, shown
        assertEquals(10, films.adapter!!.itemCount)
        assertNotNull(films.findViewHolderForAdapterPosition(0))
        assertEquals("老友记英语精讲", rows(films, R.id.tv)[0])
        assertEquals("22集", rows(films, R.id.tvTrackCount)[0])
        val refresh = adapter.getItem(0).requireView().findViewById<View>(R.id.refreshLayout) as RefreshLayout
        // a load-more that fails is asked again by the next one
        Host.serverDown = true
        try {
            refresh.autoLoadMore()
            // State None means the failed load-more has finished, and nothing has been added.
            until { refresh.state == RefreshState.None }
        } finally {
            Host.serverDown = false
        }
        // This load-more must ask again for the page that failed, giving rows 10 and 11 rather
        // than skipping ahead.
        refresh.autoLoadMore()
        until { films.adapter!!.itemCount > 10 }
        assertEquals(listOf("情景喜剧英语", "电影原声故事"), rows(films, R.id.tv).drop(10))
        // the rows a page adds are announced as inserted where they are, before and after the ad request
        assertEquals(10 to 2, added.last())
        until { refresh.state == RefreshState.None }
        refresh.autoRefresh()
        // A refresh replaces the list, and its first page is announced from 0 with count 10.
        until { added.last() == 0 to 10 && refresh.state == RefreshState.None }
        // 音乐 asks category 2 with tag 欧美; 电影 asks category 23 with no tag: all its albums
        val music = list(adapter.getItem(1).requireView())
        until { music.adapter!!.itemCount > 0 }
        assertEquals(listOf("欧美金曲学英语", "英文歌曲故事"), rows(music, R.id.tv))
        // The pager only creates pages near the current one, so tab 6 is selected before its view
        // is used.
        pager.currentItem = 6
        val movies = list(adapter.getItem(6).requireView())
        until { movies.adapter!!.itemCount > 0 }
        assertEquals(listOf("电影原声英语", "英语影评时间"), rows(movies, R.id.tv))

        // an album opens its page; the play button wants an album first
        films.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The click starts the album page with the Album parcelable under "album"; 101 is the id
        // of the first album.
        val album = next(host).getParcelableExtra<Album>("album")!!
        assertEquals(101L, album.id)
        host.findViewById<View>(R.id.stvGlobalPlay).performClick()
        // reset() left Globle.album blank, so the play button starts nothing here.
        assertEquals(null, shadowOf(host).nextStartedActivity)
        // the pages go with the tabs' fragment
        host.supportFragmentManager.run { beginTransaction().remove(fragments.first { it is TingFragment }).commitNow() }
        assertTrue(host.supportFragmentManager.fragments.none { it is AlbumFragment })

        // a tab the system recreates (no title but its arguments) lists its albums
        val again = start(FragmentHost::class.java, FragmentHost.extras(Intent(RuntimeEnvironment.getApplication(), FragmentHost::class.java),
            AlbumFragment::class.java.name, mapOf("title" to "音乐")))
        // The hosted fragment's views sit in the window's decor view.
        val restored = list(again.window.decorView)
        until { restored.adapter!!.itemCount > 0 }
        assertEquals(listOf("欧美金曲学英语", "英文歌曲故事"), rows(restored, R.id.tv))
    }

    @Test
    fun albumPagesItsTracksAndThePlayerPlaysPausesAndSteps() {
        // An album of 22 tracks, paged twenty at a time.
        val album = Album().apply { id = 101; albumTitle = "老友记英语精讲"; includeTrackCount = 22 }
        val page = start(AlbumAty::class.java, Intent(RuntimeEnvironment.getApplication(), AlbumAty::class.java).putExtra("album", album))
        val tracks = list(page.window.decorView)
        until { tracks.adapter!!.itemCount > 0 }
        // The first page holds 20 tracks; the load-more adds the last 2.
        assertEquals(20, tracks.adapter!!.itemCount)
        (page.findViewById<View>(R.id.refreshLayout) as RefreshLayout).autoLoadMore()
        until { tracks.adapter!!.itemCount > 20 }
        // Every track name, 1 to 22, in order.
        assertEquals((1..22).map { "第${it}集 老友记精讲" }, rows(tracks, R.id.tvName))

        // Tapping index 2 stores position 2 and all 22 tracks in Globle and starts PlayAty.
        tracks.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val intent = next(page)
        assertEquals(PlayAty::class.java.name, intent.component!!.className)
        assertEquals(2, Globle.position)
        assertEquals(22, Globle.mList.size)
        // Robolectric does not launch the intent itself, so PlayAty is started by hand from the
        // captured intent.
        val play = start(PlayAty::class.java, intent)
        val player = XmPlayerManager.getInstance(play)
        val title = play.findViewById<TextView>(R.id.tvTitle)
        Host.idle(200)
        // Index 2 is the third track, so the title is 第3集.
        assertEquals("第3集 老友记精讲", title.text.toString())
        assertTrue(player.isPlaying)
        val media = play.findViewById<View>(R.id.ivPlay)
        media.performClick()
        assertFalse(player.isPlaying)
        media.performClick()
        assertTrue(player.isPlaying)
        // Next moves from index 2 to 3, so the title becomes 第4集 and the player's index is 3.
        play.findViewById<View>(R.id.tvNext).performClick()
        assertEquals("第4集 老友记精讲", title.text.toString())
        assertEquals(3, player.currentIndex)
        // Five presses from index 3 stop at index 0: the title is 第1集 and Globle.position does not
        // go below 0.
        repeat(5) { play.findViewById<View>(R.id.tvPre).performClick() }
        assertEquals("第1集 老友记精讲", title.text.toString())
        assertEquals(0, Globle.position)
    }

    @Test
    fun albumPageOpenedWithTextsShowsThemAndPlaysWhatIsPlaying() {
        // The title joins cn_title and en_title with no separator, so the leading space in "
        // Friends" yields "老友记 Friends".
        val intent = Intent(RuntimeEnvironment.getApplication(), AlbumAty::class.java).putExtra("cn_title", "老友记")
            .putExtra("en_title", " Friends").putExtra("words_count", "1200").putExtra("course_count", "22")
        val page = start(AlbumAty::class.java, intent)
        Host.idle(1000)
        assertEquals("老友记 Friends", page.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Opened with texts and no album, the page lists no tracks.
        assertEquals(0, list(page.window.decorView).adapter!!.itemCount)
        page.findViewById<View>(R.id.stvGlobalPlay).performClick()
        // Unlike the blank album on the tab screen, the play button here starts PlayAty.
        assertEquals(PlayAty::class.java.name, next(page).component!!.className)
    }

    @Test
    fun searchKeepsItsHistoryFindsAlbumsPagedAndMoviesAndOpensThem() {
        // a phone is in touch mode: nothing has focus until the user taps the search box
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        val search = start(SearchAty::class.java)
        val hot = search.findViewById<View>(R.id.flowlayout_hot)
        // The hot words come from the server, so the test waits until they are shown.
        until { tags(hot).isNotEmpty() }
        // Five hot words, in this order; index 4 (故事) is tapped later.
        assertEquals(listOf("咖啡", "电影", "英语", "演讲", "故事"), tags(hot))
        val history = search.findViewById<View>(R.id.flowlayout_his)
        assertTrue(tags(history).isEmpty())

        val box = search.findViewById<EditText>(R.id.clearEditText)
        box.requestFocus()
        box.setText("英语")
        search.findViewById<View>(R.id.stvSearch).performClick()
        // A search adds its word to the history at once.
        assertEquals(listOf("英语"), tags(history))
        val results = list(search.window.decorView)
        until { results.adapter!!.itemCount > 0 }
        // Search results arrive ten a page; after one load-more there are 15, so the second page
        // holds 5.
        assertEquals(10, results.adapter!!.itemCount)
        val refresh = search.findViewById<View>(R.id.refreshLayout) as RefreshLayout
        until { refresh.state == RefreshState.None }
        // Scrolling down first lets the next check show that the load-more did not jump back to
        // the top.
        results.scrollToPosition(9)
        refresh.autoLoadMore()
        until { results.adapter!!.itemCount > 10 && refresh.state == RefreshState.None }
        // loading more keeps the scroll position and the one divider
        assertEquals(listOf(true, 1), listOf((results.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0, results.itemDecorationCount))
        val albums = rows(results, R.id.tv)
        assertEquals(15, albums.size)
        assertTrue(albums.all { "英语" in it })
        results.scrollToPosition(0)
        Host.idle(100)
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(AlbumAty::class.java.name, next(search).component!!.className)

        // the hot word searches; the movies tab finds films by their Chinese title
        search.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        until { refresh.state == RefreshState.None }
        (hot as TagFlowLayout).getChildAt(4).performClick()
        until { results.adapter!!.itemCount > 0 && refresh.state == RefreshState.None }
        assertTrue(rows(results, R.id.tv).all { "故事" in it })
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val movie = next(search)
        assertEquals(MovieAty::class.java.name, movie.component!!.className)
        // The movie screen gets its row as an LCObject in JSON under "obj".
        assertTrue("故事" in LCObject.parseLCObject(movie.getStringExtra("obj")).getString("cn_title"))

        // the history keeps each search; 清空 clears it
        search.findViewById<EditText>(R.id.clearEditText).setText("演讲")
        search.findViewById<View>(R.id.stvSearch).performClick()
        // The newest search comes first in the history.
        assertEquals(listOf("演讲", "英语"), tags(history))
        search.findViewById<View>(R.id.tvClearHis).performClick()
        assertTrue(tags(history).isEmpty())
        // Clearing empties the stored history table as well as the tags shown.
        assertTrue(DbManager.getDaoSession(search).searchHisDao.loadAll().isEmpty())
    }
}
