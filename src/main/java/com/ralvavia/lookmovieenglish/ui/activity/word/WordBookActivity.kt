/*
 * Shows a tab strip synced with a swipeable pager, one page per word-book category. initView
 * creates the pager adapter and binds the tabs to the pager. initData fills the adapter with nine
 * child fragments and attaches it, so it depends on initView having run first.
 */
package com.ralvavia.lookmovieenglish.ui.activity.word

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.ui.fragment.BookChildFragment
import com.ralvavia.lookmovieenglish.ui.fragment.MyBookChildFragment

class WordBookActivity : AppActivity(), ViewPager.OnPageChangeListener {

    private val tabBook: TabLayout? by lazy {
        findViewById(R.id.tab_book)
    }

    private val viewPager: ViewPager? by lazy {
        findViewById(R.id.vp_book_pager)
    }

    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null

    companion object{

        private const val TAG = "WordBookActivity"

        @CheckNet
        @Log
        fun start(context:Context){
            val intent = Intent(context,WordBookActivity::class.java)
            // startActivity from a non-Activity context throws unless the new-task flag is set, so
            // only that case adds it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.word_book_activity
    }

    override fun initView() {
        pagerAdapter = FragmentPagerAdapter(this)

        viewPager?.addOnPageChangeListener(this)
        // Tabs take their titles from the adapter's page titles, which show once initData attaches
        // the filled adapter.
        tabBook?.setupWithViewPager(viewPager)

    }


    override fun initData() {
        // Each category string serves as both the fragment argument and the tab title; the first
        // page uses its own fragment type. The !! calls throw if initView has not set the adapter.
        pagerAdapter!!.addFragment(MyBookChildFragment.newInstance("我的"),"我的")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("大学"), "大学")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("高中"), "高中")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("初中"), "初中")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("小学"), "小学")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("新概念"), "新概念")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("留学"), "留学")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("职业"), "职业")
        pagerAdapter!!.addFragment(BookChildFragment.newInstance("综合能力"), "综合能力")

        viewPager?.setAdapter(pagerAdapter)

    }

    /**
     * Empty bodies kept only to satisfy the listener interface.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and removing this listener drops the pager's references to this
        // activity's fragments and callbacks.
        viewPager?.adapter =null
        viewPager?.removeOnPageChangeListener(this)

    }
}
