/*
 * Shows a horizontal tab strip above a swipeable pager of six MovieChildFragment pages and keeps
 * the two in step both ways. Tapping a tab moves the pager, and swiping the pager moves the tab
 * highlight. It also creates the shared MediaPlayer in MyGlobal. Its play/pause button opens
 * TjPlayActivity with MyGlobal.lcObject, or shows a tip when that is null. initView must run
 * before initData, because initData dereferences the adapters that initView builds.
 */
package com.ralvavia.lookmovieenglish.ui.fragment

import android.media.AudioManager
import android.media.MediaPlayer
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.app.TitleBarFragment
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.activity.tj.TjPlayActivity
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter

class MovieFragment : TitleBarFragment<AppActivity>(), TabAdapter.OnTabListener,
    ViewPager.OnPageChangeListener {

    companion object {

        @Log
        fun newInstance(): MovieFragment {
            return MovieFragment()
        }
    }

    /**
     * Both views are looked up lazily and are nullable, so if the layout lacks an id, every later
     * call on that view is silently skipped.
     */
    private val tabView: RecyclerView? by lazy {
        findViewById(R.id.rv_tj_tab)
    }
    private val viewPager: ViewPager? by lazy {
        findViewById(R.id.vp_tj_pager)
    }

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.movie_fragment
    }

    override fun initView() {
        // The pager adapter is only filled in initData, which uses !! and so depends on this
        // assignment having happened.
        pagerAdapter = FragmentPagerAdapter(this)
        viewPager?.addOnPageChangeListener(this)
        tabAdapter = TabAdapter(attachActivity!!)
        tabView?.adapter = tabAdapter

        setOnClickListener(R.id.cv_play_pause)
        // The player lives in MyGlobal, so code outside this fragment reaches the same instance.
        MyGlobal.mPlayer = MediaPlayer()
        MyGlobal.mPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    override fun initData() {
        // 推荐/剧情/电视/动画/演讲/纪录片
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("推荐"),
            "推荐"
        )
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("剧情"),
            "剧情"
        )
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("电视"),
            "电视"
        )
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("动画"),
            "动画"
        )
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("演讲"),
            "演讲"
        )
        pagerAdapter!!.addFragment(
            MovieChildFragment.newInstance("纪录片"),
            "纪录片"
        )
        // The adapter is attached only after all six pages are added, so the pager starts with its
        // full page count.
        viewPager?.adapter = pagerAdapter

        // Labels are added in the same order as the pages, so tab position 3 maps to page 3.
        tabAdapter?.addItem("推荐")
        tabAdapter?.addItem("剧情")
        tabAdapter?.addItem("电视")
        tabAdapter?.addItem("动画")
        tabAdapter?.addItem("演讲")
        tabAdapter?.addItem("纪录片")
        tabAdapter?.setOnTabListener(this)
    }

    override fun onTabSelected(recyclerView: RecyclerView, position: Int): Boolean {
        // Changing currentItem also fires onPageSelected, which then updates the tab highlight.
        viewPager?.currentItem = position
        return true
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // A swipe to page 2 highlights tab 2.
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun isStatusBarEnabled(): Boolean {
        // Inverts the base class's status-bar setting for this screen.
        return !super.isStatusBarEnabled()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.cv_play_pause) {
            goTjPlay()
        }
    }

    private fun goTjPlay() {
        // With no lcObject, the user gets a tip instead of navigation.
        if (MyGlobal.lcObject == null) {
            toast(getString(R.string.tj_global_tip))
        } else {
            MyGlobal.lcObject?.let {
                TjPlayActivity.start(
                    attachActivity!!,
                    it
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the adapter and both listeners stops the pager and tabs from calling back into
        // this fragment after it is destroyed.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }


}
