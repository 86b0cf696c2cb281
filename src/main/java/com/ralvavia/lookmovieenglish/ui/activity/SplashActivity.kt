/*
 * Runs the launch screen: on first window focus it queries LeanCloud for ad position ids, then
 * either shows a first-run agreement dialog or goes straight to fetching a splash ad into the
 * container. Accepting the dialog stores the first-run flag, sets up the ad SDK and Umeng, and
 * then fetches the ad. The ad SDK calls back through the SplashADListener methods here. Dismissal,
 * lifecycle resumes and load failures all lead to HomeActivity through next() or a delayed handler
 * post. The canJump flag, shared by next(), onPause() and onResume(), keeps navigation from
 * happening while the activity is in the background.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.umeng.UmengClient
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.ad.DownloadConfirmHelper
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppApplication
import com.ralvavia.lookmovieenglish.other.AppConfig
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.utils.ViewUtil
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.e.comm.util.AdError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.HashMap

class SplashActivity : AppActivity(), SplashADListener {
    private val TAG = "SplashActivity"
    private val container: ViewGroup by lazy {
        findViewById(R.id.splash_container)
    }
    private val loadAdOnlyView: LinearLayout by lazy { //loadOnly相关
        findViewById(R.id.splash_load_ad_only)
    }
    private val loadAdOnlyDisplayButton: Button by lazy {
        findViewById(R.id.splash_load_ad_display)
    }
    private val loadAdOnlyStatusTextView: TextView by lazy {
        findViewById(R.id.splash_load_ad_status)
    }
    /**
     * Both this and isFullScreen start false and nothing in this class sets them, so fetchSplashAD
     * takes the fetchAndShowIn branch and the load-only views stay in their layout state.
     */
    private var loadAdOnly = false //分两次加载广告and展示广告

    private val needStartDemoList = true

    private var splashAD: SplashAD? = null
    private var fetchDelay: Int? = null
    /**
     * Minimum time in milliseconds the splash stays up before leaving after a failed ad load; see
     * onNoAD.
     */
    private val minSplashTimeWhenNoAD: Int = 2000
    /**
     * Wall-clock time of the latest fetch, which onNoAD uses to measure how long the splash has
     * been visible.
     */
    private var fetchSplashADTime = 0L
    /**
     * Two-step handshake: the first next() call only sets this to true, and a second call while it
     * is still true opens HomeActivity; onPause clears it so a dismissal that happens in the
     * background waits for onResume.
     */
    var canJump = false
    private var isFullScreen = false
    private var showingAd = false
    private var editor: SharedPreferences.Editor? = null
    private var zoomOutView: ViewGroup? = null
    /**
     * Guards getAdPos so focus regained after a dialog, browser page or ad click does not start
     * another query.
     */
    private var adPosQueried = false
    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun initView() {
        // The stored flag defaults to 0 when absent, and 0 makes enter() show the agreement
        // dialog.
        MyGlobal.isfirst = MyGlobal.sharedPreferencesHelper?.getSharedPreference("isFirst", 0) as Int
    }
    override fun initData() {

    }

    /**
     * Only the first focus gain queries and enters; returning from the agreement dialog, the
     * policy page or an ad does not query and fetch again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && !adPosQueried) {
            adPosQueried = true
            getAdPos()
        }
    }

    private fun getAdPos() { //云端获取广告位id和盈利位置
        // Matches rows whose app and version fields equal the given values; tag selects which
        // global each row fills.
        val query: LCQuery<LCObject> = LCQuery("AdPos")
        query.whereEqualTo("app", "me") //app名称
        query.whereEqualTo("version", "2.9")
        query.findInBackground().subscribe(object : Observer<List<LCObject?>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(list: List<LCObject?>) {
                for (data: LCObject? in list) {
                    if (data?.getString("tag") == "me_inter") {
                        MyGlobal.interstitialPosId = data.getString("posid")
                    }else if (data?.getString("tag") == "me_splash") {
                        MyGlobal.splashPosId = data.getString("posid")
                        // The rate string is parsed with toInt, so a non-numeric value throws
                        // inside onNext.
                        MyGlobal.rate = data.getString("rate").toInt()
                    }
                }
                // enter() runs after both a successful result and an error, so startup goes on
                // even when the query fails, using whatever ids MyGlobal already holds.
                enter()
            }
            override fun onError(e: Throwable) {
                e.printStackTrace()
                enter()
            }
            override fun onComplete() {}
        })
    }
    private fun enter() {

        // First run: the dialog cannot be dismissed by touching outside or by back, so the user
        // must accept or cancel, and cancel finishes the activity.
        if (MyGlobal.isfirst == 0) {
            // region 展示用户协议弹窗
            BaseDialog.Builder<BaseDialog.Builder<*>>(this)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setContentView(R.layout.custom_dialog_first)
                .setText(R.id.tv_content, getString(R.string.ysxy))
                .setAnimStyle(AnimAction.ANIM_SCALE)
                .setOnClickListener(R.id.btn_next,
                    BaseDialog.OnClickListener<Button> { dialog: BaseDialog?, button: Button? ->
                        dialog?.dismiss()
                        MyGlobal.isfirst = 1
                        // Persisting 1 here means later launches skip the dialog and go straight
                        // to the else branch.
                        MyGlobal.sharedPreferencesHelper?.put("isFirst", MyGlobal.isfirst)
                        //region 优量汇广告
                        GlobalSetting.setEnableCollectAppInstallStatus(true);
                        // The ad SDK is initialized only after consent, on this path; the settings
                        // that follow turn off collection of MAC address and Android ID.
                        GDTAdSdk.init(AppApplication.getAppContext(), MyGlobal.AppId);
                        GlobalSetting.setChannel(7)
                        GlobalSetting.setEnableMediationTool(true)
                        val map: MutableMap<String, Boolean> = HashMap()
                        map["mac_address"] = false
                        map["android_id"] = false
                        GlobalSetting.setAgreeReadPrivacyInfo(map);
                        //endregion
                        //开始友盟
                        UmengClient.init(this@SplashActivity.application, AppConfig.isLogEnable())
                        // The ad is fetched only once the SDKs are set up, so the splash follows
                        // consent.
                        fetchSplashAD(
                            this@SplashActivity, container, MyGlobal.splashPosId,
                            this@SplashActivity
                        )
                    })
                .setOnClickListener(R.id.tv_yszc,
                    BaseDialog.OnClickListener<View> { dialog: BaseDialog?, view: View? ->  //隐私政策
                        BrowserActivity.start(this@SplashActivity, "https://www.app-site.example/hide.htm")
                    })
                .setOnClickListener(
                    R.id.tv_fwtk
                ) { dialog: BaseDialog?, view: View? ->  //服务条款
                    BrowserActivity.start(
                        this@SplashActivity,
                        "https://www.app-site.example/service.htm"
                    )
                }
                .setOnClickListener(R.id.btn_cancel,
                    BaseDialog.OnClickListener<View> { dialog: BaseDialog?, button: View? -> finish() })
            .show()

            // endregion
        } else {
            fetchSplashAD(this, container, MyGlobal.splashPosId, this)
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig() // 隐藏状态栏和导航栏
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }
    override fun initActivity() { // 如果当前 Activity 不是任务的根 Activity
        // A launcher MAIN intent reaching a non-root instance means the app's task already exists,
        // so finishing brings that task back instead of running a second splash.
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN == intent.action
            ) { //如果你就放在启动页，则需要这样判断当前页面是否是启动页
                finish()
                return
            }
        }
        super.initActivity()
    }
    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     */
    private fun fetchSplashAD(
        activity: Activity?, adContainer: ViewGroup?, posId: String,
        adListener: SplashADListener
    ) {
        // Taken before the SDK call, so the time measured in onNoAD includes loading.
        fetchSplashADTime = System.currentTimeMillis()
        splashAD = getSplashAd(activity, posId, adListener, fetchDelay)
        if (loadAdOnly) {
            if (isFullScreen) { //全屏
                splashAD!!.fetchFullScreenAdOnly()
            } else { //非全屏
                splashAD!!.fetchAdOnly()
            }
        } else {
            if (isFullScreen) { //全屏
                splashAD!!.fetchFullScreenAndShowIn(adContainer)
            } else { //非全屏
                splashAD!!.fetchAndShowIn(adContainer)
            }
        }
    }

    /**
     * 获取开屏广告
     * @param activity
     * @param posId
     * @param adListener
     * @param fetchDelay
     * @return
     */
    protected fun getSplashAd(
        activity: Activity?,
        posId: String,
        adListener: SplashADListener,
        fetchDelay: Int?
    ): SplashAD {
        // A null delay is passed as 0; fetchDelay is never assigned here, so 0 is what the SDK
        // gets.
        val splashAd: SplashAD = SplashAD(activity, posId, adListener, if (fetchDelay == null) 0 else fetchDelay)
        if (isFullScreen) { //全屏没有logo栏，但是其logo可以配置
            // The logo resource comes from the launching intent's developer_logo extra, with 0
            // when it is absent.
            splashAd.setDeveloperLogo(getIntent().getIntExtra("developer_logo", 0)) //默认为0，无开发者logo
        }
        return splashAd
    }

    private fun next() {
        if (canJump) {
            if (needStartDemoList) { //进入首页
                HomeActivity.start(getApplication())
            }
            finish()
        } else {
            canJump = true
        }
    }

    /**
     * 防止用户返回键退出APP
     * @param keyCode
     * @param event
     * @return
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes HOME always, and BACK unless the load-only panel is visible; for example, BACK
        // with the panel gone returns true and nothing happens.
        return if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && (keyCode != KeyEvent.KEYCODE_BACK || loadAdOnlyView.visibility != View.VISIBLE)) {
            true
        } else super.onKeyDown(keyCode, event)
    }
    override fun onPause() {
        super.onPause()
        // Leaving the foreground resets the handshake, so a next() call that arrives meanwhile
        // only re-arms the flag.
        canJump = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the delayed navigation posted by onNoAD so HomeActivity is not started after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }
    override fun onResume() {
        super.onResume()
        // Returning from an ad click after the ad was dismissed in the background finds canJump
        // true and navigates now.
        if (canJump) {
            next()
        }
        canJump = true
    }

    override fun onADDismissed() {
        Log.i(
            "AD_DEMO", "SplashADDismissed"
        )

        // Removes the zoom-out view from its parent, if one is set, before leaving.
        zoomOutView?.let { ViewUtil.Util.removeFromParent(it) }
        next()
    }

    override fun onADLoaded(expireTimestamp: Long) {
        Log.i(
            "AD_DEMO", "SplashADFetch expireTimestamp: $expireTimestamp,"
                    + " eCPMLevel = " + splashAD!!.eCPMLevel + ", ECPM: " + splashAD!!.eCPM
        )
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) { //设置使用自定义二次确认弹窗（下载类、打开第三方应用类广告需要二次确认）
            splashAD!!.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
        }
        if (loadAdOnly) {
            loadAdOnlyDisplayButton.isEnabled = true
            // 剩余有效秒数
            val remainingSeconds = (expireTimestamp - SystemClock.elapsedRealtime()) / 1000
            loadAdOnlyStatusTextView.text = java.lang.String.format(
                "加载成功,广告将在:%s分%s秒后过期，请在此之前展示(showAd)",
                remainingSeconds / 60, remainingSeconds % 60
            )
        }
    }

    override fun onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent")
    }

    override fun onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure")
    }

    override fun onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked")
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒
     */
    override fun onADTick(millisUntilFinished: Long) {
        Log.i(
            "AD_DEMO",
            "SplashADTick " + millisUntilFinished + "ms"
        )
    }

    /**
     * 开屏广告加载失败，广告此后不会的展示，所以此后一定不要调用广告展示方法。
     * 开屏广告为整个流程的一环，所以无论加载成功与否都需要跳转到后续的窗口。
     */
    override fun onNoAD(adError: AdError?) {
        val message: String = java.lang.String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError?.errorCode, adError?.errorMsg)
        Log.i(
            "AD_DEMO",
            message
        ) //加载广告失败
        // In load-only mode before showing, the failure text only goes to the status view and
        // navigation is left to the panel.
        if (loadAdOnly && !showingAd) { //分两次加载广告的形态下，如果是广告加载失败了，就需要依赖开屏父容器实现跳转逻辑
            loadAdOnlyStatusTextView.text = message
        } else {
            val elapsed: Long = System.currentTimeMillis() - fetchSplashADTime
            // If 1200 ms have passed, the delay is the full 2000 ms; if 2500 ms have passed,
            // navigation is posted with no delay.
            val delay = if (elapsed <= minSplashTimeWhenNoAD.toLong()) minSplashTimeWhenNoAD.toLong() else 0L
            handler.postDelayed({
                if (needStartDemoList) {
                    HomeActivity.start(getApplication())
                }
                finish()
            }, delay)
        }
    }

    /**
     * Left empty so the system back action never leaves the splash.
     */
    override fun onBackPressed() {}
}
