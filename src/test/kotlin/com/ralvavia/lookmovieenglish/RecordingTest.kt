/*
 * Drives the app's login, dialect-record list, reply dialogs, rank and user-page screens under
 * Robolectric against a server that Host.startServer starts once per class, and checks both the
 * views and the rows the server stores. Screens are opened through the app's own start methods,
 * and follow then builds whichever activity the recorded Intent names, so screens chain the way
 * the app launches them. Asynchronous LeanCloud queries and UI work are awaited by polling until
 * while the looper runs, for at most ten seconds. The Before hook installs every login platform's
 * package, registers the two-second clip and clears the global user. The After hook clears the
 * simulated sign-in, so no test inherits another's user.
 */
package com.ralvavia.lookmovieenglish

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.drake.brv.BindingAdapter
import com.drake.brv.PageRefreshLayout
import com.hjq.umeng.Platform
import com.hjq.umeng.UmengClient
import com.hjq.umeng.UmengLogin
import com.ralvavia.lookmovieenglish.bean.RecordBean
import com.ralvavia.lookmovieenglish.other.AppConfig
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.ToolUtils
import com.ralvavia.lookmovieenglish.ui.activity.BrowserActivity
import com.ralvavia.lookmovieenglish.ui.activity.LoginActivity
import com.ralvavia.lookmovieenglish.ui.activity.fx.LoadMoreRecordsObserver
import com.ralvavia.lookmovieenglish.ui.activity.fx.XyAvatarActivity
import com.ralvavia.lookmovieenglish.ui.activity.fx.XyRankActivity
import com.ralvavia.lookmovieenglish.ui.activity.fx.XyRecordActivity
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.URL

