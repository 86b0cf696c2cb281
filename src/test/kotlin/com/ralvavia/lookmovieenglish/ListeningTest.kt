/*
 * Drives the listening tab of HomeActivity and the TjPlayActivity screen under Robolectric,
 * against the server Host starts once for the class. It checks album paging and tabs, the shared
 * player and the floating play buttons. Each test starts from a blank MyGlobal, because the
 * player, the current album, the playing position and the bound views are static state shared
 * across screens and would carry over between tests. Setup also registers the clip URL's length
 * with ShadowMediaPlayer and gives every new player an empty source. Screens the code starts are
 * read back from the shadow application's started-activity queue and then built by hand.
 */
package com.ralvavia.lookmovieenglish

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.BindingAdapter
import com.drake.brv.PageRefreshLayout
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter
import com.ralvavia.lookmovieenglish.ui.fragment.FxChildFragment
import com.ralvavia.lookmovieenglish.ui.fragment.MovieFragment
import com.ralvavia.lookmovieenglish.ui.fragment.TjChildFragment
import com.ralvavia.lookmovieenglish.ui.fragment.TjFragment
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** The listening tab: albums by type, an album's tracks in the shared player, the floating play buttons. */
@RunWith(RobolectricTestRunner::class)
class ListeningTest {
    /**
     * startServer runs once before any test of the class, and tellMediaPlayer builds the clip URL
     * from the app.server system property.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()

        /** Every stand-in track lasts 2:05 on the host's MediaPlayer. */
        const val CLIP_MS = 125_000
    }

    /**
     * Resolved on each access, so every test gets the application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! throws if no screen has made the shared player yet, so use this only after something
     * has started playing.
     */
    private val player get() = MyGlobal.mPlayer!!

    @Before
    fun tellMediaPlayer() {
        // These statics outlive any activity. Without clearing them, a previous test's player,
        // album, position or views would change what the next screens show and do.
        MyGlobal.mPlayer = null
        MyGlobal.lcObject = null
        MyGlobal.currentPos = -1
        MyGlobal.aivPlayPause = null
        MyGlobal.tvIndex = null
        MyGlobal.tvSoundTitle = null
        val clip = System.getProperty("app.server").trimEnd('/') + "/files/media/clip.wav"
        // With this entry every track pointing at the clip reports 125 000 ms. The 02:05 total,
        // the seek-bar maximum of 125 and the end-of-track timings below all depend on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(CLIP_MS, 0))
        // a player given no media yet reports no duration, as on a device
        val none = DataSource.toDataSource("")
        // The empty source gets zero length, and the create listener sets it on each new player,
        // so a player no track has been set on can still be asked for its duration.
        ShadowMediaPlayer.addMediaInfo(none, ShadowMediaPlayer.MediaInfo(0, 0))
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.doSetDataSource(none) }
    }

    /**
     * setup() runs the activity through resume. The 300 ms idle lets start-up work settle before
     * the tab is tapped, and the method returns only once the first pager page has rows.
     */
    private fun openListeningTab(): ActivityController<HomeActivity> {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        Host.idle(300)
        // Host.click gives false when no view shows the text, so a missing tab fails here rather
        // than in a later, less clear step.
        assertTrue(Host.click(controller.get(), controller.get().getString(R.string.home_nav_tj)))
        assertTrue(Host.waitFor { titles(page(controller.get(), 0)).isNotEmpty() })
        return controller
    }

    /**
     * single() fails if the home screen holds no TjFragment or more than one.
     */
    private fun tj(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<TjFragment>().single()

    private fun page(home: HomeActivity, position: Int): TjChildFragment {
        val pager = tj(home).requireView().findViewById<ViewPager>(R.id.vp_tj_pager)
        // The casts fail if the pager has no FragmentPagerAdapter or the page at that position is
        // not a TjChildFragment.
        return (pager.adapter as FragmentPagerAdapter<*>).getItem(position) as TjChildFragment
    }

    /**
     * A null list, adapter or models list gives an empty result instead of throwing, so waitFor
     * can poll before the page exists. Every model must be an LCObject.
     */
    private fun titles(list: RecyclerView?): List<String?> =
        (list?.adapter as BindingAdapter?)?.models.orEmpty().map { (it as LCObject).getString("title") }

    /**
     * fragment.view stays null until the page has made its view; until then the result is empty.
     */
    private fun titles(fragment: Fragment) = titles(fragment.view?.findViewById(R.id.rv_tj_list))

    private fun tracks(play: TjPlayActivity) = titles(play.findViewById<RecyclerView>(R.id.rv_sound_list))

    /**
     * nextStartedActivity removes the intent it returns. Each start is therefore seen once, and
     * the call gives null when none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Fails unless the intent targets TjPlayActivity. It then builds that screen from the intent
     * and returns once its track list has rows.
     */
    private fun startPlay(intent: Intent): TjPlayActivity {
        assertEquals(TjPlayActivity::class.java.name, intent.component?.className)
        val play = Robolectric.buildActivity(TjPlayActivity::class.java, intent).setup().get()
        Host.idle(500)
        assertTrue(Host.waitFor { tracks(play).isNotEmpty() })
        return play
    }

    /** The play screen of an album as the server has it, with the intent TjPlayActivity.start builds. */
    private fun openAlbum(title: String): TjPlayActivity {
        var album: LCObject? = null
        // The query runs asynchronously and the callback keeps the first row found for the title.
        // waitFor polls until that row arrives.
        LCQuery<LCObject>("wcw_wt").whereEqualTo("title", title).findInBackground().subscribe { album = it.first() }
        assertTrue(Host.waitFor { album != null })
        // start builds the intent and starts it from the application context, so started() reads
        // it back from the application's queue.
        TjPlayActivity.start(app, album!!)
        return startPlay(started()!!)
    }

    private fun text(play: TjPlayActivity, id: Int) = play.findViewById<TextView>(id).text.toString()

    /**
     * Compares the resource the drawable was made from. It only holds for an ImageView whose
     * drawable came from a resource id.
     */
    private fun shows(view: View, drawable: Int) =
        shadowOf((view as ImageView).drawable).createdFromResId == drawable

    /**
     * Waiting on the position as well as on isPlaying makes sure the expected track runs, not one
     * left playing from before.
     */
    private fun clickAndWaitForPlay(play: TjPlayActivity, id: Int, position: Int) {
        play.findViewById<View>(id).performClick()
        assertTrue(Host.waitFor { MyGlobal.currentPos == position && player.isPlaying })
    }

    /**
     * Moving the main looper's clock is what advances ShadowMediaPlayer's position and fires
     * completion when a track runs past its end.
     */
    private fun playOut(ms: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms.toLong()))

    @Test
    fun albumsListByTypeTenAPageWithTabsInStepWithThePager() {
        val home = openListeningTab().get()
        val all = page(home, 0)
        // The first page holds ten albums; the two remaining ones arrive with the load-more below,
        // making twelve.
        assertEquals(10, titles(all).size)
        val texts = Host.visibleTexts(all.requireView())
        assertEquals(listOf("字母与发音", "从二十六个字母开始，一步一步学会发音。", "可可英语", "4"), texts.take(4))

        // a load-more that fails is asked again for the same page
        val more = all.requireView().findViewById<PageRefreshLayout>(R.id.rl_tj_refresh)
        // Each poll idles the clock, so the first load can finish and the layout returns to None
        // before load-more is asked for.
        assertTrue(Host.waitFor { Host.idle(50); more.state == RefreshState.None })
        // serverDown is reset in finally, so a failed assertion cannot leave the server down for
        // later tests.
        Host.serverDown = true
        try {
            assertTrue(more.autoLoadMore())
            Host.idle(1000)
            assertTrue(Host.waitFor { Host.idle(50); more.state == RefreshState.None })
        } finally {
            Host.serverDown = false
        }
        // The failed load added nothing, so the list is still at ten. The next load-more brings
        // rows 11 and 12, which shows the page number did not advance on the failure.
        assertEquals(10, titles(all).size)
        assertTrue(more.autoLoadMore())
        assertTrue(Host.waitFor { titles(all).size == 12 })
        assertEquals(listOf("剑桥少儿英语", "美剧口语精选"), titles(all).drop(10))

        val pager = tj(home).requireView().findViewById<ViewPager>(R.id.vp_tj_pager)
        // Tapping a tab moves the pager: 备考 is position 3. Setting the pager to 4 further down
        // checks the other direction, the tab selection following the pager.
        assertTrue(Host.click(home, "备考"))
        assertEquals(3, pager.currentItem)
        assertTrue(Host.waitFor { titles(page(home, 3)).isNotEmpty() })
        assertEquals(listOf("高中英语必修词汇", "四级听力真题精讲", "雅思听力技巧"), titles(page(home, 3)))

        pager.currentItem = 4
        val tabs = tj(home).requireView().findViewById<RecyclerView>(R.id.rv_tj_tab).adapter as TabAdapter
        assertEquals(4, tabs.selectedPosition)
        assertTrue(Host.waitFor { titles(page(home, 4)).isNotEmpty() })
        assertEquals(listOf("字母与发音", "儿童英文儿歌", "少儿自然拼读", "剑桥少儿英语"), titles(page(home, 4)))
    }

    @Test
    fun tappingAnAlbumListsItsTracksAndATrackPlaysOnToTheNext() {
        val home = openListeningTab().get()
        assertTrue(Host.click(home, "字母与发音"))
        // Tapping an album row stores it in MyGlobal.lcObject before the play screen is started.
        assertEquals("字母与发音", MyGlobal.lcObject?.getString("title"))
        val play = startPlay(started()!!)
        assertEquals((1..4).map { "字母与发音 第${it}集" }, tracks(play))

        // Tapping the second row plays index 1 and writes its title into the shared title view.
        assertTrue(Host.click(play, "字母与发音 第2集"))
        assertTrue(Host.waitFor { player.isPlaying })
        assertEquals(1, MyGlobal.currentPos)
        assertEquals("字母与发音 第2集", MyGlobal.tvSoundTitle?.text.toString())
        assertTrue(shows(play.findViewById(R.id.iv_play_pause), R.drawable.play_pause))
        // After 1.6 s of clock the current time reads 00:01. The total reads 02:05 from the 125
        // 000 ms clip: 125 s is 2 min 5 s.
        Host.idle(1600)
        assertEquals("00:01", text(play, R.id.tv_time_current))
        assertEquals("02:05", text(play, R.id.tv_time_total))

        val seekBar = play.findViewById<SeekBar>(R.id.seek_bar)
        // The seek bar counts whole seconds: 125 000 ms / 1000 = 125.
        assertEquals(125, seekBar.max)
        seekBar.progress = 100
        // Setting progress alone does not seek; the stop-tracking callback is what moves playback
        // to 100 s. After 1.6 s more the position is 101 s, shown as 01:41.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        Host.idle(1600)
        assertEquals(101, player.currentPosition / 1000)
        assertEquals("01:41", text(play, R.id.tv_time_current))

        // Pausing keeps the position: after 2 s more of clock the player is still at 101 s, and a
        // second tap resumes the same track, index 1.
        play.findViewById<View>(R.id.iv_play_pause).performClick()
        assertFalse(player.isPlaying)
        assertTrue(shows(play.findViewById(R.id.iv_play_pause), R.drawable.play_go))
        Host.idle(2000)
        assertEquals(101, player.currentPosition / 1000)
        play.findViewById<View>(R.id.iv_play_pause).performClick()
        assertTrue(player.isPlaying)
        assertEquals(1, MyGlobal.currentPos)

        // From 101 s, 25 s more passes the 125 s end of the clip. Completion then starts the next
        // track, index 2.
        playOut(25_000)
        assertTrue(Host.waitFor { MyGlobal.currentPos == 2 && player.isPlaying })
    }

    @Test
    fun previousAndNextStopAtBothEndsOfTheList() {
        val play = openAlbum("字母与发音")
        assertEquals(4, tracks(play).size)
        clickAndWaitForPlay(play, R.id.iv_play_pause, 0)

        // Previous on the first track does nothing: the position stays 0 and the player keeps
        // playing.
        play.findViewById<View>(R.id.iv_play_pre).performClick()
        Host.idle(200)
        assertEquals(0, MyGlobal.currentPos)
        assertTrue(player.isPlaying)

        // Three taps on next walk to the last of the four tracks, index 3.
        for (position in 1..3) clickAndWaitForPlay(play, R.id.iv_play_next, position)
        Host.idle(1000)
        // Next on the last track neither moves on nor restarts it: after 1 s of play the position
        // still reads 1 s.
        play.findViewById<View>(R.id.iv_play_next).performClick()
        Host.idle(200)
        assertEquals(3, MyGlobal.currentPos)
        assertEquals(1, player.currentPosition / 1000)

        // When the last track ends there is no next one. The player stops and the button shows
        // play_go; previous then plays index 2.
        playOut(CLIP_MS)
        Host.idle(500)
        assertEquals(3, MyGlobal.currentPos)
        assertFalse(player.isPlaying)
        assertTrue(shows(play.findViewById(R.id.iv_play_pause), R.drawable.play_go))

        clickAndWaitForPlay(play, R.id.iv_play_pre, 2)
    }

    @Test
    fun aPlayScreenOpenedOverAPlayingTrackTakesItsLengthAndPlaysWithinItsOwnList() {
        val first = openAlbum("字母与发音")
        assertTrue(Host.click(first, "字母与发音 第4集"))
        assertTrue(Host.waitFor { player.isPlaying })
        val second = openAlbum("每日口语一百句")
        // The second screen opens while track 4 (index 3) of the first album plays, and its seek
        // bar takes that running track's length, 125.
        assertEquals(CLIP_MS / 1000, second.findViewById<SeekBar>(R.id.seek_bar).max)

        // That track finishing does not move into the second album's list: the position stays 3
        // and nothing plays. The second screen's own play button then starts its track 0.
        playOut(CLIP_MS)
        Host.idle(500)
        assertFalse(player.isPlaying)
        assertEquals(3, MyGlobal.currentPos)
        clickAndWaitForPlay(second, R.id.iv_play_pause, 0)
    }

    @Test
    fun timesShowAsMinutesAndSeconds() {
        val play = Robolectric.buildActivity(TjPlayActivity::class.java).get()
        // The input is in seconds and minutes are not capped at 59, so 6000 s shows as 100:00.
        // Both parts are zero-padded to two digits, so 125 shows as 02:05.
        val shown = listOf(0, 9, 10, 59, 60, 69, 125, 599, 600, 3599, 6000).map { play.calculateTime(it) }
        assertEquals(listOf("00:00", "00:09", "00:10", "00:59", "01:00", "01:09", "02:05", "09:59", "10:00", "59:59", "100:00"), shown)
    }

    @Test
    fun floatingButtonShowsWhetherThePlayerPlaysOnResume() {
        val controller = openListeningTab()
        val home = controller.get()
        val lottie = tj(home).requireView().findViewById<View>(R.id.lav_tj_lottie)
        val icon = tj(home).requireView().findViewById<View>(R.id.iv_play_pause_global)
        assertTrue(icon.isShown)
        assertFalse(lottie.isShown)

        assertTrue(Host.click(home, "每日口语一百句"))
        // Home is paused and stopped while the play screen is in front, then restarted and
        // resumed, so its resume check runs against a playing player.
        controller.pause().stop()
        val play = startPlay(started()!!)
        clickAndWaitForPlay(play, R.id.iv_play_pause, 0)
        controller.restart().resume()
        assertTrue(lottie.isShown)
        assertFalse(icon.isShown)
        // a page made later keeps the playing player
        assertTrue(Host.click(home, "实用"))
        Host.idle(500)
        controller.pause().resume()
        assertTrue(lottie.isShown)

        // Pausing the player directly, with no screen involved, brings the icon back on the next
        // resume.
        player.pause()
        controller.pause().resume()
        assertTrue(icon.isShown)
        assertFalse(lottie.isShown)

        player.start()
        controller.pause().resume()
        assertTrue(lottie.isShown)
        // Here the button flips back without any resume, so the track's completion itself updates
        // it.
        playOut(CLIP_MS)
        Host.idle(200)
        assertTrue(icon.isShown)
        assertFalse(lottie.isShown)
    }

    @Test
    fun floatingButtonsOfFilmsShortVideosAndListeningReopenTheCurrentAlbum() {
        val home = openListeningTab().get()
        val fragments = home.supportFragmentManager.fragments
        val movie = fragments.filterIsInstance<MovieFragment>().single().requireView()
        val shortVideos = fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<FxChildFragment>().first().requireView()
        // Only the cv_play_pause that is a direct child of the tab's root is taken. The pager
        // pages hold views with the same id, which findViewById on the root could return instead.
        val listening = tj(home).requireView().let { root -> Host.find(root) { it.id == R.id.cv_play_pause && it.parent == root }!! }
        val listeningPage = page(home, 0).requireView().findViewById<View>(R.id.cv_play_pause)
        val buttons = listOf(movie.findViewById<View>(R.id.cv_play_pause), shortVideos.findViewById(R.id.cv_play_pause), listening, listeningPage)

        // With no album chosen yet, each button only shows the tj_global_tip toast and starts
        // nothing.
        for (button in buttons) {
            ShadowToast.reset()
            button.performClick()
            assertEquals(home.getString(R.string.tj_global_tip), ShadowToast.getTextOfLatestToast())
            assertNull(started())
        }

        assertTrue(Host.click(home, "每日口语一百句"))
        // This drains the play-screen start made by the album tap, so the intents read next come
        // from the buttons.
        started()
        val intents = buttons.map { it.performClick(); started()!! }
        for (intent in intents) {
            assertEquals(TjPlayActivity::class.java.name, intent.component?.className)
            // The album travels as a serialized LCObject string in the lcb extra, and all four
            // buttons carry the album tapped last.
            assertEquals("每日口语一百句", LCObject.parseLCObject(intent.getStringExtra("lcb")).getString("title"))
        }
        assertEquals((1..3).map { "每日口语一百句 第${it}集" }, tracks(startPlay(intents.first())))
    }
}
