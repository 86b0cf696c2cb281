/*
 * Runs the app's main screen, a four-item bottom navigation list and a four-page ViewPager kept on
 * the same index, and also sets up the speech SDK, a sound pool and one interstitial ad. initView
 * builds the navigation and the ad object. initData then opens the shared database, fills the
 * pager and replays the launch intent so the page named by the "fragmentClass" extra is shown, and
 * it loads the ad three seconds later. Navigation taps move the pager, switchFragment moves both
 * pager and highlight, and a saved "fragmentIndex" restores the page after recreation. Most ad
 * callbacks only log, but a successful render shows the ad.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.FragmentPagerAdapter
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechUtility
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.ad.AdHelper
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.manager.ActivityManager
import com.ralvavia.lookmovieenglish.other.DoubleClickHelper
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.other.PlayerUtil
import com.ralvavia.lookmovieenglish.ui.adapter.NavigationAdapter
import com.ralvavia.lookmovieenglish.ui.fragment.FxFragment
import com.ralvavia.lookmovieenglish.ui.fragment.HomeFragment
import com.ralvavia.lookmovieenglish.ui.fragment.MineFragment
import com.ralvavia.lookmovieenglish.ui.fragment.MovieFragment
import com.ralvavia.lookmovieenglish.ui.fragment.TjFragment
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError
import java.io.Serializable
import java.util.Locale

class HomeActivity : AppActivity(),
    NavigationAdapter.OnNavigationListener,
    UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    /**
     * Looked up lazily on first use, so it must not be read before the layout from getLayoutId is
     * in place.
     */
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_home_pager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rv_home_navigation) }

    /**
     * Kept so switchFragment can move the highlight and onDestroy can clear the listener.
     */
    private var navigationAdapter: NavigationAdapter? = null
    /**
     * Holds the pages in the same order as the navigation items, so one position means the same
     * screen in both; null until initData runs.
     */
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    /**
     * One ad object shared by getIAD, the delayed load in initData, the callbacks and onDestroy.
     */
    private var interstitialAD: UnifiedInterstitialAD? = null

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    /**
     * The order of addItem calls sets positions 0 to 3, and it must match the pages added in
     * initData: movie, yx, tj and me pair with MovieFragment, FxFragment, TjFragment and
     * MineFragment.
     */
    override fun initView() {
        // NavigationAdapter
        val navigationAdapter = NavigationAdapter(this)
        navigationAdapter.addItem(NavigationAdapter.MenuItem(
            navigationAdapter.getString(R.string.home_nav_movie),
            ContextCompat.getDrawable(this, R.drawable.home_video_selector)))
        navigationAdapter.addItem(NavigationAdapter.MenuItem(
            navigationAdapter.getString(R.string.home_nav_yx),
            ContextCompat.getDrawable(this, R.drawable.home_yx_selector)))
        navigationAdapter.addItem(NavigationAdapter.MenuItem(
            navigationAdapter.getString(R.string.home_nav_tj),
            ContextCompat.getDrawable(this, R.drawable.home_wt_selector)))
        navigationAdapter.addItem(NavigationAdapter.MenuItem(
            navigationAdapter.getString(R.string.home_nav_me),
            ContextCompat.getDrawable(this, R.drawable.home_me_selector)))
        navigationAdapter.setOnNavigationListener(this)
        navigationView?.adapter = navigationAdapter
        this.navigationAdapter = navigationAdapter

        // The ad is only built here; loading waits for the delayed call in initData.
        interstitialAD = getIAD()

        initIfly()
        PlayerUtil.createSoundPoolIfNeeded(this)
    }

    override fun initData() {
        // Stores the writable database in the shared global; a null dbHelper leaves db null.
        MyGlobal.db = MyGlobal.dbHelper?.getWritableDatabase()
        // FragmentPagerAdapter
        val pagerAdapter = FragmentPagerAdapter<AppFragment<*>>(this)
        pagerAdapter.addFragment(MovieFragment.newInstance())
        pagerAdapter.addFragment(FxFragment.newInstance())
        pagerAdapter.addFragment(TjFragment.newInstance())
        pagerAdapter.addFragment(MineFragment.newInstance())
        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter

        // Sends the launch intent through the same path as later intents, which only works now
        // that pagerAdapter is set.
        onNewIntent(intent)

        // The handler reads the field when it fires 3000 ms later, so a null interstitialAD at
        // that moment means nothing is loaded.
        handler.postDelayed({
            interstitialAD?.loadAD()
        }, 3000)
    }

    /**
     * Does nothing until initData has set pagerAdapter. The "fragmentClass" extra is mapped to its
     * pager index, and switchFragment ignores any result outside 0 to 3, so an unknown class
     * leaves the page as it is.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val fragments = pagerAdapter
        if (fragments != null) {
            switchFragment(fragments.getFragmentIndex(getSerializable("fragmentClass") as Class<out AppFragment<*>>?))
        }
    }

    /**
     * Saves the current page for onRestoreInstanceState; nothing is saved if the pager view was
     * not found.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewPager?.let { viewPager ->
            outState.putInt("fragmentIndex", viewPager.currentItem)
        }
    }

    /**
     * getInt gives 0 when the key is missing, so the first page is shown in that case.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        switchFragment(savedInstanceState.getInt("fragmentIndex"))
    }

    /**
     * Moves pager and navigation highlight together. Only 0 to 3 act, so -1 from a failed lookup,
     * or 4 and above, changes nothing.
     */
    private fun switchFragment(fragmentIndex: Int) {
        if (fragmentIndex != -1) {
            when (fragmentIndex) {
                0, 1, 2, 3 -> {
                    viewPager?.currentItem = fragmentIndex // 切换 Fragment
                    navigationAdapter?.selectedPosition = fragmentIndex // 切换按钮
                }
            }
        }
    }

    /**
     * Moves only the pager, because the highlight is left to the adapter. It returns true for
     * positions 0 to 3 and false for any other position.
     */
    override fun onNavigationItemSelected(position: Int): Boolean {
        when (position) {
            0, 1, 2, 3 -> {
                viewPager?.currentItem = position
                return true
            }
        }
        return false
    }

    override fun createStatusBarConfig(): com.gyf.immersionbar.ImmersionBar {
        // Keeps the base status bar setup and makes the navigation bar white.
        return super.createStatusBarConfig().navigationBarColor(R.color.white)
    }

    override fun onBackPressed() {
        // A single back press only shows the exit hint. A press that DoubleClickHelper reports as
        // a double click sends the task to the back, and 300 ms later ActivityManager's
        // finishAllActivities runs.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint)
            return
        }

        moveTaskToBack(false)
        postDelayed({
            ActivityManager.getInstance().finishAllActivities()
        }, 300)
    }

    override fun onDestroy() {
        // Adapters and the navigation listener are cleared so the views stop referencing this
        // activity; the globally shared player and the ad are released here as well.
        super.onDestroy()
        viewPager?.adapter = null
        navigationView?.adapter = null
        navigationAdapter?.setOnNavigationListener(null)
        if (null != MyGlobal.mPlayer) {
            MyGlobal.mPlayer!!.release()
        }

        if (null != interstitialAD) {
            interstitialAD!!.destroy()
        }
    }

    companion object {
        private const val TAG = "HomeActivity"

        fun start(context: Context) {
            // Asks for HomeFragment, which is not one of the four pager pages.
            start(context, HomeFragment::class.java)
        }

        fun start(context: Context, fragmentClass: Class<out AppFragment<*>>?) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("fragmentClass", fragmentClass)
            // A context that is not an activity has no task to start into, so
            // FLAG_ACTIVITY_NEW_TASK is added. The class travels as a Serializable extra that
            // onNewIntent reads back.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * When called from initView the field is still null, so a new ad is built with this activity
     * as both ad listener and media listener. The AdHelper video option is applied before the
     * field is returned.
     */
    private fun getIAD(): UnifiedInterstitialAD? {
        if (null != interstitialAD) {
            interstitialAD!!.close()
            interstitialAD!!.destroy()
        }
        if (null == interstitialAD) {
            interstitialAD = UnifiedInterstitialAD(this, MyGlobal.interstitialPosId, this)
            interstitialAD!!.setMediaListener(this)
        }
        interstitialAD!!.setVideoOption(AdHelper.getVideoOption())
        return interstitialAD
    }

    private fun initIfly() {
        // The appid parameter is passed to SpeechUtility together with the application context
        // rather than this activity.
        val param = "appid=" + "YOUR_IFLYTEK_APPID"
        // 应用程序初始化
        SpeechUtility.createUtility(applicationContext, param)
        // 开启日志
        Setting.setShowLog(true)
    }

    /*-----------------------插屏广告相关------------------------*/
    override fun onADReceive() {
        // Fires after loadAD receives an ad and logs its price level, price and video length
        // before anything is shown.
        val eCPMLevel = interstitialAD!!.ecpmLevel
        val eCPM = interstitialAD!!.ecpm
        Log.d(
            TAG, "onADReceive eCPMLevel = $eCPMLevel, ECPM: $eCPM" +
                    ", videoduration=" + interstitialAD!!.videoDuration
        )
        // A flag in DownloadConfirmHelper decides whether the custom download confirmation
        // listener is attached; it has to be set after the ad arrives.
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) { // 如果您使用自定义的下载弹窗，请在拉回广告后通过该回调设置下载监听器
            interstitialAD!!.setDownloadConfirmListener(
                DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
        }
    }

    override fun onVideoCached() {
        Log.i(TAG, "onVideoCached")
    }

    /**
     * A failed load is only logged with its code and message, and no retry is scheduled.
     */
    override fun onNoAD(error: AdError) {
        Log.i(
            TAG,
            "onNoAD:" + String.format(
                Locale.getDefault(),
                "onNoAD, error code: %d, error msg: %s",
                error.errorCode,
                error.errorMsg
            )
        )
    }

    override fun onADOpened() {
        Log.i(TAG, "onADOpened")
    }

    override fun onADExposure() {
        Log.i(TAG, "onADExposure")
    }

    override fun onADClicked() {
        Log.i(TAG, "onADClicked")
    }

    override fun onADLeftApplication() {
        Log.i(
            TAG, "onADLeftApplication"
        )
    }

    override fun onADClosed() {
        Log.i(TAG, "onADClosed")
    }

    /**
     * The only place the ad is shown, after rendering and only while the SDK reports it valid.
     */
    override fun onRenderSuccess() {
        Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法")
        interstitialAD?.let { interstitial ->
            if (interstitial.isValid) {
                interstitial.showAsPopupWindow()
            }
        }
    }

    override fun onRenderFail() {
        Log.i(TAG, "onRenderFail")
    }

    /*----------------------视频回调----------------------*/
    override fun onVideoInit() {
        // Video callbacks come from the media listener set in getIAD and only log.
        Log.i(TAG, "onVideoInit")
    }

    override fun onVideoLoading() {
        Log.i(TAG, "onVideoLoading")
    }

    override fun onVideoReady(videoDuration: Long) {
        Log.i(TAG, "onVideoReady, duration = $videoDuration")
    }

    override fun onVideoStart() {
        Log.i(TAG, "onVideoStart")
    }

    override fun onVideoPause() {
        Log.i(TAG, "onVideoPause")
    }

    override fun onVideoComplete() {
        Log.i(TAG, "onVideoComplete")
    }

    /**
     * Video errors are logged with code and message and change neither the pager nor the ad field.
     */
    override fun onVideoError(error: AdError) {
        Log.i(
            TAG,
            "onVideoError, code = " + error.errorCode + ", msg = " + error.errorMsg
        )
    }

    override fun onVideoPageOpen() {
        Log.i(TAG, "onVideoPageOpen")
    }

    override fun onVideoPageClose() {
        Log.i(TAG, "onVideoPageClose")
    }
}
