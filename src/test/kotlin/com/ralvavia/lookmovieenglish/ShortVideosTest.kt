/*
 * Exercises the home screen's short-videos tab: the topic tabs and their picker dialog, each
 * topic's random page of me_yxg videos, the video screen with its related list and full-screen
 * toggle, and the random page choice itself. openTab builds HomeActivity, switches to the tab and
 * stores the activity in home, so it must run before anything reads home. Waits poll the main
 * looper for up to ten seconds and fail the test if the condition still doesn't hold. Expected
 * counts come from the server through blocking LeanCloud calls, which fetch runs on a one-thread
 * pool.
 */
package com.ralvavia.lookmovieenglish

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.BindingAdapter
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.fx.FxVideoActivity
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity
import com.ralvavia.lookmovieenglish.ui.fragment.FxChildFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Executors

/** The short-videos tab: topics, a topic's random page, and the video screen with related videos. */
@RunWith(RobolectricTestRunner::class)
class ShortVideosTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()

        /**
         * Matched as exact strings, including the separator between the Chinese and English names.
         */
        val AUTHORS = setOf("TED演讲 ･ TEDTalks", "科学秀 ･ SciShow", "大想法 ･ BigThink",
            "生命学院 ･ The School of Life", "TED教育 ･ TEDEd")
    }

    /**
     * Set only by openTab.
     */
    private lateinit var home: HomeActivity

    /** Home on the short-videos tab. */
    private fun openTab(): ViewPager {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.idle(500)
        // The tab is chosen by clicking the on-screen text of home_nav_yx.
        assertTrue(Host.click(home, home.getString(R.string.home_nav_yx)))
        Host.idle(500)
        return home.findViewById(R.id.vp_fx_pager)
    }

    private fun child(pager: ViewPager, topic: Int) =
        (pager.adapter as FragmentPagerAdapter<*>).getItem(topic) as FxChildFragment

    private fun list(view: View, id: Int): RecyclerView = view.findViewById(id)

    /**
     * Null until the list first receives models.
     */
    private fun shown(rv: RecyclerView) = (rv.adapter as BindingAdapter).models

    /** Runs the main looper's clock on (refreshes start after their animation) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Host.idle(50)
        // Unlike RecordingTest's until, this one asserts itself, then idles another 100 ms before
        // returning.
        assertTrue(done())
        Host.idle(100)
    }

    /** Waits for a list's next page of videos (other than [before]) and returns them. */
    private fun loaded(rv: RecyclerView, before: List<Any?>? = null): List<LCObject> {
        // The !== check means a refresh counts only once a new list object is set, even if it
        // holds the same videos.
        until { shown(rv).let { it != null && it !== before && it.isNotEmpty() } }
        return shown(rv)!!.map { it as LCObject }
    }

    private fun tapItem(rv: RecyclerView, position: Int) {
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.fl_container).performClick()
    }

    /** Runs a blocking LeanCloud call off the main thread (its answers land on the main looper). */
    private fun <T> fetch(block: () -> T): T {
        // Waiting here through until keeps the main looper running while the worker blocks;
        // calling answer.get() straight away would stop the looper. The pool is shut down in
        // finally even when the wait fails.
        val pool = Executors.newSingleThreadExecutor()
        try {
            val answer = pool.submit(block)
            until { answer.isDone }
            return answer.get()
        } finally {
            pool.shutdown()
        }
    }

    /**
     * Counts the me_yxg rows that match where.
     */
    private fun count(where: LCQuery<LCObject>.() -> Unit) = fetch { LCQuery<LCObject>("me_yxg").apply(where).count() }

    @Test
    fun tabShowsTopicsAndMoreJumpsToTheChosenOne() {
        val pager = openTab()
        val tabs = home.findViewById<TabLayout>(R.id.tab_fx)
        // There are 21 topics, with 推荐 first and 英语 second.
        assertEquals(21, tabs.tabCount)
        assertEquals("推荐", tabs.getTabAt(0)!!.text)
        assertEquals("英语", tabs.getTabAt(1)!!.text)

        home.findViewById<View>(R.id.ibtn_more_tab).performClick()
        Host.idle(300)
        val dialog = Host.shownDialog()!!
        val grid = dialog.findViewById<RecyclerView>(R.id.rv_tab_list)
        // The more-tab dialog shows all 21 topics in five columns, every one laid out as a child.
        assertEquals(5, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(21, grid.adapter!!.itemCount)
        assertEquals(21, grid.childCount)
        // Choosing 心理 closes the dialog and moves both the pager and the tab strip to index 16.
        assertTrue(Host.click(home, "心理"))
        Host.idle(500)
        assertFalse(dialog.isShowing)
        assertEquals(16, pager.currentItem)
        assertEquals("心理", tabs.getTabAt(tabs.selectedTabPosition)!!.text)
    }

    @Test
    fun topicShowsARandomPageInTwoColumnsAndThePlayButtonNeedsAnAlbum() {
        // A null MyGlobal.lcObject means no album is chosen, so the play button shows
        // tj_global_tip instead of starting anything.
        MyGlobal.lcObject = null
        val fragment = child(openTab(), 0)
        val rv = list(fragment.requireView(), R.id.rv_tj_list)
        val first = loaded(rv)
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // 推荐 holds 12 videos: a random page of 10 is the newest ten or the last two.
        assertTrue(first.size in setOf(10, 2))
        val item = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(first[0].getString("title"), item.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(first[0].getString("author"), item.findViewById<TextView>(R.id.tv_author).text.toString())
        val dates = first.map { it.updatedAt }
        // Videos on a page come newest first by updatedAt.
        assertEquals(dates.sortedDescending(), dates)

        // Refreshing keeps the cached count and draws a page again.
        val refresh = fragment.requireView().findViewById<com.drake.brv.PageRefreshLayout>(R.id.rl_tj_refresh)
        val before = shown(rv)
        refresh.autoRefresh()
        assertTrue(loaded(rv, before).size in setOf(10, 2))

        val play = fragment.requireView().findViewById<View>(R.id.cv_play_pause)
        play.performClick()
        assertEquals(home.getString(R.string.tj_global_tip), ShadowToast.getTextOfLatestToast())
        // Once a wcw_wt row is set, play starts TjPlayActivity with that row as JSON in
        // INTENT_LCB. The row is cleared again afterwards so it does not reach other tests.
        MyGlobal.lcObject = fetch { LCQuery<LCObject>("wcw_wt").first }
        play.performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(TjPlayActivity::class.java.name, started.component!!.className)
        assertEquals(MyGlobal.lcObject!!.objectId,
            LCObject.parseLCObject(started.getStringExtra(TjPlayActivity.INTENT_LCB)).objectId)
        MyGlobal.lcObject = null
    }

    @Test
    fun videoPlaysWithItsTextAndARelatedTapPlaysInPlaceAndFullScreenToggles() {
        val rv = list(child(openTab(), 0).requireView(), R.id.rv_tj_list)
        val chosen = loaded(rv)[0]
        // A tap opens FxVideoActivity with the topic as category and, as total, the number of
        // videos by the five authors.
        tapItem(rv, 0)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(FxVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("推荐", intent.getStringExtra("category"))
        assertEquals(count { whereContainedIn("author", AUTHORS) }, intent.getIntExtra("total", 0))

        // The controller is kept so that configuration changes can be driven later.
        val controller: ActivityController<FxVideoActivity> = Robolectric.buildActivity(FxVideoActivity::class.java, intent).setup()
        val video = controller.get()
        assertEquals(chosen.getString("title"), video.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(chosen.getString("en_title"), video.findViewById<TextView>(R.id.tv_en_title).text.toString())
        assertEquals("视频简介：" + chosen.getString("desc"), video.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertEquals(chosen.getString("media_url"), video.simpleExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString())

        val related = list(video.window.decorView, R.id.rv_video_list)
        val page = loaded(related)
        assertTrue(page.all { it.getString("author") in AUTHORS })
        val other = page.indexOfFirst { it.objectId != chosen.objectId }
        val before = shown(related)
        // A related tap replaces the title and media URL in the same activity and loads a new
        // related page, again limited to the five authors.
        tapItem(related, other)
        assertEquals(page[other].getString("title"), video.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(page[other].getString("media_url"), video.simpleExoPlayer!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(loaded(related, before).all { it.getString("author") in AUTHORS })
        // Still open after 2.5 s of idling.
        Host.idle(2500)
        assertFalse(video.isFinishing)

        val player = video.findViewById<PlayerView>(R.id.player_view)
        // Full screen only requests landscape, so the test applies +land itself; the activity
        // survives the change as the same instance, and the player then fills the height with
        // FLAG_FULLSCREEN set.
        player.findViewById<View>(R.id.bt_fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertTrue(controller.get() === video)
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, player.layoutParams.height)
        assertTrue(video.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // Toggling back requests portrait, and after +port the player gets a positive height again
        // with the flag cleared.
        player.findViewById<View>(R.id.bt_fullscreen).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange()
        assertEquals(Configuration.ORIENTATION_PORTRAIT, video.resources.configuration.orientation)
        assertTrue(player.layoutParams.height > 0)
        assertTrue(video.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
    }

    @Test
    fun topicQueriesByTheFiveAuthorsForRecommendedElseByCategory() {
        val pager = openTab()
        // 推荐 mixes several categories, all from the five authors.
        val recommended = loaded(list(child(pager, 0).requireView(), R.id.rv_tj_list))
        assertTrue(recommended.all { it.getString("author") in AUTHORS })
        assertTrue(recommended.map { it.getString("category") }.distinct().size > 1)

        val english = loaded(list(child(pager, 1).requireView(), R.id.rv_tj_list))
        // 英语 is filtered by category alone, so other authors appear; its shown size equals the
        // category count, which holds only while the category fits on one page.
        assertEquals(count { whereEqualTo("category", "英语") }, english.size)
        assertTrue(english.all { it.getString("category") == "英语" })
        assertTrue(english.any { it.getString("author") !in AUTHORS })
    }

    @Test
    fun randomPageIsWithinTheCountAndOneBelowAPage() {
        val fragment = FxChildFragment.newInstance("英语")
        // total is private, so it is set through reflection before each draw. 300 draws of each
        // count make it very unlikely that any reachable page is missed.
        val total = FxChildFragment::class.java.getDeclaredField("total").apply { isAccessible = true }
        fun fragmentPages(count: Int) = (1..300).map { total.set(fragment, count); fragment.getPage() }.toSet()

        fun videoPages(count: Int): Set<Int> {
            // FxVideoActivity reads the total from its extra, and its private getPage is called
            // through reflection.
            val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FxVideoActivity::class.java)
                .putExtra("lcb", fetch { LCQuery<LCObject>("me_yxg").first }.toJSONString())
                .putExtra("category", "英语").putExtra("total", count)
            val video = Robolectric.buildActivity(FxVideoActivity::class.java, intent).setup().get()
            val getPage = FxVideoActivity::class.java.getDeclaredMethod("getPage").apply { isAccessible = true }
            return (1..300).map { getPage.invoke(video) as Int }.toSet()
        }

        // Worked numbers with pages of ten: 35 videos give pages 1 to 4 (the last holding 5), 30
        // give exactly 3, and 10 or 7 give page 1 only. Both sources must produce these same sets.
        for (pages in listOf(::fragmentPages, ::videoPages)) {
            assertEquals(setOf(1, 2, 3, 4), pages(35))
            assertEquals(setOf(1, 2, 3), pages(30))
            assertEquals(setOf(1), pages(10))
            assertEquals(setOf(1), pages(7))
        }
    }
}
