/*
 * Drives the app's launch flow under Robolectric: each test builds SplashActivity or HomeActivity,
 * acts on it, then checks which activity the application started next and whether the screen
 * finishes. The "isFirst" value in MyGlobal's shared preferences decides whether the consent
 * dialog appears, and accepting it writes that value. Host's waits and idles move time forward, so
 * the tests can check at set moments that the splash keeps its minimum time and that Home's second
 * back press exits.
 */
package com.ralvavia.lookmovieenglish

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.HomeActivity
import com.ralvavia.lookmovieenglish.ui.activity.SplashActivity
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
import org.robolectric.shadows.ShadowToast

/** Splash -> consent -> Home, and Home's navigation and exit. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun startSplash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Building the activity does not give it window focus, so the test reports focus itself;
        // the tests below expect the splash to start its work once focus arrives.
        splash.onWindowFocusChanged(true)
        return splash
    }

    /**
     * Robolectric removes the intent it returns, so two calls in a row check that exactly one
     * activity was started; it gives null when nothing was started.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun firstRunShowsConsentAndAcceptLeadsHomeAfterTheMinimumSplash() {
        val splash = startSplash()
        assertTrue(Host.waitFor { Host.shownDialog() != null })
        assertEquals("standin-splash-29", MyGlobal.splashPosId)
        assertEquals("standin-inter-29", MyGlobal.interstitialPosId)
        assertEquals(3, MyGlobal.rate)
        val dialog = Host.shownDialog()!!
        assertEquals(app.getString(R.string.ysxy), dialog.findViewById<TextView>(R.id.tv_content)!!.text.toString())

        dialog.findViewById<TextView>(R.id.btn_next)!!.performClick()
        // Together the two idles check the minimum splash time: nothing may start within 1.5 s of
        // accepting, and Home must have started by 2.5 s.
        Host.idle(1500)
        assertNull(nextStarted())
        Host.idle(1000)
        assertEquals(HomeActivity::class.java.name, nextStarted())
        assertTrue(splash.isFinishing)
        // Accepting stores isFirst = 1, the same value laterRunSkipsTheDialog writes by hand to
        // skip the dialog.
        assertEquals(1, MyGlobal.sharedPreferencesHelper?.getSharedPreference("isFirst", 0))
    }

    @Test
    fun cancellingConsentFinishesTheSplash() {
        val splash = startSplash()
        assertTrue(Host.waitFor { Host.shownDialog() != null })
        Host.shownDialog()!!.findViewById<TextView>(R.id.btn_cancel)!!.performClick()
        assertTrue(splash.isFinishing)
        // Waits longer than the 2.5 s an accepted start takes, so a Home started late would still
        // be caught.
        Host.idle(3000)
        assertNull(nextStarted())
    }

    @Test
    fun laterRunSkipsTheDialog() {
        MyGlobal.sharedPreferencesHelper?.put("isFirst", 1)
        val splash = startSplash()
        // focus lost and back (a page or dialog on top closed): no second fetch, one Home
        splash.onWindowFocusChanged(false)
        splash.onWindowFocusChanged(true)
        // With isFirst already 1, no consent dialog may appear within 1.5 s, even after focus is
        // lost and regained.
        assertFalse(Host.waitFor(1500) { Host.shownDialog() != null })
        Host.idle(2500)
        assertEquals(HomeActivity::class.java.name, nextStarted())
        // A second Home intent here would mean the regained focus started the flow a second time.
        assertNull(nextStarted())
    }

    @Test
    fun homeNavigationSwitchesPagesAndSecondBackExits() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        Host.idle(1000)
        val pager = home.findViewById<ViewPager>(R.id.vp_home_pager)
        assertEquals(0, pager.currentItem)
        for (title in listOf(R.string.home_nav_tj, R.string.home_nav_me, R.string.home_nav_yx)) {
            // The three taps end on the last title, and the pager lands on item 1.
            assertTrue(Host.click(home, home.getString(title)))
        }
        assertEquals(1, pager.currentItem)

        // The first back press only shows the exit hint and leaves Home open; a second press soon
        // after finishes it once Host.idle lets the finish run.
        home.onBackPressed()
        assertEquals(home.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        Host.idle(500)
        assertTrue(home.isFinishing)
    }
}
