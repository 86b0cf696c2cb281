/*
 * Shows six TjChildFragment pages in a ViewPager, with a RecyclerView tab strip driven by
 * TabAdapter. The tabs and pages stay in step: tapping a tab sets the pager's current item, and a
 * page change marks the matching tab as selected. A MediaPlayer is kept in MyGlobal, and on every
 * resume the fragment shows either a Lottie animation while it plays or a static play icon
 * otherwise. Tapping the play card opens TjPlayActivity with MyGlobal.lcObject, or shows a toast
 * when none is set.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter

class TjFragment : TitleBarFragment<AppActivity>(), TabAdapter.OnTabListener, ViewPager.OnPageChangeListener {

    companion object {
        @com.ralvavia.lookmovieenglish.aop.Log
        fun newInstance(): TjFragment {
            return TjFragment()
        }
    }

    /**
     * Each view is looked up lazily on first access, so none of these may be read before the
     * layout from getLayoutId is inflated.
     */
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rv_tj_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_tj_pager) }
    private val mLottieView: LottieAnimationView? by lazy { findViewById(R.id.lav_tj_lottie) }
    private val ivPlayPauseGlobal: AppCompatImageView? by lazy { findViewById(R.id.iv_play_pause_global) }

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.tj_fragment
    }

    override fun initView() {
        // initData dereferences pagerAdapter with !!, so this assignment must run before initData
        // does.
        pagerAdapter = FragmentPagerAdapter(this)
        viewPager?.addOnPageChangeListener(this)
        tabAdapter = TabAdapter(attachActivity!!)
        tabView?.adapter = tabAdapter
        setOnClickListener(R.id.cv_play_pause)
        // The shared player is made once, so a track playing from another screen keeps its player.
        if (MyGlobal.mPlayer == null) {
            MyGlobal.mPlayer = MediaPlayer()
            MyGlobal.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
    }

    override fun initData() {
        // The page labels here and the tab labels added below must stay in the same order, because
        // page index i is tied to tab index i. For example, tapping tab 2 shows the third
        // fragment.
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("不限"), "不限")
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("零基础"), "零基础")
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("教材"), "教材")
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("备考"), "备考")
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("启蒙"), "启蒙")
        pagerAdapter!!.addFragment(TjChildFragment.newInstance("实用"), "实用")

        // The adapter is attached only after all six fragments are added, so the pager's first
        // layout sees every page.
        viewPager?.adapter = pagerAdapter
        tabAdapter?.addItem("不限")
        tabAdapter?.addItem("零基础")
        tabAdapter?.addItem("教材")
        tabAdapter?.addItem("备考")
        tabAdapter?.addItem("启蒙")
        tabAdapter?.addItem("实用")
        // The listener is registered after the items are added.
        tabAdapter?.setOnTabListener(this)
    }

    /**
     * [TabAdapter.OnTabListener]
     */
    override fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }

    /**
     * [ViewPager.OnPageChangeListener]
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun isStatusBarEnabled(): Boolean {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.cv_play_pause) {
            goTjPlay()
        }
    }

    /**
     * 跳转到 TJ 播放页面
     */
    private fun goTjPlay() {
        // When lcObject is null, no screen is opened and only the toast appears.
        if (MyGlobal.lcObject != null) {
            MyGlobal.lcObject?.let {
                TjPlayActivity.start(attachActivity!!, it)
            }
        } else {
            toast(getString(R.string.tj_global_tip))
        }
    }

    override fun onResume() {
        super.onResume()
        // 当整个 MP 播放完毕后，播放按钮就会出现
        MyGlobal.mPlayer?.let {
            // Setting the listener replaces any earlier one, so each resume points completion at
            // this fragment's current views.
            it.setOnCompletionListener {
                mLottieView?.cancelAnimation()
                mLottieView?.visibility = View.GONE
                ivPlayPauseGlobal?.visibility = View.VISIBLE
            }
        }

        // The indicator is re-synced with the player here because playback may have started or
        // stopped while this fragment was not visible.
        if (MyGlobal.mPlayer?.isPlaying == true) {
            mLottieView?.visibility = View.VISIBLE
            mLottieView?.playAnimation()
            ivPlayPauseGlobal?.visibility = View.GONE
        } else {
            mLottieView?.cancelAnimation()
            mLottieView?.visibility = View.GONE
            ivPlayPauseGlobal?.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter and both listeners stops the pager and the tab adapter from
        // calling back into this fragment after it is destroyed.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

}