/** Login, dialect recordings with their replies, the rank and a user's page, started directly. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    /**
     * JUnit needs BeforeClass methods to be static, hence the JvmStatic function in the companion;
     * the server is started once, before any test instance exists.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = Host.startServer()
    }

    /**
     * A getter rather than a stored value, so each test reads the application of its own
     * Robolectric environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * device registers media info under this exact URL, and the playback tests compare player data
     * sources against it, so all of them must build it the same way.
     */
    private val clip get() = System.getProperty("app.server") + "/files/media/clip.wav"

    /** This device has QQ and WeChat; the clip of the data plays two seconds. */
    @Before
    fun device() {
        // Only the package name is set on each PackageInfo; one is installed for every Platform
        // value, so the login screen finds each client present.
        Platform.values().forEach { p -> shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = p.packageName }) }
        // ShadowMediaPlayer plays only sources it has media info for; here the clip lasts 2000 ms
        // and takes 0 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), ShadowMediaPlayer.MediaInfo(2000, 0))
        // MyGlobal holds the signed-in user across tests, so it is cleared to start each test
        // signed out whatever ran before.
        MyGlobal.userBean = null
    }

    @After
    fun signOut() {
        // Without this reset, the LoginData one test hands to UmengClient would be given back to
        // the next test's login click.
        UmengClient.signedInUser = null
    }

    /** Runs the main looper, its clock going on, until [done] holds or ten seconds passed. */
    private fun until(done: () -> Boolean): Boolean {
        // The deadline is wall-clock time. done is checked before each 50 ms idle, so a condition
        // that already holds costs no wait, and the final check is returned for the caller to
        // assert.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) Host.idle(50)
        return done()
    }

    /**
     * nextStartedActivity removes the Intent it returns, so each launch can be followed only once.
     * Passing that same Intent to buildActivity keeps its extras, and setup takes the activity
     * through create, start and resume.
     */
    private fun <T : Activity> follow(from: Activity?, cls: Class<T>): T {
        val next = (if (from == null) shadowOf(app) else shadowOf(from)).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /**
     * rows stays null until the query answers, so an empty result still ends the wait, and a
     * timeout fails the assertion rather than returning nothing.
     */
    private fun rows(cls: String, where: LCQuery<LCObject>.() -> Unit): List<LCObject> {
        var rows: List<LCObject>? = null
        LCQuery<LCObject>(cls).apply(where).findInBackground().subscribe { rows = it }
        assertTrue(until { rows != null })
        return rows!!
    }

    /**
     * single() throws unless exactly one row has that objectId.
     */
    private fun row(cls: String, id: String) = rows(cls) { whereEqualTo("objectId", id) }.single()

    /** The login screen; with [user], the one QQ or WeChat gives back, as it does for this test's call. */
    private fun login(from: Activity?, user: UmengLogin.LoginData?, platform: Int = R.id.iv_login_qq): LoginActivity {
        // The order matters: the user is set before the platform click so that click receives it,
        // and the agree box is ticked first because without it the click only shows the terms
        // toast. A null user leaves the screen open and saves nothing, as
        // loginCancelledOrNotAgreedLeavesNoUser checks.
        val login = follow(from, LoginActivity::class.java)
        UmengClient.signedInUser = user
        login.findViewById<View>(R.id.cb_agree).performClick()
        login.findViewById<View>(platform).performClick()
        Host.idle(100)
        return login
    }

    private fun signIn(from: Activity?, unionid: String, name: String) {
        // Suits only users who finish signing in without the profile step, because it waits for
        // the login screen to finish.
        val login = login(from, UmengLogin.LoginData(unionid, name, "男", null))
        assertTrue(until { login.isFinishing })
    }

    /**
     * generateSequence stops at the first null, which comes when moveToNext returns false or an id
     * is null, and use closes the cursor afterwards.
     */
    private fun savedUsers(): List<String> =
        MyGlobal.dbHelper!!.readableDatabase.rawQuery("select object_id from user", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    private fun records(xy: String): XyRecordActivity {
        // The record screen is started from the application with the crazy_xy row, and records
        // waits until its data holds at least one record.
        XyRecordActivity.start(app, row("crazy_xy", xy))
        val records = follow(null, XyRecordActivity::class.java)
        assertTrue(until { records.data.isNotEmpty() })
        return records
    }

    /**
     * Works only for positions the RecyclerView has laid out; any other position fails on the !!.
     */
    private fun holder(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun existingUserSignsInNewUserSavesProfileAndTermsOpenInTheBrowser() {
        // A unionid the server already knows signs straight in as u03, carrying its dialect and
        // points, and u03 then becomes the only row in the local user table.
        LoginActivity.start(app)
        signIn(null, "oQ_laowang", "老王")
        assertEquals("u03", MyGlobal.userBean!!.object_id)
        assertEquals("东北话", MyGlobal.userBean!!.jxh)
        assertEquals(360L, MyGlobal.userBean!!.points)
        assertEquals(listOf("u03"), savedUsers())

        LoginActivity.start(app)
        // An unknown WeChat unionid does not finish the login; it shows the profile step with the
        // nickname from LoginData filled in.
        val login = login(null, UmengLogin.LoginData("oW_xiaoxin", "小新", "女", null), R.id.iv_login_wechat)
        assertTrue(until { login.findViewById<View>(R.id.ll_avatar_set).isShown })
        assertEquals("小新", login.findViewById<TextView>(R.id.tv_nick_name).text.toString())
        assertTrue(Host.click(login, "保存"))
        assertEquals("请输入您的母语", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.et_jxh).setText("客家话")
        // The hometown picker has three levels, one click per level, and the field ends up holding
        // the three names joined, as in 广东省广州市天河区.
        login.findViewById<View>(R.id.tv_jx_sel).performClick()
        Host.idle(100)
        listOf("广东省", "广州市", "天河区").forEach { assertTrue(Host.click(login, it)); Host.idle(100) }
        assertEquals("广东省广州市天河区", login.findViewById<EditText>(R.id.et_jx).text.toString())
        assertTrue(Host.click(login, "保存"))
        assertTrue(until { login.isFinishing })
        // The new server row keeps the WeChat nickname and gender, the entered dialect and
        // hometown, and platform WECHAT. The local table now holds only this user; u03 is gone.
        val saved = rows("crazy_user") { whereEqualTo("unionid", "oW_xiaoxin") }.single()
        assertEquals(listOf("小新", "女", "客家话", "广东省广州市天河区", "WECHAT"),
            listOf("name", "gender", "jxh", "home_town", "platform").map { saved.getString(it) })
        assertTrue(saved.getString("active_time").isNotEmpty())
        assertEquals(saved.objectId, MyGlobal.userBean!!.object_id)
        assertEquals(listOf(saved.objectId), savedUsers())

        // Each terms link opens BrowserActivity on its page. The expected URL is passed through
        // AppConfig.url too, so the test does not depend on how that function rewrites it.
        mapOf(R.id.tv_service to "service.htm", R.id.tv_hide to "hide.htm").forEach { (link, page) ->
            LoginActivity.start(app)
            val terms = follow(null, LoginActivity::class.java)
            terms.findViewById<View>(link).performClick()
            val browser = follow(terms, BrowserActivity::class.java)
            assertEquals(AppConfig.url("https://www.app.example/$page"),
                shadowOf(browser.findViewById<android.webkit.WebView>(R.id.wv_browser_view)).lastLoadedUrl)
        }
    }

    @Test
    fun loginCancelledOrNotAgreedLeavesNoUser() {
        LoginActivity.start(app)
        val login = follow(null, LoginActivity::class.java)
        // A tap on QQ before the agree box is ticked only shows the terms toast.
        login.findViewById<View>(R.id.iv_login_qq).performClick()
        assertEquals("请先同意《服务条款》及《隐私政策》", ShadowToast.getTextOfLatestToast())

        LoginActivity.start(app)
        // With no user coming back, even after a second of idling there is no global user, the
        // login view stays up and nothing is saved locally.
        val cancelled = login(null, null)
        Host.idle(1000)
        assertNull(MyGlobal.userBean)
        assertFalse(cancelled.isFinishing)
        assertTrue(cancelled.findViewById<View>(R.id.ll_login_view).isShown)
        assertEquals(emptyList<String>(), savedUsers())
    }

    @Test
    fun recordsOfAPhraseWithTheirRepliesPagedPlayedAndLinked() {
        val records = records("xy01")
        val list = records.findViewById<RecyclerView>(R.id.rv_record_list)
        // The first page holds 20 records, with the newest, r22, at the top; it has four entries
        // in lcObjectsHf and two in lcObjectsDz.
        assertEquals(20, records.data.size)
        val top = records.data[0]
        assertEquals(listOf("r22", "阿芳", "闽南语"), listOf(top.lcObject!!.objectId, top.lcObject!!.getString("name"), top.lcObject!!.getString("jxh")))
        assertEquals(4 to 2, top.lcObjectsHf.size to top.lcObjectsDz.size)
        val first = holder(list, 0)
        assertEquals("查看全部4条回复", first.findViewById<TextView>(R.id.tv_hfs_desc).text.toString())
        // The row shows three of the four replies inline, and its link names the full count.
        assertEquals(3, first.findViewById<RecyclerView>(R.id.rv_hf).adapter!!.itemCount)
        assertTrue(Host.screenTexts(records).containsAll(listOf("小梅：", "听着好亲切！", "第1楼·" + records.showTime(top.lcObject!!.createdAt, null))))

        val refresh = records.findViewById<PageRefreshLayout>(R.id.rl_record_refresh)
        // Load-more starts only once the layout's state is back to None after the first refresh.
        assertTrue(until { refresh.state == RefreshState.None })
        refresh.autoLoadMore()
        // The next page adds two records, giving 22, and the adapter's modelCount follows data.
        assertTrue(until { records.data.size == 22 })
        assertEquals(22, (list.adapter as BindingAdapter).modelCount)

        first.findViewById<View>(R.id.iv_record).performClick()
        // The play button plays the record's URL through records.player, which is the registered
        // clip.
        assertTrue(until { records.player!!.isPlaying })
        assertEquals(DataSource.toDataSource(clip), shadowOf(records.player).dataSource)

        first.findViewById<View>(R.id.sdv_icon).performClick()
        val page = shadowOf(records).nextStartedActivity
        assertEquals(XyAvatarActivity::class.java.name, page.component!!.className)
        // A tap on the avatar opens the user's page with the record's unionid as extra.
        assertEquals("oW_afang", page.getStringExtra(XyAvatarActivity.INTENT_unionid))

        shadowOf(records).clickMenuItem(R.id.action_rank)
        assertEquals(XyRankActivity::class.java.name, shadowOf(records).nextStartedActivity.component!!.className)

        records.findViewById<View>(R.id.cv_mic).performClick()
        // The mic with nobody signed in leads to the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(records).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRowShowsOnlyWhatItsRecordHasAndAnAvatarWithoutHometownOpensThePage() {
        val records = records("xy03")
        val list = records.findViewById<RecyclerView>(R.id.rv_record_list)
        // Each RecordBean wraps an unsaved crazy_xy_records object with empty reply lists, and
        // setting models rebinds row 0 with it.
        fun record(content: String, audio: String) = RecordBean(LCObject("crazy_xy_records").also { r ->
            mapOf("name" to "阿芳", "unionid" to "oW_afang", "iconUrl" to "", "jxh" to "闽南语", "time" to "2.4",
                "content" to content, "recordUrl" to audio).forEach { r.put(it.key, it.value) } }, ArrayList(), ArrayList())
        (list.adapter as BindingAdapter).models = listOf(record("好听", clip))
        Host.idle(100)
        assertEquals("好听", holder(list, 0).findViewById<TextView>(R.id.tv_content).text.toString())
        assertTrue(holder(list, 0).findViewById<View>(R.id.iv_record).isShown)
        (list.adapter as BindingAdapter).models = listOf(record("", ""))
        Host.idle(100)
        // With empty content and an empty recordUrl, the text, the play button and the time count
        // are all hidden.
        assertFalse(listOf(R.id.tv_content, R.id.iv_record, R.id.tv_time_count).any { holder(list, 0).findViewById<View>(it).isShown })

        holder(list, 0).findViewById<View>(R.id.sdv_icon).performClick()
        val page = shadowOf(records).nextStartedActivity
        // The record has no hometown field, so the page is opened with an empty INTENT_jx extra.
        assertEquals(listOf("oW_afang", ""), listOf(XyAvatarActivity.INTENT_unionid, XyAvatarActivity.INTENT_jx).map { page.getStringExtra(it) })
    }

    @Test
    fun repliesGoToTheirRecordByTypeAndOthersAreDropped() {
        val records = records("xy03")
        fun record(id: String, parent: String = "0", type: String? = null) =
            LCObject("crazy_xy_records").also { it.objectId = id; it.put("parentId", parent); type?.let { t -> it.put("type", t) } }
        val page = listOf(record("a"), record("b"))
        val temp = mutableListOf<RecordBean>()
        // Worked case: replies attach to the page record named by their parentId, with type "0"
        // going to lcObjectsHf and " 1 " (spaces trimmed) to lcObjectsDz. Type "2" and parent "c"
        // are dropped, and temp holds one bean per page record in page order, also appended to
        // records.data.
        LoadMoreRecordsObserver(page, records, temp, records.findViewById(R.id.rl_record_refresh)).onNext(listOf(
            record("1", "a", "0"), record("2", "a", " 1 "), record("3", "a", "2"), record("4", "b", "0"),
            record("5", "b", "0"), record("6", "c", "0")))
        assertEquals(listOf("a", "b"), temp.map { it.lcObject!!.objectId })
        assertEquals(listOf(listOf("1"), listOf("4", "5")), temp.map { b -> b.lcObjectsHf.map { it.objectId } })
        assertEquals(listOf(listOf("2"), emptyList()), temp.map { b -> b.lcObjectsDz.map { it.objectId } })
        assertEquals(temp, records.data.takeLast(2))
    }

    @Test
    fun uploadedRecordingIsSavedListedAndCounted() {
        val records = records("xy02")
        records.findViewById<View>(R.id.cv_mic).performClick()
        // The first mic tap opens the login, and signIn follows it from the record screen. The
        // user and phrase rows are read before the upload so that the counts can be compared
        // afterwards.
        signIn(records, "oQ_aqiang", "阿强")
        val user = row("crazy_user", "u01")
        val phrase = row("crazy_xy", "xy02")

        // an upload the server refuses is reported as failed
        records.findViewById<View>(R.id.cv_mic).performClick()
        // The first mic tap starts recording; the second, a second later, brings up the upload
        // dialog.
        Host.idle(1000)
        records.findViewById<View>(R.id.cv_mic).performClick()
        assertTrue(until { Host.shownDialog() != null })
        // serverDown is set inside try so that finally restores it even if an assertion fails;
        // otherwise every later request in this test would fail too.
        Host.serverDown = true
        try {
            assertTrue(Host.click(records, "上传"))
            assertTrue(until { ShadowToast.getTextOfLatestToast()?.startsWith("上传录音失败") == true })
        } finally {
            Host.serverDown = false
        }
        assertTrue(until { Host.shownDialog() == null })

        records.findViewById<View>(R.id.cv_mic).performClick()
        Host.idle(1000)
        records.findViewById<View>(R.id.cv_mic).performClick()
        assertTrue(until { Host.shownDialog() != null })
        assertTrue(Host.screenTexts(records).contains("是否上传录音"))
        assertTrue(Host.click(records, "上传"))
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "录音上传成功！" })

        // parentId "0" marks a top-level record. The stored file begins with RIFF, the WAV header,
        // so the recording itself was uploaded.
        val saved = rows("crazy_xy_records") { whereEqualTo("xy_objectId", "xy02"); whereEqualTo("unionid", "oQ_aqiang"); orderByDescending("createdAt") }.first()
        assertEquals(listOf("0", "今天天气真好", "阿强", "粤语", "u01"),
            listOf("parentId", "xy", "name", "jxh", "user_objectId").map { saved.getString(it) })
        assertTrue(saved.getString("recordUrl").startsWith(System.getProperty("app.server") + "/files/uploads/"))
        assertEquals("RIFF", String(URL(saved.getString("recordUrl")).readBytes().copyOf(4)))
        // One upload adds 1 to the phrase's records, and adds 1 to the user's records and 50 to
        // their points.
        assertEquals(phrase.getInt("records") + 1, row("crazy_xy", "xy02").getInt("records"))
        val counted = row("crazy_user", "u01")
        assertEquals(user.getInt("records") + 1 to user.getInt("points") + 50, counted.getInt("records") to counted.getInt("points"))
        // The new record becomes the first row of the list.
        assertTrue(until { records.data.firstOrNull()?.lcObject?.objectId == saved.objectId })
    }

    @Test
    fun repliesOfARecordShownAndSent() {
        val records = records("xy01")
        records.findViewById<View>(R.id.cv_mic).performClick()
        signIn(records, "oW_xiaomei", "小梅")
        val list = records.findViewById<RecyclerView>(R.id.rv_record_list)

        // The link on row 0 opens a dialog listing all four replies. Loading more afterwards still
        // leaves four, since there is no further page.
        holder(list, 0).findViewById<View>(R.id.tv_hfs_desc).performClick()
        val all = Host.shownDialog()!!
        assertTrue(until { all.findViewById<RecyclerView>(R.id.rv_hf_list).adapter!!.itemCount == 4 })
        all.findViewById<PageRefreshLayout>(R.id.rl_hf_refresh).autoLoadMore()
        Host.idle(3000)
        assertEquals(4, all.findViewById<RecyclerView>(R.id.rv_hf_list).adapter!!.itemCount)
        all.findViewById<View>(R.id.iv_hf_close).performClick()

        // The reply button on row 1 opens the reply dialog for the second floor, showing its
        // existing replies.
        holder(list, 1).findViewById<View>(R.id.iv_hf).performClick()
        val dialog = Host.shownDialog()!!
        assertTrue(until { Host.screenTexts(records).contains("这个调调太好玩了") })
        assertTrue(Host.screenTexts(records).contains("第2楼的回复"))
        dialog.findViewById<EditText>(R.id.et_hf).setText("说得真地道")
        Host.serverDown = true
        try {
            // A failed send brings the send button back and keeps both the dialog and the typed
            // text, so the same text can be sent again.
            dialog.findViewById<View>(R.id.iv_send).performClick()
            assertTrue(until { dialog.findViewById<View>(R.id.iv_send).visibility == View.VISIBLE })
        } finally {
            Host.serverDown = false
        }
        assertTrue(dialog.isShowing)
        assertEquals("说得真地道", dialog.findViewById<EditText>(R.id.et_hf).text.toString())
        dialog.findViewById<View>(R.id.iv_send).performClick()
        assertTrue(until { !dialog.isShowing })
        // The sent reply is stored under r21 with type "0", the sender's name and the phrase id,
        // and row 1's link then counts two replies.
        val sent = rows("crazy_xy_records") { whereEqualTo("parentId", "r21"); whereEqualTo("content", "说得真地道") }.single()
        assertEquals(listOf("0", "小梅", "xy01"), listOf("type", "name", "xy_objectId").map { sent.getString(it) })
        Host.idle(100)
        assertEquals("查看全部2条回复", holder(list, 1).findViewById<TextView>(R.id.tv_hfs_desc).text.toString())
    }

    @Test
    fun rankByPointsOpensAUsersPageWithLevelAndPlayableRecords() {
        val rank = Robolectric.buildActivity(XyRankActivity::class.java).setup().get()
        val list = rank.findViewById<RecyclerView>(R.id.rv_rank_list)
        // The test waits for at least six ranked users, whose points must arrive in descending
        // order; 阿芳 comes first with 500.
        assertTrue(until { (list.adapter?.itemCount ?: 0) >= 6 })
        val points = (list.adapter as BindingAdapter).models!!.map { (it as LCObject).getInt("points") }
        assertEquals(points.sortedDescending(), points)
        assertEquals(listOf("1", "阿芳", "500"), listOf(R.id.tvNum, R.id.tvName, R.id.tvPoints).map { holder(list, 0).findViewById<TextView>(it).text.toString() })

        holder(list, 0).findViewById<View>(R.id.rlUser).performClick()
        val page = follow(rank, XyAvatarActivity::class.java)
        val records = page.findViewById<RecyclerView>(R.id.rv_record_list)
        // The level is read from points: 500 falls in Lv3, as levelGrowsWithPoints's samples
        // bracket.
        assertTrue(until { page.findViewById<TextView>(R.id.tv_level).text.toString() == "Lv3 渐入佳境" })
        assertEquals(listOf("阿芳", "闽南语"), listOf(R.id.tv_nick_name, R.id.tv_jxh).map { page.findViewById<TextView>(it).text.toString() })
        // The user page lists four records, all for one phrase and one unionid, and its play
        // button plays the clip through page.player.
        assertEquals(4, page.data.size)
        assertTrue(page.data.all { it.getString("xy") == "你吃饭了吗？" && it.getString("unionid") == "oW_afang" })
        holder(records, 0).findViewById<View>(R.id.ivRecord).performClick()
        assertTrue(until { page.player!!.isPlaying })
        assertEquals(DataSource.toDataSource(clip), shadowOf(page.player).dataSource)
    }

    @Test
    fun levelGrowsWithPoints() {
        // The samples sit on both sides of three boundaries: 99 and 100 split Lv1 from Lv2, 599
        // and 600 split Lv3 from Lv4, and 1999 and 2000 split Lv5 from Lv6.
        assertEquals(listOf("Lv1 初来乍到", "Lv1 初来乍到", "Lv2 小试牛刀", "Lv3 渐入佳境", "Lv4 乡音达人", "Lv5 方言高手", "Lv6 方言大师"),
            listOf(0L, 99L, 100L, 599L, 600L, 1999L, 2000L).map { ToolUtils.Util.getLevel(it) })
    }
}
