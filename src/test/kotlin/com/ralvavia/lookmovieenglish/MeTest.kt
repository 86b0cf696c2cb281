/*
 * Exercises the me tab of HomeActivity under Robolectric against Host's server. It covers the word
 * book filled through WordDialog, the push switch kept in shared preferences, the cache-size row,
 * the about screen and the two browser pages. Screens started by a tap are taken from the shadow's
 * started-activity queue and built by follow, which checks their class first. Words reach the book
 * only through the dialog's save button, so the book tests depend on that path and on rows being
 * laid out in the RecyclerView.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.PageRefreshLayout
import com.hjq.widget.layout.SettingBar
import com.hjq.widget.view.SwitchButton
import com.ralvavia.lookmovieenglish.other.AppConfig
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.AboutActivity
import com.ralvavia.lookmovieenglish.ui.activity.BrowserActivity
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordDictActivity
import com.ralvavia.lookmovieenglish.ui.activity.word.WordSavedActivity
import com.ralvavia.lookmovieenglish.ui.dialog.WordDialog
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The me tab: word book, push switch, cache, about and the terms pages. */
@RunWith(RobolectricTestRunner::class)
class MeTest {
    /**
     * startServer runs once, before any test in this class.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new HomeActivity and taps the me tab. The 500 ms idles let start-up loads
     * finish and the page lay out before its rows are tapped.
     */
    private fun meTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.idle(500)
        assertTrue(Host.click(home, home.getString(R.string.home_nav_me)))
        Host.idle(500)
        return home
    }

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Removes the next started intent from the queue and fails if there is none or it targets
        // another class. It then builds that screen through resume and gives it a second of clock
        // for its loads.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        val activity = Robolectric.buildActivity(cls, next).setup().get()
        Host.idle(1000)
        return activity
    }

    /** Saves [word] as the films screen lets a user do: its WordDialog, the star, then closing it. */
    private fun saveThroughWordDialog(host: Activity, word: String) {
        WordDialog.Builder(host, word).setAutoDismiss(true).show()
        val dialog = Host.shownDialog()!!
        // Waiting for tv_more to show lets the word's lookup finish before the star is tapped.
        assertTrue(Host.waitFor { dialog.findViewById<View>(R.id.tv_more)!!.visibility == View.VISIBLE })
        dialog.findViewById<View>(R.id.iv_save)!!.performClick()
        dialog.dismiss()
    }

    /**
     * Only the children laid out in the RecyclerView are read, so rows scrolled out of view are
     * not seen.
     */
    private fun rows(book: WordSavedActivity): List<View> {
        val list = book.findViewById<RecyclerView>(R.id.rv_ws_list)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun words(book: WordSavedActivity) = rows(book).map { it.findViewById<TextView>(R.id.tv_en)!!.text.toString() }

    /**
     * first() throws if no laid-out row shows the word.
     */
    private fun row(book: WordSavedActivity, word: String) = rows(book).first { it.findViewById<TextView>(R.id.tv_en)!!.text.toString() == word }

    @Test
    fun wordSavedThroughWordDialogIsInTheBookNewestFirstAndGoneAfterDelete() {
        val home = meTab()
        saveThroughWordDialog(home, "hello")
        saveThroughWordDialog(home, "harbor")

        assertTrue(Host.click(home, "我的生词本"))
        val book = follow(home, WordSavedActivity::class.java)
        // Newest first: harbor, saved second, is on top.
        assertEquals(listOf("harbor", "hello"), words(book))
        // With only two saved words, a load-more must not add rows again: the adapter still counts
        // 2 after three seconds.
        book.findViewById<PageRefreshLayout>(R.id.rl_ws_refresh)!!.autoLoadMore()
        Host.idle(3000)
        assertEquals(2, book.findViewById<RecyclerView>(R.id.rv_ws_list)!!.adapter!!.itemCount)

        row(book, "harbor").findViewById<View>(R.id.ibtn_delete)!!.performClick()
        // The delete completes asynchronously; the poll idles the clock until only hello is left.
        assertTrue(Host.waitFor { Host.idle(100); words(book) == listOf("hello") })
        book.finish()

        // A new dialog for the deleted word reads its state again, and its star shows star_64.
        WordDialog.Builder(home, "harbor").show()
        assertEquals(R.drawable.star_64, shadowOf(Host.shownDialog()!!.findViewById<ImageView>(R.id.iv_save)!!.drawable).createdFromResId)
    }

    @Test
    fun wordBookRowShowsTheMeaningPlaysTheWordAndOpensTheDictionary() {
        val home = meTab()
        saveThroughWordDialog(home, "harbor")
        assertTrue(Host.click(home, "我的生词本"))
        val book = follow(home, WordSavedActivity::class.java)
        val row = row(book, "harbor")
        val meaning = row.findViewById<TextView>(R.id.tv_cn)!!

        // The meaning view toggles: the first tap shows the meaning, and the second puts the 查看释义
        // label back.
        meaning.performClick()
        assertEquals("n.港口 v.庇护 ", meaning.text.toString())
        meaning.performClick()
        assertEquals("查看释义", meaning.text.toString())

        // AppConfig.url maps the pronunciation link to the address the app really requests. Giving
        // that address 300 ms of media lets the sound end quickly.
        val voice = AppConfig.url("http://dict.youdao.com/dictvoice?audio=harbor&type=1")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(300, 0))
        val play = row.findViewById<ImageView>(R.id.ibtn_play)!!
        play.performClick()
        // While the sound plays, the button holds a running AnimationDrawable. When playback ends,
        // the animation is replaced by the sound03 resource.
        assertTrue((play.drawable as AnimationDrawable).isRunning)
        assertTrue(Host.waitFor { Host.idle(100); play.drawable !is AnimationDrawable })
        assertEquals(R.drawable.sound03, shadowOf(play.drawable).createdFromResId)

        // Tapping the row itself, not its buttons, opens WordDictActivity with the word in the
        // word extra.
        row.performClick()
        val dict = shadowOf(book).nextStartedActivity
        assertEquals(WordDictActivity::class.java.name, dict.component?.className)
        assertEquals("harbor", dict.getStringExtra("word"))
    }

    @Test
    fun pushSwitchSurvivesARestartOfTheFragment() {
        val home = meTab()
        val switch = home.findViewById<SwitchButton>(R.id.sb_setting_switch)!!
        // The switch starts on. The tap turns it off, a new HomeActivity reads it back as off, and
        // the push preference is stored as 0, against the default of 1 passed here.
        assertTrue(switch.isChecked)
        assertTrue(Host.click(home, "消息推送"))
        assertFalse(switch.isChecked)
        home.finish()

        val again = meTab()
        assertFalse(again.findViewById<SwitchButton>(R.id.sb_setting_switch)!!.isChecked)
        assertEquals(0, MyGlobal.sharedPreferencesHelper?.getSharedPreference("push", 1))
    }

    @Test
    fun cacheSizeIsShownAndClearedOnTap() {
        File(app.cacheDir, "pages").mkdirs()
        // A file of 3 × 1024 × 1024 bytes makes the size read in MB. Clearing removes the pages
        // folder but keeps the cache directory itself, and the row then reads 0B.
        File(app.cacheDir, "pages/old.bin").writeBytes(ByteArray(3 * 1024 * 1024))
        val home = meTab()
        val cache = home.findViewById<SettingBar>(R.id.sb_setting_cache)!!
        assertTrue(cache.rightText.toString().endsWith("MB"))

        assertTrue(Host.click(home, "清除缓存"))
        assertTrue(Host.waitFor { cache.rightText.toString() == "0B" })
        assertFalse(File(app.cacheDir, "pages").exists())
        assertTrue(app.cacheDir.exists())
    }

    @Test
    fun aboutShowsNameAndVersionAndTheTermsOpenInTheBrowser() {
        val home = meTab()
        assertTrue(Host.click(home, "关于我们"))
        val about = follow(home, AboutActivity::class.java)
        // The about screen must show the app name and 版本 2.9 somewhere among its visible texts.
        assertTrue(Host.visibleTexts(about.window.decorView).containsAll(listOf(app.getString(R.string.app_name), "版本 2.9")))

        // Each terms row is tapped on the home screen and opens BrowserActivity. The WebView's
        // last loaded URL must be that page's address as mapped by AppConfig.url.
        for ((label, page) in listOf("服务条款" to "service.htm", "隐私政策" to "hide.htm")) {
            assertTrue(Host.click(home, label))
            val browser = follow(home, BrowserActivity::class.java)
            val web = browser.findViewById<WebView>(R.id.wv_browser_view)!!
            assertEquals(AppConfig.url("https://www.app-site.example/$page"), shadowOf(web).lastLoadedUrl)
        }
    }
}
