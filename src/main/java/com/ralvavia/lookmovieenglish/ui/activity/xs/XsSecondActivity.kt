/*
 * Shows a screen with three swipeable fragment pages, all built for the same parent tag, under a
 * tab strip that uses the same titles. start() puts the tag and title into the intent. initView()
 * creates the pager and tab adapters, and initData() depends on that having happened first,
 * because it uses pagerAdapter with !!. Tab taps and page swipes stay in step through
 * onTabSelected and onPageSelected, which share one zero-based index.
 */
package com.ralvavia.lookmovieenglish.ui.activity.xs

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.hjq.base.FragmentPagerAdapter
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.aop.CheckNet
import com.ralvavia.lookmovieenglish.aop.Log
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.app.AppFragment
import com.ralvavia.lookmovieenglish.other.MyGlobal
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter
import com.ralvavia.lookmovieenglish.ui.adapter.TabAdapter.OnTabListener
import com.ralvavia.lookmovieenglish.ui.fragment.XsDialogFragment
import com.ralvavia.lookmovieenglish.ui.fragment.XsKcFragment
import com.ralvavia.lookmovieenglish.ui.fragment.XsZjFragment
import java.util.Random

class XsSecondActivity : AppActivity(), OnTabListener, OnPageChangeListener {

    private var parentTag: String? = null
    private var parentTitle: String? = null
    private var pagerAdapter: FragmentPagerAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null

    private val tabView: RecyclerView? by lazy { findViewById(R.id.rv_second_tab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_second_pager) }

    override fun initView() {
        pagerAdapter = FragmentPagerAdapter(this)

        viewPager?.addOnPageChangeListener(this)

        tabAdapter = TabAdapter(this)
        tabView?.adapter = tabAdapter
    }

    override fun initData() {
        // The extras are read with the same keys that start() writes. If the tag is missing, the
        // parentTag!! calls below throw.
        parentTag = getString(INTENT_PARENT_TAG)
        parentTitle = getString(INTENT_PARENT_TITLE)
        titleBar?.title = parentTitle

        // The order of these fragments sets page indexes 0 to 2. It must match the order of the
        // tab items added below, because both sides pass positions through unchanged.
        pagerAdapter!!.addFragment(XsDialogFragment.newInstance(parentTag!!), getString(R.string.second_tab_dh))
        pagerAdapter!!.addFragment(XsKcFragment.newInstance(parentTag!!), getString(R.string.second_tab_kc))
        pagerAdapter!!.addFragment(XsZjFragment.newInstance(parentTag!!), getString(R.string.second_tab_zj))

        viewPager?.adapter = pagerAdapter

        tabAdapter?.addItem(getString(R.string.second_tab_dh))
        tabAdapter?.addItem(getString(R.string.second_tab_kc))
        tabAdapter?.addItem(getString(R.string.second_tab_zj))
        tabAdapter?.setOnTabListener(this)

        val random = Random().nextInt(MyGlobal.rate)
        if (random == 1) {
            handler.postDelayed({
            }, 2000)
        }
    }

    /**
     * Setting currentItem makes the pager call onPageSelected, which then highlights the tab.
     * Returning true reports the tap as handled.
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.currentItem = position
        return true
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * This runs for both swipes and programmatic page changes, so the tab strip follows the
     * visible page either way.
     */
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter and the listeners removes the references that the pager and the tab
        // adapter hold back to this activity.
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.xs_second_activity
    }

    companion object {

        const val INTENT_PARENT_TAG = "parentTag"

        const val INTENT_PARENT_TITLE = "parentTitle"

        @CheckNet
        @Log
        fun start(context: Context, parentTag: String, parentTitle: String) {
            val intent = Intent(context, XsSecondActivity::class.java)
            intent.putExtra(INTENT_PARENT_TAG, parentTag)
            intent.putExtra(INTENT_PARENT_TITLE, parentTitle)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application context. Without it the call is
            // rejected.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        private const val TAG = "XsSecondActivity"
    }
}
